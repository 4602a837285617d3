package com.appodeal.ads.networks;

/** Settings the networks share: the user agent their requests send, once one is known. */
public class NetworkConfig {
    /**
     * This is null until set, and requests send whatever it holds at the time.
     */
    public static String userAgent;
}
