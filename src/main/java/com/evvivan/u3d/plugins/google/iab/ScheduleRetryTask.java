package com.evvivan.u3d.plugins.google.iab;

/**
 * Schedules an inventory re-query after retryDelaySeconds on the owner's handler; does nothing
 * when the handler is null.
 */
class ScheduleRetryTask implements Runnable {
    final QueryInventoryFinishedHandler task;

    ScheduleRetryTask(QueryInventoryFinishedHandler task) {
        this.task = task;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.task.owner.handler != null) {
            this.task.owner.handler.postDelayed(new RetryDelayTask(this), GoogleIabBridge.retryDelaySeconds * 1000);
        }
    }
}
