package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public class AdUtils {

    /** The device's connection: whether it goes over wifi. */
    public static class ConnectionInfo {
        public final boolean connected;
        public final boolean wifi;

        ConnectionInfo(NetworkInfo info) {
            // A null NetworkInfo (no active network) means neither connected nor wifi.
            connected = info != null && info.isConnected();
            wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    /** Whether all the classes (a network's SDK) are in the app. */
    public static boolean hasClasses(String[] classes) {
        // An empty array counts as present.
        try {
            for (String name : classes) {
                Class.forName(name);
            }
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Opens the activity the loaded interstitial of the loader is shown in. */
    public static void showInterstitialActivity(Activity activity, InterstitialAdLoader loader, int interstitialStatus) {
        // Only the network's name and the status travel in the intent; the activity looks the
        // network up again by that name.
        activity.startActivity(new Intent(activity, InterstitialActivity.class)
                .putExtra(InterstitialActivity.EXTRA_NETWORK, loader.name)
                .putExtra(InterstitialActivity.EXTRA_STATUS, interstitialStatus));
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static ConnectionInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return new ConnectionInfo(manager.getActiveNetworkInfo());
    }

    /** An address relative to the ad server made whole. */
    public static String resolveUrl(Context context, String url) {
        try {
            return new URL(new URL(Appodeal.getServer()), url).toString();
        } catch (IOException e) {
            Appodeal.logError(e);
            return url;
        }
    }

    /** Fires a tracking request on the executor; its answer is not needed. */
    public static void sendRequest(String url, Executor executor) {
        executor.execute(() -> {
            try {
                request(url, null, true, null);
            } catch (IOException e) {
                // A failed tracking request is only logged.
                Log.d(Appodeal.TAG, "tracking " + url + " failed: " + e);
            }
        });
    }

    /**
     * Sends a GET (or, with a body, a JSON POST) and reads the answer. Fails unless the server answers
     * 2xx, or 3xx when redirects are not followed.
     */
    public static String request(String url, String userAgent, boolean followRedirects, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setInstanceFollowRedirects(followRedirects);
            // 10 s to connect, and 10 s allowed between reads.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // With redirects followed, 200 to 299 pass; without, 200 to 399 pass, since the 3xx
            // itself is then the answer.
            if (code < 200 || code >= (followRedirects ? 300 : 400)) {
                throw new IOException(url + " answered " + code);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // The body of a 3xx answer is not read, so the method then returns an empty string.
            if (code < 300) {
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        answer.write(buffer, 0, n);
                    }
                }
            }
            return answer.toString("UTF-8");
        } finally {
            // Runs on every path, also when the status check throws.
            connection.disconnect();
        }
    }
}
