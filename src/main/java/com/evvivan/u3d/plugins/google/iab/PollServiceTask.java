/*
 * Repeats consume on the owner's helper until it returns null, sleeping retryDelaySeconds seconds
 * between attempts. The running thread is blocked the whole time.
 */
package com.evvivan.u3d.plugins.google.iab;

class PollServiceTask implements Runnable {
    final GoogleIabBridge owner;
    private final Purchase purchase;

    PollServiceTask(GoogleIabBridge plugin, Purchase purchase) {
        this.owner = plugin;
        this.purchase = purchase;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.owner.helper != null) {
            // Retry consuming until the helper reports no error
            while (this.owner.helper.consume(this.purchase) != null) {
                try {
                    // An interrupt is printed, and the loop simply tries again.
                    Thread.sleep(GoogleIabBridge.retryDelaySeconds * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
