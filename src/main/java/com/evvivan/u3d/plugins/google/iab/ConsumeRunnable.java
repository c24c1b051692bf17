/*
 * Consumes a list of purchases one at a time through BillingHelper and collects a result for each,
 * in the same order. It then hands both lists to up to two listeners through the Handler.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConsumeRunnable implements Runnable {
	final BillingHelper billingAgent;
	private final List purchases;
	private final PurchaseFinishedListener purchaseListener;
	private final Handler handler;
	private final ConsumeFinishedListener consumeListener;
	
	ConsumeRunnable(BillingHelper billingAgent, List purchases,
					PurchaseFinishedListener purchaseListener, Handler handler,
					ConsumeFinishedListener consumeListener) {
		this.billingAgent = billingAgent;
		this.purchases = purchases;
		this.purchaseListener = purchaseListener;
		this.handler = handler;
		this.consumeListener = consumeListener;
	}
	
	@Override
	public void run() {
		List results = new ArrayList();
		for (Iterator it = this.purchases.iterator(); it.hasNext();) {
			Purchase purchase = (Purchase) it.next();
			// consume returns null on success and a failure result otherwise, so results.get(i)
			// always describes purchases.get(i).
			BillingResult failure = this.billingAgent.consume(purchase);
			if (failure == null)
				results.add(new BillingResult(0,
					"Item consumed successfully. Sku " + purchase.getSku()));
			else
				results.add(failure);
		}
		// The async operation is ended before the callbacks are posted, so it is already closed
		// when either listener runs.
		this.billingAgent.endAsyncOperation();
		// The purchase listener receives only the first purchase and its result, so this path
		// expects a non-empty list.
		if (this.purchaseListener != null) {
			this.handler.post(new PurchaseCallbackRunnable(this, purchaseListener, purchases, results));
		}
		
		if (this.consumeListener != null)
			this.handler.post(new ConsumeCallbackRunnable(this, consumeListener, purchases, results));
	}
}
