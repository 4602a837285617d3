package com.welrovik.ultraweather;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission names as string constants, in the style of Android's generated Manifest.
     */
    public final static class permission {

        /**
         * C2DM permissions
         **/
        public static final String C2D_MESSAGE = "com.welrovik.uwfree.permission.C2D_MESSAGE";
    }
}
