/*
 * Stand-in for Google Play's billing service (what the Play Store app binds as
 * IInAppBillingService), so that the plug-in runs without a device: it sells the products its
 * caller adds, signs purchase data with its own RSA key pair, and answers unpaid: the purchase
 * screen comes back cancelled unless a test's own call pays. Not packaged in the plug-in's jar.
 */
package com.android.vending;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	/** The public key, Base64, that purchases are verified with. */
	public final String publicKey;
	public boolean subscriptionsSupported = true;
	private final Context context;
	private final KeyPair keys;
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> payloads = new HashMap<String, String>();
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private int orders = 0;

	public BillingServiceStandIn(Context context) throws GeneralSecurityException {
		this.context = context;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		this.keys = generator.generateKeyPair();
		this.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	public synchronized void addProduct(String sku, String type, String title, String description, String price) throws JSONException {
		products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("title", title)
				.put("description", description).put("price", price));
	}

	/** A test's own call: pays for the item, owned from then on with the payload of its last buy intent. */
	public synchronized void pay(String sku) throws JSONException {
		owned.put(sku, new JSONObject().put("orderId", "GPA.0000-" + (++orders)).put("packageName", context.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", payloads.get(sku)).put("purchaseToken", UUID.randomUUID().toString()));
	}

	public synchronized boolean owns(String sku) {
		return owned.containsKey(sku);
	}

	/** The purchase screen's result code for the item: RESULT_OK once paid, else RESULT_CANCELED. */
	public synchronized int resultCode(String sku) {
		return owned.containsKey(sku) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	/** The purchase screen's result data: the signed purchase once paid, else "user cancelled" (1). */
	public synchronized Intent resultData(String sku) {
		if (!owned.containsKey(sku))
			return new Intent().putExtra("RESPONSE_CODE", 1);
		String data = owned.get(sku).toString();
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", sign(data));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Ignores apiVersion, unlike Google Play, which answers 3 for an API version it does not
		// support.
		return ("inapp".equals(type) || (subscriptionsSupported && "subs".equals(type))) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			JSONObject product = products.get(sku);
			if (product != null && type.equals(product.optString("type")))
				details.add(product.toString());
		}
		Bundle answer = response(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!products.containsKey(sku))
			return response(4);
		if (owned.containsKey(sku))
			return response(7);
		payloads.put(sku, developerPayload);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle answer = response(0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		// Returns every owned item in one answer and ignores continuationToken, unlike Google
		// Play, which may split the list and set INAPP_CONTINUATION_TOKEN.
		for (Map.Entry<String, JSONObject> item : owned.entrySet()) {
			if (type.equals(products.get(item.getKey()).optString("type"))) {
				skus.add(item.getKey());
				data.add(item.getValue().toString());
				signatures.add(sign(item.getValue().toString()));
			}
		}
		Bundle answer = response(0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	/** 0 when the token is an owned item's, which then is no longer owned; else 8 (not owned). */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<JSONObject> it = owned.values().iterator(); it.hasNext();) {
			if (it.next().optString("purchaseToken").equals(purchaseToken)) {
				it.remove();
				return 0;
			}
		}
		return 8;
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}

	private String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(data.getBytes());
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
