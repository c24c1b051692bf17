/*
 * Builds the owner's billing helper and handler, and replaces the owner's three SKU lists with the
 * cleaned arrays given here. It then starts helper setup, whose outcome arrives through
 * SetupCallback. Those lists are what PurchaseTask and QueryInventoryTask read later.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Handler;

class SetupTask implements Runnable {
    private final String[] consumableSkus;
    private final String[] subscriptionSkus;
    private final String publicKey;
    final GoogleIabBridge owner;
    private final String[] nonConsumableSkus;

    SetupTask(GoogleIabBridge plugin, String publicKey, String[] consumableSkus, String[] nonConsumableSkus, String[] subscriptionSkus) {
        this.owner = plugin;
        this.publicKey = publicKey;
        this.consumableSkus = consumableSkus;
        this.nonConsumableSkus = nonConsumableSkus;
        this.subscriptionSkus = subscriptionSkus;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.helper = new BillingHelper(this.owner.activity, this.owner.context, this.publicKey);
        // new Handler() binds to the Looper of the thread running this task, so that thread must
        // have one. Later retries post to this handler.
        this.owner.handler = new Handler();
        // Old SKUs are cleared first, so a repeated setup replaces the lists rather than appending
        // to them.
        if (this.owner.consumableSkus.size() > 0) {
            this.owner.consumableSkus.clear();
        }
        if (this.owner.nonConsumableSkus.size() > 0) {
            this.owner.nonConsumableSkus.clear();
        }
        if (this.owner.subscriptionSkus.size() > 0) {
            this.owner.subscriptionSkus.clear();
        }
        // Each entry is trimmed, null and empty entries are skipped, and duplicates are kept; ["
        // gem ", "", null, "gem"] adds "gem" twice.
        if (this.consumableSkus != null && this.consumableSkus.length > 0) {
            for (int i = 0; i < this.consumableSkus.length; i++) {
                String sku = this.consumableSkus[i];
                if (sku != null) {
                    String trimmed = sku.trim();
                    if (trimmed.length() > 0) {
                        this.owner.consumableSkus.add(trimmed);
                    }
                }
            }
        }
        if (this.nonConsumableSkus != null && this.nonConsumableSkus.length > 0) {
            for (int i = 0; i < this.nonConsumableSkus.length; i++) {
                String sku = this.nonConsumableSkus[i];
                if (sku != null) {
                    String trimmed = sku.trim();
                    if (trimmed.length() > 0) {
                        this.owner.nonConsumableSkus.add(trimmed);
                    }
                }
            }
        }
        if (this.subscriptionSkus != null && this.subscriptionSkus.length > 0) {
            for (int i = 0; i < this.subscriptionSkus.length; i++) {
                String sku = this.subscriptionSkus[i];
                if (sku != null) {
                    String trimmed = sku.trim();
                    if (trimmed.length() > 0) {
                        this.owner.subscriptionSkus.add(trimmed);
                    }
                }
            }
        }
        // Setup starts last, so the callback's inventory query sees the refreshed lists.
        this.owner.helper.startSetup(new SetupCallback(this));
    }
}
