// Stand-in for the mobile ads SDK's InterstitialAd. No ad service is reachable, so load() always
// reports onAdFailedToLoad and no ad is ever handed out to show.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /**
     * Ignores context, adUnitId and request, which the SDK uses to fetch an ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(
                () -> callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NETWORK_ERROR, "No ad service is reachable")));
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
