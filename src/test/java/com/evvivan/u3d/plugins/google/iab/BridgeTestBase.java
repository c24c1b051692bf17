package com.evvivan.u3d.plugins.google.iab;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.android.vending.BillingServiceStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Each test starts as a new app: a new bridge, Unity's host with the billing stand-in selling a
 * consumable, a non-consumable and a subscription.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
	Activity activity;
	BillingServiceStandIn play;
	GoogleIabBridge iab;

	@Before
	public void startApp() throws Exception {
		// The bridge is a static singleton. Clearing it by reflection gives each test a fresh
		// bridge instead of the previous test's state.
		Field instance = GoogleIabBridge.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Messages left from earlier tests would otherwise satisfy waitFor and sent.
		UnityPlayer.sent.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		play = new BillingServiceStandIn(activity);
		Example.host(activity, play);
		play.addProduct("coins", "inapp", "Coins", "A bag of coins", "$0.99");
		play.addProduct("no_ads", "inapp", "No Ads", "Removes the ads", "$2.99");
		play.addProduct("vip", "subs", "VIP", "A month of VIP", "$4.99");
		iab = GoogleIabBridge.getInstance();
	}

	void initialize(String publicKey) {
		iab.initialize(publicKey, new String[] { "coins" }, new String[] { "no_ads" }, new String[] { "vip" }, "");
	}

	void setUp() throws Exception {
		initialize(play.publicKey);
		// Returns once the bridge has sent "c" after initialize.
		Example.waitFor("c");
	}

	/** The purchase screen's result for the SKU, handed back as Unity does; returns the message sent. */
	String[] finishPurchase(String sku, String method) throws Exception {
		// 19764 is the request code PurchaseTest asserts for the purchase screen.
		iab.queryInventory(Example.activityResult(19764, play.resultCode(sku), play.resultData(sku)));
		// Limit -1 keeps trailing empty fields, so field positions stay fixed.
		return Example.waitFor(method)[2].split("\\|\\|\\|", -1);
	}

	/** Consuming runs on the plug-in's own thread: waits for the stand-in to no longer own the item. */
	void assertConsumed(String sku) throws InterruptedException {
		// Up to 500 tries of 10 ms, about five seconds.
		for (int i = 0; i < 500 && play.owns(sku); i++)
			Thread.sleep(10);
		assertFalse(play.owns(sku));
	}

	boolean sent(String method) {
		// Locked as in waitFor, since messages may be added from other threads.
		synchronized (UnityPlayer.sent) {
			for (String[] message : UnityPlayer.sent)
				if (message[1].equals(method))
					return true;
		}
		return false;
	}
}
