package billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/** A test's purchase of the full version, on the billing stand-in: owned from the start, or bought by the flow. */
@Implements( BillingClient.class )
public class PaidBilling
{
	public static boolean m_bOwned = false;

	@RealObject
	private BillingClient m_client;

	@Implementation
	protected void queryPurchasesAsync( QueryPurchasesParams params, PurchasesResponseListener listener ) throws Exception
	{
		listener.onQueryPurchasesResponse( Ok(), Owned() );
	}

	@Implementation
	protected BillingResult launchBillingFlow( Activity activity, BillingFlowParams params ) throws Exception
	{
		m_bOwned = true;
		PurchasesUpdatedListener listener = ReflectionHelpers.getField( m_client, "m_listener" );
		listener.onPurchasesUpdated( Ok(), Owned() );
		return Ok();
	}

	private static BillingResult Ok()
	{
		return BillingResult.newBuilder().setResponseCode( BillingClient.BillingResponseCode.OK ).build();
	}

	private static List<Purchase> Owned() throws Exception
	{
		return m_bOwned ? Collections.singletonList( new Purchase( "{\"productId\":\"full_version\",\"purchaseState\":0}", "" ) ) : Collections.<Purchase>emptyList();
	}
}
