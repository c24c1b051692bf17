/*
 * Tests buying through the bridge: consumePurchase and launchPurchaseFlow open the purchase screen
 * under request code 19764, play.pay settles it, and finishPurchase feeds the screen's result back
 * and splits the reported message on "|||". The tests check the reported fields, what the
 * inventory stores and whether play still owns the item, and also cover unpaid, already owned,
 * forged signature and unsupported subscription cases.
 */
package com.evvivan.u3d.plugins.google.iab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;

import java.util.Arrays;

public class PurchaseTest extends BridgeTestBase {

	@Test
	public void consumePurchaseStartsThePurchaseScreen() throws Exception {
		setUp();
		iab.consumePurchase("coins", "level 3");
		// finishPurchase in BridgeTestBase also sends 19764, so results are matched only while the
		// bridge uses this code.
		assertEquals(19764, shadowOf(activity).getLastIntentSenderRequest().requestCode);
	}

	@Test
	public void launchPurchaseFlowBuysWithTheGivenType() throws Exception {
		setUp();
		iab.launchPurchaseFlow("vip", 3, "");
		play.pay("vip");
		String[] finished = finishPurchase("vip", "f");
		assertEquals("subs", finished[0]);
		assertEquals("3", finished[8]);
	}

	@Test
	public void paidConsumableIsReportedStoredAndConsumed() throws Exception {
		setUp();
		iab.consumePurchase("coins", "level 3");
		play.pay("coins");
		String[] finished = finishPurchase("coins", "f");
		Purchase stored = iab.inventory.getPurchase("coins");
		// The first six fields are the item type, the purchase time in seconds (milliseconds
		// divided by 1000), the order id, the SKU, "0" and the token.
		assertArrayEquals(new String[] { "inapp", String.valueOf(stored.getPurchaseTime() / 1000L), stored.getOrderId(), "coins", "0",
				stored.getToken() }, Arrays.copyOf(finished, 6));
		assertTrue(finished[6].startsWith("%7BpurchaseData%3A"));
		// The fields are URL encoded: "level 3" becomes "level+3", and field 8 is the encoding of
		// "0|||level+3".
		assertEquals("level+3", finished[7]);
		assertEquals("0%7C%7C%7Clevel%2B3", finished[8]);
		assertConsumed("coins");
	}

	@Test
	public void billingServiceInAnotherProcessAnswersThroughTheProxy() throws Exception {
		// No local interface: each call is marshalled through transact, as to the Play Store's process.
		Example.host(activity, new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return play.transact(code, data, reply, flags);
			}
		});
		setUp();
		assertEquals("Coins|||A bag of coins|||$0.99|||inapp", iab.getSkuDetails("coins"));
		iab.consumePurchase("coins", "");
		play.pay("coins");
		assertEquals("coins", finishPurchase("coins", "f")[3]);
		assertConsumed("coins");
	}

	@Test
	public void nonConsumableFromTheListsIsBoughtAsTypeTwoAndKept() throws Exception {
		setUp();
		iab.consumePurchase("no_ads", "");
		play.pay("no_ads");
		assertEquals("2", finishPurchase("no_ads", "f")[8]);
		assertTrue(play.owns("no_ads"));
	}

	@Test
	public void unpaidPurchaseIsCancelled() throws Exception {
		setUp();
		iab.consumePurchase("coins", "");
		assertArrayEquals(new String[] { "coins" }, finishPurchase("coins", "h"));
		assertNull(iab.inventory.getPurchase("coins"));
	}

	@Test
	public void ownedItemIsAlreadyOwned() throws Exception {
		play.pay("no_ads");
		setUp();
		iab.consumePurchase("no_ads", "");
		assertEquals("no_ads", Example.waitFor("j")[2]);
	}

	@Test
	public void signatureThatDoesNotVerifyFails() throws Exception {
		setUp();
		iab.consumePurchase("coins", "");
		play.pay("coins");
		play.pay("no_ads");
		// Carries coins' purchase data with no_ads's signature, so verification fails with -1003
		// and nothing is stored.
		Intent forged = play.resultData("coins").putExtra("INAPP_DATA_SIGNATURE", play.resultData("no_ads").getStringExtra("INAPP_DATA_SIGNATURE"));
		iab.queryInventory(Example.activityResult(19764, play.resultCode("coins"), forged));
		assertEquals("coins|||-1003", Example.waitFor("g")[2]);
		assertNull(iab.inventory.getPurchase("coins"));
	}

	@Test
	public void subscriptionFailsWhileSubscriptionsAreUnsupported() throws Exception {
		// Set before setUp so the bridge sees it while setting up.
		play.subscriptionsSupported = false;
		setUp();
		iab.consumePurchase("vip", "");
		assertEquals("vip|||Subscription is not supported for this package.", Example.waitFor("g")[2]);
		// The failure comes before any purchase screen is started.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}
}
