/*
 * Stand-in for the ultralabtools pack store server: the store list (store.json), each pack's filters
 * (packs/<productId>.json), gift codes (gifts.json: code -> packs), the packs of a purchase
 * (skus.json: sku -> packs) and the packs' files (files/<name>), all from the data directory a run gives.
 * "{server}" in the data stands for this server's address. Point the app at it with the system
 * property "store.server" = url("/api/").
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class StoreServer extends StubServer {

    private final Path data;
    /** The next this many store list requests are answered 503. */
    public volatile int failStore;
    /** The next this many store list requests are answered with an empty list. */
    public volatile int emptyStore;
    /** The next this many gift code requests are answered 503. */
    public volatile int failGift;

    public StoreServer(Path data) throws IOException {
        this.data = data;
    }

    @Override
    protected Response answer(Request request) throws IOException {
        String[] path = request.path.split("/");
        if (path.length == 3 && request.path.equals("/api/store")) {
            if (failStore > 0) {
                failStore--;
                return Response.json(503, "{\"error\":\"unavailable\"}");
            }
            if (emptyStore > 0) {
                emptyStore--;
                return Response.json(200, "[]");
            }
            return json("store.json");
        }
        if (path.length == 4 && path[2].equals("store")) {
            return json("packs/" + path[3] + ".json");
        }
        if (path.length == 4 && path[2].equals("gift") && failGift > 0) {
            failGift--;
            return Response.json(503, "{\"error\":\"unavailable\"}");
        }
        if (path.length == 4 && (path[2].equals("gift") || path[2].equals("sku"))) {
            JsonObject map = new JsonParser().parse(read(path[2].equals("gift") ? "gifts.json" : "skus.json")).getAsJsonObject();
            JsonElement packs = map.get(path[3]);
            return Response.json(200, packs == null ? "[]" : packs.toString());
        }
        if (path.length == 3 && path[1].equals("files") && Files.exists(data.resolve("files").resolve(path[2]))) {
            return new Response(200, Files.readAllBytes(data.resolve("files").resolve(path[2])), "application/octet-stream");
        }
        return Response.json(404, "{}");
    }

    private Response json(String file) throws IOException {
        return Files.exists(data.resolve(file)) ? Response.json(200, read(file)) : Response.json(404, "{}");
    }

    private String read(String file) throws IOException {
        return new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8).replace("{server}", url("/"));
    }
}
