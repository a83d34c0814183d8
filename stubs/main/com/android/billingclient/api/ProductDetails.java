/*
 * Stand-in for Google Play Billing (not served by any registry here): only the members that the
 * game calls. It answers unpaid unless a test says otherwise; see BillingClient.
 */
package com.android.billingclient.api;

public class ProductDetails {
	private final String productId;
	private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

	ProductDetails(String productId, String formattedPrice) {
		this.productId = productId;
		this.oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice);
	}

	public String getProductId() {
		return productId;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return oneTimePurchaseOfferDetails;
	}

	public static class OneTimePurchaseOfferDetails {
		private final String formattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice) {
			this.formattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}
}
