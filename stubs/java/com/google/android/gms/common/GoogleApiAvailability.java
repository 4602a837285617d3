/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base): the availability check
 * of the Play services app, whose part the location stand-in (com.google.android.gms.location) plays
 * here, so it answers SUCCESS. The rest comes from the served GoogleApiAvailabilityLight (basement).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
