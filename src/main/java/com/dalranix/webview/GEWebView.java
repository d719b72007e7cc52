/*
 * A WebView configured for embedded content: JavaScript and DOM storage on, zoom off, an initial
 * scale taken from the screen width, a transparent or white background, and the GEJSBridge exposed
 * to script as "JSBridge". It remembers the last string passed to loadUrl and the GEWebViewClient
 * it was given, so the controller can reach that client's own methods. Touch input is adjusted in
 * two places: below KitKat a listener zeroes the coordinates of non-scrolling axes on release, and
 * onTouchEvent replays a cancel and a down before a release that comes within a second of the
 * previous one.
 */
package com.dalranix.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

class GEWebView extends WebView
{
	/**
	 * Stays null until setWebViewClient is called; the controller sets it right after
	 * construction.
	 */
	GEWebViewClient m_wvClient;

	public void setWebViewClient(GEWebViewClient c_wvclient)
	{
		super.setWebViewClient(c_wvclient);
		m_wvClient = c_wvclient;
	}

	/**
	 * Returns the stored GEWebViewClient with its own type, so callers can use its native and flag
	 * methods.
	 */
	@Override
	public GEWebViewClient getWebViewClient()
	{
		return m_wvClient;
	}

	public String getDataOrUrl()
	{
		return m_strDataOrUrl;
	}

	GEJSBridge m_jsBridge;
	/**
	 * Every loadUrl call updates this, including javascript: URLs, so it can end up holding a
	 * script rather than the page address.
	 */
	String m_strDataOrUrl;
	public int m_nX;
	public int m_nY;
	public int m_nWidth;
	public int m_nHeight;
	boolean m_bScrollV;
	boolean m_bScrollH;

	float m_fLastTouchX;
	float m_fLastTouchY;

	public String getViewName()
	{
		return m_jsBridge.getViewName();
	}

	// scale relative to a 640 pixel wide canvas, in percent
	private int getViewportScale()
	{
		// Example: a 1080-pixel-wide display gives 1080 / 640 * 100 = 168.75, which is truncated
		// to 168.
		float fCanvasWidth = 640.0f;

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = wm.getDefaultDisplay().getWidth();
		return (int) ((double) displayWidth / fCanvasWidth * 100);
	}

	@Override
	public void loadUrl(String c_strDataOrUrl)
	{
		super.loadUrl(c_strDataOrUrl);
		// Recorded for every load, pages and scripts alike.
		m_strDataOrUrl = c_strDataOrUrl;
	}


	/**
	 * Time in ms of the last ACTION_UP. The start value -1 makes the first release look far from
	 * any earlier one.
	 */
	private long m_lastEventTime = -1;


	public GEWebView(Context context, GEJSBridge jsBridge, int nX, int nY, int nWidth, int nHeight, boolean bScrollV, boolean bScrollH, boolean bOpaque)
	{
		super(context);

		m_jsBridge = jsBridge;
		m_nX = nX;
		m_nY = nY;
		m_nWidth = nWidth;
		m_nHeight = nHeight;
		m_bScrollV = bScrollV;
		m_bScrollH = bScrollH;

		m_fLastTouchX = 0.0f;
		m_fLastTouchY = 0.0f;

		WebSettings webSettings = getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		// The path is built from the package of the Activity's class.
		webSettings.setDatabasePath("/data/data/" + ((Activity) context).getClass().getPackage().getName() + "/databases");
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
			webSettings.setLoadWithOverviewMode(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			webSettings.setUseWideViewPort(true);
		}

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);

		setPadding(0, 0, 0, 0);

		// The initial scale is given in percent, taken from getViewportScale.
		setInitialScale(getViewportScale());

		// Page script calls the bridge as JSBridge.addObject(...) and JSBridge.sendBridgeObject().
		addJavascriptInterface(jsBridge, "JSBridge");

		setVerticalScrollBarEnabled(m_bScrollV);
		setHorizontalScrollBarEnabled(m_bScrollH);

		// A non-opaque view gets a software layer on Honeycomb and later before its background is
		// made transparent.
		if (!bOpaque)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			setBackgroundColor(Color.WHITE);
		}

		// The listener is installed only below KitKat. It always returns false, so the WebView
		// still handles every event.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							{
								// Request focus for the webview
								if (!v.hasFocus())
									v.requestFocus();
							}
							break;
						case MotionEvent.ACTION_UP:
							// zero the coordinates along the axes that do not scroll
							if (!m_bScrollH && m_bScrollV)
								event.setLocation(0, event.getY());
							// Example: with both axes scrolling, no branch fires and the release
							// keeps its coordinates; with neither axis scrolling, it is moved to
							// (0, 0).
							if (m_bScrollH && !m_bScrollV)
								event.setLocation(event.getX(), 0);
							if (!m_bScrollH && !m_bScrollV)
								event.setLocation(0, 0);

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							{
								// Request focus for the webview
								if (!v.hasFocus())
									v.requestFocus();
							}
							break;
					}

					//Pass touch events on and don't consume.
					return false;
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Down, move and any other action go straight to WebView; only the release is altered.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				return super.onTouchEvent(event);

			case MotionEvent.ACTION_UP:
				// a second tap within a second is replayed as cancel + down before the up
				if (System.currentTimeMillis() - m_lastEventTime < 1000)
				{
					// The same event object is changed and dispatched in turn. For example, a
					// release at 5000 ms after one at 4400 ms is 600 ms later, so WebView receives
					// CANCEL, DOWN, then UP.
					event.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(event);
					event.setAction(MotionEvent.ACTION_DOWN);
					super.onTouchEvent(event);
				}

				// Restores UP whether or not the replay ran, then records this release as the new
				// reference time.
				event.setAction(MotionEvent.ACTION_UP);
				m_lastEventTime = System.currentTimeMillis();
				return super.onTouchEvent(event);

			case MotionEvent.ACTION_MOVE:
				return super.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}
}
