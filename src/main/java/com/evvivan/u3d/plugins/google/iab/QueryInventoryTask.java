/*
 * Asks the owner's helper for the inventory, naming every configured SKU when any exist. The
 * results go to the owner's inventoryListener in both cases.
 */
package com.evvivan.u3d.plugins.google.iab;

import java.util.ArrayList;
import java.util.List;

class QueryInventoryTask implements Runnable {
    final GoogleIabBridge owner;

    QueryInventoryTask(GoogleIabBridge plugin) {
        this.owner = plugin;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The lists are joined in the order consumable, non-consumable, subscription, keeping
        // duplicates; consumable [a] and subscription [b] give [a, b].
        if (this.owner.consumableSkus.size() > 0 || this.owner.nonConsumableSkus.size() > 0 || this.owner.subscriptionSkus.size() > 0) {
            List<String> additionalSkuList = new ArrayList<>();
            if (this.owner.consumableSkus.size() > 0) {
                additionalSkuList.addAll(this.owner.consumableSkus);
            }
            if (this.owner.nonConsumableSkus.size() > 0) {
                additionalSkuList.addAll(this.owner.nonConsumableSkus);
            }
            if (this.owner.subscriptionSkus.size() > 0) {
                additionalSkuList.addAll(this.owner.subscriptionSkus);
            }
            this.owner.helper.queryInventoryWithSkus(true, additionalSkuList, this.owner.inventoryListener);
            return;
        }
        // When all three lists are empty, the plain query runs without a SKU list.
        this.owner.helper.queryInventory(this.owner.inventoryListener);
    }
}
