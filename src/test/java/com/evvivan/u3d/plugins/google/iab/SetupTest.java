/*
 * Tests of the billing bridge's set-up, run under Robolectric against BillingServiceStandIn, with
 * UnityPlayer recording each message sent. Successful set-ups are checked through those messages
 * and through getters that join fields with "|||". An invalid key or a denied billing permission
 * leaves the helper null. A getPurchases answer of 6 is tried again after
 * GoogleIabBridge.retryDelaySeconds, or still yields SKU details on a later set-up.
 */
package com.evvivan.u3d.plugins.google.iab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.android.vending.BillingServiceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SetupTest extends BridgeTestBase {

	@Test
	public void initializeReportsSetupAndStoresTheInventory() throws Exception {
		setUp();
		// Recorded messages are {gameObject, method, message}.
		assertArrayEquals(new String[] { "GoogleIABAgent", "a", "true|||0" }, Example.waitFor("a"));
		assertEquals("true|||0", Example.waitFor("b")[2]);
		assertEquals(3, iab.inventory.getAllSkuDetails().size());
	}

	@Test
	public void gettersAnswerFromTheInventory() throws Exception {
		play.pay("no_ads");
		setUp();
		assertEquals("Coins|||A bag of coins|||$0.99|||inapp", iab.getSkuDetails("coins"));
		assertEquals("VIP|||A month of VIP|||$4.99|||subs", iab.getSkuDetails("vip"));
		// A limit of -1 keeps trailing empty fields in the split.
		String[] info = iab.getPurchaseInfo("no_ads").split("\\|\\|\\|", -1);
		assertEquals("no_ads", info[0]);
		assertEquals("GPA.0000-1", info[1]);
		assertEquals(iab.inventory.getPurchase("no_ads").getToken(), info[2]);
		assertEquals("0", info[3]);
		// An item that is not owned gives an empty string, not null.
		assertEquals("", iab.getPurchaseInfo("coins"));
		assertEquals("|||", iab.getDelimiter());
	}

	@Test
	public void emptyOrInvalidKeySetsNothingUp() throws Exception {
		initialize("");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("valid public key"));
		// A non-empty string that is still not a valid key.
		initialize("bm90IGEga2V5");
		// Runs any work posted to the main looper before the helper is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(iab.helper);
		assertFalse(sent("a"));
	}

	@Test
	public void missingBillingPermissionSetsNothingUp() throws Exception {
		shadowOf(activity.getApplication()).denyPermissions("com.android.vending.BILLING");
		initialize(play.publicKey);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(iab.helper);
		assertTrue(ShadowLog.getLogsForTag(ManifestHelper.LOG_TAG).get(0).msg.contains("Warning: Permission \"com.android.vending.BILLING\""));
	}

	@Test
	public void failedInventoryQueryIsTriedAgainAfterTheDelay() throws Exception {
		// An array, so the anonymous subclass can change the count.
		final int[] queries = { 0 };
		play = new BillingServiceStandIn(activity) {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				// Only the first call fails; later calls answer normally.
				if (queries[0]++ > 0)
					return super.getPurchases(apiVersion, packageName, type, continuationToken);
				Bundle error = new Bundle();
				error.putInt("RESPONSE_CODE", 6);
				return error;
			}
		};
		play.addProduct("coins", "inapp", "Coins", "A bag of coins", "$0.99");
		Example.host(activity, play);
		initialize(play.publicKey);
		Example.waitFor("b");
		// Waits until the main looper holds a scheduled task, so the retry is queued before time
		// is advanced.
		while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO))
			Thread.sleep(10);
		assertFalse(sent("c"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(GoogleIabBridge.retryDelaySeconds));
		Example.waitFor("c");
		// The count includes the failed first call.
		assertEquals(3, queries[0]);
	}

	@Test
	public void failedInventoryQueryFallsBackToTheCachedDetails() throws Exception {
		setUp();
		startApp();
		// Every getPurchases call on this replacement service fails.
		play = new BillingServiceStandIn(activity) {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle error = new Bundle();
				error.putInt("RESPONSE_CODE", 6);
				return error;
			}
		};
		Example.host(activity, play);
		setUp();
		// Details from the earlier successful set-up still answer.
		assertEquals("Coins|||A bag of coins|||$0.99|||inapp", iab.getSkuDetails("coins"));
	}
}
