/*
 * Stand-in for Fabric (not served by Maven Central): a kit that Fabric starts with the app's context.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected Context context;

    void start(Context context) {
        this.context = context;
    }
}
