/*
 * Launches a purchase flow for a SKU, taking the product type from the owner's SKU lists: 2 if
 * non-consumable, 3 if subscription, otherwise 0. The payload is packed the same way as in
 * LaunchPurchaseFlowTask.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.net.URLEncoder;

class PurchaseTask implements Runnable {
    private final String extraInfo;
    final GoogleIabBridge owner;
    private final String sku;

    PurchaseTask(GoogleIabBridge plugin, String sku, String extraInfo) {
        this.owner = plugin;
        this.sku = sku;
        this.extraInfo = extraInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        int productType = 0;
        // Non-consumables are checked first, so a SKU found in both lists gets type 2.
        if (this.owner.nonConsumableSkus.contains(this.sku)) {
            productType = 2;
        } else if (this.owner.subscriptionSkus.contains(this.sku)) {
            productType = 3;
        }
        // Only subscriptions depend on subscriptionsSupported; when it is false, they fail with a
        // message instead of launching.
        if (productType != 3 || this.owner.subscriptionsSupported) {
            String encodeStr = this.extraInfo;
            if (encodeStr != null) {
                encodeStr = encodeStr.trim();
                try {
                    encodeStr = URLEncoder.encode(encodeStr, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Payload format: product type, optionally followed by "|||" and the URL-encoded extra info
            String developerPayload = String.valueOf(productType);
            // A consumable SKU with extra "a b" gives the payload "0|||a+b".
            if (encodeStr != null && !encodeStr.equals("")) {
                developerPayload = new StringBuilder().append(String.valueOf(productType)).append("|||").append(encodeStr).toString();
            }
            // A null SKU ends silently without any callback.
            if (this.sku != null) {
                String pType = productType == 3 ? "subs" : "inapp";
                this.owner.helper.launchPurchaseFlow(this.owner.activity, this.sku, pType, 19764, this.owner.purchaseFinishedListener, developerPayload);
                return;
            }
            return;
        }
        this.owner.onPurchaseFailed(this.sku, "Subscription is not supported for this package.");
    }
}
