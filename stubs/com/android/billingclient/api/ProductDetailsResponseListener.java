/* Stand-in for the Google Play Billing Library: see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener
{
	void onProductDetailsResponse( BillingResult result, List<ProductDetails> productDetails );
}
