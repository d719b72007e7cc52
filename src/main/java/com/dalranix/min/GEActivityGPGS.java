/*
 * Hosts the game: it builds a layout that holds the OpenGL view with its GERendererGPGS and a
 * GEWebController, feeds accelerometer and orientation readings to the renderer while resumed, and
 * passes lifecycle and focus changes on. It also wires in Google Play Games sign-in, leaderboards
 * and achievements, and Play Billing for the one in-app product that unlocks the full version. A
 * purchase already owned when billing connects and one finished in a purchase flow both end in
 * onPurchasesUpdated, which sets the shared static m_bPurchased and tells the renderer.
 * StartPurchase works through the static m_activity, so onCreate must have run before it is
 * called.
 */
package com.dalranix.min;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalranix.webview.GEWebController;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class GEActivityGPGS extends Activity implements SensorEventListener, BillingClientStateListener, PurchasesResponseListener, PurchasesUpdatedListener
{
	/** The in-app product that turns the demo into the full version. */
	private static final String FULL_VERSION_PRODUCT = "full_version";

	private static final int REQUEST_GOOGLE_PLAY = 9001;

	/** The running activity, which the static purchase calls work through. */
	private static GEActivityGPGS m_activity = null;
	/**
	 * Static, so CheckPurchased can read it without an instance; onCreate clears it and
	 * onPurchasesUpdated only ever sets it, so once the full version is seen it stays true until
	 * the next onCreate.
	 */
	private static boolean m_bPurchased = false;

	private GEGLSurfaceView m_geGLSurfaceView = null;
	private GERendererGPGS m_renderer = null;
	private GEWebController m_webController = null;
	private SensorManager m_sensorManager = null;
	private BillingClient m_billingClient = null;
	private Player m_player = null;

	static
	{
		// Loads the native library once, when this class is first used, before any renderer call
		// into native code.
		System.loadLibrary( "dalranix" );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Set first, so the static purchase calls reach this instance; a later onCreate replaces
		// it.
		m_activity = this;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		RelativeLayout layout = new RelativeLayout( this );

		m_geGLSurfaceView = new GEGLSurfaceView( this );
		m_renderer = new GERendererGPGS( this, metrics.widthPixels, metrics.heightPixels, metrics.widthPixels, metrics.heightPixels );
		m_renderer.SetGLSurfaceView( m_geGLSurfaceView );
		m_geGLSurfaceView.setRenderer( m_renderer );
		layout.addView( m_geGLSurfaceView );

		m_webController = new GEWebController( this, layout );
		setContentView( layout );

		m_sensorManager = (SensorManager) getSystemService( Context.SENSOR_SERVICE );

		PlayGamesSdk.initialize( this );
		// Silent check at start: the isAuthenticated task goes through the same handler with
		// bSilentLogin true, so a player who is not signed in makes the engine hear a sign-out
		// right away.
		OnSignIn( PlayGames.getGamesSignInClient( this ).isAuthenticated(), true );

		m_bPurchased = false;
		// This activity is the purchases listener, so purchase flows report to onPurchasesUpdated;
		// startConnection then ends in onBillingSetupFinished, which looks for a purchase already
		// owned.
		m_billingClient = BillingClient.newBuilder( this ).setListener( this ).enablePendingPurchases( PendingPurchasesParams.newBuilder().enableOneTimeProducts().build() ).build();
		m_billingClient.startConnection( this );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Sensors are dropped while paused and registered again in onResume.
		m_sensorManager.unregisterListener( this );
		m_geGLSurfaceView.onPause();
		m_renderer.OnPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_geGLSurfaceView.onResume();
		m_renderer.OnResume();

		// Read on every resume, because the rotation may have changed while paused; the renderer
		// uses it to map sensor axes to the screen.
		m_renderer.SetDisplayRotation( getWindowManager().getDefaultDisplay().getRotation() );
		m_sensorManager.registerListener( this, m_sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_GAME );
		m_sensorManager.registerListener( this, m_sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION ), SensorManager.SENSOR_DELAY_GAME );
	}

	@Override
	public void onWindowFocusChanged( boolean bHasFocus )
	{
		super.onWindowFocusChanged( bHasFocus );
		// The renderer holds back the engine's resume and rendering while the window has no focus.
		m_renderer.SetFocus( bHasFocus );
	}

	@Override
	protected void onDestroy()
	{
		m_renderer.nativeDone();
		super.onDestroy();
	}

	@Override
	public void onSensorChanged( SensorEvent event )
	{
		// Only accelerometer and orientation are registered, so any other event is the orientation
		// one; its values go to SetRPY in reverse order, roll first and yaw last.
		if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER )
			m_renderer.SetAccelerometer( event.values[ 0 ], event.values[ 1 ], event.values[ 2 ] );
		else
			// The orientation sensor gives yaw (azimuth), pitch and roll.
			m_renderer.SetRPY( event.values[ 2 ], event.values[ 1 ], event.values[ 0 ] );
	}

	@Override
	public void onAccuracyChanged( Sensor sensor, int nAccuracy )
	{
	}

	/* Google Play Games */
	public void GooglePlaySignin()
	{
		OnSignIn( PlayGames.getGamesSignInClient( this ).signIn(), false );
	}

	private void OnSignIn( Task<AuthenticationResult> signIn, final boolean bSilentLogin )
	{
		signIn.addOnCompleteListener( new OnCompleteListener<AuthenticationResult>()
		{
			@Override
			public void onComplete( Task<AuthenticationResult> task )
			{
				// getResult is read only once the task has succeeded; a failed task, or a result
				// that is not authenticated, clears the player and tells the engine it is signed
				// out.
				if ( !task.isSuccessful() || !task.getResult().isAuthenticated() )
				{
					m_player = null;
					m_renderer.nativeGooglePlaySignOut();
					return;
				}

				// The engine hears of the sign-in only after the player is fetched; if that fetch
				// fails, nothing is sent and m_player keeps its old value.
				PlayGames.getPlayersClient( GEActivityGPGS.this ).getCurrentPlayer().addOnSuccessListener( new OnSuccessListener<Player>()
				{
					@Override
					public void onSuccess( Player player )
					{
						m_player = player;
						m_renderer.nativeGooglePlaySignIn( bSilentLogin );
					}
				});
			}
		});
	}

	public String getGooglePlayPlayerID()
	{
		// Empty string until a player has been fetched, and again after a sign-out.
		return m_player != null ? m_player.getPlayerId() : "";
	}

	public String getGooglePlayPlayerDisplayName()
	{
		return m_player != null ? m_player.getDisplayName() : "";
	}

	/** 0 shows the leaderboards, 1 the achievements. */
	public void GooglePlayAction( int nAction )
	{
		// Any value other than 0 shows achievements; the screen starts only if its intent task
		// succeeds, and a failure is dropped.
		Task<Intent> screen = nAction == 0 ? PlayGames.getLeaderboardsClient( this ).getAllLeaderboardsIntent() : PlayGames.getAchievementsClient( this ).getAchievementsIntent();
		screen.addOnSuccessListener( new OnSuccessListener<Intent>()
		{
			@Override
			public void onSuccess( Intent intent )
			{
				startActivityForResult( intent, REQUEST_GOOGLE_PLAY );
			}
		});
	}

	public void GooglePlayUnlockAchievement( String strAchievement )
	{
		PlayGames.getAchievementsClient( this ).unlock( strAchievement );
	}

	public void GooglePlaySetLeaderboardScore( String strLeaderboard, int nScore )
	{
		PlayGames.getLeaderboardsClient( this ).submitScore( strLeaderboard, nScore );
	}

	/* Full version purchase */
	public static boolean CheckPurchased()
	{
		return m_bPurchased;
	}

	public static void StartPurchase()
	{
		// m_activity is dereferenced, so onCreate must have run; the query is posted to the UI
		// thread, so this may be called from any thread.
		final GEActivityGPGS activity = m_activity;
		activity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				List<QueryProductDetailsParams.Product> products = Collections.singletonList( QueryProductDetailsParams.Product.newBuilder().setProductId( FULL_VERSION_PRODUCT ).setProductType( BillingClient.ProductType.INAPP ).build() );
				activity.m_billingClient.queryProductDetailsAsync( QueryProductDetailsParams.newBuilder().setProductList( products ).build(), new ProductDetailsResponseListener()
				{
					@Override
					public void onProductDetailsResponse( BillingResult result, List<ProductDetails> productDetails )
					{
						// A failed query or no matching product ends the purchase silently, with
						// no flow shown.
						if ( result.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetails.isEmpty() )
							return;

						BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails( productDetails.get( 0 ) ).build();
						// The outcome is not taken from this call's return value; it comes back
						// through onPurchasesUpdated.
						activity.m_billingClient.launchBillingFlow( activity, BillingFlowParams.newBuilder().setProductDetailsParamsList( Collections.singletonList( params ) ).build() );
					}
				});
			}
		});
	}

	@Override
	public void onBillingSetupFinished( BillingResult result )
	{
		// The owned in-app purchases are queried only after a successful setup; the answer goes to
		// onQueryPurchasesResponse and from there to onPurchasesUpdated.
		if ( result.getResponseCode() == BillingClient.BillingResponseCode.OK )
			m_billingClient.queryPurchasesAsync( QueryPurchasesParams.newBuilder().setProductType( BillingClient.ProductType.INAPP ).build(), this );
	}

	@Override
	public void onBillingServiceDisconnected()
	{
	}

	@Override
	public void onQueryPurchasesResponse( BillingResult result, List<Purchase> purchases )
	{
		onPurchasesUpdated( result, purchases );
	}

	/** The full version is owned, whether found at start or bought by a purchase flow. */
	@Override
	public void onPurchasesUpdated( BillingResult result, List<Purchase> purchases )
	{
		// A failed or cancelled flow, or a null list, leaves m_bPurchased as it was.
		if ( result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null )
			return;

		for ( Purchase purchase : purchases )
		{
			// Purchases that are still pending, or that are for other products, are skipped.
			if ( purchase.getProducts().contains( FULL_VERSION_PRODUCT ) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED )
			{
				m_bPurchased = true;
				try
				{
					// The app's versionName goes to the renderer; if the package lookup fails, the
					// trace is printed but m_bPurchased stays true.
					m_renderer.MMDSetRunAsDemoVersionFalse( getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName );
				}
				catch ( PackageManager.NameNotFoundException e )
				{
					e.printStackTrace();
				}
			}
		}
	}
}
