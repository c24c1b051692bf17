/*
 * Delayed step of an inventory retry: asks the bridge, reached through the scheduling task's
 * listener, to query the inventory again.
 */
package com.evvivan.u3d.plugins.google.iab;

class RetryDelayTask implements Runnable {
    final ScheduleRetryTask task;

    RetryDelayTask(ScheduleRetryTask scheduleRetryTask) {
        this.task = scheduleRetryTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.listener.owner.queryInventory();
    }
}
