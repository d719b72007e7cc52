/*
 * Connects a GLSurfaceView to a native engine: the GL thread runs nativeInit, nativeResize and
 * nativeRender, while input from the UI thread is held in fields and passed to native code on each
 * drawn frame. Pause and focus flags gate all per-frame work, and nativeOnResume fires only after
 * a delay of drawn frames once the app is both unpaused and focused. Alerts, confirmations and
 * text entry are shown as dialogs on the UI thread and report back through native callbacks. The
 * context is cast to Activity throughout, and the social methods here do nothing or return empty
 * strings so that a subclass can override them.
 */
package com.dalranix.min;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GERenderer implements GLSurfaceView.Renderer
{
	/**
	 * Width limit for the render buffer; onSurfaceChanged scales any wider surface down to this
	 * width and keeps the aspect ratio.
	 */
	public static int MAXIMUM_SCREEN_WIDTH = 1280;
	
	protected Context m_context = null;

	private GEGLSurfaceView m_geGLSurfaceView = null; 

	/**
	 * Render resolution given to native code, which can be smaller than the surface after
	 * onSurfaceChanged scales it down.
	 */
	private int m_nScreenWidth;
	private int m_nScreenHeight;

	/**
	 * Raw display size used by OnInput to map touch coordinates into render space;
	 * onSurfaceChanged only ever raises it.
	 */
	private int m_nPhysicalWidth;
	private int m_nPhysicalHeight;
	
	/**
	 * Holds a Surface.ROTATION_* value, which picks the axis remapping in SetAccelerometer.
	 */
	private int m_nDisplayRotation;

	/**
	 * Latest roll/pitch/yaw from SetRPY, sent to native code each frame as input type 4.
	 */
	private float[] m_fRPY = new float [ 3 ];
	/**
	 * Accelerometer values after the rotation remap, sent each frame as input type 3.
	 */
	private float[] m_fAccel = new float [ 3 ];
	
	private static final int MAX_PRESSES = 128;
	/**
	 * Touches queued by OnInput, then sent and cleared by onDrawFrame; MAX_PRESSES only sets the
	 * initial capacity and is not a limit.
	 */
	private ArrayList <GEPress> m_PressPool =  new ArrayList <GEPress> (MAX_PRESSES);
	
	/**
	 * Value 0, 1 or 2 chosen in the constructor and passed to nativeInit.
	 */
	protected int m_nFormFactor;

	private boolean m_bHasFocus = true;
	private boolean m_bPaused = false;
	protected boolean m_bExit = false;
	/**
	 * Set once the app is both unpaused and focused; onDrawFrame counts frames in m_nResumeCounter
	 * before calling nativeOnResume.
	 */
	private boolean m_bResume = false;
	private int m_nResumeCounter = 0;
	
	private String m_strAPKPath = "";
	
    /**
     * Both purchase calls go to static methods on GEActivityGPGS.
     */
    public boolean MMD_Platform_CheckPurchased() {
    	return GEActivityGPGS.CheckPurchased();
    } 
    
    public void MMD_Platform_StartIAP() {
    	GEActivityGPGS.StartPurchase();
    }

	public GERenderer( Context context, int nWidth, int nHeight, int nPhysicalWidth, int nPhysicalHeight )
	{
		m_context = context;
		
		m_nScreenWidth = nWidth;
		m_nScreenHeight = nHeight;
		m_nPhysicalWidth = nPhysicalWidth;
		m_nPhysicalHeight = nPhysicalHeight;
		
		m_nDisplayRotation = 0;
		Log.d( "TickTock", "GERenderer: screen(" + m_nScreenWidth + "x" + m_nScreenHeight + ") physical(" + m_nPhysicalWidth + "x" + m_nPhysicalHeight + ")" );

		// Example: a NORMAL layout that is 854 wide gives 1 and one 480 wide gives 0; LARGE and
		// unknown sizes fall to the default and give 2.
		int size = m_context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		switch ( size )
		{
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			m_nFormFactor = 0;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			if ( m_nScreenWidth >= 800 )
				m_nFormFactor = 1;
			else
				m_nFormFactor = 0;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			m_nFormFactor = 2;
			break;
		default:
			m_nFormFactor = 2;
			break;
		}

		// Both calls need the context to be an Activity, so any other context fails here with a
		// ClassCastException.
		CreateTextInputDialog();
		PlatformSocial_Create();
	}
	
	/**
	 * Empty here, but because the constructor calls it, an override runs before the subclass
	 * constructor body.
	 */
	public void PlatformSocial_Create()
	{
	}
	
	/**
	 * Clearing m_bResume drops any pending delayed nativeOnResume, so a quick pause followed by a
	 * resume restarts the frame count.
	 */
	public void OnPause()
	{
		m_bPaused = true;
		m_bResume = false;
		
		nativeOnPause();
	}
	
	/**
	 * nativeOnResume is not called here; onDrawFrame calls it after the delay.
	 */
	public void OnResume()
	{
		m_bPaused = false;
		
		// If currently have focus, then we can allow rendering to continue.  If we do not currently have focus,
		// then wait for focus before setting this flag true.
		if ( m_bHasFocus )
		{
			m_bResume = true;
			m_nResumeCounter = 0;
		}
	}
	
	/**
	 * Together with OnResume this covers both orders, focus then resume and resume then focus; the
	 * later of the two arms the delayed resume.
	 */
	public void SetFocus( boolean bFocus )
	{
		m_bHasFocus = bFocus;
		
		// If currently paused, then just set the flag.  If not paused, then can allow rendering to continue.
		if ( m_bHasFocus && !m_bPaused )
		{
			m_bResume = true;
			m_nResumeCounter = 0;
		}
	}
	
	public void SetAccelerometer( float fX, float fY, float fZ )
	{
		// Remaps sensor axes into the screen frame for the current rotation and negates Z in every
		// case. Example: ROTATION_90 with (1, 2, 3) stores (2, -1, -3). Any rotation value outside
		// these cases leaves the previous values in place.
		switch( m_nDisplayRotation )
		{
		case Surface.ROTATION_270:
			m_fAccel[ 0 ] = -fY;
			m_fAccel[ 1 ] = fX;
			m_fAccel[ 2 ] = -fZ;
			break;
		case Surface.ROTATION_180:
			m_fAccel[ 0 ] = fX;
			m_fAccel[ 1 ] = fY;
			m_fAccel[ 2 ] = -fZ;
			break;
		case Surface.ROTATION_90:
			m_fAccel[ 0 ] = fY;
			m_fAccel[ 1 ] = -fX;
			m_fAccel[ 2 ] = -fZ;
			break;
		case Surface.ROTATION_0:
			m_fAccel[ 0 ] = -fX;
			m_fAccel[ 1 ] = -fY;
			m_fAccel[ 2 ] = -fZ;
			break;
		}
	}
	
	public void SetRPY( float fX, float fY, float fZ )
	{
		m_fRPY[ 0 ] = fX;
		m_fRPY[ 1 ] = fY;
		m_fRPY[ 2 ] = fZ;
	}

	/**
	 * Copies three values, so the caller's array must hold at least 3.
	 */
	public void GetRPY( float[] rpy )
	{
		System.arraycopy( m_fRPY, 0, rpy, 0, 3 );
	}
	
	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{

		// Turns the default locale's language code into a name for native code, for example "fr"
		// gives "FRENCH"; any language not listed gives "ENGLISH".
		String currentLanguage = Locale.getDefault().getLanguage();
		
		String language = "ENGLISH";
				
		if( currentLanguage.equals("en") )
		{
			language = "ENGLISH";
		}
		else if( currentLanguage.equals("fr") )
		{
			language = "FRENCH";
		}
		else if( currentLanguage.equals("de") )
		{
			language = "GERMAN";
		}
		else if( currentLanguage.equals("it") )
		{
			language = "ITALIAN";
		}
		else if( currentLanguage.equals("es") )
		{
			language = "SPANISH";
		}
		else 
			language = "ENGLISH";

		nativeInit( m_nScreenWidth, m_nScreenHeight, m_nFormFactor, language );
						
		 // Calling onSurfaceChanged directly makes nativeResize run right after nativeInit with
		 // the stored size.
		 onSurfaceChanged( gl, m_nScreenWidth, m_nScreenHeight );
		
	}

	@Override
	public void onSurfaceChanged( GL10 gl, int nWidth, int nHeight )
	{
		Log.d( "TickTock", "OnSurfaceChanged: " + nWidth + "x" + nHeight );
		Log.d( "TickTock", "test" );

		m_nScreenWidth = nWidth;
		m_nScreenHeight = nHeight;
		
		// Keeps the physical size at least as large as the surface, so the touch scaling in
		// OnInput never divides by a smaller size.
		if ( m_nScreenWidth > m_nPhysicalWidth )
		m_nPhysicalWidth  = m_nScreenWidth;
		
		if ( m_nScreenHeight > m_nPhysicalHeight )
		{
		     m_nPhysicalHeight = m_nScreenHeight;
			Log.d( "TickTock", "Set physical height to " + m_nScreenHeight );
		}
		
		// Example: 1920x1080 gives height 1280*(1080/1920) = 720 and width 1280. The height has to
		// be computed first because it uses the old width.
		if(m_nScreenWidth > MAXIMUM_SCREEN_WIDTH )
		{
			m_nScreenHeight = (int)(MAXIMUM_SCREEN_WIDTH*((float)m_nScreenHeight/m_nScreenWidth)); 
			m_nScreenWidth = MAXIMUM_SCREEN_WIDTH;

			((Activity)(m_context)).runOnUiThread(new Runnable()
			{
				// Runs later on the UI thread and reads the fields when it runs; m_geGLSurfaceView
				// must already be set by then.
				public void run()
				{
					 // Changes the size of the rendering viewport to match the size needed for device screen ratio for OpenGL.
					 m_geGLSurfaceView.getHolder().setFixedSize(m_nScreenWidth, m_nScreenHeight);

					 Log.d( "TickTock", "OnSurfaceChanged: Resize: " + m_nScreenWidth + "x" + m_nScreenHeight );
				} 
			 });
		}
		
	

		// Native code gets the possibly reduced size, not the raw surface size.
		nativeResize( m_nScreenWidth, m_nScreenHeight);
		
		
		Log.d( "TickTock",
				"onSurfaceChanged: input(" + nWidth + "x" + nHeight + ") screen("+m_nScreenWidth+"x"+m_nScreenHeight+") physical(" + m_nPhysicalWidth + "x"
						+ m_nPhysicalHeight + ")" );
	}
	
	@Override
	public void onDrawFrame( GL10 gl )
	{
                 // While paused or unfocused nothing runs, including nativeRender, and queued
                 // presses keep piling up.
                 if ( m_bHasFocus && !m_bPaused )
		            {
				if ( m_bResume )
				{
					// The counter reaches 101 on the 101st drawn frame after resume is armed; at
					// 60 fps that is about 1.7 seconds.
					if ( ++m_nResumeCounter > 100 )
					{
						m_bResume = false;
						nativeOnResume();
					}
				}
				
				// Handle any pending pressed this frame.
				final int nNumPresses = m_PressPool.size();
				// The count is read once before the loop, and clear() then removes everything in
				// the list.
				for ( int ii = 0; ii < nNumPresses; ++ii ) {
					GEPress press = m_PressPool.get(ii);
					if( press != null &&  press.m_fPressCoords != null ) {
						nativeOnInput(press.m_nPressType, press.m_nButton, press.m_fPressCoords[0],
										press.m_fPressCoords[1], press.m_fPressure);
				}
				}
				m_PressPool.clear();

				// Handle the accelerometer and roll/pitch/yaw data
				nativeOnInput( 3, 0, m_fAccel[ 0 ], m_fAccel[ 1 ], m_fAccel[ 2 ] );
				nativeOnInput( 4, 0, m_fRPY[ 0 ], m_fRPY[ 1 ], m_fRPY[ 2 ] );

		// When nativeRender returns false, m_bExit is set and the activity finishes. It is
		// recomputed every drawn frame.
		m_bExit = !(nativeRender());
		if ( m_bExit )
			((Activity)(m_context)).finish();
       }
	}
	
	public int GetScreenWidth()
	{
		return m_nScreenWidth;
	}

	public int GetScreenHeight()
	{
		return m_nScreenHeight;
	}

	/**
	 * Returns total RAM in kilobytes. On API 16 and up the byte count from totalMem is divided by
	 * 1024. Older versions read the first line of /proc/meminfo and keep the last run of digits
	 * found. An IOException leaves the result at 0.
	 */
	public int GetMemSize()
	{
		int nRam = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager actManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			nRam = (int) (memInfo.totalMem / 1024.0);
			Log.d("TickTock", "API 16 > Ram : " + nRam);
		} else {
			try {
				RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
				String load = reader.readLine();

				// Get the Number value from the string
				Pattern p = Pattern.compile("(\\d+)");
				Matcher m = p.matcher(load);
				String value = "";
				while (m.find()) {
					value = m.group(1);
				}
				reader.close();

				nRam = Integer.parseInt(value);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			Log.d("TickTock", "API < 16 Ram : " + nRam);
		}

		return nRam;
	}
	
	public Context GetContext()
	{
		return m_context;
	}
	
	// Save the input data and handle it in onDrawFrame
	public void OnInput( int nPressType, int nButton, float fX, float fY, float fPressure )
	{
		// Scales from physical space to render space. Example: physical width 1920, render width
		// 1280 and x = 960 give 640.
		GEPress press = new GEPress();
		press.Set( nPressType, nButton, ( fX / m_nPhysicalWidth ) * m_nScreenWidth, (fY / m_nPhysicalHeight ) * m_nScreenHeight, fPressure );
		// The press stays queued until the next frame that onDrawFrame actually draws.
		m_PressPool.add( press );
	}
	
	/**
	 * Takes a Surface.ROTATION_* value; any other value makes SetAccelerometer stop updating
	 * m_fAccel.
	 */
	public void SetDisplayRotation( int nDisplayRotation )
	{
		m_nDisplayRotation=nDisplayRotation;
	}
	
	/** Native method prototypes and calls */
	public native void nativeInit( int nScreenWidth, int nScreenHeight, int formFactor, String language );
	public native void nativeResize( int nWidth, int nHeight );
	public native boolean nativeRender();
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void nativeDone();
	public native void nativeOnInput( int nPressType, int nButton, float fX, float fY, float fPressure );
	public native void nativeOnAlert();
	public native void nativeOnConfirm( int nValue );
	public native void nativeGooglePlaySignIn( boolean bSilentLogin );
	public native void nativeGooglePlaySignOut();
	public native void nativeGameCircleSignIn( boolean bSilentLogin );
	public native void nativeGameCircleSignOut();

	public native void MMDSetRunAsDemoVersionFalse(String nVersion);
	
	public String GetSavePath()
	{
		//The files dir has application-specific files, but the files are deleted when app is deleted.
		return m_context.getFilesDir().toString();
	}
	
	/**
	 * Always empty in this class.
	 */
	public String GetExpansionPath()
	{
		return "";
	}
	
	/**
	 * Looks up the installed package named after this class's Java package, not the context's
	 * package, then stores and returns its sourceDir; if the package is not found it throws
	 * RuntimeException.
	 */
	public String GetAPKPath() {
		PackageManager pm = m_context.getPackageManager();
		ApplicationInfo ai;

		try {
			ai = pm.getApplicationInfo(this.getClass().getPackage().getName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(
			"Unable to locate assets, aborting...");
		}

		m_strAPKPath = ai.sourceDir;

		return m_strAPKPath;
	}
	
	public void Destroy()
	{
	}
	
	/**
	 * True if any app is currently playing music, not only this one.
	 */
	public boolean isMusicActive() {
		AudioManager manager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		return manager.isMusicActive();
	}

	/**
	 * Must be called before a surface wider than MAXIMUM_SCREEN_WIDTH arrives, because the resize
	 * runnable in onSurfaceChanged uses this view.
	 */
	public void SetGLSurfaceView( GEGLSurfaceView geGLSurfaceView )
	{
		m_geGLSurfaceView = geGLSurfaceView;
	}
	
	/* Any platform social functions are listed below. */
	public String PlatformSocial_GetPlayerID()
	{
		return "";
	}
	
	public String PlatformSocial_GetPlayerDisplayName()
	{
		return "";
	}
	
	public void PlatformSocial_UnlockAchievement( String strAchievement )
	{
	}
	
	public void PlatformSocial_ShowAchievements()
	{	
	}
	
	public void PlatformSocial_SetScoreForLeaderboard( int nScore, String strLeaderboard )
	{
	}
	
	public void PlatformSocial_ShowLeaderboards()
	{
	}
	
	public void PlatformSocial_SignIn()
	{
	}

	
	/**
	 * Only the Ok button calls nativeOnAlert; closing the dialog any other way sends nothing to
	 * native code.
	 */
	public void Alert( final String strTitle, final String strMessage )
	{
		((Activity)(m_context)).runOnUiThread(new Runnable()
		{
			public void run() 
			{
				final Activity activity = (Activity)(m_context);
				 
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			 
					// set title
					alertDialogBuilder.setTitle( strTitle );
			 
					// set dialog message
					alertDialogBuilder
						.setMessage( strMessage )
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int id) 
							{
								GERenderer.this.nativeOnAlert();
							}
						  });
			 
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
			 
						// show it
						alertDialog.show();
			}
		});
	}
	
	/**
	 * Yes sends 1 and No sends 0; the dialog is cancelable, so back or an outside touch closes it
	 * without calling nativeOnConfirm.
	 */
	public void Confirm( final String strTitle, final String strMessage )
	{
		((Activity)(m_context)).runOnUiThread(new Runnable()
		{
			public void run()
			{
				final Activity activity = (Activity)(m_context);
	 
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
	 
					// set title
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setTitle( strTitle );
		 
					// set dialog message
					alertDialogBuilder
						.setMessage( strMessage )
						.setPositiveButton("Yes",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id) 
							{
								GERenderer.this.nativeOnConfirm(1);
							}
						  })
						.setNegativeButton("No",new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int id) 
							{
								GERenderer.this.nativeOnConfirm(0);
								dialog.cancel();
							}
						});
	 
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
	
						// show it
						alertDialog.show();
			}
		});
	}

    //Text input
	protected EditText m_TextInputWidget;
	protected AlertDialog m_TextInputDialog;

	/**
	 * Built once and reused by every ShowKeyboard call. Ok sends the text and then stops entry
	 * with true, and Cancel stops entry with false and sends no text.
	 */
	private void CreateTextInputDialog() 
	{
		final Activity activity = (Activity)(m_context);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		m_TextInputWidget = new EditText( activity );
		m_TextInputWidget.setInputType( InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE );
        alertDialogBuilder.setView( m_TextInputWidget );
        
		alertDialogBuilder.setPositiveButton(
			"Ok",
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id) 
				{
					GERenderer.this.nativeSetKeyboardText( m_TextInputWidget.getText().toString() );
					GERenderer.this.nativeStopKeyboardEntry(true);
				}
			});

		alertDialogBuilder.setNegativeButton(
			"Cancel",
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id) 
				{
					GERenderer.this.nativeStopKeyboardEntry(false);
				}
			});

		m_TextInputDialog = alertDialogBuilder.create();
	}

	public native void nativeSetKeyboardText( String text );
	public native void nativeStopKeyboardEntry(boolean enteredText);

	/**
	 * Sets up the shared dialog again on each call. nInputType 2 means numeric, 1 means password
	 * and anything else means plain text. If nMaxLength is 0 or less, the length filter from an
	 * earlier call stays in place.
	 */
	public void ShowKeyboard(final String defaultText, final int nMaxLength, final int nInputType, final String strTitle, final String strHint )
	{
		((Activity)(m_context)).runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_TextInputDialog.setTitle(strTitle);
				m_TextInputWidget.setHint(strHint);

				if( nMaxLength > 0 )
					m_TextInputWidget.setFilters( new InputFilter[] { new InputFilter.LengthFilter(nMaxLength) } );

				if( nInputType == 2 )
					m_TextInputWidget.setInputType( InputType.TYPE_CLASS_NUMBER );
				else if( nInputType == 1 ) 
					m_TextInputWidget.setInputType( InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD );
				else
					m_TextInputWidget.setInputType( InputType.TYPE_CLASS_TEXT );

				final Activity activity = (Activity)(m_context);
				
				m_TextInputWidget.setText(defaultText);
				m_TextInputWidget.selectAll();
				m_TextInputDialog.setCanceledOnTouchOutside(false);
				m_TextInputDialog.show(); 
				
				// Hides the soft keyboard and then toggles it so it comes up for the newly shown
				// dialog.
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_TextInputWidget.getWindowToken(), 0 );
				imm.toggleSoftInput( InputMethodManager.SHOW_IMPLICIT, 0 );
				m_TextInputWidget.requestFocus();

				// Listeners are set again on each call and replace the previous ones.
				m_TextInputWidget.setOnEditorActionListener(new TextView.OnEditorActionListener() 
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
					{
						if (actionId == EditorInfo.IME_ACTION_DONE) 
						{
							// Text entry successful, return true.
							GERenderer.this.nativeSetKeyboardText( m_TextInputWidget.getText().toString() );
							GERenderer.this.nativeStopKeyboardEntry(true);
							// dismiss does not fire the cancel listener, so entry is not stopped a
							// second time.
							m_TextInputDialog.dismiss();
							return true;
						} 
						return false;
					}
				});
				
				// Handles cancellation such as the back key and reports it as stopped entry with
				// no text.
				m_TextInputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					public void onCancel( DialogInterface arg0)
					{
						GERenderer.this.nativeStopKeyboardEntry( false );
						m_TextInputDialog.dismiss();
					}
				});
			}
		});	
	}

}
