/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing). The library
 * works only through the Play Store's billing service, which can't be had here, so it is stood in
 * for: the real class and member names, only the members that GEActivityGPGS calls. It answers
 * unpaid: the store owns nothing for the player, and a purchase flow ends with nothing bought.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient
{
	public @interface BillingResponseCode
	{
		int OK = 0;
		int USER_CANCELED = 1;
	}

	public @interface ProductType
	{
		String INAPP = "inapp";
	}

	public static final class Builder
	{
		private PurchasesUpdatedListener m_listener = null;

		public Builder setListener( PurchasesUpdatedListener listener )
		{
			m_listener = listener;
			return this;
		}

		public Builder enablePendingPurchases()
		{
			return this;
		}

		public BillingClient build()
		{
			return new BillingClient( m_listener );
		}
	}

	public static Builder newBuilder( Context context )
	{
		return new Builder();
	}

	private final PurchasesUpdatedListener m_listener;

	private BillingClient( PurchasesUpdatedListener listener )
	{
		m_listener = listener;
	}

	public void startConnection( BillingClientStateListener listener )
	{
		listener.onBillingSetupFinished( Result( BillingResponseCode.OK ) );
	}

	public void queryPurchasesAsync( QueryPurchasesParams params, PurchasesResponseListener listener )
	{
		listener.onQueryPurchasesResponse( Result( BillingResponseCode.OK ), new ArrayList<Purchase>() );
	}

	public void queryProductDetailsAsync( QueryProductDetailsParams params, ProductDetailsResponseListener listener )
	{
		List<ProductDetails> details = new ArrayList<ProductDetails>();
		for ( QueryProductDetailsParams.Product product : params.m_products )
			details.add( new ProductDetails( product.m_strProductId ) );

		listener.onProductDetailsResponse( Result( BillingResponseCode.OK ), details );
	}

	/** No store takes payment here: the flow ends as if the player backed out. */
	public BillingResult launchBillingFlow( Activity activity, BillingFlowParams params )
	{
		m_listener.onPurchasesUpdated( Result( BillingResponseCode.USER_CANCELED ), null );
		return Result( BillingResponseCode.OK );
	}

	private static BillingResult Result( int nResponseCode )
	{
		return BillingResult.newBuilder().setResponseCode( nResponseCode ).build();
	}
}
