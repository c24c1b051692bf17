/*
 * Reports the billing setup outcome to the owner. On success it passes the setup result, then
 * subscription support taken from the second result, then starts an inventory query. On failure
 * both are reported false, with 3 used when a result is missing.
 */
package com.evvivan.u3d.plugins.google.iab;

class SetupCallback implements SetupFinishedListener {
    final SetupTask parent;

    SetupCallback(SetupTask setupTask) {
        this.parent = setupTask;
    }

    @Override // com.evvivan.u3d.plugins.google.iab.SetupFinishedListener
    public void onSetupFinished(BillingResult result, BillingResult inv) {
        if (result != null && result.isSuccess()) {
            this.parent.owner.notifySetupResult(true, result.getResponse());
            this.parent.owner.notifySubscriptionSupport(inv != null && inv.isSuccess(), inv != null ? inv.getResponse() : 3);
            this.parent.owner.queryInventory();
            return;
        }
        this.parent.owner.notifySetupResult(false, result != null ? result.getResponse() : 3);
        this.parent.owner.notifySubscriptionSupport(false, 3);
    }
}
