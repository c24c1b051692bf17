/*
 * Tests for items already owned when the bridge starts up: each test records a purchase with play,
 * runs setUp, then checks the message the bridge sends, what it reports for the SKU and whether
 * play still owns the item.
 */
package com.evvivan.u3d.plugins.google.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class ConsumeTest extends BridgeTestBase {

	/** An item bought before the app started, with the developer payload its purchase gave. */
	private void owned(String sku, String payload) throws Exception {
		// The payload goes in through getBuyIntent on play directly, then pay completes the
		// purchase, so the item is owned before the bridge initializes.
		play.getBuyIntent(3, activity.getPackageName(), sku, "inapp", payload);
		play.pay(sku);
	}

	@Test
	public void querySkuDetailsAsyncConsumesTheStoredPurchaseOnce() throws Exception {
		owned("no_ads", "2");
		setUp();
		iab.querySkuDetailsAsync("no_ads");
		assertEquals("no_ads", Example.waitFor("k")[2]);
		assertFalse(play.owns("no_ads"));
		assertEquals("", iab.getPurchaseInfo("no_ads"));
	}

	@Test
	public void refusedConsumeIsReportedAndThePurchaseKept() throws Exception {
		owned("no_ads", "2");
		setUp();
		// Consumes the item on play directly, using the token from the bridge's inventory, so the
		// bridge's own later consume is refused and reported as "l".
		play.consumePurchase(3, activity.getPackageName(), iab.inventory.getPurchase("no_ads").getToken());
		iab.querySkuDetailsAsync("no_ads");
		assertEquals("no_ads", Example.waitFor("l")[2]);
		assertTrue(iab.getPurchaseInfo("no_ads").startsWith("no_ads|||"));
	}

	@Test
	public void queryPurchasesConsumesAConsumable() throws Exception {
		owned("coins", "0|||gift");
		setUp();
		iab.queryPurchases("coins");
		assertConsumed("coins");
	}

	@Test
	public void queryPurchasesKeepsAPurchasedNonConsumable() throws Exception {
		owned("no_ads", "2");
		setUp();
		iab.queryPurchases("no_ads");
		assertEquals("no_ads", Example.waitFor("e")[2]);
		assertTrue(play.owns("no_ads"));
	}

	@Test
	public void disposeUnbindsAndLaterPurchasesAreUnavailable() throws Exception {
		setUp();
		iab.dispose();
		// Exactly one connection is unbound, the one setUp bound.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		iab.consumePurchase("coins", "");
		assertEquals("coins", Example.waitFor("i")[2]);
	}
}
