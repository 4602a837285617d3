/*
 * Stand-in for the weather server: GET .../weather?lat=..&lng=.. answers with the weather of the
 * nearest location among the data files (*.json in the directory the run gives, each the JSON that
 * WeatherModel(JSONObject) reads), as of the time of the request: weather_time is now, the hourly
 * forecast starts at the location's current hour (by its local_offset), the days are named from today.
 * Point the app at it with the system property "weather.server" = url("/v1/").
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WeatherServer extends StubServer {

    private final List<String> locations = new ArrayList<>();
    /** When set, the weather is answered with this status instead. */
    public volatile int failWith;

    public WeatherServer(Path dataDirectory) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDirectory, "*.json")) {
            for (Path file : files) {
                locations.add(new String(Files.readAllBytes(file), "UTF-8"));
            }
        }
    }

    @Override
    protected Response answer(Request request) {
        if (!request.path.endsWith("/weather") || request.query == null) {
            return Response.json(404, "{}");
        }
        if (failWith != 0) {
            return Response.json(failWith, "{\"error\":\"unavailable\"}");
        }
        double lat = Double.NaN;
        double lng = Double.NaN;
        for (String parameter : request.query.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (pair[0].equals("lat")) {
                lat = Double.parseDouble(pair[1]);
            } else if (pair[0].equals("lng")) {
                lng = Double.parseDouble(pair[1]);
            }
        }
        double requestLat = lat;
        double requestLng = lng;
        JsonObject weather = locations.stream()
                .map(json -> new JsonParser().parse(json).getAsJsonObject())
                .min(Comparator.comparingDouble(w -> {
                    JsonObject location = w.getAsJsonObject("location");
                    return Math.hypot(location.get("lat").getAsDouble() - requestLat, location.get("lng").getAsDouble() - requestLng);
                }))
                .orElse(null);
        return weather == null ? Response.json(404, "{}") : Response.json(200, asOfNow(weather).toString());
    }

    private static JsonObject asOfNow(JsonObject weather) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        weather.addProperty("weather_time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000'")));
        ZoneOffset offset = ZoneOffset.of(weather.getAsJsonObject("location").get("local_offset").getAsString());
        int hour = now.withZoneSameInstant(offset).getHour();
        List<JsonElement> hourly = new ArrayList<>();
        weather.getAsJsonArray("hourly_forecast").forEach(hourly::add);
        hourly.sort(Comparator.comparingInt(h -> (h.getAsJsonObject().get("hour").getAsInt() - hour + 24) % 24));
        JsonArray ordered = new JsonArray();
        hourly.forEach(ordered::add);
        weather.add("hourly_forecast", ordered);
        for (JsonElement day : weather.getAsJsonArray("day_forecast")) {
            JsonObject dayForecast = day.getAsJsonObject();
            dayForecast.addProperty("day", now.withZoneSameInstant(offset).plusDays(dayForecast.get("period").getAsInt())
                    .getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
        }
        return weather;
    }
}
