package com.nortafen.m2m.internal.log;

/**
 * The SDK's log: the BT (beacons), GEO (locations) and PUB_INFO (what the publisher sees) channels,
 * and the plain static calls, over android.util.Log.
 */
public final class Log {

    public static final Channel BT = new Channel("BT");
    public static final Channel GEO = new Channel("GEO");
    public static final Channel PUB_INFO = new Channel("PUB_INFO");

    private Log() {
    }

    /**
     * Each channel prefixes its name, so "x" on GEO is logged as "[GEO] x" under the caller's tag.
     */
    public static final class Channel {
        private final String name;

        Channel(String name) {
            this.name = name;
        }

        private String msg(String msg) {
            return "[" + name + "] " + msg;
        }

        /**
         * Every level goes straight to android.util.Log; nothing is filtered here.
         */
        public void v(String tag, String msg) {
            android.util.Log.v(tag, msg(msg));
        }

        public void d(String tag, String msg) {
            android.util.Log.d(tag, msg(msg));
        }

        public void i(String tag, String msg) {
            android.util.Log.i(tag, msg(msg));
        }

        public void w(String tag, String msg) {
            android.util.Log.w(tag, msg(msg));
        }

        public void w(String tag, String msg, Throwable t) {
            android.util.Log.w(tag, msg(msg), t);
        }

        public void e(String tag, String msg) {
            android.util.Log.e(tag, msg(msg));
        }

        public void e(String tag, String msg, Throwable t) {
            android.util.Log.e(tag, msg(msg), t);
        }
    }

    /**
     * The plain calls add no channel prefix.
     */
    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }
}
