/*
 * Collects key/value string pairs pushed from page JavaScript and hands the whole batch to native
 * code. Script calls addObject once per pair, which stores it in two parallel arrays that grow in
 * steps of 32. Script then calls sendBridgeObject, which runs the native call on a separate
 * thread, waits for it under a one-permit semaphore, and resets the batch. PerformHTTPPost only
 * forwards to the owning controller.
 */
package com.dalranix.webview;

import android.webkit.JavascriptInterface;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

class GEJSBridge
{
	/**
	 * Both arrays start with 32 slots and grow by 32 each time they fill.
	 */
	private final int m_nGrowBy = 32;

	private GEWebController m_webController = null;

	public native void nativeJSBridgeObject(String strViewName, String[] strKeys, String[] strValues);

	private String m_strID;
	public String getViewName()
	{
		return m_strID;
	}

	private String[] m_strKeys;
	private String[] m_strValues;
	/**
	 * Count of filled slots, which is also the next write index; m_nWatermark is the current array
	 * capacity.
	 */
	private int m_nObjectsAdded;
	private int m_nWatermark;

	private Semaphore m_semaphore = null;

	public GEJSBridge(GEWebController controller, String strViewName)
	{
		m_webController = controller;
		m_strID = strViewName;
		m_strKeys = null;
		m_strValues = null;
		m_nObjectsAdded = 0;
		m_nWatermark = m_nGrowBy;
		m_semaphore = new Semaphore(1);
	}

	@JavascriptInterface
	public void addObject(String strKey, String strValue)
	{
		// Arrays are still null after construction or reset, but 0 never equals 32, so this branch
		// first runs on the 33rd pair: capacity goes from 32 to 64 and both arrays are copied with
		// their contents kept.
		if (m_nObjectsAdded == m_nWatermark)
		{
			m_nWatermark += m_nGrowBy;
			m_strKeys = Arrays.copyOf(m_strKeys, m_nWatermark);
			m_strValues = Arrays.copyOf(m_strValues, m_nWatermark);
		}

		// Allocates lazily on the first add after construction or after sendBridgeObject resets
		// the batch.
		if (m_strKeys == null)
			m_strKeys = new String[m_nGrowBy];

		if (m_strValues == null)
			m_strValues = new String[m_nGrowBy];

		m_strKeys[m_nObjectsAdded] = strKey;
		m_strValues[m_nObjectsAdded] = strValue;
		m_nObjectsAdded++;
	}

	@JavascriptInterface
	public void sendBridgeObject()
	{
		Thread nativeCall = new Thread()
		{
			public void run()
			{
				// The full arrays are passed, not just the filled part: after 3 adds, both arrays
				// have length 32 and slots 3 to 31 hold null.
				nativeJSBridgeObject(m_strID, m_strKeys, m_strValues);
			}
		};

		// An interrupt is swallowed here, so the call goes ahead either way.
		try {m_semaphore.acquire();} catch (InterruptedException e) {}

		// run the native call on its own thread and wait for it to finish
		nativeCall.start();
		while (nativeCall.getState() != Thread.State.TERMINATED);

		m_semaphore.release();

		// The reset happens after the native call has finished, so the next addObject starts a new
		// batch.
		m_strKeys = null;
		m_strValues = null;
		m_nObjectsAdded = 0;
		m_nWatermark = m_nGrowBy;
	}

	public String PerformHTTPPost(String strHTTP, String[] keys, String[] values, String resource, int timeout)
	{
		return m_webController.PerformHTTPPost(strHTTP, keys, values, resource, timeout);
	}
}
