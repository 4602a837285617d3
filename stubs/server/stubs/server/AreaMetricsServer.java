/*
 * Stand-in for the AreaMetrics servers: POST user registers a device's user (new id and token),
 * POST sync takes a SyncRequest batch (recorded in received; failSync makes it refuse them),
 * user/me/info answers hasActiveSurvey from activeSurvey, which the run or test gives, and the
 * survey partner's delete_survey takes a token. Point the SDK at it with the system properties
 * "areametrics.server" = url("/api/v2/") and "areametrics.survey.server" = url("/").
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.UUID;

public class AreaMetricsServer extends StubServer {

    /** Whether the user has an active survey. */
    public volatile boolean activeSurvey;
    /** When set, sync answers this status instead of taking the batch. */
    public volatile int failSync;

    public AreaMetricsServer() throws IOException {
    }

    @Override
    protected Response answer(Request request) throws IOException {
        switch (request.path) {
            case "/api/v2/user":
                JsonObject user = new JsonObject();
                user.addProperty("id", UUID.randomUUID().toString());
                user.addProperty("token", UUID.randomUUID().toString());
                return Response.json(200, user.toString());
            case "/api/v2/sync":
                if (failSync != 0) {
                    return Response.json(failSync, "{\"error\":\"unavailable\"}");
                }
                JsonObject batch = new JsonParser().parse(request.body).getAsJsonObject();
                return Response.json(batch.has("batchKey") ? 200 : 400, "{}");
            case "/api/v2/user/me/info":
                return Response.json(200, "{\"hasActiveSurvey\":" + activeSurvey + "}");
            case "/delete_survey":
                return Response.json(request.query != null && request.query.startsWith("token=") ? 200 : 400, "{}");
            default:
                return Response.json(404, "{}");
        }
    }
}
