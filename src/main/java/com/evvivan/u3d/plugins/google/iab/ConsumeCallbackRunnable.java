/*
 * Delivers the outcome of a batch consume to a ConsumeFinishedListener. It is posted to a Handler,
 * so the listener runs on that handler's thread and receives the same purchase and result lists,
 * matched by index.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.List;

class ConsumeCallbackRunnable implements Runnable {
	final ConsumeRunnable consumeRunnable;
	private final ConsumeFinishedListener consumeListener;
	private final List purchases;
	private final List results;
	
	ConsumeCallbackRunnable(ConsumeRunnable consumeRunnable, ConsumeFinishedListener consumeListener, List purchases, List results) {
		this.consumeRunnable = consumeRunnable;
		this.consumeListener = consumeListener;
		this.purchases = purchases;
		this.results = results;
	}
	
	@Override
	public void run() {
		this.consumeListener.onConsumeFinished(purchases, results);
	}
}
