/*
 * Tests the renderer that GEActivityGPGS builds, reached by reflection, through its surface
 * callbacks, text entry, alert and confirm dialogs, and device queries, checking the engine calls
 * that Engine records. A dialog is found as the latest one shown and its button is clicked, then
 * the main looper is run so the handlers finish. No billing shadow is needed, so the plain
 * Robolectric runner is used.
 */
package com.dalranix.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import engine.Engine;

/** Surface and frames, the dialogs and the device facts, through the renderer that GEActivityGPGS makes. */
@RunWith( RobolectricTestRunner.class )
public class GERendererTest
{
	private GEActivityGPGS m_activity;
	private GERendererGPGS m_renderer;

	@Before
	public void setUp()
	{
		Start();
	}

	private void Start()
	{
		Engine.Reset();
		m_activity = Robolectric.buildActivity( GEActivityGPGS.class ).setup().get();
		m_renderer = ReflectionHelpers.getField( m_activity, "m_renderer" );
	}

	private static List<String> Last( int nCalls )
	{
		// The last nCalls recorded calls, oldest first.
		return Engine.m_calls.subList( Engine.m_calls.size() - nCalls, Engine.m_calls.size() );
	}

	private static AlertDialog Click( int nButton )
	{
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton( nButton ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		return dialog;
	}

	@Test
	public void wideSurfaceRendersAt1280()
	{
		final int[] fixedSize = new int[ 2 ];
		// A view whose holder records the size passed to setFixedSize, so the test can see the
		// buffer size the renderer picks.
		m_renderer.SetGLSurfaceView( new GEGLSurfaceView( m_activity )
		{
			@Override
			public SurfaceHolder getHolder()
			{
				return new ShadowSurfaceView.FakeSurfaceHolder()
				{
					@Override
					public void setFixedSize( int nWidth, int nHeight )
					{
						fixedSize[ 0 ] = nWidth;
						fixedSize[ 1 ] = nHeight;
					}
				};
			}
		});
		m_renderer.onSurfaceCreated( null, null );
		m_renderer.onSurfaceChanged( null, 1920, 1080 );
		m_renderer.onDrawFrame( null );

		// Worked example: a 1920 by 1080 surface is scaled to 1280 by 720, and the engine, the
		// view's buffer and GetScreenWidth all get that size.
		assertEquals( "nativeResize(1280, 720)", Last( 4 ).get( 0 ) );
		assertEquals( "nativeRender()", Last( 1 ).get( 0 ) );
		assertEquals( "[1280, 720]", Arrays.toString( fixedSize ) );
		assertEquals( 1280, m_renderer.GetScreenWidth() );
	}

	@Test
	public void engineLanguageFromLocale()
	{
		Locale.setDefault( Locale.FRENCH );
		m_renderer.onSurfaceCreated( null, null );
		Locale.setDefault( Locale.JAPANESE );
		m_renderer.onSurfaceCreated( null, null );
		// The default locale is JVM-wide, so it is set back for later tests.
		Locale.setDefault( Locale.ENGLISH );

		assertTrue( Engine.m_calls.containsAll( Arrays.asList( "nativeInit(320, 470, 0, FRENCH)", "nativeInit(320, 470, 0, ENGLISH)" ) ) );
	}

	@Test
	public void formFactorFromScreenSize()
	{
		// Each case gives a screen size qualifier, a width in pixels and the expected form factor:
		// a normal screen goes from 0 to 1 between 799 and 800 pixels wide, and large gives 2 even
		// at 320.
		String[][] cases = { { "small", "320", "0" }, { "normal", "799", "0" }, { "normal", "800", "1" }, { "large", "320", "2" } };
		for ( String[] c : cases )
		{
			RuntimeEnvironment.setQualifiers( c[ 0 ] );
			// Rebuilt so the activity sees the new qualifiers.
			Start();
			int nWidth = Integer.parseInt( c[ 1 ] );
			new GERenderer( m_activity, nWidth, 480, nWidth, 480 ).onSurfaceCreated( null, null );
			// After onSurfaceCreated, nativeInit is the second-last call.
			assertEquals( c[ 0 ], "nativeInit(" + nWidth + ", 480, " + c[ 2 ] + ", ENGLISH)", Last( 2 ).get( 0 ) );
		}
	}

	@Test
	public void textEntryOkHandsText()
	{
		m_renderer.ShowKeyboard( "abc", 0, 0, "Name", "Your name" );
		m_renderer.m_TextInputWidget.setText( "Ann" );
		Click( AlertDialog.BUTTON_POSITIVE );
		assertEquals( Arrays.asList( "nativeSetKeyboardText(Ann)", "nativeStopKeyboardEntry(true)" ), Last( 2 ) );
	}

	@Test
	public void textEntryRules()
	{
		m_renderer.ShowKeyboard( "abcdef", 3, 2, "Count", "" );
		// Of abcdef only the first 3 characters are kept, and 2 asks for number input; further
		// below, 1 gives password text.
		assertEquals( "abc", m_renderer.m_TextInputWidget.getText().toString() );
		assertEquals( InputType.TYPE_CLASS_NUMBER, m_renderer.m_TextInputWidget.getInputType() );
		// Pressing done on the keyboard hands back the text the same way OK does.
		m_renderer.m_TextInputWidget.onEditorAction( EditorInfo.IME_ACTION_DONE );
		assertEquals( Arrays.asList( "nativeSetKeyboardText(abc)", "nativeStopKeyboardEntry(true)" ), Last( 2 ) );

		m_renderer.ShowKeyboard( "", 0, 1, "Password", "" );
		assertEquals( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, m_renderer.m_TextInputWidget.getInputType() );
		Click( AlertDialog.BUTTON_NEGATIVE );
		// Cancel stops the entry with false; the true from the earlier done is still the call
		// before it.
		assertEquals( Arrays.asList( "nativeStopKeyboardEntry(true)", "nativeStopKeyboardEntry(false)" ), Last( 2 ) );

		m_renderer.ShowKeyboard( "", 0, 0, "Back", "" );
		m_renderer.m_TextInputDialog.onBackPressed();
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( Arrays.asList( "nativeStopKeyboardEntry(false)", "nativeStopKeyboardEntry(false)" ), Last( 2 ) );
	}

	@Test
	public void alertOkTellsEngine()
	{
		m_renderer.Alert( "Note", "Saved" );
		Click( AlertDialog.BUTTON_POSITIVE );
		assertEquals( "nativeOnAlert()", Last( 1 ).get( 0 ) );
	}

	@Test
	public void confirmYesAndNoTellEngine()
	{
		m_renderer.Confirm( "Quit", "Sure?" );
		Click( AlertDialog.BUTTON_POSITIVE );
		m_renderer.Confirm( "Quit", "Sure?" );
		Click( AlertDialog.BUTTON_NEGATIVE );
		assertEquals( Arrays.asList( "nativeOnConfirm(1)", "nativeOnConfirm(0)" ), Last( 2 ) );
	}

	@Test
	public void deviceFacts()
	{
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 2147483648L;
		shadowOf( (ActivityManager) m_activity.getSystemService( Context.ACTIVITY_SERVICE ) ).setMemoryInfo( memory );
		shadowOf( (AudioManager) m_activity.getSystemService( Context.AUDIO_SERVICE ) ).setIsMusicActive( true );

		// 2147483648 bytes of total memory come back as 2097152, which is the byte count divided
		// by 1024.
		assertEquals( 2097152, m_renderer.GetMemSize() );
		assertEquals( m_activity.getFilesDir().toString(), m_renderer.GetSavePath() );
		assertEquals( m_activity.getApplicationInfo().sourceDir, m_renderer.GetAPKPath() );
		assertEquals( "", m_renderer.GetExpansionPath() );
		assertTrue( m_renderer.isMusicActive() );
		assertEquals( 470, m_renderer.GetScreenHeight() );
	}
}
