/*
 * Stand-in for the InMarket (m2m) server: publisher/init answers the configuration of a data file
 * (publisher-init.json) to a request that names a publisher; the store calls work from a stores file
 * (stores.json: id, name, latitude, longitude, radius, beacon, ads): nearby locations, check-in
 * locations, check-in, advertiser decision; i-beacon/notify answers a notify_publisher action for
 * each beacon a store has; device log entries, notify-wild and notify-exit are recorded.
 * Point the SDK at it with the system property "inmarket.server" = url("").
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class InMarketServer extends StubServer {

    /** Metres around the device for nearby locations, and for check-in locations. */
    static final double NEARBY = 5000, CHECK_IN = 300;

    private final Path dir;

    public InMarketServer(Path dir) throws IOException {
        this.dir = dir;
    }

    private JsonElement file(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(dir.resolve(name)), "UTF-8"));
    }

    private static Response ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("status", new JsonParser().parse("{\"result\":0,\"message\":\"ok\"}"));
        answer.add("data", data);
        return Response.json(200, answer.toString());
    }

    private static Response refused(int result, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("result", result);
        status.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        return Response.json(200, answer.toString());
    }

    @Override
    protected Response answer(Request request) throws IOException {
        JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
        JsonArray stores = file("stores.json").getAsJsonObject().getAsJsonArray("stores");
        JsonObject data = new JsonObject();
        JsonArray actions = new JsonArray();
        switch (request.path) {
            case "/publisher/init":
                if (!body.has("publisher_id") || body.get("publisher_id").isJsonNull()) {
                    return refused(-1, "unknown publisher");
                }
                return ok(file("publisher-init.json"));
            case "/locations/nearby":
                data.add("locations", near(stores, body, NEARBY));
                return ok(data);
            case "/check-in/locations":
                JsonArray near = near(stores, body, CHECK_IN);
                for (JsonElement store : near) {
                    actions.add(interstitial(store.getAsJsonObject().getAsJsonArray("ads")));
                }
                data.add("locations", near);
                data.add("actions", actions);
                return ok(data);
            case "/check-in":
                JsonObject store = null;
                for (JsonElement s : stores) {
                    if (s.getAsJsonObject().get("id").getAsString().equals(body.get("place_id").getAsString())) {
                        store = s.getAsJsonObject();
                    }
                }
                if (store == null) {
                    return refused(-2, "unknown place");
                }
                if (store.has("ads") && store.getAsJsonArray("ads").size() > 0) {
                    actions.add(interstitial(store.getAsJsonArray("ads")));
                }
                data.add("actions", actions);
                return ok(data);
            case "/advertiser/decision":
                for (JsonElement s : stores) {
                    for (JsonElement ad : s.getAsJsonObject().has("ads") ? s.getAsJsonObject().getAsJsonArray("ads") : new JsonArray()) {
                        if (ad.getAsJsonObject().get("id").getAsString().equals(body.get("impression_id").getAsString())) {
                            JsonArray ads = new JsonArray();
                            ads.add(ad);
                            actions.add(interstitial(ads));
                        }
                    }
                }
                data.add("actions", actions);
                return ok(data);
            case "/i-beacon/notify":
                for (JsonElement b : body.getAsJsonArray("ibeacons")) {
                    for (JsonElement s : stores) {
                        JsonObject beacon = s.getAsJsonObject().getAsJsonObject("beacon");
                        if (beacon != null && beacon.get("uuid").getAsString().equalsIgnoreCase(b.getAsJsonObject().get("uuid").getAsString())
                                && beacon.get("major").equals(b.getAsJsonObject().get("major"))
                                && beacon.get("minor").equals(b.getAsJsonObject().get("minor"))) {
                            JsonObject action = new JsonObject();
                            action.addProperty("type", "notify_publisher");
                            action.add("store", s);
                            actions.add(action);
                        }
                    }
                }
                data.add("actions", actions);
                return ok(data);
            case "/device/log-entry":
            case "/i-beacon/notify-wild":
            case "/i-beacon/notify-exit":
                return ok(data);
            default:
                return Response.json(404, "{}");
        }
    }

    private static JsonObject interstitial(JsonArray ads) {
        JsonObject action = new JsonObject();
        action.addProperty("type", "queue_interstitial");
        action.add("ads", ads == null ? new JsonArray() : ads);
        return action;
    }

    /** The stores within the distance of the request's position, nearest first. */
    private static JsonArray near(JsonArray stores, JsonObject body, double metres) {
        double lat = body.get("latitude").getAsDouble(), lon = body.get("longitude").getAsDouble();
        JsonArray near = new JsonArray();
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement s : stores) {
            if (distance(lat, lon, s.getAsJsonObject()) <= metres) {
                found.add(s.getAsJsonObject());
            }
        }
        found.sort((a, b) -> Double.compare(distance(lat, lon, a), distance(lat, lon, b)));
        found.forEach(near::add);
        return near;
    }

    private static double distance(double lat, double lon, JsonObject store) {
        double dLat = Math.toRadians(store.get("latitude").getAsDouble() - lat);
        double dLon = Math.toRadians(store.get("longitude").getAsDouble() - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(store.get("latitude").getAsDouble())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
