/*
 * Stand-in for the ironSource ads SDK (not served by any registry here): only the members that the
 * game calls. No ad is ever ready; see IronSource.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerListener {
	void onBannerAdLoaded();
	void onBannerAdLoadFailed(IronSourceError error);
	void onBannerAdClicked();
	void onBannerAdScreenPresented();
	void onBannerAdScreenDismissed();
	void onBannerAdLeftApplication();
}
