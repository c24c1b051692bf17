/*
 * Reports a finished consume to a PurchaseFinishedListener when posted to a Handler; only the
 * first purchase and the first result are passed on.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.List;

class PurchaseCallbackRunnable implements Runnable{
	final ConsumeRunnable consumeRunnable;
	private final PurchaseFinishedListener purchaseListener;
	private final List purchases;
	private final List results;
	
	PurchaseCallbackRunnable(ConsumeRunnable consumeRunnable, PurchaseFinishedListener purchaseListener, List purchases, List results) {
		this.consumeRunnable = consumeRunnable;
		this.purchaseListener = purchaseListener;
		this.purchases = purchases;
		this.results = results;
	}
	
	@Override
	public void run() {
		// Both lists must hold at least one element, or get(0) throws.
		this.purchaseListener.onPurchaseFinished((Purchase) this.purchases.get(0), (BillingResult) results.get(0));
	}
}
