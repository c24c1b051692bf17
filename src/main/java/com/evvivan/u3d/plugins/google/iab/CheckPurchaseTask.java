package com.evvivan.u3d.plugins.google.iab;

/**
 * Tries to consume once. On error it sends "l"; on success it removes the stored entry and sends
 * "k".
 */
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
            // The key used here is the product ID, even though the variable is named
            // purchaseToken.
            String purchaseToken = this.purchase.getSku();
            if (this.owner.helper.consume(this.purchase) != null) {
                this.owner.sendUnityMessage("l", purchaseToken);
                return;
            }
            if (purchaseToken != null && this.owner.inventory != null && !purchaseToken.equals("") && this.owner.inventory.hasPurchase(purchaseToken)) {
                this.owner.inventory.erasePurchase(purchaseToken);
            }
            this.owner.sendUnityMessage("k", purchaseToken);
        }
    }
}
