/*
 * Turns a finished purchase flow into one owner callback: cancelled, unavailable, already owned,
 * failed or succeeded. On success it stores the purchase in the owner's inventory and consumes it
 * when the payload's product type is "0". It then reports the purchase details along with a
 * receipt string.
 */
package com.evvivan.u3d.plugins.google.iab;

final class PurchaseFinishedHandler implements OnIabPurchaseFinishedListener {
    final GoogleIabBridge owner;

    PurchaseFinishedHandler(GoogleIabBridge plugin) {
        this.owner = plugin;
    }

    @Override // com.evvivan.u3d.plugins.google.iab.OnIabPurchaseFinishedListener
    public void onPurchaseFinished(BillingResult result, String productId, Purchase purchase, String purchaseData, String signature) {
        // A null result or productId ends here with no callback at all.
        if (result == null || productId == null) {
            return;
        }
        if (result.isFailure()) {
            // Any response code other than the three listed goes to onPurchaseFailed, with the
            // code as decimal text.
            switch (result.getResponse()) {
                case -1005:
                    this.owner.onPurchaseCancelled(productId);
                    return;
                case -9000:
                    this.owner.onPurchaseUnavailable(productId);
                    return;
                case 7:
                    this.owner.onItemAlreadyOwned(productId);
                    return;
                default:
                    this.owner.onPurchaseFailed(productId, String.valueOf(result.getResponse()));
                    return;
            }
        }
        // A successful result without a Purchase is still reported as failed.
        if (purchase == null) {
            this.owner.onPurchaseFailed(productId, String.valueOf(result.getResponse()));
            return;
        }
        // A SKU that is already held keeps its stored purchase rather than having it replaced.
        if (this.owner.inventory != null && !this.owner.inventory.hasPurchase(purchase.getSku())) {
            this.owner.inventory.addPurchase(purchase);
        }
        String customExtraInfo = purchase.getDeveloperPayload();
        // With a null payload, nothing is reported after the purchase is stored.
        if (customExtraInfo != null) {
            // Split "productType|||extraInfo" back into its parts
            String oriCustomExtraInfo = "";
            String productType = customExtraInfo;
            // "0|||level+3" gives type "0" and extra "level+3", still URL-encoded. "2" has no
            // separator, so it gives type "2" and extra "".
            int extraIndex = customExtraInfo.indexOf("|||");
            if (extraIndex >= 0) {
                productType = customExtraInfo.substring(0, extraIndex);
                oriCustomExtraInfo = customExtraInfo.substring(extraIndex + "|||".length());
            }
            if (productType.equals("0")) {
                this.owner.consumePurchase(purchase);
            }
            String orderId = purchase.getOrderId();
            if (orderId == null) {
                orderId = "";
            }
            String purchaseToken = purchase.getToken();
            if (purchaseToken == null) {
                purchaseToken = "";
            }
            int purchaseState = purchase.getPurchaseState();
            String developerPayload = purchase.getDeveloperPayload();
            if (developerPayload == null) {
                developerPayload = "";
            }
            // A null purchaseData or signature appears as the text null inside the receipt.
            String receipt = "{purchaseData:\"" + purchaseData + "\",signature:\"" + signature + "\"}";
            this.owner.onPurchaseSucceeded(purchase.getSku(), purchase.getItemType(), orderId, purchaseToken, purchaseState, developerPayload, purchase.getPurchaseTime(), oriCustomExtraInfo, receipt);
        }
    }
}
