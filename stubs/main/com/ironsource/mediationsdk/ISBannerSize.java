/*
 * Stand-in for the ironSource ads SDK (not served by any registry here): only the members that the
 * game calls. No ad is ever ready; see IronSource.
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {
	public static final ISBannerSize BANNER = new ISBannerSize();
}
