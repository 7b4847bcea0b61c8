// Stand-in for com.google.android.gms:play-services-ads (not served here): ad callbacks, all empty
// by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) { }

    public void onAdClosed() { }

    public void onAdClicked() { }

    public void onAdLeftApplication() { }

    public void onAdLoaded() { }

    public void onAdOpened() { }
}
