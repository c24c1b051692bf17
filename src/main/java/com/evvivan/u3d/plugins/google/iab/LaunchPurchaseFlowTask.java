/*
 * Starts a purchase flow for a SKU whose product type the caller supplies. That type and the extra
 * info are packed into the developer payload, which PurchaseFinishedHandler splits again later.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.net.URLEncoder;

class LaunchPurchaseFlowTask implements Runnable {
    private final String extraInfo;
    final GoogleIabBridge owner;
    private final int productType;
    private final String sku;

    LaunchPurchaseFlowTask(GoogleIabBridge plugin, String extraInfo, int productType, String sku) {
        this.owner = plugin;
        this.extraInfo = extraInfo;
        this.productType = productType;
        this.sku = sku;
    }

    @Override // java.lang.Runnable
    public void run() {
        String encodeStr = this.extraInfo;
        if (encodeStr != null) {
            encodeStr = encodeStr.trim();
            try {
                // If encoding fails, the trimmed text is kept unencoded.
                encodeStr = URLEncoder.encode(encodeStr, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Payload format: product type, optionally followed by "|||" and the URL-encoded extra info
        String developerPayload = String.valueOf(this.productType);
        // Type 0 with extra " level 3 " becomes "0|||level+3"; a null or blank extra leaves just
        // "0".
        if (encodeStr != null && !encodeStr.equals("")) {
            developerPayload = new StringBuilder().append(String.valueOf(this.productType)).append("|||").append(encodeStr).toString();
        }
        if (this.sku != null) {
            // Only type 3 launches as "subs", and every other type launches as "inapp". A null SKU
            // launches nothing.
            String pType = this.productType == 3 ? "subs" : "inapp";
            this.owner.helper.launchPurchaseFlow(this.owner.activity, this.sku, pType, 19764, this.owner.purchaseFinishedListener, developerPayload);
        }
    }
}
