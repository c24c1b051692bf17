package com.evvivan.u3d.plugins.google.iab;

/**
 * Consumes a stored purchase, looked up by SKU, regardless of its product type; unknown SKUs
 * are ignored.
 */
class ConsumeTask implements Runnable {
    final GoogleIabBridge owner;
    private final String sku;

    ConsumeTask(GoogleIabBridge plugin, String sku) {
        this.owner = plugin;
        this.sku = sku;
    }

    @Override // java.lang.Runnable
    public void run() {
        Purchase purchase = this.owner.inventory.getPurchase(this.sku);
        if (purchase != null) {
            this.owner.forceConsumePurchase(purchase);
        }
    }
}
