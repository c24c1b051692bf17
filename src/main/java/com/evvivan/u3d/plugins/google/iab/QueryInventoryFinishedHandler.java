package com.evvivan.u3d.plugins.google.iab;

/**
 * Stores a queried inventory and reports setup as done; a failed query is scheduled again on the
 * UI thread.
 */
class QueryInventoryFinishedHandler implements InventoryListener {
    final GoogleIabBridge owner;

    QueryInventoryFinishedHandler(GoogleIabBridge plugin) {
        this.owner = plugin;
    }

    @Override // com.evvivan.u3d.plugins.google.iab.InventoryListener
    public void onInventoryQueried(BillingResult result, Inventory inv) {
        // Only success stores the inventory and ends setup. A failure keeps the previous inventory
        // and schedules a retry on the UI thread.
        if (result.isSuccess()) {
            this.owner.inventory = inv;
            this.owner.notifySetupFinished();
            return;
        }
        this.owner.activity.runOnUiThread(new ScheduleRetryTask(this));
    }
}
