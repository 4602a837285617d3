/*
 * Stand-in for the Appodeal ad server. From the data directory a run or test gives it:
 *  - GET /get?app_key=K&type=T answers the waterfall T (banner, interstitial) of the file K.json;
 *  - POST /ssp (the image exchange) answers the file ssp-<ssp_token>.json, or 204 (no fill) without one;
 *  - GET /track/... (impressions, clicks, notifications) answers 200;
 *  - any other GET answers the file at that path (creatives), or 404.
 * "${server}" in the files stands for this server's address (ending in "/"). Point the SDK at it with the system
 * property "appodeal.server" = url("/").
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AppodealServer extends StubServer {

    private final Path data;

    public AppodealServer(Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
    }

    @Override
    protected Response answer(Request request) throws IOException {
        if (request.path.equals("/get")) {
            String key = parameter(request.query, "app_key");
            Path file = data.resolve(key + ".json");
            JsonElement waterfall = Files.exists(file) ? new JsonParser().parse(read(file)).getAsJsonObject().get(parameter(request.query, "type")) : null;
            return waterfall == null ? Response.json(404, "{}") : Response.json(200, waterfall.toString());
        }
        if (request.path.equals("/ssp")) {
            JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
            Path file = data.resolve("ssp-" + body.get("ssp_token").getAsString() + ".json");
            return Files.exists(file) ? Response.json(200, read(file)) : new Response(204, new byte[0], "text/plain");
        }
        if (request.path.startsWith("/track/")) {
            return new Response(200, new byte[0], "text/plain");
        }
        Path file = data.resolve(request.path.substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            return Response.json(404, "{}");
        }
        return new Response(200, read(file).getBytes(StandardCharsets.UTF_8), file.toString().endsWith(".json") ? "application/json" : "text/html");
    }

    private String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("${server}", url("/"));
    }

    private static String parameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }
}
