/*
 * Wraps one server request as a Runnable: when run, it creates a new ServerRequestTask and starts
 * it with the stored url and body.
 */
package com.evvivan.u3d.plugins.google.iab;

class AsyncQueryRunnable implements Runnable {
	final BillingHelper billingAgent;
	private final String url;
	private final String body;
	
	AsyncQueryRunnable(BillingHelper billingAgent, String url, String body) {
		this.billingAgent = billingAgent;
		this.url = url;
		this.body = body;
	}
	
	@Override
	public void run() {
		ServerRequestTask task = new ServerRequestTask(billingAgent);
		task.execute(url, body);
	}
}
