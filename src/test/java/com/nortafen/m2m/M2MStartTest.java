package com.nortafen.m2m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.nortafen.m2m.internal.IBeaconConsumerService;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.welrovik.dmp.DMPBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.server.StubServer.Request;

public class M2MStartTest extends M2MHarness {

    /**
     * Space-joined class names, empty when nothing was started or run. Callers match by simple
     * name with contains().
     */
    private String startedServices() {
        // started and not yet run, or already run by the harness while it waited
        return Stream.concat(shadowOf(app).getAllStartedServices().stream().map(i -> i.getComponent().getClassName()),
                services.keySet().stream().map(Class::getName)).collect(Collectors.joining(" "));
    }

    @Test
    public void appStartInitialisesWithServerAndStartsBeaconAndLocationServices() throws Exception {
        withBluetoothAndPermission();
        new DMPBuilder.Builder(app).initializeInMarket("pub-1").build();

        Request init = await("/publisher/init");
        JSONObject body = new JSONObject(init.body);
        assertEquals("pub-1", body.getString("publisher_id"));
        assertEquals("0123456789abcdef", body.getString("device_uuid"));
        // The services start only after the init request, so they are waited for rather than
        // checked at once.
        waitFor(() -> startedServices().contains("LocationFixService"));
        assertEquals(IBeaconConsumerService.State.STARTINGUP, IBeaconConsumerService.getState());
        assertEquals("instance-1", M2MSvcConfig.instance(app).getInstanceId());
        assertTrue(startedServices(), startedServices().contains("IBeaconConsumerService"));
        assertTrue(startedServices(), startedServices().contains("LocationFixService"));

        // an activity of the app comes to the front
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(State.singleton().isForeground(app));
    }

    @Test
    public void withoutBluetoothAndPermissionReportsErrorAndStartsNothing() throws Exception {
        M2MBeaconMonitor.startWithPublisherId(app, "pub-1", listener);
        // The error is already there when startWithPublisherId returns, before any init request.
        assertEquals(-3, errors.get(0).getInt("code"));
        assertNotNull(await("/publisher/init"));
        waitFor(() -> !heard.isEmpty());
        assertEquals("started", heard.get(0));
        assertEquals(IBeaconConsumerService.State.NONE, IBeaconConsumerService.getState());
        // Empty means no service was started or run at all.
        assertEquals("", startedServices());
    }

    @Test
    public void initIsRepeatedOnlyAfterTheInitInterval() throws Exception {
        configured();
        // Marking init as done makes a plain initialise skip the server. Passing true forces the
        // call, and init_interval 0 lets a plain one through again.
        State.setInitDone(app);
        M2MServiceUtil.initialise(app, false);
        assertFalse(heardOf("/publisher/init", 1000));
        M2MServiceUtil.initialise(app, true);
        assertNotNull(await("/publisher/init"));
        M2MSvcConfig.instance(app).update(new JSONObject("{\"init_interval\":0}"));
        M2MServiceUtil.initialise(app, false);
        assertNotNull(await("/publisher/init"));
        assertNull(State.singleton().getInterstitialActionHandler());
    }
}
