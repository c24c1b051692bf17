/*
 * Finishes a stored purchase that is looked up by SKU; an unknown SKU is ignored.
 */
package com.evvivan.u3d.plugins.google.iab;

class ConsumePurchaseTask implements Runnable {
    final GoogleIabBridge owner;
    private final String sku;

    ConsumePurchaseTask(GoogleIabBridge plugin, String sku) {
        this.owner = plugin;
        this.sku = sku;
    }

    @Override // java.lang.Runnable
    public void run() {
        Purchase orderItem = this.owner.inventory.getPurchase(this.sku);
        if (orderItem != null) {
            String productType = this.owner.getProductType(orderItem);
            // Type "0" is always consumed. Any other type is kept when its purchase state is 0 and
            // consumed otherwise, so type "2" in state 1 is consumed.
            if (productType.equals("0")) {
                this.owner.consumePurchase(orderItem);
            } else if (orderItem.getPurchaseState() == 0) {
                this.owner.sendUnityMessage(GoogleIabBridge.MSG_PURCHASE_KEPT, this.sku);
            } else {
                this.owner.consumePurchase(orderItem);
            }
        }
    }
}
