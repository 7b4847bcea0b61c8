// Stand-in for io.fabric.sdk:fabric (not served here): Fabric.with does nothing; no kit is started
// and nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() { }

    public static void with(Context context, Kit... kits) { }
}
