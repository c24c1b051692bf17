package com.evvivan.u3d.plugins.google.iab;

/**
 * Consumes consumables (type "0") right away; other types are consumed only when the purchase
 * state is not 0, otherwise event "e" is sent.
 */
class ConsumePurchaseTask implements Runnable {
    final GoogleIabBridge owner;
    private final String purchaseToken;

    ConsumePurchaseTask(GoogleIabBridge plugin, String purchaseToken) {
        this.owner = plugin;
        this.purchaseToken = purchaseToken;
    }

    @Override // java.lang.Runnable
    public void run() {
        Purchase orderItem = this.owner.inventory.getPurchase(this.purchaseToken);
        if (orderItem != null) {
            String productType = this.owner.getProductType(orderItem);
            if (productType.equals("0")) {
                this.owner.consumePurchase(orderItem);
            } else if (orderItem.getPurchaseState() == 0) {
                this.owner.sendUnityMessage("e", this.purchaseToken);
            } else {
                this.owner.consumePurchase(orderItem);
            }
        }
    }
}
