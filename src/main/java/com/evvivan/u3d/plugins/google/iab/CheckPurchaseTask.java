/*
 * Consumes one purchase through the owner's helper and reports the outcome to Unity by SKU. When
 * consuming succeeds, the purchase is also dropped from the owner's inventory.
 */
package com.evvivan.u3d.plugins.google.iab;

class CheckPurchaseTask implements Runnable {
    final GoogleIabBridge owner;
    private final Purchase purchase;

    CheckPurchaseTask(GoogleIabBridge plugin, Purchase purchase) {
        this.owner = plugin;
        this.purchase = purchase;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.owner.helper != null) {
            String sku = this.purchase.getSku();
            // A non-null return from consume counts as failure, and the inventory is left
            // untouched.
            if (this.owner.helper.consume(this.purchase) != null) {
                this.owner.sendUnityMessage(GoogleIabBridge.MSG_CONSUME_FAILED, sku);
                return;
            }
            if (sku != null && this.owner.inventory != null && !sku.equals("") && this.owner.inventory.hasPurchase(sku)) {
                this.owner.inventory.erasePurchase(sku);
            }
            this.owner.sendUnityMessage(GoogleIabBridge.MSG_CONSUMED, sku);
        }
    }
}
