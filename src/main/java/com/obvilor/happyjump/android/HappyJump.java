/*
 * Runs the game's single Android activity: it sets up a full-screen portrait OpenGL surface, sends
 * touch, key and accelerometer input to the ViewManager singleton, and passes lifecycle changes on
 * to the renderer, the sensor listener and saved game state. It also drives two asynchronous
 * services: IronSource ads (banner, interstitial and rewarded video) and Google Play Billing for
 * coin packs and an ad-removal item. Both services share the suppressAds flag and a per-user
 * SharedPreferences file named by currentUser. Much of the ad and dialog work is posted to
 * mHandler. Billing calls work only after the client reports a successful connection, and a lost
 * connection is retried with a doubling delay.
 */
package com.obvilor.happyjump.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.obvilor.happyjump.R;
import com.obvilor.noodlenews.ObvilorGameActivity;
import com.obvilor.noodlenews.OpenUrlPopup;
import com.obvilor.noodlenews.Popup;
import com.obvilor.noodlenews.PopupTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class HappyJump extends ObvilorGameActivity implements SensorEventListener {

    /**
     * Loads the native library when the class is initialized, so getPlatform and
     * nativeUnlockSquishy are linked before onCreate first calls them.
     */
    static
    {
        System.loadLibrary("ndksetup");
    }

    /**
     * Platform code from native code. onCreate caches it in myPlatform and hands it to Popup, and
     * onStart compares it with 1 to choose which store link to open.
     */
    public static native int getPlatform();
    private final String TAG = "Happy Jump";

    /**
     * Stays null until onCreate looks it up, which is why the lifecycle methods check it before
     * pausing or resuming.
     */
    private GLSurfaceView view = null;
    public static int myPlatform;

    /**
     * Uptime in milliseconds of the last screen touch; onKeyDown ignores menu and back presses
     * that come within 500 ms of it.
     */
    private long lastTouchTime = 0;
    /**
     * Starts true because onCreate already registers the sensor listener; onResume, onPause and
     * onStop use it so registration and unregistration happen once per pause/resume cycle.
     */
    private boolean isRunning = true;
    /**
     * Name of the SharedPreferences file that holds per-user values such as the run count, coin
     * balance and ad-removal flag.
     */
    private String currentUser;

    /**
     * Bound to the looper of the thread that constructs the activity, so posted work runs on that
     * thread in posting order.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set once ad removal is owned; it blocks banner and interstitial loading, while rewarded
     * videos stay available.
     */
    private boolean suppressAds = false;
    private final String IRON_SOURCE_APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    private IronSourceBannerLayout banner;
    private FrameLayout bannerContainer;
    private final FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
    );
    /**
     * Minimum gap between interstitials: 90000 ms, or 90 seconds, measured from
     * lastTimeSinceRequestedInterstitialAd.
     */
    private final long REQUEST_INTERSTITIAL_AD_DELAY_MS = 90000;
    /**
     * Wall-clock milliseconds, set when an interstitial is shown and when the first one is loaded
     * after ad initialization.
     */
    private long lastTimeSinceRequestedInterstitialAd = 0;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener billingClientStateListener;
    private BillingClient billingClient;
    /**
     * Backoff starts at 1000 ms, doubles after each failed connection and is capped at 1000*60*15
     * = 900000 ms, which is 15 minutes.
     */
    private final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L;
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    /**
     * Cleared on disconnect and set only on a successful setup; every billing call checks it
     * first.
     */
    private boolean billingSetupComplete = false;
    /**
     * Filled by queryProductDetailsAsync. buyItem searches it by product id, and setProductPrices
     * reads it to label the store.
     */
    private final List<ProductDetails> productDetailsList = new ArrayList<>();
    /**
     * This activity, used by lambdas and by the billing and ad builders; onCreate assigns it
     * before either service is initialized.
     */
    private HappyJump baseContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPlatform = HappyJump.getPlatform();
        // Popup gets the same native platform code that is cached in myPlatform.
        Popup.setPlatform( HappyJump.getPlatform() );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
        // Accelerometer readings arrive at game rate in onSensorChanged.
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        setContentView (R.layout.main);
        SharedPreferences sharedPreferences = getSharedPreferences("lastUser", 0);
        // The last user's name is kept in its own "lastUser" preferences file, and it selects the
        // per-user file used everywhere else.
        currentUser = sharedPreferences.getString("lastUser", "");


        // Runs before the ad flag is read from preferences, so the view is first refreshed with
        // suppressAds still at its default false.
        updateProduct();
        view = findViewById(R.id.glSurface);
        // Requests an EGL configuration without a depth buffer.
        view.setEGLConfigChooser(false);
        view.setRenderer(new OpenGLRenderer(view.getContext()));

        // Must come before the two init calls, because the BillingClient builder and the
        // IronSource setup both use baseContext.
        baseContext = this;
        initializeGooglePlayBilling();
        initializeIronSource();
        // Makes the hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch time is recorded before forwarding, so the 500 ms key filter in onKeyDown
        // works even if ViewManager does not consume the event.
        lastTouchTime = SystemClock.uptimeMillis();
        return ViewManager.getInstance().touchEvent(event);
    }

    protected void onResume() {
        // Skipped on the first resume after onCreate, because isRunning is still true and the
        // sensor is already registered.
        if(!isRunning) {
            isRunning = true;
            SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
            sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            if(view != null) view.onResume();

            // Refreshes owned purchases after returning from the background; before billing has
            // connected it only logs and returns.
            queryPurchasesAsync();
        }
        super.onResume();
        IronSource.onResume(this);
        // Called after the SDK resume so any pending popup appears once the activity is back in
        // front.
        Popup.checkImmediatePopup();
    }

    @Override
    protected void onPause() {
        // onStop repeats this block; the flag makes sure only whichever of the two runs first
        // unregisters the sensor and pauses the GL view.
        if(isRunning) {
            isRunning = false;
            SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
            sm.unregisterListener(this);
            if(view != null) view.onPause();
        }
        // Game state is saved on every pause, even when the block above was skipped.
        ViewManager.getInstance().saveState();
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onStop() {
        if(isRunning) {
            isRunning = false;
            SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
            sm.unregisterListener(this);
            if(view != null) view.onPause();
        }
        // Saves again on stop, whether or not onPause already ran the guarded block.
        ViewManager.getInstance().saveState();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged (boolean hasWindowFocus) {
        // The game pauses whenever the window loses focus, for example when a dialog covers it,
        // and resumes when focus returns.
        if(hasWindowFocus) {
            ViewManager.getInstance().resume();
        } else {
            ViewManager.getInstance().pause();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each accelerometer sample goes straight to the ViewManager's input handler.
        ViewManager.getInstance().input.onSensorChanged(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Example: a touch at 10000 ms and a menu press at 10300 ms gives 300 ms, so the
                // press is ignored but still consumed by returning true.
                if(SystemClock.uptimeMillis() - lastTouchTime > 500) {
                    ViewManager.getInstance().getMenu();
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                if(SystemClock.uptimeMillis() - lastTouchTime > 500) {
                	// goBack returns false when there is nothing to go back to; state is saved
                	// before asking, because choosing Yes ends the process without normal
                	// lifecycle callbacks.
                	if (!ViewManager.getInstance().goBack()) {
                    	ViewManager.getInstance().saveState();
                    	exitApp();
                	}
                }
                return true;
        }
        // Keys other than menu and back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Yes", (dialog, which) -> {
            // Kills this app's own process at once, so nothing after this point runs.
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        });
        builder.setNegativeButton("No", null);
        builder.setMessage("Do you want to exit?");
        builder.setTitle("Happy Jump");
        builder.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counts activity starts in the per-user preferences file; apply writes the new count
        // asynchronously.
        SharedPreferences sharedPreferences = getSharedPreferences(getCurrentUser(), 0);
        int numRun = sharedPreferences.getInt("numRun", 0);
        numRun++;
        sharedPreferences.edit().putInt("numRun", numRun).apply();
        // Example: the count reaches 20 on the twentieth start, so the rating prompt shows then
        // and again on the sixtieth start, and at no other time.
        if (numRun == 20 || numRun == 60) {
            PopupTransaction transaction = new PopupTransaction(-2);
            transaction.setAcked(true);
            transaction.setDescription("If you like Happy Jump, please leave us a positive review to help us out.  Thanks!");
            transaction.setTitle("Enjoying Happy Jump?");
            transaction.setPositiveButtonText("OK!");
            transaction.setNegativeButtonText("No Thanks");
            transaction.setParameter3("0");
            // Platform code 1 selects the alternative store's deep link; any other value uses the
            // Play store link. OpenUrlPopup receives the link in parameter 2.
            if (myPlatform == 1) {
                transaction.setParameter2("amzn://apps/android?p=com.obvilor.happyjump");
            } else {//play store
                transaction.setParameter2("market://details?id=com.obvilor.happyjump");
            }
            transaction.setId(0);
            transaction.setPopupId(-2);
            transaction.setType("");
            OpenUrlPopup.openUrl(transaction);
        }
    }

    String getCurrentUser() {
        return currentUser;
    }

    public void getTastyTower() {
        // The dialog is built and shown from a post on mHandler rather than on the calling thread.
        mHandler.post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Checks whether any installed activity handles the other game's URL scheme, which is
            // how it decides whether that game is present.
            boolean canOpenUrl = HappyJump.this.canOpenUrl(baseContext, "tastytower://");
            Log.d("UIApplication", "canOpenUrl? (" + "tastytower://" + ")" + canOpenUrl);
            // If the scheme is not handled, the dialog offers the store page; the unlock happens
            // only in the else branch.
            if (!canOpenUrl) {
                builder.setPositiveButton("Get it!", (dialog, which) -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String url = "market://details?id=air.com.obvilor.tastytower";
                            intent.setData(Uri.parse(url));
                            baseContext.startActivity(intent);
                });
                builder.setNegativeButton("No Thanks", null);
                builder.setMessage("You can unlock Squishy by downloading our new game\nTasty Tower!");
                builder.setTitle("Unlock Squishy!");
                builder.show();
            } else {
                builder.setPositiveButton("OK", null);
                builder.setMessage("Thanks for checking out Tasty Tower!\nYou can now play as Squishy!");
                builder.setTitle("Squishy Unlocked!");
                builder.show();
                // Confirms the unlock through native code after showing the dialog.
                HappyJump.this.unlockTastyTower();
            }
        });
    }

    public void unlockTastyTower()
    {
        // The unlock itself is done entirely in native code.
        nativeUnlockSquishy();
    }

    private void initializeIronSource() {
        // All SDK setup is posted so listeners are registered before IronSource.init runs, in the
        // order written.
        mHandler.post(() -> {
            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    Log.i(TAG, "onRewardedVideoAvailabilityChanged: " + available);
                }
                public void onRewardedVideoAdOpened() {
                }
                public void onRewardedVideoAdClosed() {
                }
                public void onRewardedVideoAdStarted() {
                }
                public void onRewardedVideoAdEnded() {
                }
                public void onRewardedVideoAdRewarded(Placement placement) {
                    // Each completed rewarded video adds 300 to gameData.coinsToAdd for the game
                    // to apply, rather than writing the balance directly.
                    ViewManager.getInstance().gameData.coinsToAdd += 300;
                    Log.i(TAG, "completed view");
                }
                public void onRewardedVideoAdShowFailed(IronSourceError error) {
                    Log.d(TAG, "onRewardedVideoAdShowFailed " + error);
                }
                public void onRewardedVideoAdClicked(Placement placement) {
                }
            });

            IronSource.setInterstitialListener(new InterstitialListener() {
                public void onInterstitialAdReady() {
                }
                public void onInterstitialAdLoadFailed(IronSourceError error) {
                    Log.d(TAG, "onInterstitialAdLoadFailed " + error);
                }
                public void onInterstitialAdOpened() {
                }
                public void onInterstitialAdClosed() {
                    // Starts loading the next interstitial as soon as one closes, so one can be
                    // ready for the next request.
                    IronSource.loadInterstitial();
                }
                public void onInterstitialAdShowSucceeded() {
                    // Restarts the 90-second gap from the moment an ad actually shows.
                    lastTimeSinceRequestedInterstitialAd = System.currentTimeMillis();
                }
                public void onInterstitialAdShowFailed(IronSourceError error) {
                    Log.d(TAG, "onInterstitialAdShowFailed " + error);
                }
                public void onInterstitialAdClicked() {
                }
            });

            SharedPreferences sharedPreferences = getSharedPreferences(getCurrentUser(), 0);
            // The flag is read before init, so the init callback and loadBannerAd already see
            // whether ads were removed.
            suppressAds = sharedPreferences.getBoolean("com.obvilor.happyjump.ads", false);
            // The completion callback loads the first interstitial and stamps the time, so no
            // interstitial can show within 90 seconds of initialization; loadBannerAd checks
            // suppressAds on its own.
            IronSource.init(baseContext, IRON_SOURCE_APP_KEY, () -> {
                if (!suppressAds) {
                    IronSource.loadInterstitial();
                    lastTimeSinceRequestedInterstitialAd = System.currentTimeMillis();
                }
                loadBannerAd();
            });
            IronSource.setConsent(false);
        });
    }

    public void requestInterstitialAd() {
        // Returns before touching the timer when ads are removed.
        if (suppressAds) return;
        long elapsedTime = System.currentTimeMillis() - lastTimeSinceRequestedInterstitialAd;
        Log.d(TAG, "requestInterstitialAd:" +
                "\n\tElapsed time since last ad: " + elapsedTime +
                "\n\tAd delay: " + REQUEST_INTERSTITIAL_AD_DELAY_MS);
        // Example: with the last ad shown at 1000000 ms, a request at 1060000 ms has 60000 elapsed
        // and returns; one at 1095000 ms has 95000 elapsed and goes on.
        if (elapsedTime < REQUEST_INTERSTITIAL_AD_DELAY_MS) return;
        mHandler.post(() -> {
            // Shows an interstitial only if one is loaded, otherwise starts a load; a load does
            // not update the timestamp, so the next request after the gap tries again.
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                return;
            }
            IronSource.loadInterstitial();
        });
    }

    public void requestRewardedAd() {
        mHandler.post(() -> {
            // The reward itself arrives later through onRewardedVideoAdRewarded, not here.
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
                return;
            }
            // With no video ready, the user gets an apology and a load starts so a later request
            // can succeed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("OK", null);
            builder.setMessage("No videos available, sorry. Please try again later.");
            builder.setTitle("Happy Jump");
            builder.show();
            IronSource.loadRewardedVideo();
        });
    }

    public boolean hasRewardedAd() {
        // Reports the SDK's current availability, which is the same test requestRewardedAd uses.
        return IronSource.isRewardedVideoAvailable();
    }

    public void loadBannerAd() {
        // No banner is created once ads are removed.
        if (suppressAds) return;
        mHandler.post(() -> {
            bannerContainer = findViewById(R.id.bannerContainer);
            banner = IronSource.createBanner(baseContext, ISBannerSize.BANNER);
            // The new banner goes in at index 0 of the layout's container, full width and only as
            // tall as its content.
            bannerContainer.addView(banner, 0, bannerLayoutParams);
            banner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    // The banner is made visible only after an ad loads.
                    HappyJump.this.banner.setVisibility(View.VISIBLE);
                }
                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    Log.d(TAG, "onBannerAdLoadFailed " + error);
                }
                @Override
                public void onBannerAdClicked() { }
                @Override
                public void onBannerAdScreenPresented() { }
                @Override
                public void onBannerAdScreenDismissed() { }
                @Override
                public void onBannerAdLeftApplication() { }
            });
            IronSource.loadBanner(banner);
        });
    }

    public void removeBannerAd() {
        // Does nothing if no banner was ever created; otherwise destruction is posted to the same
        // handler that created the banner.
        if (banner == null) return;
        mHandler.post(() -> IronSource.destroyBanner(banner));
    }

    private void initializeGooglePlayBilling() {
        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes every billing call refuse until the connection is back.
                billingSetupComplete = false;
                retryBillingServiceConnectionWithExponentialBackoff();
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                // On success, the backoff is reset to 1000 ms and owned purchases and product
                // prices are fetched; any other response schedules a retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                    billingSetupComplete = true;
                    queryPurchasesAsync();
                    queryProductDetailsAsync();
                } else {
                    retryBillingServiceConnectionWithExponentialBackoff();
                }
            }
        };

        // Receives the result of every purchase flow started by buyItem.
        purchasesUpdatedListener = (billingResult, purchases) -> {
            Log.d(TAG, "Purchases Updated: " + billingResult.getResponseCode());
            // Cancelled or failed flows, and a null purchase list, change nothing.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                SharedPreferences sharedPreferences = getSharedPreferences(getCurrentUser(), 0);
                // The balance is read once, before the loop, and each coin case writes that value
                // plus the pack size.
                int coins = sharedPreferences.getInt("com.obvilor.happyjump.coins", 0);

                for (Purchase purchase : purchases) {
                    // Skips purchases that are not yet complete, such as pending ones; they are
                    // not credited, consumed or acknowledged here.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

                    // Defaults to consuming, so coin packs and unrecognized product ids are
                    // consumed and can be bought again.
                    boolean consumePurchase = true;
                    for (String sku : purchase.getProducts()) {
                        switch (sku) {
                            case "com.obvilor.happyjump.smallcoins":
                                // Example: a stored balance of 2500 plus the small pack writes
                                // 3500; the medium, large and extra-large packs add 6000, 15000
                                // and 50000.
                                sharedPreferences.edit().putInt("com.obvilor.happyjump.coins", coins + 1000).apply();
                                break;
                            case "com.obvilor.happyjump.mediumcoins":
                                sharedPreferences.edit().putInt("com.obvilor.happyjump.coins", coins + 6000).apply();
                                break;
                            case "com.obvilor.happyjump.largecoins":
                                sharedPreferences.edit().putInt("com.obvilor.happyjump.coins", coins + 15000).apply();
                                break;
                            case "com.obvilor.happyjump.xlargecoins":
                                sharedPreferences.edit().putInt("com.obvilor.happyjump.coins", coins + 50000).apply();
                                break;
                            case "com.obvilor.happyjump.ads":
                                // Ad removal is acknowledged instead of consumed, so it stays
                                // owned and is found again by later queryPurchasesAsync calls.
                                consumePurchase = false;
                                Log.d(TAG, "Purchased ad removal.");
                                enableAdSuppression();
                                break;
                            default:
                                Log.e(TAG, "purchasesUpdatedListener: Could not find token: " + purchase.getPurchaseToken());
                                break;
                        }
                    }

                    if (consumePurchase) {
                        Log.d(TAG, "Purchased coins. Starting purchase consumption.");
                        consumePurchaseAsync(purchase);
                    } else {
                        Log.d(TAG, "Purchased ad removal. Starting purchase acknowledgement.");
                        acknowledgePurchaseAsync(purchase);
                    }
                }

                // Refreshes the store view so ad-removal state is shown right away.
                updateProduct();
            }
        };

        // Pending purchases are allowed by the client; the PURCHASED checks hold them back until
        // they complete.
        billingClient = BillingClient.newBuilder(baseContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // The result arrives in onBillingSetupFinished, which either marks billing ready or
        // schedules a retry.
        billingClient.startConnection(billingClientStateListener);
    }

    private void queryProductDetailsAsync() {
        // Asks for details of five one-time in-app products: ad removal and four coin packs.
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Arrays.asList(
                                newProduct("com.obvilor.happyjump.ads"),
                                newProduct("com.obvilor.happyjump.smallcoins"),
                                newProduct("com.obvilor.happyjump.mediumcoins"),
                                newProduct("com.obvilor.happyjump.largecoins"),
                                newProduct("com.obvilor.happyjump.xlargecoins")
                        )).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, ((billingResult, list) -> {
            Log.d(TAG, "purchasesResponseListener: " + billingResult.getResponseCode());
            // A failed query leaves the list and the prices unchanged.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            // Results are appended to the list, then pushed to the store view as prices.
            productDetailsList.addAll(list);
            setProductPrices();
        }));
    }

    private void setProductPrices() {
        // With no details loaded, the store view keeps whatever price text it already shows.
        if (productDetailsList.size() == 0) return;
        MainView mainView = (MainView) ViewManager.getInstance().getMainView();

        for (ProductDetails details : productDetailsList) {
            ProductDetails.OneTimePurchaseOfferDetails purchaseOfferDetails = details.getOneTimePurchaseOfferDetails();
            // Products without a one-time purchase offer have no price to show and are skipped.
            if (purchaseOfferDetails == null) continue;

            // Maps each product to a store slot: ad removal is 0, and the coin packs are 1 to 4
            // from small to extra-large.
            switch (details.getProductId()) {
                case "com.obvilor.happyjump.ads":
                    mainView.setIAPPriceString(0, purchaseOfferDetails.getFormattedPrice());
                    break;
                case "com.obvilor.happyjump.smallcoins":
                    mainView.setIAPPriceString(1, purchaseOfferDetails.getFormattedPrice());
                    break;
                case "com.obvilor.happyjump.mediumcoins":
                    mainView.setIAPPriceString(2, purchaseOfferDetails.getFormattedPrice());
                    break;
                case "com.obvilor.happyjump.largecoins":
                    mainView.setIAPPriceString(3, purchaseOfferDetails.getFormattedPrice());
                    break;
                case "com.obvilor.happyjump.xlargecoins":
                    mainView.setIAPPriceString(4, purchaseOfferDetails.getFormattedPrice());
                    break;
            }
        }
    }

    private QueryProductDetailsParams.Product newProduct(String productId) {
        // Every product is queried as a one-time in-app item, matching the INAPP type used for
        // purchase queries.
        return QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
    }

    private void queryPurchasesAsync() {
        // Callers can reach this before billing connects, for example from onResume; it then
        // returns, and setup runs it once it succeeds.
        if (!billingSetupComplete) {
            Log.e(TAG, "queryPurchasesAsync: Cannot call method, billing setup is not complete!");
            return;
        }

        PurchasesResponseListener purchasesResponseListener = (billingResult, list) -> {
            Log.d(TAG, "purchasesResponseListener: " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;

            // Processes every completed owned purchase on each call: ad removal turns suppression
            // back on and is acknowledged, and every other item is consumed.
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

                boolean consumePurchase = true;
                for (String sku : purchase.getProducts()) {
                    // One ad-removal id in a purchase is enough to skip consumption; the loop
                    // stops there.
                    if (sku.equals("com.obvilor.happyjump.ads")) {
                        consumePurchase = false;
                        enableAdSuppression();
                        break;
                    }
                }

                if (consumePurchase) {
                    Log.d(TAG, "Purchased coins. Starting purchase consumption.");
                    consumePurchaseAsync(purchase);
                } else {
                    Log.d(TAG, "Purchased ad removal. Starting purchase acknowledgement.");
                    acknowledgePurchaseAsync(purchase);
                }
            }

            // Updates the store view after ad suppression may have been switched on.
            updateProduct();
        };

        // Only one-time in-app purchases are requested, which matches the product type used for
        // product details.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }

    private void consumePurchaseAsync(Purchase purchase) {
        // Consuming releases the item so it can be bought again; the result is only logged.
        if (!billingSetupComplete) {
            Log.e(TAG, "consumePurchaseAsync: Cannot call method, billing setup is not complete!");
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener consumeResponseListener = (billingResult, s) ->
                Log.d(TAG, "consumeResponseListener: " + billingResult.getResponseCode() + " Token: " + s);

        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    private void acknowledgePurchaseAsync(Purchase purchase) {
        // Acknowledging keeps the item owned; the result is only logged.
        if (!billingSetupComplete) {
            Log.e(TAG, "acknowledgePurchaseAsync: Cannot call method, billing setup is not complete!");
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult ->
                Log.d(TAG, "acknowledgeResponseListener: " + billingResult.getResponseCode());

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    public void buyItem(String productId) {
        // With no billing connection, the user sees a dialog and no purchase flow starts.
        if (!billingSetupComplete) {
            Log.e(TAG, "buyItem: Cannot call method, billing setup is not complete!");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("OK", null);
            builder.setMessage("Unable to complete transaction, sorry. Please try again later.");
            builder.setTitle("Happy Jump");
            builder.show();
            return;
        }

        ProductDetails productDetails = null;

        // The product must already be in productDetailsList, which is filled only after a
        // successful details query.
        for (ProductDetails details : productDetailsList) {
            if (details.getProductId().equals(productId)) {
                productDetails = details;
                break;
            }
        }

        // An unknown or not-yet-loaded product id is only logged; the user sees nothing.
        if (productDetails == null) {
            Log.e(TAG, "buyItem failure: Could not find '" + productId + "'." );
            return;
        }

        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Arrays.asList(productDetailsParams))
                .build();

        // Opens the purchase screen; the outcome is delivered later to purchasesUpdatedListener,
        // and only a launch failure is logged here.
        BillingResult billingResult = billingClient.launchBillingFlow(baseContext, billingFlowParams);

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "buyItem failure: '" + billingResult.getResponseCode() + "'." );
        }
    }

    // Check if app is installed
    private boolean canOpenUrl(Activity context, String type){
        // Builds a view intent for the given URI with the browsable and default categories, which
        // is how link-handling activities declare themselves.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri data = Uri.parse(type);
        intent.setData(data);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        // True when at least one activity can handle the intent.
        return (list != null && list.size() > 0);
    }

    private void retryBillingServiceConnectionWithExponentialBackoff() {
        // Schedules a reconnect with the current delay, then doubles the delay for the next
        // failure. Example: retries wait 1, 2, 4, 8 seconds and so on; after 1024000 ms would be
        // reached, the delay stays at the 900000 ms cap.
        mHandler.postDelayed(() -> billingClient.startConnection(billingClientStateListener), reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    private void enableAdSuppression() {
        // commit writes synchronously and returns whether the write succeeded, and suppressAds
        // takes that result, so a failed write leaves ads enabled.
        suppressAds = getSharedPreferences(getCurrentUser(),
                Activity.MODE_PRIVATE).edit().putBoolean("com.obvilor.happyjump.ads", true).commit();
        // Removes any banner already on screen as soon as ads are suppressed.
        removeBannerAd();
    }

    public void updateProduct() {
        MainView mainView = (MainView) ViewManager.getInstance().getMainView();
        // Skips the update when no main view exists yet; the first argument is true while ads are
        // still shown.
        if (mainView != null) mainView.updateProduct(!suppressAds, true);
    }

    private native void nativeUnlockSquishy();
}
