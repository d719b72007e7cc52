/* Stand-in for the Google Play Billing Library: see BillingClient. */
package com.android.billingclient.api;

public final class QueryPurchasesParams
{
	public static final class Builder
	{
		public Builder setProductType( String strProductType )
		{
			return this;
		}

		public QueryPurchasesParams build()
		{
			return new QueryPurchasesParams();
		}
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
