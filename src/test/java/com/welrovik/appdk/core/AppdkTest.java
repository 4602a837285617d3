package com.welrovik.appdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.AppdkServer;
import stubs.server.StubServer.Request;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppdkTest.DeviceApplication.class)
public class AppdkTest {

    /** The app on a device that has an ANDROID_ID, as every real device does. */
    public static class DeviceApplication extends AppdkApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // The ID is written before super.attachBaseContext because the session starts there
            // and its start request must already see a device ID.
            Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            super.attachBaseContext(base);
        }
    }

    private static AppdkServer server;
    private Request launch;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppdkServer(Paths.get("src/test/resources/appdk/creatives.json"));
        // Set once for the whole class, so every session in every test talks to this stub; all
        // awaited paths start with /v2/.
        System.setProperty("appdk.server", server.url("/v2/"));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void waitForLaunch() throws Exception {
        // the Application's attachBaseContext has started the session; let earlier sessions settle
        launch = await("/v2/application/start");
        assertNotNull(await("/v2/creative/available"));
        // Polls every 500 ms until a whole interval passes with no new request; starting at -1
        // forces at least one wait, so late launch traffic cannot leak into a test.
        for (int size = -1; size != server.received.size(); Thread.sleep(500)) {
            size = server.received.size();
        }
        server.received.clear();
    }

    /**
     * The matched request is removed, so a later await on the same path only matches a newer one;
     * returns null if nothing arrives within 10 s.
     */
    private static Request await(String path) throws InterruptedException {
        Request request = server.await(r -> r.path.equals(path), 10, TimeUnit.SECONDS);
        if (request != null) {
            server.received.remove(request);
        }
        return request;
    }

    /**
     * Rewrites a private field of the shared singleton by reflection; the name must match the
     * declared field exactly, or getDeclaredField throws.
     */
    private static void reset(String field, Object value) throws Exception {
        Field f = Appdk.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(Appdk.INSTANCE, value);
    }

    @Test
    public void launchSendsDeviceDataKeepsTokenAndRestoresOnResume() throws Exception {
        JsonObject body = new JsonParser().parse(launch.body).getAsJsonObject();
        assertEquals("APPDK_PROJECT_ID_PLACEHOLDER", body.get("application_id").getAsString());
        assertEquals("launch", body.get("session_type").getAsString());
        assertEquals(2, body.get("platform").getAsInt());
        assertEquals("com.welrovik.uwfree", body.get("bundle_id").getAsString());
        assertNotNull(body.get("device_advertiser_id"));
        // The token is the project ID followed by a colon and a server-issued part.
        assertTrue(Appdk.INSTANCE.getAppdkToken().getToken().startsWith("APPDK_PROJECT_ID_PLACEHOLDER:"));
        String session = Appdk.INSTANCE.getAppdkToken().getSessionId();
        server.received.clear();

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and resuming the activity starts a second session of type "restore".
        controller.pause().resume();

        Request restore = server.await(r -> r.path.equals("/v2/application/start") && r.body.contains("\"restore\""), 10, TimeUnit.SECONDS);
        assertNotNull(restore);
        // The body is matched as well as the path, so this cannot be satisfied by anything other
        // than the restore session's request.
        Request creatives = server.await(r -> r.path.equals("/v2/creative/available") && r.body.contains("\"restore\""), 10, TimeUnit.SECONDS);
        assertTrue(creatives.body.contains("\"session_id\""));
        // The restore session must send a new session ID, not the one issued at launch.
        assertTrue(!creatives.body.contains(session));
    }

    @Test
    public void impressionAndClickReachTheServer() throws Exception {
        HashMap<String, String> body = new HashMap<>();
        body.put("creative_id", "creative-1");
        Appdk.INSTANCE.getAppdkApi().trackImpression(body).blockingFirst();
        Appdk.INSTANCE.getAppdkApi().trackClick(body).blockingFirst();
        assertTrue(await("/v2/creative/impression").body.contains("creative-1"));
        assertTrue(await("/v2/creative/click").body.contains("creative-1"));
    }

    @Test
    public void serverErrorLeavesNoTokenAndDoesNotCrash() throws Exception {
        // The token is cleared first, so a null afterwards proves the failed start stored none.
        reset("appdkToken", null);
        // The server is shared by all tests, so the 503 is undone in finally even when an
        // assertion fails.
        server.failStart = 503;
        try {
            new EventHandler(Appdk.INSTANCE).start();
            assertNotNull(await("/v2/application/start"));
            // Gives a wrongly stored token or a follow-up request time to appear before the
            // checks.
            Thread.sleep(300);
            assertNull(Appdk.INSTANCE.getAppdkToken());
            assertNull(await("/v2/creative/available"));
        } finally {
            server.failStart = 0;
        }
    }

    @Test
    public void noApplicationIdStartsNothing() throws Exception {
        reset("applicationId", null);
        // The manifest metadata is emptied too, so start() cannot fall back to an ID read from it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = new Bundle();
        Appdk.INSTANCE.start(RuntimeEnvironment.getApplication());
        assertNull(Appdk.INSTANCE.getApplicationId());
        Thread.sleep(300);
        assertTrue(server.received.isEmpty());
    }
}
