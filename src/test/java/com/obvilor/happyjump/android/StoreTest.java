package com.obvilor.happyjump.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.ironsource.mediationsdk.IronSource;
import com.obvilor.happyjump.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Engine;
import standin.Host;

public class StoreTest extends GameTest {
	private static final String[] PRODUCTS = {"ads", "smallcoins", "mediumcoins", "largecoins", "xlargecoins"};

	private static void catalogue() {
		for (int i = 0; i < PRODUCTS.length; ++i) {
			// Prices follow the index, from $0.99 for ads up to $4.99 for xlargecoins, so each
			// price shows which slot it reached.
			BillingClient.putProduct("com.obvilor.happyjump." + PRODUCTS[i], "$" + i + ".99");
		}
	}

	private static SharedPreferences userPrefs(Host host) {
		return host.activity.getSharedPreferences("", 0);
	}

	@Test
	public void theEngineGetsEachProductsPriceAtItsSlot() {
		catalogue();
		Host.start();
		assertArrayEquals(new String[] {"$0.99", "$1.99", "$2.99", "$3.99", "$4.99"}, Engine.prices);
	}

	@Test
	public void anEmptyCatalogueSendsNoPrices() {
		Host.start();
		// With no products found, all five slots stay null.
		assertArrayEquals(new String[5], Engine.prices);
	}

	@Test
	public void paidCoinPacksAddCoinsAndAreConsumed() {
		catalogue();
		Host host = Host.start();
		// These are running totals: packs of 1000, 6000, 15000 and 50000 coins, kept in the coins
		// preference and handed to the engine.
		int[] totals = {1000, 7000, 22000, 72000};
		for (int i = 0; i < totals.length; ++i) {
			BillingClient.payNextFlow();
			host.command(12 + i);
			assertEquals(totals[i], userPrefs(host).getInt("com.obvilor.happyjump.coins", 0));
			assertEquals(totals[i], Engine.coins);
		}
		// Every coin pack is consumed so it can be bought again, and ads stay on.
		assertEquals(4, BillingClient.consumedTokens.size());
		assertTrue(Engine.adsActive);
	}

	@Test
	public void paidAdRemovalIsAcknowledgedStoredAndStopsAds() {
		catalogue();
		Host host = Host.start();
		ViewGroup bannerContainer = host.activity.findViewById(R.id.bannerContainer);
		assertEquals(1, bannerContainer.getChildCount());
		BillingClient.payNextFlow();
		host.command(11);
		// Ad removal is acknowledged, not consumed, so it stays owned.
		assertEquals(1, BillingClient.acknowledgedTokens.size());
		assertTrue(BillingClient.consumedTokens.isEmpty());
		assertTrue(userPrefs(host).getBoolean("com.obvilor.happyjump.ads", false));
		assertFalse(Engine.adsActive);
		assertEquals(0, bannerContainer.getChildCount());
		// 91 s passes the 90 s interstitial gap, yet command 5 loads nothing once ads are off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		int loads = IronSource.interstitialLoads;
		host.command(5);
		assertEquals(loads, IronSource.interstitialLoads);
	}

	@Test
	public void anUnpaidFlowOrAMissingProductChangesNothing() {
		BillingClient.putProduct("com.obvilor.happyjump.smallcoins", "$0.99");
		Host host = Host.start();
		// Not paid: there was no payNextFlow before this purchase.
		host.command(12);
		BillingClient.payNextFlow();
		// Paid, but mediumcoins is not in the catalogue, so nothing is bought and no dialog shows.
		host.command(13);
		assertEquals(0, userPrefs(host).getInt("com.obvilor.happyjump.coins", 0));
		assertEquals(0, Engine.coins);
		assertTrue(BillingClient.consumedTokens.isEmpty());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withSetupFailedBuyingApologisesAndSetupIsRetriedWithBackoff() {
		catalogue();
		BillingClient.failSetup(true);
		Host host = Host.start();
		host.command(12);
		assertEquals("Unable to complete transaction, sorry. Please try again later.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		BillingClient.failSetup(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(3, BillingClient.setupAnswerTimes.size());
		// The retries come 1 s and then 2 s after the answers before them, the gap doubling each
		// time; setup succeeds on the third answer.
		assertEquals(1000, BillingClient.setupAnswerTimes.get(1) - BillingClient.setupAnswerTimes.get(0), 0);
		assertEquals(2000, BillingClient.setupAnswerTimes.get(2) - BillingClient.setupAnswerTimes.get(1), 0);
		BillingClient.payNextFlow();
		host.command(12);
		assertEquals(1000, Engine.coins);
	}

	@Test
	public void ownedAdRemovalFoundAtStartTurnsAdsOff() {
		BillingClient.own("com.obvilor.happyjump.ads");
		Host host = Host.start();
		assertFalse(Engine.adsActive);
		// Found owned at start, ad removal is acknowledged under its token, and no ads load.
		assertEquals(Collections.singletonList("owned-com.obvilor.happyjump.ads"), BillingClient.acknowledgedTokens);
		assertEquals(0, IronSource.interstitialLoads);
		assertEquals(0, IronSource.bannerLoads);
		assertTrue(userPrefs(host).getBoolean("com.obvilor.happyjump.ads", false));
	}

	@Test
	public void ownedCoinPurchasesFoundOnResumeAreConsumed() {
		Host host = Host.start();
		BillingClient.own("com.obvilor.happyjump.smallcoins");
		// A purchase that appears while the game is away is found on resume and consumed.
		host.controller.pause().resume();
		host.idle();
		assertEquals(Collections.singletonList("owned-com.obvilor.happyjump.smallcoins"), BillingClient.consumedTokens);
	}
}
