/*
 * Stand-in for the game engine's native library, which can't be had here. Under Robolectric its
 * nested shadows take the place of the native methods of GERenderer, GERendererGPGS,
 * GEWebController, GEJSBridge and GEWebViewClient (src/test/resources/robolectric.properties
 * registers them). Each call is kept in m_calls, in order and with its arguments, such as
 * "nativeResize(1280, 720)". nativeRender answers true until m_bRunning is cleared, and
 * nativeShouldOverrideUrlLoading answers the URL that it was given unless m_overrides holds
 * another for it.
 */
package engine;

import com.dalranix.min.GERenderer;
import com.dalranix.min.GERendererGPGS;
import com.dalranix.webview.GEWebController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reset clears the recorded calls and the URL overrides and sets m_bRunning back to true, so each
 * test starts from it. Call joins the arguments with ", " and prints an object array element by
 * element, such as "[name, level]", while a null array prints as "null", giving
 * "nativeJSBridgeObject(main, null, null)".
 */
public final class Engine
{
	public static final List<String> m_calls = Collections.synchronizedList( new ArrayList<String>() );
	public static volatile boolean m_bRunning = true;
	public static final Map<String, String> m_overrides = new HashMap<String, String>();

	public static void Reset()
	{
		m_calls.clear();
		m_bRunning = true;
		m_overrides.clear();
	}

	private static void Call( String strName, Object... args )
	{
		StringBuilder sb = new StringBuilder( strName ).append( '(' );
		for ( int ii = 0; ii < args.length; ++ii )
		{
			sb.append( ii > 0 ? ", " : "" );
			sb.append( args[ ii ] instanceof Object[] ? Arrays.toString( (Object[]) args[ ii ] ) : String.valueOf( args[ ii ] ) );
		}
		m_calls.add( sb.append( ')' ).toString() );
	}

	@Implements( GERenderer.class )
	public static class Renderer
	{
		@Implementation
		public void nativeInit( int nScreenWidth, int nScreenHeight, int nFormFactor, String strLanguage )
		{
			Call( "nativeInit", nScreenWidth, nScreenHeight, nFormFactor, strLanguage );
		}

		@Implementation
		public void nativeResize( int nWidth, int nHeight )
		{
			Call( "nativeResize", nWidth, nHeight );
		}

		@Implementation
		public boolean nativeRender()
		{
			Call( "nativeRender" );
			return m_bRunning;
		}

		@Implementation
		public void nativeOnPause()
		{
			Call( "nativeOnPause" );
		}

		@Implementation
		public void nativeOnResume()
		{
			Call( "nativeOnResume" );
		}

		@Implementation
		public void nativeDone()
		{
			Call( "nativeDone" );
		}

		@Implementation
		public void nativeOnInput( int nPressType, int nButton, float fX, float fY, float fPressure )
		{
			Call( "nativeOnInput", nPressType, nButton, fX, fY, fPressure );
		}

		@Implementation
		public void nativeOnAlert()
		{
			Call( "nativeOnAlert" );
		}

		@Implementation
		public void nativeOnConfirm( int nValue )
		{
			Call( "nativeOnConfirm", nValue );
		}

		@Implementation
		public void nativeGooglePlaySignIn( boolean bSilentLogin )
		{
			Call( "nativeGooglePlaySignIn", bSilentLogin );
		}

		@Implementation
		public void nativeGooglePlaySignOut()
		{
			Call( "nativeGooglePlaySignOut" );
		}

		@Implementation
		public void MMDSetRunAsDemoVersionFalse( String strVersion )
		{
			Call( "MMDSetRunAsDemoVersionFalse", strVersion );
		}

		@Implementation
		public void nativeSetKeyboardText( String strText )
		{
			Call( "nativeSetKeyboardText", strText );
		}

		@Implementation
		public void nativeStopKeyboardEntry( boolean bEnteredText )
		{
			Call( "nativeStopKeyboardEntry", bEnteredText );
		}
	}

	@Implements( GERendererGPGS.class )
	public static class RendererGPGS extends Renderer
	{
		@Implementation
		public void nativeGooglePlayUsed()
		{
			Call( "nativeGooglePlayUsed" );
		}
	}

	@Implements( GEWebController.class )
	public static class WebController
	{
		@Implementation
		public void nativeWebController( boolean bOpen )
		{
			Call( "nativeWebController", bOpen );
		}
	}

	@Implements( className = "com.dalranix.webview.GEJSBridge" )
	public static class JSBridge
	{
		@Implementation
		public void nativeJSBridgeObject( String strViewName, String[] strKeys, String[] strValues )
		{
			Call( "nativeJSBridgeObject", strViewName, strKeys, strValues );
		}
	}

	@Implements( className = "com.dalranix.webview.GEWebViewClient" )
	public static class WebViewClient
	{
		@Implementation
		public void nativeWebViewClient( String strViewName, String strUrlOrData, int nEvent )
		{
			Call( "nativeWebViewClient", strViewName, strUrlOrData, nEvent );
		}

		@Implementation
		public String nativeShouldOverrideUrlLoading( String strViewName, String strUrlOrData )
		{
			Call( "nativeShouldOverrideUrlLoading", strViewName, strUrlOrData );
			return m_overrides.getOrDefault( strUrlOrData, strUrlOrData );
		}
	}
}
