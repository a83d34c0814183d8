/*
 * Stand-in for Google Play Billing (not served by any registry here): only the members that the
 * game calls. It answers unpaid: setup connects, nothing is owned, the catalogue is empty and a
 * purchase flow ends cancelled. Only a test's own call puts products in the catalogue, owns a
 * purchase, pays the next flow or makes setup fail. Answers come later on the main thread, as the
 * real service's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
	public static class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
	}

	public static class ProductType {
		public static final String INAPP = "inapp";
	}

	private static final Map<String, String> catalogue = new LinkedHashMap<>();
	private static final List<Purchase> owned = new ArrayList<>();
	private static boolean payNextFlow = false;
	private static boolean setupFails = false;
	private static int purchaseCount = 0;
	/** What reached the store, for a test to read. */
	public static final List<Long> setupAnswerTimes = new ArrayList<>();
	public static final List<String> consumedTokens = new ArrayList<>();
	public static final List<String> acknowledgedTokens = new ArrayList<>();

	public static void putProduct(String productId, String formattedPrice) {
		catalogue.put(productId, formattedPrice);
	}

	public static void own(String productId) {
		owned.add(new Purchase(productId, "owned-" + productId));
	}

	public static void payNextFlow() {
		payNextFlow = true;
	}

	public static void failSetup(boolean fails) {
		setupFails = fails;
	}

	public static void reset() {
		catalogue.clear();
		owned.clear();
		payNextFlow = false;
		setupFails = false;
		setupAnswerTimes.clear();
		consumedTokens.clear();
		acknowledgedTokens.clear();
	}

	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
		this.purchasesUpdatedListener = purchasesUpdatedListener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * The real builder refuses to build a client unless this is called; this stub ignores it
		 * and builds either way.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	/**
	 * The real client can later call onBillingServiceDisconnected; this stub never does, so a
	 * connection made here stays up for the whole run.
	 */
	public void startConnection(BillingClientStateListener listener) {
		int code = setupFails ? BillingResponseCode.SERVICE_UNAVAILABLE : BillingResponseCode.OK;
		handler.post(() -> {
			setupAnswerTimes.add(SystemClock.uptimeMillis());
			listener.onBillingSetupFinished(new BillingResult(code));
		});
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		List<ProductDetails> found = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			if (catalogue.containsKey(product.productId)) {
				found.add(new ProductDetails(product.productId, catalogue.get(product.productId)));
			}
		}
		handler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		List<Purchase> found = new ArrayList<>(owned);
		handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (payNextFlow) {
			payNextFlow = false;
			String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
			Purchase purchase = new Purchase(productId, "token-" + (++purchaseCount));
			owned.add(purchase);
			List<Purchase> purchases = new ArrayList<>();
			purchases.add(purchase);
			handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
		} else {
			handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
		}
		return new BillingResult(BillingResponseCode.OK);
	}

	/**
	 * This stub answers OK even for a token it never issued, where the real service reports an
	 * error for a purchase that is not owned.
	 */
	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		forget(params.purchaseToken, consumedTokens);
		handler.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken));
	}

	/**
	 * An acknowledged purchase stays owned in the real service, but forget drops it here, so a
	 * later queryPurchasesAsync no longer returns it.
	 */
	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		forget(params.purchaseToken, acknowledgedTokens);
		handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
	}

	private static void forget(String purchaseToken, List<String> settled) {
		owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
		settled.add(purchaseToken);
	}
}
