/*
 * Wraps Google Play Billing for activities that extend it. initIAB builds a BillingClient that
 * reports purchases to this activity, then starts the connection. queryInventoryAsync asks for
 * in-app product details, which arrive in onProductDetailsResponse and are cached.
 * doPurchaseDialog looks a product up by id in that cache and launches the purchase flow. Results
 * from a finished purchase flow and from the owned-purchase query made on each resume both pass
 * through onPurchaseResultFunction, which hands each purchase to handlePurchase or reports the
 * error. initIAB must run before onResume, queryInventoryAsync, doPurchaseDialog or onDestroy,
 * because each of them uses billingClient directly.
 */
package jp.valsadex.app.dungeondiary.lib;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import jp.valsadex.app.dungeondiary.Lib;
import jp.valsadex.app.dungeondiary.TitleBarActivity;

public abstract class IabActivity extends TitleBarActivity
implements BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener, PurchasesResponseListener {

	/**
	 * Null until initIAB runs; each call to initIAB builds a new client and overwrites this field.
	 */
	protected BillingClient billingClient;
	private final static String TAG="IAB";

	public void initIAB(String key)
	{
		initBillingClient( this );
	}

	private void initBillingClient(Context con) {
		billingClient = BillingClient.newBuilder(con)
				.setListener(this)
				.enablePendingPurchases()
				.build();

		// The connection result arrives asynchronously in onBillingSetupFinished, which only logs
		// it; nothing here waits for the connection before queries are sent.
		billingClient.startConnection(this);
	}
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {

		Lib.Logd(TAG,"onBillingSetupFinished:"+(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK?"OK":"NG"));
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
			// The BillingClient is ready.

		}
	}
	@Override
	public void onBillingServiceDisconnected() {
		Lib.Logd(TAG,"onBillingServiceDisconnected");
	}
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult,
									   List<Purchase> purchases) {
			Lib.Logd(TAG, "result"+billingResult.getDebugMessage());
		}
	};
	@Override
	public void onPurchasesUpdated(BillingResult billingResult,  List<Purchase> purchases) {
		// Uses the same handler as the purchase query made in onResume, so a just-completed
		// purchase and an already owned one are processed identically.
		onPurchaseResultFunction(billingResult, purchases);
	}
	public void queryInventoryAsync(List<String>queryList)
	{
		initBillingItem( queryList );

	}
	/**
	 * Each id becomes an INAPP product entry, and duplicate ids are passed along unchanged.
	 * Because this activity is the listener, the answer arrives in onProductDetailsResponse.
	 */
	private void initBillingItem(List<String> productSignKeys) {
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();

		for(String sign : productSignKeys) {
			products.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(sign)
					.setProductType(BillingClient.ProductType.INAPP)  // 今回は消耗品なのでINAPPにする
					.build());
		}
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(ImmutableList.copyOf(products))
						.build();
		billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
	}
	/**
	 * Null until the first product details response arrives; each response replaces the whole
	 * list, so only the most recent query can be purchased from.
	 */
	List<ProductDetails> _productDetailsList;
	public void doPurchaseDialog( String salesID, int iParam, String Reward )
	{
		// Returns silently if queryInventoryAsync has not produced a response yet.
		if( _productDetailsList==null ){
			Lib.Logd(TAG, "doPurchaseDialog: no detail list");
			return;
		}
		Lib.Logd( TAG, "doPurchaseDialog: productId = "+salesID);
		ProductDetails prodDetail = null;
		for( ProductDetails detail : _productDetailsList ){
			Lib.Logd( TAG, "detail id:"+detail.getProductId());
			// Uses an exact, case-sensitive comparison and takes the first match, so "gem_100"
			// will not find a product with the id "Gem_100".
			if( salesID.compareTo(detail.getProductId())==0 ){
				prodDetail = detail;
				break;
			}
		}
		if( prodDetail==null ) {
			Lib.Logd( TAG, "doPurchaseDialog: no match in list");
			return;
		}
		ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
				ImmutableList.of(
						BillingFlowParams.ProductDetailsParams.newBuilder()
								// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
								.setProductDetails(prodDetail)
								.build()
				);

		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.build();

// Launch the billing flow
		BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);

		// OK only means the purchase screen was shown; the purchase's outcome arrives later
		// through onPurchasesUpdated.
		if( billingResult.getResponseCode()!= BillingClient.BillingResponseCode.OK ){
			Lib.Logd( TAG, "doPurchaseDialog: launchBillingFlow is failed > "+billingResult.getDebugMessage());
		}
		else{
			Lib.Logd( TAG, "doPurchaseDialog: launchBillingFlow is success!");
		}
	}

	@Override
	public void onProductDetailsResponse(BillingResult billingResult,
										 List<ProductDetails> skuDetailsList) {
		Lib.Logd( TAG, "onProductDetailsResponse: "+billingResult.getDebugMessage());
		Lib.Logd( TAG, "product :"+skuDetailsList.size() );
		// Stored whatever the response code is, so a failed query can leave an empty list here.
		_productDetailsList = skuDetailsList;
	}
	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, so owned purchases are reported to handlePurchase again each time
		// the activity returns to the foreground.
		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
		billingClient.queryPurchasesAsync(queryPurchasesParams,this);
	}

	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
		onPurchaseResultFunction(billingResult, list);
	}

	protected void onPurchaseResultFunction(BillingResult billingResult, List<Purchase> list)
	{
		// An OK code with a null list goes to the error path; an OK code with an empty list does
		// nothing.
		if( billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && list!=null ){
			for(Purchase pur : list) {
				handlePurchase( pur );
			}
		}
		else {
			// Handle any other error codes.
			onPurchaseResultErrorNotification(billingResult);
		}
	}

	/**
	 * Subclasses may override this; the base version only separates USER_CANCELED from all other
	 * codes in the log.
	 */
	protected void onPurchaseResultErrorNotification(BillingResult billingResult)
	{
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			Lib.Logd( TAG, "onPurchaseResultFunction: user canceled");
		} else {
			Lib.Logd( TAG, "onPurchaseResultFunction: unknown error :"+billingResult.getDebugMessage());
		}
	}

	/**
	 * Only logs the purchase's product ids; nothing here acknowledges or consumes the purchase.
	 */
	protected void handlePurchase(Purchase pu) {
		// Purchase retrieved from BillingClient#queryPurchasesAsync or your PurchasesUpdatedListener.
		Lib.Logd("IAB", "handlePurchase: "+pu.getProducts().toString() );
	}
	@Override
	protected void onDestroy(){
		// The client is closed after the superclass teardown, and the field is not cleared
		// afterwards.
		super.onDestroy();
		// アプリが破棄されるときに接続を終了
		billingClient.endConnection();
		Lib.Logd(TAG, "onDestroy : called endConnection.");
	}
}
