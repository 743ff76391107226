// Stand-in for the mobile ads SDK's FullScreenContentCallback: told when a shown ad is closed.
package com.google.android.gms.ads;

/**
 * Only dismissal is here; the SDK's class also reports show, show failure, impression and click.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
