/*
 * Queries the inventory through BillingHelper and posts the result and inventory to the listener
 * through the Handler. A successful query refreshes the helper's cached SKU details. A failed
 * query falls back to those cached details when any exist, so the listener still receives
 * products.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class InventoryRefreshRunnable implements Runnable {
	final BillingHelper billingAgent;
	private final boolean querySkuDetails;
	private final List moreSkus;
	private final Handler handler;
	private final InventoryListener listener;
	
	InventoryRefreshRunnable(BillingHelper billingAgent, boolean querySkuDetails,
						List moreSkus, Handler handler,
						InventoryListener listener) {
		this.billingAgent = billingAgent;
		this.querySkuDetails = querySkuDetails;
		this.moreSkus = moreSkus;
		this.handler = handler;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		BillingResult result = new BillingResult(0,
        		"Inventory refreshed successfully.");
		Inventory inventory;
        try {
            inventory = this.billingAgent.queryInventory(this.querySkuDetails, this.moreSkus);
        } catch (IabResultException ex) {
        	// On failure the error result is kept and an empty inventory is created, so the
        	// fallback below has somewhere to put the cached details.
        	result = ex.getResult();
        	inventory = new Inventory();
        }
        // Ended before the callback is posted, so the operation is closed by the time the listener
        // runs.
        this.billingAgent.endAsyncOperation();
        if (result.isFailure()) {
        	// Fall back to the cached SKU details
        	if (inventory != null) {
            	ArrayList<SkuDetails> skuDetailsList_cache = this.billingAgent.getCachedSkuDetails();
    			if ((skuDetailsList_cache != null) && (skuDetailsList_cache.size()>0)) {
    				for (int i=0; i<skuDetailsList_cache.size(); i++) {
    					SkuDetails sku_cache = skuDetailsList_cache.get(i);
    					if (sku_cache != null)
    						localInventoryAdd(inventory, sku_cache);
    				}
    				
    				// With at least one cached entry, the failure becomes success: the listener
    				// gets the cached details and no purchases. With an empty cache, the original
    				// failure result is kept.
    				result = new BillingResult(0,
    			        		"Inventory refreshed successfully.");
    			}
			}
        }
        else if (inventory != null) {
        	ArrayList<SkuDetails> skuDetailsList = inventory.getAllSkuDetails();
			if ((skuDetailsList != null) && (skuDetailsList.size()>0)) {
				// Only a non-empty detail list replaces the cache.
				this.billingAgent.cachePurchaseSku(skuDetailsList);
			}
        }
        handler.post(new InventoryCallbackRunnable(this, this.listener,
			result,
			inventory));
	}

	private static void localInventoryAdd(Inventory inventory, SkuDetails skuDetails) {
		inventory.addSkuDetails(skuDetails);
	}
}
