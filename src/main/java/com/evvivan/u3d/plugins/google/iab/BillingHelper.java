/*
 * Wraps the billing service binder for the plug-in: while service is null, which is before it is
 * set after startSetup's bind and again after dispose, each call fails with -9000. queryInventory
 * collects verified purchases and SKU details per item type into an Inventory, either on the
 * caller's thread or on a new thread guarded by asyncInProgress. launchPurchaseFlow stores the
 * SKU, type, request code and listener, and handleActivityResult later reads them to check, parse
 * and report the purchase screen's result. SKU details can be cached in private shared preferences
 * as Base64 of a serialized list.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's billing service (API version 3): binds it, queries the inventory, buys
 * and consumes items, and keeps the last SKU details in the shared preferences.
 */
class BillingHelper {
	/**
	 * Sent as the first argument of every service call; the service answers for this API level.
	 */
	static final int API_VERSION = 3;
	/**
	 * Key of the status in each reply Bundle, read only through getResponseCode.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String PREFS_NAME = "EvviVan-Google-IAB";
	private static final String PREFS_SKU_DETAILS = "skuDetails";

	/**
	 * Set by the connection once bound and cleared by dispose; every service call checks it first.
	 */
	IInAppBillingService service = null;
	Context context;
	Activity requestContext;
	/**
	 * queryInventory asks for "subs" purchases and details only when this is true; it starts
	 * false, so subscriptions are skipped until something sets it.
	 */
	boolean subscriptionsSupported = false;
	boolean setupDone = false;
	private final String signatureBase64;
	private BillingSetupConnection serviceConnection = null;
	/**
	 * Volatile so that a clear made by endAsyncOperation on another thread is seen by the next
	 * queryInventoryWithSkus; if it is never cleared, every later async query is dropped.
	 */
	private volatile boolean asyncInProgress = false;
	/**
	 * These four describe the one purchase in flight; a second launchPurchaseFlow overwrites them,
	 * so only the latest flow's result can match in handleActivityResult.
	 */
	private int requestCode;
	private String purchasingSku;
	private String purchasingItemType;
	private OnIabPurchaseFinishedListener purchaseListener = null;

	BillingHelper(Activity activity, Context context, String signatureBase64) {
		this.requestContext = activity;
		this.context = context;
		this.signatureBase64 = signatureBase64;
	}

	void startSetup(SetupFinishedListener listener) {
		// The connection is kept only if the bind succeeds, so dispose never unbinds a connection
		// that was never bound. On failure the listener gets the same code-3 result as both
		// arguments.
		this.serviceConnection = new BillingSetupConnection(this, listener);
		// bindService needs an explicit intent, so the package pins the request to the Play
		// Store's billing service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
			this.serviceConnection = null;
			BillingResult result = new BillingResult(3, "Billing service unavailable on device.");
			listener.onSetupFinished(result, result);
		}
	}

	/**
	 * Order: owned "inapp", "inapp" details, then the same two for "subs" if supported.
	 * RemoteException maps to -1001 and JSONException to -1002, while an IabResultException from a
	 * step passes through with the service's own code.
	 */
	Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws IabResultException {
		if (this.service == null)
			throw new IabResultException(notConnected());
		try {
			Inventory inv = new Inventory();
			queryPurchases(inv, "inapp");
			if (querySkuDetails)
				querySkuDetails(inv, "inapp", moreSkus);
			if (this.subscriptionsSupported) {
				queryPurchases(inv, "subs");
				if (querySkuDetails)
					querySkuDetails(inv, "subs", moreSkus);
			}
			return inv;
		}
		catch (RemoteException e) {
			throw new IabResultException(-1001, "Remote exception while refreshing inventory.", e);
		}
		catch (JSONException e) {
			throw new IabResultException(-1002, "Error parsing JSON response while refreshing inventory.", e);
		}
	}

	// Adds the owned items of a type whose signature verifies, page by page.
	private void queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException, IabResultException {
		// Null asks for the first page. A reply token such as "x" makes the next call send "x"; a
		// missing or empty token ends the loop.
		String continueToken = null;
		do {
			Bundle ownedItems = this.service.getPurchases(API_VERSION, this.context.getPackageName(), itemType, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != 0)
				throw new IabResultException(response, "Error refreshing inventory (querying owned items).");
			ArrayList<String> skus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The three lists are parallel by index. An item whose signature fails to verify is
			// left out with no error, so a caller sees it as not owned.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				if (Security.verifyPurchase(skus.get(i), this.signatureBase64, purchaseDataList.get(i), signatureList.get(i)))
					inv.addPurchase(new Purchase(itemType, purchaseDataList.get(i)));
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
	}

	private void querySkuDetails(Inventory inv, String itemType, List moreSkus) throws RemoteException, JSONException, IabResultException {
		// Null or empty means no details are fetched; queryInventory(listener) passes null, so
		// that path reads only purchases.
		if (moreSkus == null || moreSkus.isEmpty())
			return;
		Bundle querySkus = new Bundle();
		// The service reads ITEM_ID_LIST as a string ArrayList, so the raw list is copied into
		// one.
		querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
		Bundle skuDetails = this.service.getSkuDetails(API_VERSION, this.context.getPackageName(), itemType, querySkus);
		int response = getResponseCode(skuDetails);
		if (response != 0)
			throw new IabResultException(response, "Error refreshing inventory (querying prices of items).");
		// One SkuDetails per returned JSON string; a requested SKU with no entry adds nothing.
		for (String json : skuDetails.getStringArrayList("DETAILS_LIST"))
			inv.addSkuDetails(new SkuDetails(json));
	}

	void queryInventoryWithSkus(boolean querySkuDetails, List<String> moreSkus, InventoryListener listener) {
		// One query at a time: the one running reports to its listener.
		if (this.asyncInProgress)
			return;
		this.asyncInProgress = true;
		// new Handler() binds to the calling thread's Looper, so the caller needs one; it gives
		// the worker thread a way to post its result back to that thread.
		new Thread(new InventoryRefreshRunnable(this, querySkuDetails, moreSkus, new Handler(), listener)).start();
	}

	void queryInventory(InventoryListener listener) {
		queryInventoryWithSkus(true, null, listener);
	}

	void endAsyncOperation() {
		this.asyncInProgress = false;
	}

	private SharedPreferences getPreferences() {
		return this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	void cachePurchaseSku(ArrayList<SkuDetails> skuDetailsList) {
		// A null result from the serializer stores nothing and leaves any earlier cache in place.
		// NO_WRAP is used on both sides so the stored text has no line breaks.
		byte[] data = ObjectSerializer.serialize(skuDetailsList);
		if (data != null)
			getPreferences().edit().putString(PREFS_SKU_DETAILS, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
	}

	@SuppressWarnings("unchecked")
	ArrayList<SkuDetails> getCachedSkuDetails() {
		// Null when nothing has been cached yet.
		String cached = getPreferences().getString(PREFS_SKU_DETAILS, null);
		if (cached == null)
			return null;
		return (ArrayList<SkuDetails>) ObjectSerializer.deserialize(Base64.decode(cached, Base64.NO_WRAP));
	}

	// Returns null when the purchase is consumed, else the failure.
	BillingResult consume(Purchase purchase) {
		if (this.service == null)
			return notConnected();
		try {
			// The purchase's token names what to consume; a non-zero service code is returned with
			// the SKU in the message.
			int response = this.service.consumePurchase(API_VERSION, this.context.getPackageName(), purchase.getToken());
			if (response != 0)
				return new BillingResult(response, "Error consuming sku " + purchase.getSku());
			return null;
		}
		catch (RemoteException e) {
			return new BillingResult(-1001, "Remote exception while consuming sku " + purchase.getSku());
		}
	}

	void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
							OnIabPurchaseFinishedListener listener, String payload) {
		// Each failure is reported through the listener on the caller's thread with a null
		// Purchase, so the listener must handle a call before any screen opens.
		if (this.service == null) {
			listener.onPurchaseFinished(notConnected(), sku, null, null, null);
			return;
		}
		try {
			Bundle buyIntentBundle = this.service.getBuyIntent(API_VERSION, this.context.getPackageName(), sku, itemType, payload);
			int response = getResponseCode(buyIntentBundle);
			if (response != 0) {
				listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), sku, null, null, null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts so handleActivityResult can match the result to this
			// SKU, type and listener.
			this.requestCode = requestCode;
			this.purchasingSku = sku;
			this.purchasingItemType = itemType;
			this.purchaseListener = listener;
			// The result comes back through the activity's onActivityResult, which has to pass it
			// to handleActivityResult with the same request code.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e) {
			listener.onPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), sku, null, null, null);
		}
		catch (RemoteException e) {
			listener.onPurchaseFinished(new BillingResult(-1001, "Remote exception while starting purchase flow."), sku, null, null, null);
		}
	}

	void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or arriving before any launch, are ignored.
		if (requestCode != this.requestCode || this.purchaseListener == null)
			return;
		BillingResult result;
		Purchase purchase = null;
		String purchaseData = null;
		String signature = null;
		if (resultCode == Activity.RESULT_OK) {
			// A missing RESPONSE_CODE counts as 0. The checks run in order: the service code, then
			// the signature against the stored SKU, then JSON parsing. Example: code 0 with a bad
			// signature gives -1003 and no Purchase, yet purchaseData and signature still go to
			// the listener.
			int response = getResponseCode(data.getExtras());
			purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response != 0)
				result = new BillingResult(response, "Problem purchasing item.");
			else if (!Security.verifyPurchase(this.purchasingSku, this.signatureBase64, purchaseData, signature))
				result = new BillingResult(-1003, "Signature verification failed for sku " + this.purchasingSku);
			else {
				try {
					purchase = new Purchase(this.purchasingItemType, purchaseData);
					result = new BillingResult(0, "Success");
				}
				catch (JSONException e) {
					result = new BillingResult(-1002, "Failed to parse purchase data.");
				}
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
			result = new BillingResult(-1005, "User canceled.");
		else
			result = new BillingResult(-1006, "Unknown purchase response.");
		// Reached once for each matching result; purchase is non-null only on success.
		this.purchaseListener.onPurchaseFinished(result, this.purchasingSku, purchase, purchaseData, signature);
	}

	/**
	 * Unbinds only a connection that was bound. Afterwards every service call reports -9000 until
	 * startSetup runs again.
	 */
	void dispose() {
		if (this.serviceConnection != null)
			this.context.unbindService(this.serviceConnection);
		this.serviceConnection = null;
		this.service = null;
		this.setupDone = false;
	}

	// Posts the body to the URL and returns the answer, or null when the request fails.
	String queryFromServer(Activity requestContext, String url, String body) {
		HttpURLConnection connection = null;
		try {
			// No timeouts are set, so the defaults apply. On the UI thread Android throws
			// NetworkOnMainThreadException, which the catch below turns into null.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("utf-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until read returns -1; a read of 0 bytes keeps the loop going.
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
				answer.write(buffer, 0, n);
			in.close();
			return answer.toString("utf-8");
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	// -9000: never bound, or disposed.
	private static BillingResult notConnected() {
		return new BillingResult(-9000, "Billing service is not connected.");
	}

	// The service answers RESPONSE_CODE as an int or a long; none means 0.
	private static int getResponseCode(Bundle bundle) {
		// Number covers both Integer and Long, so a Long 7 gives 7. A null bundle, a missing key
		// or a non-number value gives 0, which counts as success.
		Object code = (bundle == null) ? null : bundle.get(RESPONSE_CODE);
		return (code instanceof Number) ? ((Number) code).intValue() : 0;
	}
}
