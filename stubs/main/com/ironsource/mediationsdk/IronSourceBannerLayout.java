/*
 * Stand-in for the ironSource ads SDK (not served by any registry here): only the members that the
 * game calls. No ad is ever ready; see IronSource.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/** A plain view with nothing to show: no banner ever loads. */
public class IronSourceBannerLayout extends FrameLayout {
	BannerListener listener;

	IronSourceBannerLayout(Activity activity) {
		super(activity);
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}
}
