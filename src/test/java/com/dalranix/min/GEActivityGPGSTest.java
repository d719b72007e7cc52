/*
 * Drives GEActivityGPGS through Robolectric and checks what reaches the engine, whose calls Engine
 * records as strings in m_calls. Each test starts from a fresh activity after clearing the static
 * state in PlayGames, PaidBilling and Engine, which would otherwise carry over between tests.
 * Frames are drawn by calling the renderer's onDrawFrame directly on the test thread, and
 * main-looper work is run with Idle before the assertions. Billing runs against PaidBilling only
 * in tests that name it as a shadow; the runner is always PaidBilling.Runner so that the shadow
 * can apply.
 */
package com.dalranix.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import billing.PaidBilling;

import engine.Engine;

/** The start, the lifecycle, touches, motion, Google Play Games and the purchase, from GEActivityGPGS. */
@RunWith( PaidBilling.Runner.class )
public class GEActivityGPGSTest
{
	private ActivityController<GEActivityGPGS> m_controller;
	private GERendererGPGS m_renderer;

	@Before
	public void setUp()
	{
		PlayGames.m_player = null;
		PlayGames.m_achievements.clear();
		PlayGames.m_scores.clear();
		PaidBilling.m_bOwned = false;
		// Start runs onCreate, which reads PlayGames for the silent sign-in and builds the billing
		// client, so the statics are set first.
		Start();
	}

	private void Start()
	{
		// Cleared before the activity is built, so the counts cover only this activity's calls.
		Engine.Reset();
		// setup creates, starts and resumes the activity and makes it visible.
		m_controller = Robolectric.buildActivity( GEActivityGPGS.class ).setup();
		m_renderer = ReflectionHelpers.getField( m_controller.get(), "m_renderer" );
	}

	private void Frames( int nFrames )
	{
		for ( int ii = 0; ii < nFrames; ++ii )
			m_renderer.onDrawFrame( null );
	}

	private int Count( String strCall )
	{
		return Collections.frequency( Engine.m_calls, strCall );
	}

	/** The README's start command: the GL thread's part for the surface and one frame. */
	@Test
	public void startReachesEngine()
	{
		m_renderer.onSurfaceCreated( null, null );
		Frames( 1 );
		System.out.println( "The engine received:\n  " + String.join( "\n  ", Engine.m_calls ) );

		assertTrue( Engine.m_calls.containsAll( Arrays.asList( "nativeGooglePlayUsed()", "nativeWebController(true)", "nativeInit(320, 470, 0, ENGLISH)", "nativeResize(320, 470)", "nativeRender()" ) ) );
	}

	@Test
	public void lifecycleReachesEngine()
	{
		m_controller.pause();
		assertEquals( 1, Count( "nativeOnPause()" ) );
		m_controller.stop().destroy();
		assertEquals( 1, Count( "nativeDone()" ) );
	}

	@Test
	public void resumeComesOnThe101stFocusedFrame()
	{
		// With focus, frames 1 to 100 send no resume and frame 101 sends one.
		Frames( 100 );
		assertEquals( 0, Count( "nativeOnResume()" ) );
		Frames( 1 );
		assertEquals( 1, Count( "nativeOnResume()" ) );

		// Frames without focus neither resume nor render: the 200 frames add nothing, which leaves
		// 101 renders, all from the first 101 frames.
		m_controller.pause().windowFocusChanged( false ).resume();
		Frames( 200 );
		assertEquals( 1, Count( "nativeOnResume()" ) );
		assertEquals( 101, Count( "nativeRender()" ) );

		// Regaining focus starts the count again, so the second resume comes on the 101st frame
		// after it.
		m_controller.windowFocusChanged( true );
		Frames( 100 );
		assertEquals( 1, Count( "nativeOnResume()" ) );
		Frames( 1 );
		assertEquals( 2, Count( "nativeOnResume()" ) );
	}

	@Test
	public void engineDoneFinishesActivity()
	{
		Frames( 1 );
		assertFalse( m_controller.get().isFinishing() );
		// Once the engine reports that it has stopped, the next frame finishes the activity.
		Engine.m_bRunning = false;
		Frames( 1 );
		assertTrue( m_controller.get().isFinishing() );
	}

	private static MotionEvent Touch( int nAction, float... xy )
	{
		// xy holds one x,y pair per pointer; each pointer's id equals its index and its pressure
		// is 1.
		int nPointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ nPointers ];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ nPointers ];
		for ( int ii = 0; ii < nPointers; ++ii )
		{
			properties[ ii ] = new MotionEvent.PointerProperties();
			properties[ ii ].id = ii;
			coords[ ii ] = new MotionEvent.PointerCoords();
			coords[ ii ].x = xy[ 2 * ii ];
			coords[ ii ].y = xy[ 2 * ii + 1 ];
			coords[ ii ].pressure = 1;
		}
		return MotionEvent.obtain( 0, 0, nAction, nPointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0 );
	}

	@Test
	public void touchReachesEngineOnNextFrameScaled()
	{
		m_renderer.onSurfaceChanged( null, 2560, 1440 );
		View view = ReflectionHelpers.getField( m_controller.get(), "m_geGLSurfaceView" );
		view.dispatchTouchEvent( Touch( MotionEvent.ACTION_DOWN, 2000, 720 ) );
		// Worked example: the 2560 by 1440 surface renders at 1280 by 720, half size, so the touch
		// at 2000,720 reaches the engine as 1000,360; it is queued and sent only while frames are
		// drawn.
		assertEquals( 0, Count( "nativeOnInput(0, 0, 1000.0, 360.0, 1.0)" ) );
		Frames( 2 );
		assertEquals( 1, Count( "nativeOnInput(0, 0, 1000.0, 360.0, 1.0)" ) );
	}

	@Test
	public void touchPointersArriveWithTheirIds()
	{
		View view = ReflectionHelpers.getField( m_controller.get(), "m_geGLSurfaceView" );
		// Cleared after setup, so the first four recorded calls are these touches.
		Engine.Reset();
		// The pointer down at index 1 reports id 1 at 30,40; the move reports both pointers; the
		// pointer up has no index bits, so it is index 0, id 0, at 11,21.
		view.dispatchTouchEvent( Touch( MotionEvent.ACTION_POINTER_DOWN | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), 10, 20, 30, 40 ) );
		view.dispatchTouchEvent( Touch( MotionEvent.ACTION_MOVE, 11, 21, 31, 41 ) );
		view.dispatchTouchEvent( Touch( MotionEvent.ACTION_POINTER_UP, 11, 21, 31, 41 ) );
		Frames( 1 );
		assertEquals( Arrays.asList( "nativeOnInput(0, 1, 30.0, 40.0, 1.0)", "nativeOnInput(2, 0, 11.0, 21.0, 1.0)", "nativeOnInput(2, 1, 31.0, 41.0, 1.0)", "nativeOnInput(1, 0, 11.0, 21.0, 1.0)" ), Engine.m_calls.subList( 0, 4 ) );
	}

	private ShadowSensorManager Sensors( int... types )
	{
		ShadowSensorManager sensors = shadowOf( (SensorManager) m_controller.get().getSystemService( Context.SENSOR_SERVICE ) );
		for ( int nType : types )
			sensors.addSensor( ShadowSensor.newInstance( nType ) );
		// Sensors added after the first resume are picked up only when the listener registers
		// again, which this pause and resume cause.
		m_controller.pause().resume();
		return sensors;
	}

	@Test
	public void motionReachesEngine()
	{
		ShadowSensorManager sensors = Sensors( Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION );
		sensors.sendSensorEventToListeners( SensorEventBuilder.newBuilder( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ), new float[] { 1, 2, 3 } ).build() );
		sensors.sendSensorEventToListeners( SensorEventBuilder.newBuilder( ShadowSensor.newInstance( Sensor.TYPE_ORIENTATION ), new float[] { 30, 20, 10 } ).build() );
		Frames( 1 );
		// The accelerometer's 1,2,3 arrives negated as press type 3; the orientation's 30,20,10
		// arrives as press type 4 in reverse order, 10,20,30, because onSensorChanged swaps yaw
		// and roll.
		assertEquals( 1, Count( "nativeOnInput(3, 0, -1.0, -2.0, -3.0)" ) );
		assertEquals( 1, Count( "nativeOnInput(4, 0, 10.0, 20.0, 30.0)" ) );
	}

	@Test
	public void motionFollowsRotationWhileRunning()
	{
		// Set before Sensors pauses and resumes, so onResume reads the new rotation; at 90
		// degrees, 1,2,3 arrives as 2,-1,-3.
		shadowOf( ShadowDisplay.getDefaultDisplay() ).setRotation( Surface.ROTATION_90 );
		ShadowSensorManager sensors = Sensors( Sensor.TYPE_ACCELEROMETER );
		sensors.sendSensorEventToListeners( SensorEventBuilder.newBuilder( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ), new float[] { 1, 2, 3 } ).build() );
		Frames( 1 );
		assertEquals( 1, Count( "nativeOnInput(3, 0, 2.0, -1.0, -3.0)" ) );

		assertTrue( sensors.hasListener( m_controller.get() ) );
		m_controller.pause();
		assertFalse( sensors.hasListener( m_controller.get() ) );
	}

	private static void Idle()
	{
		// Runs whatever is queued on the main looper, where task listeners and posted work run.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void googlePlayGamesWithPlayer()
	{
		PlayGames.m_player = new Player()
		{
			public String getPlayerId()
			{
				return "p1";
			}

			public String getDisplayName()
			{
				return "Ann";
			}
		};
		// Restarted so that the silent sign-in in onCreate finds this player.
		Start();
		assertEquals( 1, Count( "nativeGooglePlaySignIn(true)" ) );
		m_renderer.PlatformSocial_SignIn();
		Idle();
		assertEquals( 1, Count( "nativeGooglePlaySignIn(false)" ) );
		assertEquals( "p1", m_renderer.PlatformSocial_GetPlayerID() );
		assertEquals( "Ann", m_renderer.PlatformSocial_GetPlayerDisplayName() );

		m_renderer.PlatformSocial_UnlockAchievement( "first" );
		m_renderer.PlatformSocial_UnlockAchievement( "second" );
		m_renderer.PlatformSocial_SetScoreForLeaderboard( 50, "high" );
		m_renderer.PlatformSocial_SetScoreForLeaderboard( 20, "high" );
		assertEquals( new HashSet<String>( Arrays.asList( "first", "second" ) ), PlayGames.m_achievements );
		assertEquals( Long.valueOf( 50 ), PlayGames.m_scores.get( "high" ) );
	}

	@Test
	public void googlePlayGamesScreens()
	{
		ShadowActivity activity = shadowOf( m_controller.get() );
		m_renderer.PlatformSocial_ShowLeaderboards();
		Idle();
		assertEquals( "com.google.android.gms.games.VIEW_LEADERBOARDS", activity.getNextStartedActivity().getAction() );
		m_renderer.PlatformSocial_ShowAchievements();
		Idle();
		assertNull( activity.getNextStartedActivity() );
		m_renderer.PlatformSocial_ShowAchievements();
		Idle();
		assertEquals( "com.google.android.gms.games.VIEW_ACHIEVEMENTS", activity.getNextStartedActivity().getAction() );
	}

	@Test
	public void googlePlayGamesWithoutPlayer()
	{
		// setUp leaves no player, so the silent sign-in at start has already sent one sign-out;
		// the interactive sign-in adds a second.
		assertEquals( 1, Count( "nativeGooglePlaySignOut()" ) );
		m_renderer.PlatformSocial_SignIn();
		Idle();
		assertEquals( 2, Count( "nativeGooglePlaySignOut()" ) );
		assertEquals( 0, Count( "nativeGooglePlaySignIn(false)" ) );
		assertEquals( "", m_renderer.PlatformSocial_GetPlayerID() );
	}

	@Test
	public void purchaseUnpaidEndsWithNothingBought()
	{
		// Without the PaidBilling shadow the real billing client runs, and no purchase completes.
		assertFalse( m_renderer.MMD_Platform_CheckPurchased() );
		m_renderer.MMD_Platform_StartIAP();
		Idle();
		assertFalse( m_renderer.MMD_Platform_CheckPurchased() );
		assertEquals( 0, Count( "MMDSetRunAsDemoVersionFalse(1.0)" ) );
	}

	@Test
	@Config( shadows = PaidBilling.class )
	public void purchaseMakesFullVersion()
	{
		assertFalse( m_renderer.MMD_Platform_CheckPurchased() );
		// The whole flow runs synchronously inside PaidBilling: the product query, the billing
		// flow, then onPurchasesUpdated setting the flag and telling the renderer.
		m_renderer.MMD_Platform_StartIAP();
		Idle();
		assertTrue( m_renderer.MMD_Platform_CheckPurchased() );
		assertEquals( 1, Count( "MMDSetRunAsDemoVersionFalse(1.0)" ) );
	}

	@Test
	@Config( shadows = PaidBilling.class )
	public void purchaseOwnedAtStart()
	{
		// Owned before Start, so the purchase query that follows billing setup in onCreate finds
		// it without any flow.
		PaidBilling.m_bOwned = true;
		Start();
		assertTrue( m_renderer.MMD_Platform_CheckPurchased() );
		assertEquals( 1, Count( "MMDSetRunAsDemoVersionFalse(1.0)" ) );
	}
}
