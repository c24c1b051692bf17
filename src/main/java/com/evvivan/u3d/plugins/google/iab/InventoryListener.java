/*
 * Callback that receives the result of an inventory query and the inventory it built.
 */
package com.evvivan.u3d.plugins.google.iab;

public interface InventoryListener
{
	public void onInventoryQueried(BillingResult result, Inventory inv);
}
