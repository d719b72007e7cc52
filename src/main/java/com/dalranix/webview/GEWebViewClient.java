package com.dalranix.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GEWebViewClient extends WebViewClient
{
	public native void nativeWebViewClient(String strViewName, String strUrlOrData, int nEvent);
	public native String nativeShouldOverrideUrlLoading(String strViewName, String strUrlOrData);

	GEWebController m_webController;

	/**
	 * volatile because back() reads it on the caller's thread, while it is written on the UI
	 * thread.
	 */
	private volatile boolean m_bCanGoBack;
	/**
	 * Set by goHome, then consumed and cleared by the next onPageFinished.
	 */
	private boolean m_bGoHome;

	/**
	 * Event codes passed as nEvent to nativeWebViewClient.
	 */
	public static int enumGEWEBEVENT_LoadStart = 0;
	public static int enumGEWEBEVENT_LoadStarted = 1;
	public static int enumGEWEBEVENT_LoadFinished = 2;
	public static int enumGEWEBEVENT_LoadFailed = 3;
	public static int enumGEWEBEVENT_Opened = 4;
	public static int enumGEWEBEVENT_Closed = 5;
	public static int enumGEWEBEVENT_Home = 6;
	public static int enumGEWEBEVENT_Back = 7;
	public static int enumGEWEBEVENT_Max = 8;

	public boolean canGoBack()
	{
		return m_bCanGoBack;
	}

	public void noGoBack()
	{
		m_bCanGoBack = false;
	}

	public void goHome()
	{
		m_bGoHome = true;
	}

	public GEWebViewClient(GEWebController webController)
	{
		m_webController = webController;
		m_bCanGoBack = false;
		m_bGoHome = false;
	}

	public void onPageStarted(WebView c_view, String strUrlOrData, Bitmap favicon)
	{
		super.onPageStarted(c_view, strUrlOrData, favicon);

		final WebView c_wv = c_view;
		final String c_strUrlOrData = strUrlOrData.replace("file:///android_asset/", "file://");

		Log.d("GEWebController", "onPageStarted: " + c_strUrlOrData);

		((Activity)m_webController.m_context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				GEWebView c_wvv = (GEWebView) c_wv;
				nativeWebViewClient(c_wvv.getViewName(), c_strUrlOrData, enumGEWEBEVENT_LoadStarted);
			}
		});
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String strUrlOrData)
	{
		Log.d("GEWebController", "shouldOverrideUrlLoading: " + strUrlOrData);

		GEWebView c_wv = (GEWebView) view;
		// Native code returns the URL to use and must not return null. If it returns the same
		// string, false lets WebView load it. If it returns a different one, that URL is loaded
		// instead and true cancels the original load.
		String strNewUrlOrData = nativeShouldOverrideUrlLoading(c_wv.getViewName(), strUrlOrData);

		if (strNewUrlOrData.equals(strUrlOrData))
		{
			Log.d("GEWebController", "No override!");
			super.shouldOverrideUrlLoading(view, strUrlOrData);
			return false;
		}
		else
		{
			Log.d("GEWebController", "Override! " + strNewUrlOrData);
			super.shouldOverrideUrlLoading(view, strNewUrlOrData);
			view.loadUrl(strNewUrlOrData);
			return true;
		}
	}

	public void onPageFinished(WebView c_view, String strUrlOrData)
	{
		super.onPageFinished(c_view, strUrlOrData);

		final WebView c_wv = c_view;
		final String c_strUrlOrData = strUrlOrData.replace("file:///android_asset/", "file://");

		Log.d("GEWebController", "onPageFinished: " + c_strUrlOrData);

		((Activity)m_webController.m_context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Adds an empty touchstart listener to the body. Because loadUrl is overridden,
				// this script becomes the view's recorded data-or-URL.
				c_wv.loadUrl("javascript:document.getElementsByTagName('body')[0].addEventListener('touchstart', function() {}, false);");

				GEWebView c_wvv = (GEWebView) c_wv;
				// Every finished load sends LoadFinished and then Opened.
				nativeWebViewClient(c_wvv.getViewName(), c_strUrlOrData, enumGEWEBEVENT_LoadFinished);
				nativeWebViewClient(c_wvv.getViewName(), c_strUrlOrData, enumGEWEBEVENT_Opened);
				// Refreshed from the view's real history after each load.
				m_bCanGoBack = c_wvv.canGoBack();

				// After a home request, the history is cleared and the flag is reset, so back()
				// reports false until a new page adds history.
				if (m_bGoHome)
				{
					c_wvv.clearHistory();
					noGoBack();
					m_bGoHome = false;
				}
			}
		});
	}

	@Override
	public void onReceivedError(WebView c_view, int errorCode, String description, String strFailingUrlOrData)
	{
		super.onReceivedError(c_view, errorCode, description, strFailingUrlOrData);

		final WebView c_wv = c_view;
		// Rewritten the same way as in onPageStarted before it is reported as LoadFailed.
		final String c_strFailingUrlOrData = strFailingUrlOrData.replace("file:///android_asset/", "file://");

		Log.d("GEWebController", "onReceivedError: " + c_strFailingUrlOrData);

		((Activity)m_webController.m_context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				GEWebView c_wvv = (GEWebView) c_wv;
				nativeWebViewClient(c_wvv.getViewName(), c_strFailingUrlOrData, enumGEWEBEVENT_LoadFailed);
			}
		});
	}

	public void onScaleChanged(WebView view, float oldScale, float newScale)
	{
		// On Honeycomb and later, any scale change is answered with zoomOut; older versions get
		// the default handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			view.zoomOut();
		}
		else
		{
			super.onScaleChanged(view, oldScale, newScale);
		}
	}
}
