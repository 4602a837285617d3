/*
 * Stand-in for the Nexage MRAID renderer's interstitial (org.nexage.sourcekit.mraid): a renderer is
 * not rebuilt here. It loads the markup into an MRAIDView as it is made; show(activity) puts that view
 * on the activity's screen.
 */
package org.nexage.sourcekit.mraid;

import android.app.Activity;
import android.content.Context;

public class MRAIDInterstitial {
    private final MRAIDView view;

    public MRAIDInterstitial(Context context, String baseUrl, String data, boolean preload, MRAIDViewListener listener) {
        view = new MRAIDView(context, baseUrl, data, preload, listener);
        view.load();
    }

    public void show(Activity activity) {
        activity.setContentView(view);
        view.show();
    }
}
