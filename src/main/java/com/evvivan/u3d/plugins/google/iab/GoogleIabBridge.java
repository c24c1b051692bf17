/*
 * Bridges Unity scripts to Google Play in-app billing. Public methods called from Unity check that
 * billing is enabled and set up, then post work to the activity's UI thread or to a new thread.
 * The package-private notify and on methods report outcomes back by sending string messages to one
 * Unity object, packing several fields into a string joined by |||, the value getDelimiter
 * returns. The single instance holds the state the tasks share: the BillingHelper, the cached
 * Inventory, the support flags and the SKU sets. initialize must run first, and until a helper is
 * assigned most calls return without doing anything.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.security.PublicKey;
import java.util.HashSet;

public class GoogleIabBridge {
	/**
	 * Each MSG_ value is the name of the Unity method that receives that message; it is passed as
	 * the method argument to UnitySendMessage.
	 */
	private static final String MSG_BILLING_SUPPORTED = "a";
	private static final String MSG_SUBSCRIPTIONS_SUPPORTED = "b";
	private static final String MSG_SETUP_DONE = "c";
	private static final String MSG_PURCHASE_FLOW_STARTED = "d";
	static final String MSG_PURCHASE_KEPT = "e";
	private static final String MSG_PURCHASE_FINISHED = "f";
	private static final String MSG_PURCHASE_FAILED = "g";
	private static final String MSG_PURCHASE_CANCELLED = "h";
	private static final String MSG_PURCHASE_UNAVAILABLE = "i";
	private static final String MSG_ITEM_ALREADY_OWNED = "j";
	static final String MSG_CONSUMED = "k";
	static final String MSG_CONSUME_FAILED = "l";
	private static final String MSG_SERVER_RESPONSE = "m";
	private static final String MSG_SERVER_CONNECTION_FAILED = "n";
	/**
	 * Name of the GameObject in the Unity scene that receives every message from this bridge.
	 */
	private static final String UNITY_RECEIVER_NAME = "GoogleIABAgent";
	
	static int	retryDelaySeconds = 5;

	private static GoogleIabBridge instance = null;
	/**
	 * Read when the singleton is built, so the first getInstance call needs a current Unity
	 * activity; context is that activity's application context.
	 */
	Activity activity = UnityPlayer.currentActivity;
	Context context = activity.getApplicationContext();

	String publicKey = "";
	/**
	 * Set false by initialize when the key or a required permission is missing. Most public entry
	 * points then return without effect, and nothing in this class sets it back to true.
	 */
	private boolean billingEnabled = true;
	boolean setupInProgress = false;
	/**
	 * Set from the setup result; purchase, consume and lookup calls refuse to run while it is
	 * false.
	 */
	private boolean billingSupported = false;
	boolean subscriptionsSupported = false;
	Inventory inventory = null;
	BillingHelper helper = null;
	Handler handler = null;
	QueryInventoryFinishedHandler inventoryListener = new QueryInventoryFinishedHandler(this);
	PurchaseFinishedHandler purchaseFinishedListener = new PurchaseFinishedHandler(this);
	
	HashSet<String> consumableSkus = new HashSet<String>();
	HashSet<String> subscriptionSkus = new HashSet<String>();
	HashSet<String> nonConsumableSkus = new HashSet<String>();

	private GoogleIabBridge() {
		
	}
	
	// The payload starts with a status code, followed by the delimiter
	String getProductType(Purchase purchase) {
		String code_result = "-1";
		if ((purchase != null) && (purchase.getDeveloperPayload() != null)) {
			String payload = purchase.getDeveloperPayload();
			// Only the part before the first ||| is compared. For "2|||abc" the prefix is "2", so
			// the method returns "2". For "5|||x" or a null payload it returns "-1". A payload of
			// "1" with no delimiter returns "1".
			int index = payload.indexOf("|||");
			if (index>=0)
				payload = payload.substring(0, index);
			
			if (payload.equals("0"))
				code_result = "0";
			else if (payload.equals("1"))
				code_result = "1";
			else if (payload.equals("2"))
				code_result = "2";
			else if (payload.equals("3"))
				code_result = "3";
		}
		return code_result;
	}
	
	final void queryInventory() {
    	if (this.helper != null) {
    		// Posted to the UI thread; nothing happens until a helper exists.
    		activity.runOnUiThread(new QueryInventoryTask(this));
		}
    }
	
	void consumePurchase(Purchase p) {
		if (p != null) {
	    	// Each call starts its own background thread, so the caller is not blocked while the
	    	// purchase is consumed; a null purchase is ignored.
	    	Thread mThread = new Thread(new PollServiceTask(this, p));
			mThread.start();
		}
    }
	
	void forceConsumePurchase(Purchase p) {
		if (p != null) {
	    	Thread mThread = new Thread(new CheckPurchaseTask(this, p));
			mThread.start();
		}
    }
	
	final void sendUnityMessage(String method, String arg) {
		UnityPlayer.UnitySendMessage(UNITY_RECEIVER_NAME, method, arg);
	}

	public static GoogleIabBridge getInstance() {
		// Created lazily on the first call and reused afterwards; the constructor is private, so
		// this is the only way to get the bridge.
		if (instance == null) {
			instance = new GoogleIabBridge();
		}

		return instance;
	}
	
	private boolean isValidPublicKey(String validateKey) {
		PublicKey key = null;
		try {
			// decodePublicKey throws for text that is not base64 X.509 RSA key data; any exception
			// is printed and the key is treated as invalid.
			key = Security.decodePublicKey(validateKey);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return (key != null);
	}

	void notifySetupFinished() {
		sendUnityMessage(MSG_SETUP_DONE, "");
	}
	
	void onPurchaseCancelled(String sku) {
		sendUnityMessage(MSG_PURCHASE_CANCELLED, sku);
	}
	
	void onPurchaseSucceeded(String sku, String itemType, String orderId, String purchaseToken, int purchaseState, String developerPayload, long purchaseTime, String extraInfo, String json) {
		// A null item type suppresses the message entirely.
		if (itemType != null) {
			if (extraInfo == null) {
				extraInfo = "";
			}
			
			// tempJson stays empty when json is null or encoding fails.
			String tempJson = "";
			
			if (json != null) {
				// Removes the first digit-plus-||| prefix that follows a quote, so
				// "developerPayload":"2|||abc" becomes "developerPayload":"abc". The JSON is then
				// URL-encoded, which turns | into %7C, so this field cannot split the message.
				json = json.trim().replaceFirst("\"\\d\\|\\|\\|", "\"");
				try {
					tempJson = URLEncoder.encode(json, "utf-8");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// The payload is encoded for the same reason, but unlike the JSON it keeps its code
			// prefix.
			if (developerPayload == null)
				developerPayload = "";
			else {
				try {
					developerPayload = URLEncoder.encode(developerPayload, "utf-8");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Fields in order: item type, purchase time divided by 1000 (12345678 becomes 12345),
			// order id, SKU, state, token, encoded JSON, extra info, encoded payload.
			sendUnityMessage(MSG_PURCHASE_FINISHED, new StringBuilder(String.valueOf(itemType)).append("|||")
					.append(String.valueOf(purchaseTime / 1000L)).append("|||").append(orderId).append("|||")
					.append(sku).append("|||")
					.append(String.valueOf(purchaseState)).append("|||").append(purchaseToken).append("|||")
					.append(tempJson).append("|||").append(extraInfo).append("|||")
					.append(developerPayload)
					.toString());
		}
	}
	
	void onPurchaseFailed(String sku, String message) {
		if (message == null) {
			message = "";
		}

		// Sent as sku|||message, with a null message sent as empty; a null SKU sends nothing.
		if (sku != null)
			sendUnityMessage(MSG_PURCHASE_FAILED, new StringBuilder(String.valueOf(sku)).append("|||")
					.append(message).toString());
	}
	
	public void initialize(String publicKey, String[] consumableSkus, String[] nonConsumableSkus, String[] subscriptionSkus, String orderSecret) {
		this.publicKey = publicKey;
		// The key is trimmed before validation, so surrounding whitespace does not make it
		// invalid.
		if (this.publicKey != null)
			this.publicKey = this.publicKey.trim();
		if ((this.publicKey == null) || (this.publicKey.equals(""))
				|| (!isValidPublicKey(this.publicKey))) {
			billingEnabled = false;
			ManifestHelper.logAndToast("EvviVan-Google-IAB Error: Please supply the valid public key of your App, it can be got from Google Play Publiser Site.");
		}
		else {
			// Setup is posted to the UI thread only when the key is valid and both permissions are
			// declared; otherwise billing stays disabled.
			if (!ManifestHelper.checkPermissionDeclared("com.android.vending.BILLING", false, "IAB won't work"))
				billingEnabled = false;
			else if (!ManifestHelper.checkPermissionDeclared("android.permission.INTERNET", true, "IAB won't work"))
				billingEnabled = false;
			else
				activity.runOnUiThread(new SetupTask(this, this.publicKey, consumableSkus, nonConsumableSkus, subscriptionSkus));
		}
	}

	void notifySetupResult(boolean supported, int respCode) {
		billingSupported = supported;
		// The text is the support flag followed by the response code, for example true|||0.
		sendUnityMessage(MSG_BILLING_SUPPORTED,
				new StringBuilder(String.valueOf(supported)).append("|||")
						.append(String.valueOf(respCode)).toString());
	}
	
	void onItemAlreadyOwned(String sku) {
		sendUnityMessage(MSG_ITEM_ALREADY_OWNED, sku);
	}
	
	public void launchPurchaseFlow(final String sku, final int productType, final String extraInfo) {
		// Every guard fails silently here. Unlike consumePurchase(String), this method reports
		// nothing to Unity when billing is unsupported.
		if (!billingEnabled)
			return;
		
		if ((helper == null) || (sku == null))
			return;
		
		if (!billingSupported)
			return;
		
		activity.runOnUiThread(new LaunchPurchaseFlowTask(this, extraInfo, productType, sku));
	}
	
	public void consumePurchase(String sku, String extraInfo) {
		if (!billingEnabled)
			return;
		
		if ((helper == null) || (sku == null))
			return;
		
		// Reported as a purchase failure, so Unity gets a reply in this case.
		if (!billingSupported) {
			onPurchaseFailed(sku, "Billing is not supported for this package.");
			return;
		}
		
		activity.runOnUiThread(new PurchaseTask(this, sku, extraInfo));
	}

	void notifySubscriptionSupport(boolean subSupported, int respCode) {
		subscriptionsSupported = subSupported;
		sendUnityMessage(MSG_SUBSCRIPTIONS_SUPPORTED,
				new StringBuilder(String.valueOf(subSupported)).append("|||")
						.append(String.valueOf(respCode)).toString());
	}
	
	public String getSkuDetails(String sku) {
		if (!billingEnabled)
			return "";
		
		String result = "";
		// Returns title|||description|||price|||type. It returns an empty string when the SKU, the
		// inventory or billing support is missing, or when the SKU has no details; String.valueOf
		// prints null fields as "null".
		if ((sku != null) && (this.inventory != null) && (billingSupported)) {
			SkuDetails skuDetails = this.inventory.getSkuDetails(sku);
			
			if (skuDetails != null) {
				result = new StringBuilder(String.valueOf(skuDetails.getTitle())).append("|||")
						.toString();
				result = new StringBuilder(String.valueOf(result)).append(String.valueOf(skuDetails.getDescription())).append("|||")
						.toString();
				result = new StringBuilder(String.valueOf(result)).append(String.valueOf(skuDetails.getPrice())).append("|||")
						.toString();
				result = new StringBuilder(String.valueOf(result)).append(String.valueOf(skuDetails.getType())).toString();
			}
		}
		
		return result;
	}

	public void queryInventory(String param) {
		if (!billingEnabled)
			return;
		
		if ((helper == null) || (param == null))
			return;

		activity.runOnUiThread(new ActivityResultTask(this, param));
	}

	public void dispose() {
		if (!billingEnabled)
			return;
		
		// Only the helper is released; the inventory and flags on the singleton keep their values.
		if (helper != null)
			helper.dispose();
	}

	void onPurchaseUnavailable(String sku) {
		sendUnityMessage(MSG_PURCHASE_UNAVAILABLE, sku);
	}
	
	public String getDelimiter() {
		return "|||";
	}

	void queryPurchases(String sku) {
		// Unlike the public calls, this checks neither billingEnabled nor billingSupported, only
		// that a SKU and an inventory exist.
		if ((sku != null) && (this.inventory != null)) {
			activity.runOnUiThread(new ConsumePurchaseTask(this, sku));
		}
	}

	public void querySkuDetailsAsync(String sku) {
		if (!billingEnabled)
			return;
		
		// Needs a queried inventory as well as a helper; without either, the call is dropped.
		if ((helper == null) || (this.inventory == null) || (sku == null))
			return;

		activity.runOnUiThread(new ConsumeTask(this, sku));
	}
	
	public String getPurchaseInfo(String sku) {
		if (!billingEnabled)
			return "";
		
		String result = "";
		// Returns six fields joined by |||: SKU, order id, token, state, purchase time divided by
		// 1000, and payload. It returns an empty string when the data is unavailable.
		if ((sku != null) && (this.inventory != null) && (billingSupported)) {
			Purchase purchase = this.inventory.getPurchase(sku);
			
			if (purchase != null) {
				result = new StringBuilder(String.valueOf(purchase.getSku())).append("|||")
						.toString();
				result = new StringBuilder(String.valueOf(result)).append(String.valueOf(purchase.getOrderId())).append("|||")
						.toString();
				result = new StringBuilder(String.valueOf(result)).append(String.valueOf(purchase.getToken())).append("|||")
						.toString();
				result = new StringBuilder(String.valueOf(result)).append(String.valueOf(purchase.getPurchaseState()))
						.append("|||").toString();
				result = new StringBuilder(String.valueOf(result)).append(String.valueOf(purchase.getPurchaseTime() / 1000L))
						.append("|||").toString();
				result = new StringBuilder(String.valueOf(result)).append(String.valueOf(purchase.getDeveloperPayload()))
						.toString();
			}
		}
		
		return result;
	}
	
	void notifyServerResponse(String result) {
		// A null server reply is sent as an empty string.
		if (result == null)
			result = "";
		sendUnityMessage(MSG_SERVER_RESPONSE, result);
	}
	
	void notifyConnectionFailed(String errMsg) {
		sendUnityMessage(MSG_SERVER_CONNECTION_FAILED, errMsg);
	}
}
