/* Stand-in for the Google Play Billing Library: see BillingClient. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase
{
	public @interface PurchaseState
	{
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final JSONObject m_json;

	public Purchase( String strJsonPurchaseInfo, String strSignature ) throws JSONException
	{
		m_json = new JSONObject( strJsonPurchaseInfo );
	}

	public List<String> getProducts()
	{
		return Collections.singletonList( m_json.optString( "productId" ) );
	}

	/** The order's state in the store: 4 is pending, any other purchased. */
	public int getPurchaseState()
	{
		return m_json.optInt( "purchaseState" ) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
	}
}
