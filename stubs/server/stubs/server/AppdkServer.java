/*
 * Stand-in for the Appdk session server: application/start makes a session token from the request,
 * creative/available answers from a data file the run gives, impressions and clicks are recorded.
 * Point the app at it with the system property "appdk.server" = url("/v2/").
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class AppdkServer extends StubServer {

    private final Path creatives;
    /** When set, application/start answers this status instead of a token. */
    public volatile int failStart;

    public AppdkServer(Path creatives) throws IOException {
        this.creatives = creatives;
    }

    @Override
    protected Response answer(Request request) throws IOException {
        switch (request.path) {
            case "/v2/application/start":
                if (failStart != 0) {
                    return Response.json(failStart, "{\"error\":\"unavailable\"}");
                }
                JsonObject body = new JsonParser().parse(request.body).getAsJsonObject();
                JsonObject token = new JsonObject();
                token.addProperty("session_id", UUID.randomUUID().toString());
                token.addProperty("token", body.get("application_id").getAsString() + ":" + body.get("appdk_advertiser_id").getAsString());
                return Response.json(200, token.toString());
            case "/v2/creative/available":
                return Response.json(200, new String(Files.readAllBytes(creatives), "UTF-8"));
            case "/v2/creative/impression":
            case "/v2/creative/click":
                return Response.json(200, "{}");
            default:
                return Response.json(404, "{}");
        }
    }
}
