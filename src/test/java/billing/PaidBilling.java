/*
 * Stands in for the billing library in Robolectric tests: a shadow of BillingClient.Builder keeps
 * the listener passed to setListener and makes build return a Store, whose calls answer at once on
 * the calling thread. Setup always succeeds, a purchase query reports the full version when
 * m_bOwned is set, and launching a billing flow sets m_bOwned and reports the purchase to the kept
 * listener. m_bOwned is static, so a test must clear it before building the activity.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.*;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.List;

/**
 * A test's Play Store, which the billing library has none of here: the clients that the app builds
 * own the full version from the start, or buy it in the purchase flow. Tests that use it run with
 * PaidBilling.Runner, which lets Robolectric shadow the library's client builder.
 */
@Implements( BillingClient.Builder.class )
public class PaidBilling
{
	/**
	 * Shared by every Store; once a flow sets it, later purchase queries also report the product
	 * as owned.
	 */
	public static boolean m_bOwned = false;

	public static class Runner extends RobolectricTestRunner
	{
		public Runner( Class<?> testClass ) throws Exception
		{
			super( testClass );
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig( FrameworkMethod method )
		{
			// The builder is a library class that Robolectric does not instrument by default, so
			// it is added here; without this the shadow's methods would not replace the real ones.
			return new InstrumentationConfiguration.Builder( super.createClassLoaderConfig( method ) ).addInstrumentedClass( BillingClient.Builder.class.getName() ).build();
		}
	}

	/**
	 * The builder being shadowed; setListener returns it so the app's call chain keeps going, and
	 * the other builder calls keep their own behaviour.
	 */
	@RealObject
	private BillingClient.Builder m_builder;
	private PurchasesUpdatedListener m_listener;

	@Implementation
	protected BillingClient.Builder setListener( PurchasesUpdatedListener listener )
	{
		m_listener = listener;
		return m_builder;
	}

	@Implementation
	protected BillingClient build()
	{
		// Anything else set on the builder is ignored; only the listener reaches the Store.
		return new Store( m_listener );
	}

	private static BillingResult Ok()
	{
		return BillingResult.newBuilder().setResponseCode( BillingClient.BillingResponseCode.OK ).build();
	}

	private static List<Purchase> Owned()
	{
		try
		{
			// The purchase JSON names the product the app looks for; the checked exception from
			// the Purchase constructor is rethrown unchecked.
			return m_bOwned ? Collections.singletonList( new Purchase( "{\"productId\":\"full_version\",\"purchaseState\":0,\"purchaseToken\":\"token\"}", "" ) ) : Collections.<Purchase>emptyList();
		}
		catch ( Exception e )
		{
			throw new RuntimeException( e );
		}
	}

	private static class Store extends BillingClient
	{
		private final PurchasesUpdatedListener m_listener;

		Store( PurchasesUpdatedListener listener )
		{
			m_listener = listener;
		}

		@Override
		public void startConnection( BillingClientStateListener listener )
		{
			// Answers inside startConnection, so the app's purchase query runs before
			// startConnection returns.
			listener.onBillingSetupFinished( Ok() );
		}

		@Override
		public void queryPurchasesAsync( QueryPurchasesParams params, PurchasesResponseListener listener )
		{
			listener.onQueryPurchasesResponse( Ok(), Owned() );
		}

		@Override
		public void queryProductDetailsAsync( QueryProductDetailsParams params, ProductDetailsResponseListener listener )
		{
			String strJson = "{\"productId\":\"full_version\",\"type\":\"inapp\",\"title\":\"Full\",\"name\":\"Full\",\"description\":\"\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":1000000,\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"1 EUR\",\"offerIdToken\":\"offer\"}}";
			// ReflectionHelpers builds ProductDetails from the JSON through its constructor; the
			// app then takes this single entry as the product to buy.
			listener.onProductDetailsResponse( Ok(), Collections.singletonList( ReflectionHelpers.callConstructor( ProductDetails.class, ClassParameter.from( String.class, strJson ) ) ) );
		}

		@Override
		public BillingResult launchBillingFlow( Activity activity, BillingFlowParams params )
		{
			// Set before the callback, so Owned returns the purchase both here and in later
			// queries.
			m_bOwned = true;
			m_listener.onPurchasesUpdated( Ok(), Owned() );
			return Ok();
		}

		// The rest of the client: the app calls none of it.
		@Override public int getConnectionState() { return ConnectionState.CONNECTED; }
		@Override public BillingResult isFeatureSupported( String strFeature ) { return Ok(); }
		@Override public BillingResult showAlternativeBillingOnlyInformationDialog( Activity activity, AlternativeBillingOnlyInformationDialogListener listener ) { return Ok(); }
		@Override public BillingResult showExternalOfferInformationDialog( Activity activity, ExternalOfferInformationDialogListener listener ) { return Ok(); }
		@Override public BillingResult showInAppMessages( Activity activity, InAppMessageParams params, InAppMessageResponseListener listener ) { return Ok(); }
		@Override public void acknowledgePurchase( AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener ) { }
		@Override public void consumeAsync( ConsumeParams params, ConsumeResponseListener listener ) { }
		@Override public void createAlternativeBillingOnlyReportingDetailsAsync( AlternativeBillingOnlyReportingDetailsListener listener ) { }
		@Override public void createExternalOfferReportingDetailsAsync( ExternalOfferReportingDetailsListener listener ) { }
		@Override public void endConnection() { }
		@Override public void getBillingConfigAsync( GetBillingConfigParams params, BillingConfigResponseListener listener ) { }
		@Override public void isAlternativeBillingOnlyAvailableAsync( AlternativeBillingOnlyAvailabilityListener listener ) { }
		@Override public void isExternalOfferAvailableAsync( ExternalOfferAvailabilityListener listener ) { }
		@Override public void queryPurchaseHistoryAsync( QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener ) { }
		@Override public void queryPurchaseHistoryAsync( String strType, PurchaseHistoryResponseListener listener ) { }
		@Override public void queryPurchasesAsync( String strType, PurchasesResponseListener listener ) { }
		@Override public void querySkuDetailsAsync( SkuDetailsParams params, SkuDetailsResponseListener listener ) { }
		@Override public boolean isReady() { return true; }
	}
}
