package com.evvivan.u3d.plugins.google.iab;

/**
 * Consumes a stored purchase, looked up by token, regardless of its product type; unknown tokens
 * are ignored.
 */
class ConsumeTask implements Runnable {
    final GoogleIabBridge owner;
    private final String purchaseToken;

    ConsumeTask(GoogleIabBridge plugin, String purchaseToken) {
        this.owner = plugin;
        this.purchaseToken = purchaseToken;
    }

    @Override // java.lang.Runnable
    public void run() {
        Purchase purchase = this.owner.inventory.getPurchase(this.purchaseToken);
        if (purchase != null) {
            this.owner.forceConsumePurchase(purchase);
        }
    }
}
