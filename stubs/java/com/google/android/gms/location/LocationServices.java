/*
 * Stand-in for Google Play services' LocationServices (play-services-location). The real one hands the
 * work to the Play services app, which no machine here has; this one plays that app's part over
 * Android's LocationManager (see FusedLocationProviderApi and GeofencingApi).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
