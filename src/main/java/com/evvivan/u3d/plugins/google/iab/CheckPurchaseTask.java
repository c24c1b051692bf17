package com.evvivan.u3d.plugins.google.iab;

/**
 * Tries to consume once. On error it sends "l"; on success it removes the stored entry and sends
 * "k".
 */
class CheckPurchaseTask implements Runnable {
    final IabPlugin owner;
    private final Purchase purchase;

    CheckPurchaseTask(IabPlugin plugin, Purchase purchase) {
        this.owner = plugin;
        this.purchase = purchase;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.owner.helper != null) {
            // The key used here is the product ID, even though the variable is named
            // purchaseToken.
            String purchaseToken = this.purchase.getProductId();
            if (this.owner.helper.consume(this.purchase) != null) {
                this.owner.notifyEvent("l", purchaseToken);
                return;
            }
            if (purchaseToken != null && this.owner.purchaseStore != null && !purchaseToken.equals("") && this.owner.purchaseStore.hasPurchase(purchaseToken)) {
                this.owner.purchaseStore.removePurchase(purchaseToken);
            }
            this.owner.notifyEvent("k", purchaseToken);
        }
    }
}
