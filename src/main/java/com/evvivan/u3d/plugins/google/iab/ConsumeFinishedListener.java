/*
 * Callback that receives the consumed purchases with one result per purchase, in the same order.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.List;

public abstract interface ConsumeFinishedListener
{
	public abstract void onConsumeFinished(List<Purchase> purchases,
			List<BillingResult> results);
}
