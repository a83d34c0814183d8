/*
 * Stand-in for Google Play Billing (not served by any registry here): only the members that the
 * game calls. It answers unpaid unless a test says otherwise; see BillingClient.
 */
package com.android.billingclient.api;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
