/*
 * Callback that receives a billing result, a purchase and the strings that accompany them.
 */
package com.evvivan.u3d.plugins.google.iab;

public abstract interface PurchaseInfoListener
{
	public abstract void onPurchaseInfo(BillingResult result,
			String conf, Purchase purchase, String info, String url);
}
