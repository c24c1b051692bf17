/*
 * Schedules one inventory re-query on the owner's handler after retryDelaySeconds seconds, through
 * RetryDelayTask.
 */
package com.evvivan.u3d.plugins.google.iab;

class ScheduleRetryTask implements Runnable {
    final QueryInventoryFinishedHandler listener;

    ScheduleRetryTask(QueryInventoryFinishedHandler listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Until SetupTask has created the handler, no retry is scheduled.
        if (this.listener.owner.handler != null) {
            this.listener.owner.handler.postDelayed(new RetryDelayTask(this), GoogleIabBridge.retryDelaySeconds * 1000);
        }
    }
}
