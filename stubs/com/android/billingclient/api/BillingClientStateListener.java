/* Stand-in for the Google Play Billing Library: see BillingClient. */
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	void onBillingSetupFinished( BillingResult result );

	void onBillingServiceDisconnected();
}
