/*
 * Callback that receives one purchase together with the result of handling it.
 */
package com.evvivan.u3d.plugins.google.iab;

public interface PurchaseFinishedListener
{
	public void onPurchaseFinished(Purchase purchase, BillingResult result);
}
