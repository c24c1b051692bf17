package com.evvivan.u3d.plugins.google.iab;

import android.os.Handler;

/**
 * Replaces the owner's helper and handler, then rebuilds the three SKU lists before billing setup
 * starts.
 */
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
        // The Handler binds to the looper of the thread that runs this task, so later retries are
        // posted there.
        this.owner.handler = new Handler();
        // Clears the lists first, so running setup again replaces the previous SKUs instead of
        // appending to them.
        if (this.owner.consumableSkus.size() > 0) {
            this.owner.consumableSkus.clear();
        }
        if (this.owner.nonConsumableSkus.size() > 0) {
            this.owner.nonConsumableSkus.clear();
        }
        if (this.owner.subscriptionSkus.size() > 0) {
            this.owner.subscriptionSkus.clear();
        }
        // Skips null entries and entries that are empty after trimming. For example, " a " becomes
        // "a" and "  " is dropped.
        if (this.consumableSkus != null && this.consumableSkus.length > 0) {
            for (int i = 0; i < this.consumableSkus.length; i++) {
                String sku = this.consumableSkus[i];
                if (sku != null) {
                    String sku2 = sku.trim();
                    if (sku2.length() > 0) {
                        this.owner.consumableSkus.add(sku2);
                    }
                }
            }
        }
        if (this.nonConsumableSkus != null && this.nonConsumableSkus.length > 0) {
            for (int i2 = 0; i2 < this.nonConsumableSkus.length; i2++) {
                String sku3 = this.nonConsumableSkus[i2];
                if (sku3 != null) {
                    String sku4 = sku3.trim();
                    if (sku4.length() > 0) {
                        this.owner.nonConsumableSkus.add(sku4);
                    }
                }
            }
        }
        if (this.subscriptionSkus != null && this.subscriptionSkus.length > 0) {
            for (int i3 = 0; i3 < this.subscriptionSkus.length; i3++) {
                String sku5 = this.subscriptionSkus[i3];
                if (sku5 != null) {
                    String sku6 = sku5.trim();
                    if (sku6.length() > 0) {
                        this.owner.subscriptionSkus.add(sku6);
                    }
                }
            }
        }
        // Runs last, so the SKU lists are already filled when the setup callback queries the
        // inventory.
        this.owner.helper.startSetup(new SetupCallback(this));
    }
}
