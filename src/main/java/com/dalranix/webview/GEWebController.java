/*
 * Owns the named GEWebView instances placed in one RelativeLayout, keyed by string ID in a
 * synchronized map. Callers can be on any thread, so each view operation is posted to the
 * Activity's UI thread with runOnUiThread and finishes after the method returns. The constructor
 * and Close notify native code with true and false. It also escapes values sent to page script,
 * opens URLs in an external browser, and performs blocking HTTP form POSTs for the bridge.
 */
package com.dalranix.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GEWebController
{
	/**
	 * Holds the status of the most recent PerformHTTPPost response, or -1 if no response has been
	 * read yet.
	 */
	private int m_nHTTPResponseCode = -1;
	private RelativeLayout m_layout;

	/**
	 * Synchronized because back() reads it on the caller's thread while the posted runnables
	 * change it on the UI thread.
	 */
	Map<String, GEWebView> m_aWebViews = Collections.synchronizedMap(new HashMap<String, GEWebView>());

	public Context m_context;

	public native void nativeWebController(boolean bOpen);

	/**
	 * The context must be an Activity, because every UI method casts it to post work.
	 */
	public GEWebController(Context context, RelativeLayout layout)
	{
		m_context = context;
		m_layout = layout;

		nativeWebController(true);
	}

	public void Close()
	{
		nativeWebController(false);
	}

	public void resume(String strID)
	{
	}

	public void OpenWebView(final String c_strID, final String c_strUrlOrData, final int c_nX, final int c_nY, final int c_nWidth, final int c_nHeight, final boolean c_bScrollV, final boolean c_bScrollH, final boolean c_bOpaque, boolean bTransparent, final float fAlpha)
	{
		final GEWebController c_webController = this;

		((Activity)m_context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				GEWebView c_wv = m_aWebViews.get(c_strID);

				// An existing ID is reused. Only a new view gets a bridge and a GEWebViewClient,
				// so a second open with the same ID just reloads that view.
				if (c_wv == null)
				{
					c_wv = new GEWebView(m_context, new GEJSBridge(c_webController, c_strID), c_nX, c_nY, c_nWidth, c_nHeight, c_bScrollV, c_bScrollH, c_bOpaque);

					// add to list
					m_aWebViews.put(c_strID, c_wv);

					c_wv.setWebViewClient(new GEWebViewClient(c_webController));
				}

				c_wv.loadUrl(c_strUrlOrData);


				// The layout position is set only when the view is first attached, so the
				// coordinates and size passed to a later open of an attached view are ignored.
				if (c_wv.getParent() == null)
				{
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(c_nWidth, c_nHeight);
					layoutParams.leftMargin = c_nX;
					layoutParams.topMargin = c_nY;

					m_layout.addView(c_wv, layoutParams);
				}
			}
		});
}

public void CloseWebView(final String c_strID)
{
	((Activity) m_context).runOnUiThread(new Runnable()
	{
		public void run()
		{
			GEWebView c_wv = m_aWebViews.get(c_strID);

			if (c_wv != null)
			{
				m_layout.removeView(c_wv);

				// remove from list
				m_aWebViews.remove(c_strID);
			}
		}
	});
}

public void SendToWebView(final String c_strID, final String c_strName, final String c_strValue)
{
	// An empty name is dropped before anything is posted, and the name must not be null.
	if (c_strName.length() == 0)
		return;

	((Activity)m_context).runOnUiThread(new Runnable()
	{
		public void run()
		{
			GEWebView c_wv = m_aWebViews.get(c_strID);
			if (c_wv != null)
			{
				// Each argument is escaped, so it stays inside its double-quoted literal in the
				// ReceiveData(id, name, value) call made by the page.
				String strScript = "javascript:ReceiveData(\"" + jsStringEscape(c_strID) + "\", \"" + jsStringEscape(c_strName) + "\", \"" + jsStringEscape(c_strValue) + "\");";
				Log.d("GEWebController", strScript);
				c_wv.loadUrl(strScript);
			}
		}
	});
}

private static String jsStringEscape(String str)
{
	if (str == null)
		return "";

	StringBuilder sb = new StringBuilder(str.length() + 16);
	for (int ii = 0; ii < str.length(); ++ii)
	{
		char c = str.charAt(ii);
		if (c == '"' || c == '\'' || c == '\\' || c == '%' || c == '<' || c == '>' || c < 0x20 || c == '\u2028' || c == '\u2029' || c == 0x7F)
			sb.append(String.format("\\u%04x", (int) c));
		else
			sb.append(c);
	}
	return sb.toString();
}

public void home(final String c_strID, final String c_strUrlOrData)
{
	((Activity)m_context).runOnUiThread(new Runnable()
	{
		public void run()
		{
			GEWebView c_wv = m_aWebViews.get(c_strID);
			if (c_wv != null)
			{
				// Native code is told about Home with the URL being left. goHome sets a flag so
				// the next onPageFinished clears the history.
				c_wv.getWebViewClient().nativeWebViewClient(c_wv.getViewName(), c_wv.getUrl(), GEWebViewClient.enumGEWEBEVENT_Home);

				c_wv.getWebViewClient().goHome();
				c_wv.loadUrl(c_strUrlOrData);
			}
		}
	});
}

public boolean back(final String c_strID, final int c_nBack)
{
	((Activity)m_context).runOnUiThread(new Runnable()
	{
		public void run()
		{
			GEWebView c_wv = m_aWebViews.get(c_strID);
			if (c_wv != null)
			{
				// Steps back up to c_nBack times. At the first step with no history, it marks the
				// client as unable to go back and stops.
				for (int ii = 0; ii < c_nBack; ++ii)
				{
					if (c_wv.canGoBack())
					{
						c_wv.getWebViewClient().nativeWebViewClient(c_wv.getViewName(), c_wv.getUrl(), GEWebViewClient.enumGEWEBEVENT_Back);
						c_wv.goBack();
					}
					else
					{
						c_wv.getWebViewClient().noGoBack();
						break;
					}
				}
			}
		}
	});

	// Read right away on the calling thread, before the posted steps may have run. It therefore
	// returns the client's flag as last set by onPageFinished or noGoBack. A count of 0 or less
	// always yields false.
	GEWebView c_wv = m_aWebViews.get(c_strID);

	if (c_nBack > 0 && c_wv != null)
	{
		return c_wv.getWebViewClient().canGoBack();
	}
	else
	{
		return false;
	}
}

public void openWebBrowser(final String c_strUrlOrData)
{
	((Activity)m_context).runOnUiThread(new Runnable()
	{
		public void run()
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(c_strUrlOrData));
			m_context.startActivity(intent);
		}
	});
}

/**
 * Blocks the calling thread. keys and values are paired by index, and the form body is built from
 * them: keys {"a","b"} and values {"1","x y"} give a=1&b=x+y. The URL is strHTTP followed by
 * resource, and timeout (ms) applies to both connect and read. Returns the body decoded as UTF-8,
 * or null if an IOException occurs.
 */
public String PerformHTTPPost(String strHTTP, String[] keys, String[] values, String resource, int timeout)
{
	try
	{
		StringBuilder sbForm = new StringBuilder();
		for (int ii = 0; ii < keys.length; ++ii)
			sbForm.append(ii > 0 ? "&" : "").append(URLEncoder.encode(keys[ii], "UTF-8")).append('=').append(URLEncoder.encode(values[ii], "UTF-8"));

		HttpURLConnection connection = (HttpURLConnection) new URL(strHTTP + resource).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		OutputStream output = connection.getOutputStream();
		output.write(sbForm.toString().getBytes("UTF-8"));
		output.close();

		// Stored before the body is read, so the status survives even when getInputStream then
		// throws.
		m_nHTTPResponseCode = connection.getResponseCode();

		InputStream input = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies 4096-byte chunks until read returns 0 or -1.
		for (int nRead; (nRead = input.read(buffer)) > 0; )
			body.write(buffer, 0, nRead);
		input.close();

		return body.toString("UTF-8");
	}
	catch (IOException e)
	{
		Log.d("GEWebController", "PerformHTTPPost: " + e);
		return null;
	}
}
}
