package com.norvario.stubs;

import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the weather API (weather-api.example): GET /dev/alerts, /dev/forecastHourly and
 * /dev/forecastDaily with ?latitude=&amp;longitude= answer the forecast of the location nearest to
 * the asked point, out of the data folder's weather/&lt;name&gt;.json files
 * ({name, latitude, longitude, hourly[], daily[], alerts[]}). The answer is {"message":null,"data":[…]};
 * a location without alerts answers alerts with a message and no data, as the real API does.
 * A request without a readable latitude and longitude gets 400.
 */
public final class WeatherApi implements StandInServer.Api {

    private static final String HOST = "weather-api.example";

    @Override
    public boolean answer(StandInServer server, HttpExchange exchange, StandInServer.Request request) throws IOException {
        if (!request.host.equals(HOST) || !request.method.equals("GET")) {
            return false;
        }
        String field;
        switch (request.path) {
            case "/dev/alerts":
                field = "alerts";
                break;
            case "/dev/forecastHourly":
                field = "hourly";
                break;
            case "/dev/forecastDaily":
                field = "daily";
                break;
            default:
                return false;
        }
        Double lat = number(request.query.get("latitude"));
        Double lon = number(request.query.get("longitude"));
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            send(exchange, 400, "latitude and longitude are required", new ArrayList<>());
            return true;
        }
        Map<?, ?> location = nearest(new File(server.data(), "weather"), lat, lon);
        if (location == null) {
            send(exchange, 200, "No weather data", new ArrayList<>());
            return true;
        }
        Object data = location.get(field);
        List<?> items = data instanceof List ? (List<?>) data : new ArrayList<>();
        if (items.isEmpty()) {
            send(exchange, 200, field.equals("alerts") ? "No active alerts for " + location.get("name") : "No weather data", items);
        } else {
            send(exchange, 200, null, items);
        }
        return true;
    }

    /** The location whose point is closest (great-circle distance) to lat, lon; null when there is none. */
    private static Map<?, ?> nearest(File folder, double lat, double lon) throws IOException {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        Map<?, ?> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (File file : files) {
            Object json = StandInServer.json(file);
            if (!(json instanceof Map)) {
                continue;
            }
            Map<?, ?> location = (Map<?, ?>) json;
            if (!(location.get("latitude") instanceof Number) || !(location.get("longitude") instanceof Number)) {
                continue;
            }
            double distance = distance(lat, lon, ((Number) location.get("latitude")).doubleValue(),
                    ((Number) location.get("longitude")).doubleValue());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = location;
            }
        }
        return best;
    }

    /** Haversine distance in kilometres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void send(HttpExchange exchange, int status, String message, List<?> data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", message);
        body.put("data", data);
        StandInServer.send(exchange, status, "application/json",
                new Moshi.Builder().build().adapter(Object.class).serializeNulls().toJson(body));
    }
}
