/*
 * Stand-in for Google Play Billing (not served by any registry here): only the members that the
 * game calls. It answers unpaid unless a test says otherwise; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
	public static class PurchaseState {
		public static final int PURCHASED = 1;
	}

	private final String productId;
	private final String purchaseToken;

	Purchase(String productId, String purchaseToken) {
		this.productId = productId;
		this.purchaseToken = purchaseToken;
	}

	/**
	 * Always PURCHASED here; Play Billing may also report PENDING.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
