package com.dalranix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.dalranix.min.GEActivityGPGS;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import engine.Engine;

/** Web views, their page events, the JavaScript bridge and the HTTP post, through the controller that GEActivityGPGS makes. */
@RunWith( RobolectricTestRunner.class )
public class GEWebControllerTest
{
	private GEActivityGPGS m_activity;
	private GEWebController m_controller;
	private GEWebView m_view;
	private GEJSBridge m_bridge;

	@Before
	public void setUp()
	{
		Engine.Reset();
		m_activity = Robolectric.buildActivity( GEActivityGPGS.class ).setup().get();
		m_controller = ReflectionHelpers.getField( m_activity, "m_webController" );
		m_view = Open( "main", "http://game/" );
		m_bridge = (GEJSBridge) shadowOf( m_view ).getJavascriptInterface( "JSBridge" );
	}

	private GEWebView Open( String strID, String strUrl )
	{
		m_controller.OpenWebView( strID, strUrl, 10, 20, 300, 200, false, false, true, false, 1.0f );
		return m_controller.m_aWebViews.get( strID );
	}

	private static List<String> Last( int nCalls )
	{
		return Engine.m_calls.subList( Engine.m_calls.size() - nCalls, Engine.m_calls.size() );
	}

	@Test
	public void openPlacesViewWithBridge()
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_view.getLayoutParams();
		assertEquals( Arrays.asList( 10, 20, 300, 200 ), Arrays.asList( params.leftMargin, params.topMargin, params.width, params.height ) );
		assertTrue( m_view.getParent() instanceof RelativeLayout );
		assertEquals( "http://game/", shadowOf( m_view ).getLastLoadedUrl() );
		assertEquals( "main", m_bridge.getViewName() );
	}

	@Test
	public void webViewsReuseCloseAndSend()
	{
		RelativeLayout layout = (RelativeLayout) m_view.getParent();
		int nChildren = layout.getChildCount();
		assertSame( m_view, Open( "main", "http://game/2" ) );
		assertEquals( nChildren, layout.getChildCount() );

		m_controller.SendToWebView( "main", "", "ignored" );
		assertEquals( "http://game/2", shadowOf( m_view ).getLastLoadedUrl() );
		m_controller.SendToWebView( "main", "score", "say \"100%\"" );
		assertEquals( "javascript:ReceiveData(\"main\", \"score\", \"say \\u0022100\\u0025\\u0022\");", shadowOf( m_view ).getLastLoadedUrl() );

		m_controller.CloseWebView( "main" );
		assertNull( m_view.getParent() );
		assertEquals( nChildren - 1, layout.getChildCount() );
	}

	@Test
	public void homeAndBack()
	{
		ShadowWebView shadow = shadowOf( m_view );
		for ( String strUrl : new String[] { "http://game/a", "http://game/b", "http://game/c" } )
			shadow.pushEntryToHistory( strUrl );
		m_view.getWebViewClient().onPageFinished( m_view, "http://game/c" );

		assertTrue( m_controller.back( "main", 1 ) );
		assertFalse( m_controller.back( "main", 5 ) );
		assertEquals( 2, shadow.getGoBackInvocations() );
		assertEquals( 2, Engine.m_calls.stream().filter( call -> call.endsWith( ", 7)" ) ).count() );

		m_controller.home( "main", "http://game/home" );
		assertEquals( "nativeWebViewClient(main, http://game/a, 6)", Last( 1 ).get( 0 ) );
		assertFalse( shadow.wasClearHistoryCalled() );
		m_view.getWebViewClient().onPageFinished( m_view, "http://game/home" );
		assertTrue( shadow.wasClearHistoryCalled() );
	}

	@Test
	public void browserAndClose()
	{
		m_controller.openWebBrowser( "http://example.org/" );
		Intent intent = shadowOf( m_activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		assertEquals( "http://example.org/", intent.getDataString() );

		m_controller.Close();
		assertEquals( "nativeWebController(false)", Last( 1 ).get( 0 ) );
	}

	@Test
	public void pageEventsReachEngine()
	{
		GEWebViewClient client = m_view.getWebViewClient();
		client.onPageStarted( m_view, "file:///android_asset/index.html", null );
		client.onPageFinished( m_view, "http://game/" );
		client.onReceivedError( m_view, -2, "lost", "http://game/x" );
		assertEquals( Arrays.asList( "nativeWebViewClient(main, file://index.html, 1)", "nativeWebViewClient(main, http://game/, 2)", "nativeWebViewClient(main, http://game/, 4)", "nativeWebViewClient(main, http://game/x, 3)" ), Last( 4 ) );
	}

	@Test
	public void engineOverridesUrl()
	{
		Engine.m_overrides.put( "http://game/old", "http://game/new" );
		assertTrue( m_view.getWebViewClient().shouldOverrideUrlLoading( m_view, "http://game/old" ) );
		assertEquals( "http://game/new", shadowOf( m_view ).getLastLoadedUrl() );
		assertFalse( m_view.getWebViewClient().shouldOverrideUrlLoading( m_view, "http://game/same" ) );
	}

	@Test
	public void bridgeSendsObjectsToEngine()
	{
		m_bridge.addObject( "name", "Ann" );
		m_bridge.addObject( "level", "3" );
		m_bridge.sendBridgeObject();
		m_bridge.sendBridgeObject();
		assertTrue( Last( 2 ).get( 0 ).startsWith( "nativeJSBridgeObject(main, [name, level, null" ) );
		assertTrue( Last( 2 ).get( 0 ).contains( "[Ann, 3, null" ) );
		assertEquals( "nativeJSBridgeObject(main, null, null)", Last( 1 ).get( 0 ) );
	}

	@Test
	public void bridgeGrowsPastThe32ndObject()
	{
		for ( int nSend = 0; nSend < 2; ++nSend )
		{
			for ( int ii = 0; ii < 33; ++ii )
				m_bridge.addObject( "k" + ii, "v" + ii );
			m_bridge.sendBridgeObject();
			assertTrue( Last( 1 ).get( 0 ).contains( "k31, k32, null" ) );
		}
	}

	@Test
	public void httpPostSendsFormAndReturnsBody() throws Exception
	{
		final String[] received = new String[ 1 ];
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/score", exchange ->
		{
			received[ 0 ] = new String( exchange.getRequestBody().readAllBytes(), "UTF-8" );
			exchange.sendResponseHeaders( 200, 5 );
			try ( OutputStream body = exchange.getResponseBody() )
			{
				body.write( "saved".getBytes( "UTF-8" ) );
			}
		});
		server.start();
		try
		{
			String strServer = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals( "saved", m_bridge.PerformHTTPPost( strServer, new String[] { "name", "note" }, new String[] { "Ann Lee", "a & b" }, "/score", 2000 ) );
			assertEquals( "name=Ann+Lee&note=a+%26+b", received[ 0 ] );
		}
		finally
		{
			server.stop( 0 );
		}
	}

	@Test
	public void httpPostToSilentServerGivesNull() throws Exception
	{
		try ( ServerSocket silent = new ServerSocket( 0, 1, java.net.InetAddress.getLoopbackAddress() ) )
		{
			assertNull( m_bridge.PerformHTTPPost( "http://127.0.0.1:" + silent.getLocalPort(), new String[] { "a" }, new String[] { "b" }, "/", 300 ) );
		}
	}
}
