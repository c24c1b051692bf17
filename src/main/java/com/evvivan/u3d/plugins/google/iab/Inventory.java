/*
 * Holds the product details and purchases from an inventory query, each keyed by SKU, so adding a
 * second entry for the same SKU replaces the first. The list getters build new lists from the map
 * contents, so changing a returned list leaves the maps unchanged.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Inventory
{
	Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}
	
	public SkuDetails getSkuDetails(String sku) {
		return this.skuDetailsMap.get(sku);
	}

	List<String> getPurchasedSkus() {
		return new ArrayList<String>(this.purchaseMap.keySet());
	}

	void addPurchase(Purchase purchase) {
		this.purchaseMap.put(purchase.getSku(), purchase);
	}
	
	void addSkuDetails(SkuDetails skuDetails) {
		// Details are keyed by their product id, which is the key getSkuDetails and hasSkuDetails
		// look up.
		this.skuDetailsMap.put(skuDetails.getProductId(), skuDetails);
	}

	public Purchase getPurchase(String sku) {
		return this.purchaseMap.get(sku);
	}

	List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(this.purchaseMap.values());
	}
	
	ArrayList<SkuDetails> getAllSkuDetails() {
		ArrayList<SkuDetails> result = new ArrayList<SkuDetails>();
		if ((this.skuDetailsMap != null) && (this.skuDetailsMap.size()>0))
			result.addAll(this.skuDetailsMap.values());
		return result;
	}

	public boolean hasPurchase(String sku) {
		return this.purchaseMap.containsKey(sku);
	}
	
	public boolean hasSkuDetails(String sku) {
		return this.skuDetailsMap.containsKey(sku);
	}

	public void erasePurchase(String sku) {
		// Removing a SKU that is not present does nothing.
		if (this.purchaseMap.containsKey(sku))
			this.purchaseMap.remove(sku);
	}
}
