/*
 * Holds one purchase parsed from its JSON, along with the item type supplied by the caller.
 */
package com.evvivan.u3d.plugins.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

class Purchase
{
	String itemType;
	String orderId;
	String sku;
	long purchaseTime;
	int purchaseState;
	String developerPayload;
	String token;

	public Purchase(String itemType, String jsonPurchaseInfo)
			throws JSONException
	{
		this.itemType = itemType;
		// Malformed JSON throws JSONException, which BillingHelper maps to -1002. Missing keys do
		// not throw: strings become "" and numbers 0.
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.orderId = json.optString("orderId");
		this.sku = json.optString("productId");
		this.purchaseTime = json.optLong("purchaseTime");
		this.purchaseState = json.optInt("purchaseState");
		this.developerPayload = json.optString("developerPayload");
		// The token is what consume sends to the service's consumePurchase.
		this.token = json.optString("purchaseToken");
	}

	public String getItemType() {
		return this.itemType;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public String getSku() {
		return this.sku;
	}

	public long getPurchaseTime() {
		return this.purchaseTime;
	}

	public int getPurchaseState() {
		return this.purchaseState;
	}

	public String getDeveloperPayload() {
		return this.developerPayload;
	}

	public String getToken() {
		return this.token;
	}
}
