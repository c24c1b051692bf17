/*
 * Rebuilds an activity result from one delimited string and passes it to the owner's billing
 * helper. The first two parts become the request and result codes. The third part is
 * Base64-decoded into parcel bytes, and an Intent is read from them.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.content.Intent;
import android.os.Parcel;

class ActivityResultTask implements Runnable {
    private final String encodedIntent;
    final GoogleIabBridge owner;

    ActivityResultTask(GoogleIabBridge plugin, String encodedIntent) {
        this.owner = plugin;
        this.encodedIntent = encodedIntent;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Format: requestCode|||resultCode|||Base64 of the marshalled Intent
        String[] args = this.encodedIntent.split("\\|\\|\\|");
        // String.split drops trailing empty parts, so the input "5|||-1|||" yields two parts and
        // the task does nothing.
        if (args != null && args.length > 2) {
            // A non-numeric code throws NumberFormatException here, before the try block is
            // entered.
            int requestCode = Integer.parseInt(args[0]);
            int resultCode = Integer.parseInt(args[1]);
            String base64Intent = args[2];
            Parcel parcel = null;
            try {
                byte[] data = Base64Decoder.decode(base64Intent);
                if (data != null) {
                    parcel = Parcel.obtain();
                    if (parcel != null) {
                        parcel.unmarshall(data, 0, data.length);
                        // Rewinds to the start, because unmarshall leaves the position after the
                        // copied bytes.
                        parcel.setDataPosition(0);
                        Intent intent = (Intent) parcel.readValue(Intent.class.getClassLoader());
                        if (intent != null) {
                            this.owner.helper.handleActivityResult(requestCode, resultCode, intent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (parcel != null) {
                    parcel.recycle();
                }
            }
        }
    }
}
