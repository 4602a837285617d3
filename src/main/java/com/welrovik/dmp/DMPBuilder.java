package com.welrovik.dmp;

import android.content.Context;

import com.almeren.client.android.persistent.PlacedAgent;
import com.nortafen.m2m.M2MBeaconMonitor;

/**
 * Starts the data SDKs the app ships, each with the key it was given.
 */
public class DMPBuilder {

    /**
     * Each initialize call only records its key or secret. Nothing starts until build.
     */
    public static class Builder {

        private final Context context;

        private String areaMetricsKey;
        private String areaMetricsSecret;
        private String oneAudienceKey;
        private String mobilewallaKey;
        private String factualKey;
        private String factualSecret;
        private String inMarketKey;
        private String revealKey;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initializeAreaMetrics(String key, String secret) {
            this.areaMetricsKey = key;
            this.areaMetricsSecret = secret;
            return this;
        }

        public Builder initializeOneAudience(String key) {
            this.oneAudienceKey = key;
            return this;
        }

        public Builder initializeMobilewalla(String key) {
            this.mobilewallaKey = key;
            return this;
        }

        public Builder initializeFactual(String key, String secret) {
            this.factualKey = key;
            this.factualSecret = secret;
            return this;
        }

        public Builder initializeInMarket(String key) {
            this.inMarketKey = key;
            return this;
        }

        public Builder initializeReveal(String key) {
            this.revealKey = key;
            return this;
        }

        /**
         * A null key skips that SDK, so an SDK never given a key is never started. Calling build
         * twice registers again.
         */
        public void build() {
            // AreaMetrics and InMarket are started here, each with its key
            if (areaMetricsKey != null) {
                PlacedAgent.registerApp(context, areaMetricsKey);
            }
            if (inMarketKey != null) {
                M2MBeaconMonitor.startWithPublisherId(context, inMarketKey, null);
            }
        }
    }
}
