/*
 * Carries a finished inventory query back to its listener. It is posted to a Handler, so
 * onInventoryQueried runs on that handler's thread with the result and inventory captured at
 * construction.
 */
package com.evvivan.u3d.plugins.google.iab;

class InventoryCallbackRunnable implements Runnable {
	final InventoryRefreshRunnable refreshRunnable;
	private final InventoryListener listener;
	private final BillingResult result;
	private final Inventory inventory;
	
	InventoryCallbackRunnable(InventoryRefreshRunnable refreshRunnable,
						InventoryListener listener,
						BillingResult result,
						Inventory inventory) {
		this.refreshRunnable = refreshRunnable;
		this.listener = listener;
		this.result = result;
		this.inventory = inventory;
	}
	
	@Override
	public void run() {
		this.listener.onInventoryQueried(result, inventory);
	}
}
