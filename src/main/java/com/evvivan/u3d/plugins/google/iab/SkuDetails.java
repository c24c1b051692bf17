/*
 * Parses one product's details from a JSON string and keeps the raw text for toString. Keys
 * missing from the JSON become empty strings through optString, while text that is not a JSON
 * object makes the constructor throw JSONException.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

class SkuDetails implements Serializable
{
	private static final long serialVersionUID = 3803081987530503609L;
	String originalJson;
	String productId;
	String type;
	String price;
	String title;
	String description;

	public SkuDetails(String jsonSkuDetails)
			throws JSONException
	{
		this.originalJson = jsonSkuDetails;
		JSONObject json = new JSONObject(this.originalJson);
		this.productId = json.optString("productId");
		this.type = json.optString("type");
		this.price = json.optString("price");
		this.title = json.optString("title");
		this.description = json
				.optString("description");
	}

	public String getProductId() {
		return this.productId;
	}

	public String getType() {
		return this.type;
	}

	public String getPrice() {
		return this.price;
	}

	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * Prints the raw JSON after a fixed prefix.
	 */
	public String toString() {
		return "SkuDetails:" + this.originalJson;
	}
}
