package com.nortafen.m2m.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nortafen.m2m.M2MHarness;

import org.json.JSONObject;
import org.junit.Test;

public class ServerCallsTest extends M2MHarness {

    private String awaitHeard(String start) throws Exception {
        waitFor(() -> heard.stream().anyMatch(h -> h.startsWith(start)));
        // The first heard entry with the prefix, or null after waitFor times out.
        return heard.stream().filter(h -> h.startsWith(start)).findFirst().orElse(null);
    }

    private static Intent push(String message) {
        return new Intent().putExtra("message", message);
    }

    @Test
    public void pushMessageRunsItsActionsOrAsksForTheAdvertiserDecision() throws Exception {
        configured();
        // An impression with actions queues an interstitial. It is shown on the next onForeground,
        // which also clears the handler.
        assertTrue(M2MServiceUtil.handlePushMessage(push(
                "{\"impression\":{\"actions\":[{\"type\":\"queue_interstitial\",\"ads\":[{\"url\":\"https://ads.example/a.html\"}]}]}}")));
        assertNotNull(State.singleton().getInterstitialActionHandler());
        M2MServiceUtil.onForeground(app);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(M2MWebViewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("https://ads.example/a.html", shown.getStringExtra(M2MWebViewActivity.EXTRA_URL));
        assertNull(State.singleton().getInterstitialActionHandler());

        State.singleton().setForeground(app, false);
        // In the background a bare impression_id asks the server for a decision, and the answer
        // queues an interstitial.
        assertTrue(M2MServiceUtil.handlePushMessage(push("{\"impression_id\":\"imp-1\"}")));
        assertEquals("imp-1", new JSONObject(await("/advertiser/decision").body).getString("impression_id"));
        waitFor(() -> State.singleton().getInterstitialActionHandler() != null);
        assertNotNull(State.singleton().getInterstitialActionHandler());
        // A message with neither key is not handled.
        assertFalse(M2MServiceUtil.handlePushMessage(push("{\"other\":1}")));
    }

    @Test
    public void manualCheckinWithoutAnAdReportsEngagementNotAvailable() throws Exception {
        M2MServiceUtil.manualCheckin("102", listener);
        // Before configured() the check-in fails at once with -5, and no request is made.
        assertEquals(-5, errors.remove(0).getInt("code"));
        configured();
        fix(40.7420, -73.9880, 10);
        M2MServiceUtil.manualCheckin("102", listener);
        JSONObject checkin = new JSONObject(await("/check-in").body);
        // The check-in carries the latest location given by fix().
        assertEquals("102", checkin.getString("place_id"));
        assertEquals(40.742, checkin.getDouble("latitude"), 1e-6);
        assertNotNull(awaitHeard("engagementNotAvailable"));

        heard.clear();
        // An ad for this place queues an interstitial without any listener call.
        M2MServiceUtil.manualCheckin("101", listener);
        assertNotNull(await("/check-in"));
        waitFor(() -> State.singleton().getInterstitialActionHandler() != null);
        assertNotNull(State.singleton().getInterstitialActionHandler());
        assertTrue(heard.isEmpty());

        M2MServiceUtil.manualCheckin("999", listener);
        assertNotNull(await("/check-in"));
        waitFor(() -> !errors.isEmpty());
        // An unknown place comes back as error -2.
        assertEquals(-2, errors.get(0).getInt("code"));
    }

    @Test
    public void availableCheckinLocationsComeBackWithoutTheirActions() throws Exception {
        configured();
        fix(40.7410, -73.9897, 10);
        M2MServiceUtil.getAvailableCheckinLocations(listener);
        assertNotNull(await("/check-in/locations"));
        // substring(5) drops the "opps " prefix that the listener adds.
        JSONObject data = new JSONObject(awaitHeard("opps").substring(5)).getJSONObject("data");
        assertEquals(2, data.getJSONArray("locations").length());
        assertEquals("Corner Grocery", data.getJSONArray("locations").getJSONObject(0).getString("name"));
        assertFalse(data.has("actions"));
    }
}
