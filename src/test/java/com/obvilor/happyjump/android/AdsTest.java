package com.obvilor.happyjump.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.obvilor.happyjump.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Engine;
import standin.Host;

public class AdsTest extends GameTest {
	@Test
	public void afterInitTheBannerAndAnInterstitialLoad() {
		Host host = Host.start();
		ViewGroup bannerContainer = host.activity.findViewById(R.id.bannerContainer);
		assertTrue(bannerContainer.getChildAt(0) instanceof IronSourceBannerLayout);
		assertEquals(1, IronSource.bannerLoads);
		assertEquals(1, IronSource.interstitialLoads);
	}

	@Test
	public void command5ShowsOrLoadsAnInterstitialOnlyEvery90Seconds() {
		Host host = Host.start();
		host.command(5);
		assertEquals(1, IronSource.interstitialLoads);
		// The 90 s gap runs from start: the command just made loaded nothing, and the next one
		// loads. The show after it needs no new 90 s, so a load of an ad that is not ready does
		// not restart the gap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		host.command(5);
		assertEquals(2, IronSource.interstitialLoads);
		IronSource.makeInterstitialReady();
		host.command(5);
		assertEquals(1, IronSource.interstitialShows);
		assertEquals(3, IronSource.interstitialLoads);
		IronSource.makeInterstitialReady();
		// 89 s after the show is one second short, so the ready ad stays unshown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
		host.command(5);
		assertEquals(1, IronSource.interstitialShows);
	}

	@Test
	public void aRewardedVideoGivesTheEngine300CoinsOnce() {
		Host host = Host.start();
		host.command(3);
		assertFalse(Engine.videoAvailable);
		IronSource.makeRewardedVideoAvailable();
		host.command(3);
		assertTrue(Engine.videoAvailable);
		host.command(6);
		host.frames(3);
		assertEquals(300, Engine.coinBonus);
		assertEquals(0, game().coinsToAdd);
	}

	@Test
	public void withNoVideoAvailableTheGameSaysSoAndLoadsOne() {
		Host host = Host.start();
		host.command(6);
		assertEquals("No videos available, sorry. Please try again later.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, IronSource.rewardedVideoLoads);
		assertEquals(0, Engine.coinBonus);
	}
}
