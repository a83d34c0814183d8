/*
 * Stand-in for the ironSource ads SDK (not served by any registry here): only the members that the
 * game calls. Init calls back; no ad is ever ready or available unless a test's own call makes one
 * so; showing one calls the listeners as an ad would; a banner never fills. Loads and shows are
 * counted for a test to read.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static InterstitialListener interstitialListener;
	private static RewardedVideoListener rewardedVideoListener;
	private static boolean interstitialReady = false;
	private static boolean rewardedVideoAvailable = false;
	public static int interstitialLoads = 0;
	public static int interstitialShows = 0;
	public static int rewardedVideoLoads = 0;
	public static int bannerLoads = 0;

	public static void makeInterstitialReady() {
		interstitialReady = true;
	}

	public static void makeRewardedVideoAvailable() {
		rewardedVideoAvailable = true;
	}

	public static void reset() {
		interstitialReady = false;
		rewardedVideoAvailable = false;
		interstitialLoads = 0;
		interstitialShows = 0;
		rewardedVideoLoads = 0;
		bannerLoads = 0;
	}

	public static void setInterstitialListener(InterstitialListener listener) {
		interstitialListener = listener;
	}

	public static void setRewardedVideoListener(RewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public static void init(Activity activity, String appKey, InitializationListener listener) {
		handler.post(listener::onInitializationComplete);
	}

	public static void setConsent(boolean consent) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void loadInterstitial() {
		interstitialLoads++;
		handler.post(() -> {
			if (interstitialReady) {
				interstitialListener.onInterstitialAdReady();
			} else {
				interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
			}
		});
	}

	public static boolean isInterstitialReady() {
		return interstitialReady;
	}

	/**
	 * The SDK calls these listeners later, as the full-screen ad opens and the user closes it.
	 * This stub calls all three at once, before showInterstitial returns.
	 */
	public static void showInterstitial() {
		if (!interstitialReady) {
			interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
			return;
		}
		interstitialReady = false;
		interstitialShows++;
		interstitialListener.onInterstitialAdOpened();
		interstitialListener.onInterstitialAdShowSucceeded();
		interstitialListener.onInterstitialAdClosed();
	}

	public static boolean isRewardedVideoAvailable() {
		return rewardedVideoAvailable;
	}

	public static void loadRewardedVideo() {
		rewardedVideoLoads++;
	}

	/**
	 * The SDK fires these callbacks as the video plays, is rewarded and closes. This stub fires
	 * the whole chain, availability change included, synchronously before showRewardedVideo
	 * returns.
	 */
	public static void showRewardedVideo() {
		if (!rewardedVideoAvailable) {
			rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
			return;
		}
		rewardedVideoAvailable = false;
		rewardedVideoListener.onRewardedVideoAdOpened();
		rewardedVideoListener.onRewardedVideoAdStarted();
		rewardedVideoListener.onRewardedVideoAdEnded();
		rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
		rewardedVideoListener.onRewardedVideoAdClosed();
		rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
	}

	public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
		return new IronSourceBannerLayout(activity);
	}

	public static void loadBanner(IronSourceBannerLayout banner) {
		bannerLoads++;
		handler.post(() -> banner.listener.onBannerAdLoadFailed(new IronSourceError(606, "No fill")));
	}

	public static void destroyBanner(IronSourceBannerLayout banner) {
		if (banner.getParent() != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
		}
	}
}
