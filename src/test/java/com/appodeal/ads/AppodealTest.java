package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.AppodealServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppodealTest {
    static AppodealServer server;
    Activity activity;
    FrameLayout container;

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub serves from that resources directory. The system property points the SDK at it.
        server = new AppodealServer(Paths.get("src/test/resources/appodeal"));
        System.setProperty("appodeal.server", server.url("/"));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // The server lives for the whole class, so its log is cleared for each test.
        server.received.clear();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 s. The main looper is idled each turn so posted callbacks
        // run.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Shows a banner of the requests and waits until a new view is in the container; gives what it shows. */
    String show(AdRequest... waterfall) throws Exception {
        // The storage is static. It is cleared so only the given requests, in the given order,
        // form the waterfall.
        AdStorage.requests.clear();
        for (AdRequest request : waterfall) {
            AdStorage.requests.add(request);
        }
        // Waiting for a child other than this one tells the new banner apart from one left by an
        // earlier show.
        View before = container.getChildAt(0);
        Appodeal.showBanner(activity, container);
        waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0) != before);
        return text(container.getChildAt(0));
    }

    static String text(View view) {
        if (view instanceof WebView) {
            // Web views give the data loaded into them and text views their text. Groups join
            // their children depth first, and other views give "".
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    List<AdRequest> initialize(String appKey, int requests) throws Exception {
        Appodeal.initialize(activity, appKey, true);
        // Initialize loads in the background, so this waits for the expected count. It returns a
        // copy, since show clears the storage.
        waitFor(() -> AdStorage.requests.size() == requests);
        return new ArrayList<>(AdStorage.requests);
    }

    /** Shows an interstitial of the requests and opens the activity it asks for; gives the view shown there. */
    View showInterstitial(AdRequest... waterfall) throws Exception {
        // An empty waterfall keeps whatever initialize stored.
        if (waterfall.length > 0) {
            InterstitialAdStorage.adConfigs.clear();
            InterstitialAdStorage.adConfigs.addAll(Arrays.asList(waterfall));
        }
        Appodeal.showInterstitial(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Robolectric does not launch started activities, so the interstitial is built from the
        // intent the SDK fired.
        Activity shown = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        return ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
    }

    static StubServer.Request await(String path) throws InterruptedException {
        return server.await(r -> r.path.equals(path), 10, TimeUnit.SECONDS);
    }

    static int indexOf(String path) {
        for (int i = 0; i < server.received.size(); i++) {
            if (server.received.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void waterfallFallsOverToTheFirstAdThatLoadsWhichIsShownAndTracked() throws Exception {
        Appodeal.initialize(activity, "failover", true);
        Appodeal.showBanner(activity, container);
        waitFor(() -> container.getChildCount() == 1);
        assertEquals("<p>chain ad</p>", text(container.getChildAt(0)));
        assertEquals(3, AdStorage.placement.getId());
        // no fill, too wide, over its frequency limit (taken out), speed limit -1 off wifi (never fetched)
        assertTrue(AdStorage.requests.get(2).cancelled);
        // -1 means the wifi-only request was never fetched.
        assertEquals(-1, indexOf("/proxy.html"));

        // the impression goes to the second URL, failing that to the first; a click to the third
        assertNotNull(server.await(r -> r.path.equals("/track/first"), 10, TimeUnit.SECONDS));
        // The first tracking URL was tried and failed before the fallback was hit.
        assertTrue(indexOf("/gone") >= 0 && indexOf("/gone") < indexOf("/track/first"));
        assertEquals(-1, indexOf("/track/click"));
        container.getChildAt(0).performClick();
        assertNotNull(server.await(r -> r.path.equals("/track/click"), 10, TimeUnit.SECONDS));
    }

    @Test
    public void everyAdapterLoadsAndIsShownAtItsSize() throws Exception {
        List<AdRequest> all = initialize("each", 10);
        String[] shows = {"Flurry ad banner", "InMobi ad 1234", "myTarget ad 42 (en)", "<p>html ad</p>", "<p>url ad</p>",
                "<p>frequency ad</p>", "<p>chain ad</p>", server.url("/banner.png"), "<p>proxy ad</p>", "<p>dimensioned ad</p>"};
        View[] views = new View[shows.length];
        String[] texts = new String[shows.length];
        for (int i = 0; i < shows.length; i++) {
            texts[i] = show(all.get(i));
            // The shown text may wrap the expected ad in markup, so contains is used rather than
            // equals.
            assertTrue(texts[i], texts[i].contains(shows[i]));
            views[i] = container.getChildAt(0);
        }
        // 640x100 html is scaled to 320x50 and fires its nurl when shown
        assertEquals(320, views[3].getLayoutParams().width);
        assertEquals(50, views[3].getLayoutParams().height);
        assertNotNull(server.await(r -> r.path.equals("/track/nurl"), 10, TimeUnit.SECONDS));
        // an 8:1 image is a 728x90 leaderboard whose markup fires the trackers and opens the target
        assertEquals(90, views[7].getLayoutParams().height);
        String trackers = "var impressionTrackers = [\"" + server.url("/track/image-impression") + "\"]; var clickTrackers = [\""
                + server.url("/track/image-click") + "\"]; var targetLink = \"https://shop.example/landing\";";
        // The trackers are JSON-encoded into the markup, which escapes each / as \/.
        assertTrue(texts[7].contains(trackers.replace("/", "\\/")));
        // the replaced views were let go of
        assertEquals(0, ((ViewGroup) views[7]).getChildCount());
    }

    @Test
    public void frequencyAndSpeedLimitsFallOver() throws Exception {
        List<AdRequest> all = initialize("each", 10);
        AdRequest mraid = all.get(5);
        AdRequest chain = all.get(6);
        // one show per hour of the package: the second show falls over to the next request
        assertEquals("<p>frequency ad</p>", show(mraid, chain));
        // The same pair shown again: the frequency limit is now spent.
        assertEquals("<p>chain ad</p>", show(mraid, chain));
        assertTrue(mraid.cancelled);

        // -1 loads over wifi only; a speed the connection never reaches falls over
        JSONObject proxy = all.get(8).json;
        // Each copy is made through toString, so setting speed_limit leaves the original request's
        // JSON unchanged.
        AdRequest wifiOnly = new AdRequest(new JSONObject(proxy.toString()).put("speed_limit", -1), 0);
        AdRequest tooFast = new AdRequest(new JSONObject(proxy.toString()).put("speed_limit", Integer.MAX_VALUE), 0);
        assertEquals("<p>chain ad</p>", show(wifiOnly, chain));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Cleared so the count below covers only the next show.
        server.received.clear();
        assertEquals("<p>proxy ad</p>", show(tooFast, wifiOnly));
        // Two proxy fetches: the too-fast request fetched and then fell over, then the wifi-only
        // one fetched and was shown. Falling over on speed does not cancel the request (628).
        assertEquals(2, server.received.stream().filter(r -> r.path.equals("/proxy.html")).count());
        assertFalse(tooFast.cancelled);
    }

    @Test
    public void interstitialWaterfallFallsOverToTheTrackedAdWhichIsShownAndTracked() throws Exception {
        Appodeal.initialize(activity, "failover", true);
        // No waterfall is given, so the one initialize stored is used.
        View shown = showInterstitial();
        assertEquals("<p>tracked interstitial</p>", text(shown));
        // speed limit -1 off wifi: never fetched; InMobi: no fill
        assertEquals(-1, indexOf("/proxy.html"));
        assertNotNull(await("/track/interstitial-impression"));
        assertEquals(-1, indexOf("/track/interstitial-click"));
        // a click goes to the click URL (the first); the fallback only when that fails
        shown.performClick();
        assertNotNull(await("/track/interstitial-click"));
        assertEquals(-1, indexOf("/gone-fallback"));
    }

    @Test
    public void everyInterstitialLoadsAndIsShown() throws Exception {
        Appodeal.initialize(activity, "each", false);
        // Seven configs. The loop shows the first six, and the seventh shows in its network's own
        // activity, so it is checked apart.
        waitFor(() -> InterstitialAdStorage.adConfigs.size() == 7);
        List<AdRequest> all = new ArrayList<>(InterstitialAdStorage.adConfigs);
        String[] shows = {"<p>html interstitial</p>", "<p>url ad</p>", server.url("/banner.png"), "<p>tracked interstitial</p>",
                "<p>proxy ad</p>", "<p>dimensioned ad</p>"};
        for (int i = 0; i < shows.length; i++) {
            String text = text(showInterstitial(all.get(i)));
            assertTrue(text, text.contains(shows[i]));
        }
        assertNotNull(await("/track/nurl"));
        // InMobi shows the ad in its own activity
        InterstitialAdStorage.adConfigs.clear();
        InterstitialAdStorage.adConfigs.add(all.get(6));
        Appodeal.showInterstitial(activity);
        waitFor(() -> "InMobi interstitial 5678".equals(Appodeal.getInterstitialNetwork("inmobi").ad.html));
    }

    @Test
    public void aFailedWaterfallRequestStillAnswersTheAdsAskedFor() throws Exception {
        Appodeal.initialize(activity, "offline", true);
        Appodeal.showBanner(activity, container);
        Appodeal.showInterstitial(activity);
        // The waterfall request fails, yet each show must still log its own failure: two lines.
        waitFor(() -> ShadowLog.getLogsForTag("Appodeal").stream().filter(log -> log.msg.matches("no (banner|interstitial) loaded")).count() == 2);
    }

    @Test
    public void anActivityDestroyedBeforeTheOneAfterItIsNotCurrentAgain() {
        // After both destroys, the current activity must still be the one set here.
        Appodeal.activity = activity;
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        ActivityTracker.register(first.get());
        ActivityTracker.register(second.get());
        first.destroy();
        second.destroy();
        assertSame(activity, Appodeal.activity);
    }
}
