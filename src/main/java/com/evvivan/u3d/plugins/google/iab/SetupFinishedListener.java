/*
 * Callback that receives the in-app setup result first and the subscription result second.
 */
package com.evvivan.u3d.plugins.google.iab;

public interface SetupFinishedListener
{
	public void onSetupFinished(BillingResult result1, BillingResult result2);
}
