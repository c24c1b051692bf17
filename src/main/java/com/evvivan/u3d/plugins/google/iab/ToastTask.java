/*
 * Shows one toast with the given message and duration on the current Unity activity;
 * ManifestHelper posts it to the UI thread.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class ToastTask implements Runnable {
    private final int duration;
    private final String message;

    ToastTask(String message, int duration) {
        this.message = message;
        this.duration = duration;
    }

    @Override // java.lang.Runnable
    public void run() {
        Toast.makeText(UnityPlayer.currentActivity, this.message, this.duration).show();
    }
}
