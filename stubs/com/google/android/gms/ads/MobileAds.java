// Stand-in for com.google.android.gms:play-services-ads (not served here): no ad SDK to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() { }

    public static void initialize(Context context, String appId) { }
}
