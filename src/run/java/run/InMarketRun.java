package run;

import static com.nortafen.m2m.internal.IBeaconConsumerService.RANGING_TIMER_ACTION;

import com.nortafen.m2m.M2MHarness;
import com.nortafen.m2m.internal.IBeaconConsumerService;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.welrovik.dmp.DMPBuilder;

import org.junit.Test;

import stubs.server.StubServer.Request;

/**
 * The InMarket SDK as the app starts it (DMPBuilder with the InMarket key) on a device with Bluetooth
 * and location permission, against the stand-in InMarket server: a fix near a store, then the store's
 * beacon. Prints what the SDK does and what the server hears.
 */
public class InMarketRun extends M2MHarness {

    /**
     * One line per request: path, then body.
     */
    private void show(Request request) {
        System.out.println("server <- " + request.path + " " + request.body);
    }

    @Test
    public void start() throws Exception {
        withBluetoothAndPermission();
        beaconServiceBindable();
        new DMPBuilder.Builder(app).initializeInMarket("uw-free-publisher").build();
        show(await("/publisher/init"));
        // Waits until exactly two services have been started in the app.
        waitFor(() -> org.robolectric.Shadows.shadowOf(app).getAllStartedServices().size() == 2);
        M2MSvcConfig config = M2MSvcConfig.instance(app);
        System.out.println("SDK " + com.nortafen.m2m.M2MBeaconMonitor.getVersion() + " initialised for " + config.getPublisherId()
                + ": monitoring " + config.getProximityUuids() + ", strategy " + config.getStrategyType());

        runServices();
        fix(40.7411, -73.9896, 12);
        show(await("/locations/nearby"));
        show(await("/device/log-entry"));
        System.out.println("beacon service: " + IBeaconConsumerService.getState());

        // The same beacon is advertised twice. After 1.2 s of main-looper time, the ranging timer
        // is fired by hand, and only then is the notify request awaited.
        advertise(UUID, 1, 7);
        System.out.println("beacon " + UUID + " 1/7 seen: " + IBeaconConsumerService.getState());
        advertise(UUID, 1, 7);
        idleFor(1200);
        fire(RANGING_TIMER_ACTION);
        show(await("/i-beacon/notify"));
        System.out.println("latest location: " + State.singleton().getLatestLocation());
        System.out.println("server heard " + server.received.size() + " more requests");
    }
}
