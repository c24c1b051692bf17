/*
 * Callback for a finished purchase flow: its result, SKU and raw signed data.
 */
package com.evvivan.u3d.plugins.google.iab;

public interface OnIabPurchaseFinishedListener
{
	public void onPurchaseFinished(BillingResult result, String productId, Purchase purchase, String purchaseData, String signature);
}
