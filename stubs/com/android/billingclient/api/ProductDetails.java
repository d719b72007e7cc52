/* Stand-in for the Google Play Billing Library: see BillingClient. */
package com.android.billingclient.api;

public final class ProductDetails
{
	private final String m_strProductId;

	ProductDetails( String strProductId )
	{
		m_strProductId = strProductId;
	}

	public String getProductId()
	{
		return m_strProductId;
	}
}
