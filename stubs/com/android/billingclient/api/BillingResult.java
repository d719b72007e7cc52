/* Stand-in for the Google Play Billing Library: see BillingClient. */
package com.android.billingclient.api;

public final class BillingResult
{
	private int m_nResponseCode;

	public static final class Builder
	{
		private final BillingResult m_result = new BillingResult();

		public Builder setResponseCode( int nResponseCode )
		{
			m_result.m_nResponseCode = nResponseCode;
			return this;
		}

		public BillingResult build()
		{
			return m_result;
		}
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public int getResponseCode()
	{
		return m_nResponseCode;
	}
}
