package com.appodeal.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner waterfall: its requests are loaded in order through their networks' adapters until one
 * loads; that one is shown in the app's banner container.
 */
public class AdStorage {
    /** Hears which ad view is shown in the banner container now, and at what size. */
    public interface AdDisplayCallback {
        void onAdDisplayed(View view, ViewGroup.LayoutParams params);
    }

    public static class Placement {
        private final int id;

        Placement(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Filled by requestWaterfall on the main thread. It is cleared and refilled each time the
     * waterfall is asked for.
     */
    public static final List<AdRequest> requests = new ArrayList<>();
    public static Placement placement;
    public static boolean fullWidth;
    private static AdStorage instance;

    private Activity activity;
    private ViewGroup container;
    private boolean ready;
    private boolean pending;
    /**
     * Bumped on every start. Callbacks carrying an older slot belong to an earlier show and are
     * dropped.
     */
    private int slot;
    /**
     * Index of the request loading now, or -1 when none is. Only callbacks for this index count.
     */
    private int current = -1;
    /**
     * The adapter whose banner is in the container now; it is handed to the next adapter that
     * shows.
     */
    private AdNetworkAdapter shown;
    private final AdDisplayCallback display = (view, params) -> {
        // Replaces whatever banner the container held, so it holds one at a time.
        container.removeAllViews();
        container.addView(view, params);
    };

    public static AdStorage getInstance() {
        if (instance == null) {
            instance = new AdStorage();
        }
        return instance;
    }

    /** The widest banner that fits the screen, in dp. */
    public static int getMaxWidth() {
        DisplayMetrics metrics = Appodeal.context.getResources().getDisplayMetrics();
        // E.g. 1080 px at density 2.625 gives 411 dp, so 50 dp high; 1536 px at 2.0 gives 768 dp,
        // so 90 dp high.
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /** The highest banner: a 728x90 leaderboard where it fits, else 50 dp. */
    public static int getMaxHeight() {
        return getMaxWidth() >= 728 ? 90 : 50;
    }

    void requestWaterfall() {
        // Until the server answers, show only marks the banner pending.
        ready = false;
        requests.clear();
        Appodeal.requestWaterfall("banner", requests, waterfall -> {
            // When the request fails, the answer is empty and the placement id is 0.
            placement = new Placement(waterfall.optInt("placement_id"));
            ready = true;
            if (pending) {
                start();
            }
        });
    }

    void show(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        // Kept until the waterfall is ready, so a show made before the answer starts once it
        // comes.
        pending = true;
        if (ready) {
            start();
        }
    }

    private void start() {
        pending = false;
        slot++;
        load(0);
    }

    private void load(int id) {
        // Skips cancelled requests. An empty or all-cancelled waterfall ends with nothing loaded.
        while (id < requests.size() && requests.get(id).cancelled) {
            id++;
        }
        if (id >= requests.size()) {
            current = -1;
            Log.d(Appodeal.TAG, "no banner loaded");
            return;
        }
        current = id;
        AdNetworkInstance network = Appodeal.getBannerNetwork(requests.get(id).json.optString("network"));
        if (network == null || network.adapter == null) {
            // An unknown network name or a missing SDK counts as a failure, so the next request is
            // tried.
            notifyFailed(id, slot, network);
            return;
        }
        try {
            network.adapter.setLogEnabled(Appodeal.isLogEnabled());
            network.adapter.load(activity, id, slot);
        } catch (Exception e) {
            Appodeal.logError(e);
            notifyFailed(id, slot, network);
        }
    }

    /** The request {@code id} could not load: the next one of the waterfall is tried. */
    public void notifyFailed(int id, int slot, AdNetworkInstance network) {
        if (slot == this.slot && id == current) {
            Log.d(Appodeal.TAG, "banner " + id + " (" + (network == null ? "unknown" : network.name) + ") failed to load");
            load(id + 1);
        }
    }

    /** The request {@code id} loaded: its adapter shows it in the container. */
    public void notifyLoaded(int id, int slot, AdNetworkInstance network) {
        if (slot == this.slot && id == current) {
            // Reset first, so a second loaded callback for the same request is dropped.
            current = -1;
            network.adapter.show(activity, network, id, display, fullWidth, shown);
            shown = network.adapter;
        }
    }
}
