// Stand-in for the mobile ads SDK's banner view: a plain View that inflates from XML. No ad
// service is reachable, so every load reports onAdFailedToLoad to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View, where the SDK's AdView is a ViewGroup, so it can hold no child views.
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdListener target = listener;
        if (target != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(
                    () -> target.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NETWORK_ERROR, "No ad service is reachable")));
        }
    }
}
