package com.appodeal.ads;

import android.app.Activity;
import android.os.Bundle;

/** The activity an interstitial is shown in: it hands itself to the ad of the network named in its intent. */
public class InterstitialActivity extends Activity {
    static final String EXTRA_NETWORK = "network";
    static final String EXTRA_STATUS = "interstitial_status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The network is looked up again by the name carried in the intent.
        InterstitialAdLoader loader = Appodeal.getInterstitialNetwork(getIntent().getStringExtra(EXTRA_NETWORK));
        // An unknown name or a missing SDK closes the activity at once.
        if (loader == null || loader.ad == null) {
            finish();
            return;
        }
        loader.ad.showInActivity(this, getIntent().getIntExtra(EXTRA_STATUS, 0));
    }
}
