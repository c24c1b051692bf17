/*
 * Runs the plug-in in Robolectric against play. host routes the billing bind intent to a given
 * binder, activityResult encodes a purchase screen result in the form the plug-in takes, and
 * waitFor runs the main looper until a given message has been sent. run initializes three
 * products, prints their details and the delimiter, opens a purchase screen that is never paid,
 * feeds its result back and waits for "h".
 */
package com.evvivan.u3d.plugins.google.iab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;

import com.android.vending.BillingServiceStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: does Unity's part around the plug-in, with Google Play's billing service stood in.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/** Unity's app: its activity as currentActivity, its manifest's permissions, and Play to bind. */
	static void host(Activity activity, IBinder play) {
		// Set before any bridge call, which reads the activity from UnityPlayer.currentActivity.
		UnityPlayer.currentActivity = activity;
		shadowOf(activity.getApplication()).grantPermissions("com.android.vending.BILLING", "android.permission.INTERNET");
		// Must match startSetup's intent in both action and package, or the bind does not reach
		// play.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), play);
	}

	/** Unity's activity hands a result on as "requestCode|||resultCode|||Base64 of the marshalled Intent". */
	static String activityResult(int requestCode, int resultCode, Intent data) {
		Parcel parcel = Parcel.obtain();
		// writeValue puts a type tag before the Intent, so the bytes must be read back with
		// readValue; marshall yields the raw bytes that get Base64 encoded.
		parcel.writeValue(data);
		String encoded = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
		parcel.recycle();
		// Example: request code 19764 with result code -1 gives "19764|||-1|||" followed by the
		// Base64 text.
		return requestCode + "|||" + resultCode + "|||" + encoded;
	}

	/** Lets the UI thread and the plug-in's threads run until it has sent that message. */
	static String[] waitFor(String method) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 seconds. idle runs each task posted to the main
		// looper, so results posted there by the plug-in's threads get delivered.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Locked because the plug-in's threads add to the list while the test reads it, the
			// same way BridgeTestBase.sent does.
			synchronized (UnityPlayer.sent) {
				for (String[] message : UnityPlayer.sent)
					if (message[1].equals(method))
						return message;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no message \"" + method + "\" was sent");
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BillingServiceStandIn play = new BillingServiceStandIn(activity);
		host(activity, play);
		play.addProduct("coins_100", "inapp", "100 Coins", "A bag of 100 coins", "$0.99");
		play.addProduct("no_ads", "inapp", "No Ads", "Removes the ads", "$2.99");
		play.addProduct("vip_month", "subs", "VIP", "A month of VIP", "$4.99");

		GoogleIabBridge iab = GoogleIabBridge.getInstance();
		iab.initialize(play.publicKey, new String[] { "coins_100" }, new String[] { "no_ads" }, new String[] { "vip_month" }, "");
		waitFor("c");
		for (String sku : new String[] { "coins_100", "no_ads", "vip_month" })
			System.out.println("getSkuDetails(" + sku + ") = " + iab.getSkuDetails(sku));
		System.out.println("getDelimiter() = " + iab.getDelimiter());

		iab.consumePurchase("coins_100", "level 3");
		// The last started intent sender gives the request code the bridge chose, which is then
		// used to feed the result back.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		System.out.println("purchase screen started, request code " + request.requestCode + "; nobody pays");
		iab.queryInventory(activityResult(request.requestCode, play.resultCode("coins_100"), play.resultData("coins_100")));
		waitFor("h");
	}
}
