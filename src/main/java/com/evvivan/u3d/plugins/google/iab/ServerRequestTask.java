/*
 * Sends one request through BillingHelper on an AsyncTask background thread and reports the reply
 * to Unity through the bridge on the main thread. A non-null reply goes out as a server response,
 * and null goes out as a connection failure.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.AsyncTask;

class ServerRequestTask extends AsyncTask {
	final BillingHelper billingAgent;
	
	ServerRequestTask(BillingHelper billingAgent) {
		this.billingAgent = billingAgent;
	}

	protected String fetchFromServer(String... args) {
		String result = null;
		// args[0] is the url and args[1] the body, in the order AsyncQueryRunnable passes them;
		// fewer than two arguments throws.
		result = this.billingAgent.queryFromServer(this.billingAgent.requestContext, args[0], args[1]);
		return result;
	}

	protected void handleServerResult(String result) {
		super.onPostExecute(result);
		if (result != null) {
			GoogleIabBridge.getInstance().notifyServerResponse(result);
		}
		else {
			GoogleIabBridge.getInstance().notifyConnectionFailed("Failed to connect to server.");
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchFromServer((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleServerResult((String) result);
	}
}
