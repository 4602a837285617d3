/*
 * Stand-in for Fabric (not served by Maven Central): starts the kits it is given, once per process.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            for (Kit kit : kits) {
                kit.start(context.getApplicationContext());
            }
            instance = new Fabric(kits);
        }
        return instance;
    }
}
