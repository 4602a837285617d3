package com.welrovik.ultralabtools;

import android.Manifest;

public interface BaseConstants {

    /**
     * Both location permissions, fine first, for code that checks or requests them as one set.
     */
    String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

}
