package com.appodeal.ads;

/** A network of the waterfall by name, with its adapter (null when the network's SDK is missing). */
public class AdNetworkInstance {
    public final String name;
    /**
     * Null when the network's SDK classes are missing; loading such a request fails.
     */
    public final AdNetworkAdapter adapter;

    public AdNetworkInstance(String name, AdNetworkAdapter adapter) {
        this.name = name;
        this.adapter = adapter;
    }
}
