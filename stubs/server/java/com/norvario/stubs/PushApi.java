package com.norvario.stubs;

import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push service under https://api.launchpad.example/dev/push/, from the data folder's
 * push/&lt;appID&gt;/channels.json (a list of {id, title, type, protection?, pin?}; pin is the PIN
 * a protected channel wants and is never sent) and push/&lt;appID&gt;/history.json (a list of
 * pushes: {id, active, channelID, channelName, title, summary, message, date, images}). Every call
 * sends appID and token (form body for POST, query for GET):
 * <ul>
 * <li>POST register (platform): the device becomes known; 400 without appID or token, 404 for an
 * app without push data;</li>
 * <li>GET channels: the app's channels with registered (and pin, when registered) for this device;</li>
 * <li>POST channels/register (channelID, pin, register=true|false): keeps or drops the device's
 * registration for the channel; a protected channel answers 403 to a wrong pin;</li>
 * <li>GET history: the app's pushes, newest first;</li>
 * <li>POST deregister: drops every channel registration of the device.</li>
 * </ul>
 * The calls after register answer 403 for a device that has not registered. Registrations are kept
 * in {@link #registrations} while the JVM runs.
 */
public final class PushApi implements StandInServer.Api {

    private static final String BASE = "/dev/push/";
    private static final Moshi MOSHI = new Moshi.Builder().build();

    /** appID + "/" + token → the device's registered channels (channelID → pin used). */
    public static final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();

    @Override
    public boolean answer(StandInServer server, HttpExchange exchange, StandInServer.Request request) throws IOException {
        if (!request.host.equals("api.launchpad.example") || !request.path.startsWith(BASE)) {
            return false;
        }
        Map<String, String> params = request.method.equals("POST") ? request.form() : request.query;
        String call = request.method + " " + request.path.substring(BASE.length()).replaceAll("/+$", "");
        String appID = params.get("appID");
        String token = params.get("token");
        if (isBlank(appID) || isBlank(token)) {
            StandInServer.send(exchange, 400, "application/json", "{\"message\":\"appID and token are required\"}");
            return true;
        }
        List<Map<String, Object>> channels = list(new File(server.data(), "push/" + appID + "/channels.json"));
        if (channels == null) {
            StandInServer.send(exchange, 404, "application/json", "{\"message\":\"No push service for " + appID + "\"}");
            return true;
        }
        String device = appID + "/" + token;
        if (call.equals("POST register")) {
            registrations.putIfAbsent(device, new ConcurrentHashMap<>());
            StandInServer.send(exchange, 200, "application/json", "{\"message\":\"registered\"}");
            return true;
        }
        Map<String, String> registered = registrations.get(device);
        if (registered == null) {
            StandInServer.send(exchange, 403, "application/json", "{\"message\":\"Unknown device\"}");
            return true;
        }
        switch (call) {
            case "GET channels":
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> channel : channels) {
                    Map<String, Object> item = new LinkedHashMap<>(channel);
                    String pin = registered.get(String.valueOf(channel.get("id")));
                    item.remove("pin");
                    item.put("registered", pin != null);
                    if (pin != null && !pin.isEmpty()) {
                        item.put("pin", pin);
                    }
                    out.add(item);
                }
                StandInServer.send(exchange, 200, "application/json", MOSHI.adapter(Object.class).toJson(whole(out)));
                return true;
            case "POST channels/register":
                Map<String, Object> channel = null;
                for (Map<String, Object> c : channels) {
                    if (String.valueOf(c.get("id")).equals(params.get("channelID"))) {
                        channel = c;
                    }
                }
                if (channel == null) {
                    StandInServer.send(exchange, 404, "application/json", "{\"message\":\"Unknown channel\"}");
                } else if (!"true".equals(params.get("register"))) {
                    registered.remove(params.get("channelID"));
                    StandInServer.send(exchange, 200, "application/json", "{\"message\":\"deregistered\"}");
                } else if (channel.get("pin") != null && !String.valueOf(channel.get("pin")).equals(params.get("pin"))) {
                    StandInServer.send(exchange, 403, "application/json", "{\"message\":\"Wrong PIN\"}");
                } else {
                    registered.put(params.get("channelID"), params.getOrDefault("pin", ""));
                    StandInServer.send(exchange, 200, "application/json", "{\"message\":\"registered\"}");
                }
                return true;
            case "GET history":
                List<Map<String, Object>> history = list(new File(server.data(), "push/" + appID + "/history.json"));
                if (history == null) {
                    history = new ArrayList<>();
                }
                history.sort((a, b) -> Double.compare(number(b.get("date")), number(a.get("date"))));
                StandInServer.send(exchange, 200, "application/json", MOSHI.adapter(Object.class).toJson(whole(history)));
                return true;
            case "POST deregister":
                registered.clear();
                StandInServer.send(exchange, 200, "application/json", "{\"message\":\"deregistered\"}");
                return true;
            default:
                StandInServer.send(exchange, 404, "application/json", "{\"message\":\"Unknown push call\"}");
                return true;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(File file) throws IOException {
        Object json = StandInServer.json(file);
        return json instanceof List ? new ArrayList<>((List<Map<String, Object>>) json) : null;
    }

    /** The JSON again, whole numbers written without a fraction (ids, types, dates in seconds). */
    private static Object whole(Object json) {
        if (json instanceof Double && (Double) json == Math.rint((Double) json)) {
            return ((Double) json).longValue();
        }
        if (json instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) json) {
                out.add(whole(o));
            }
            return out;
        }
        if (json instanceof Map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                out.put(e.getKey(), whole(e.getValue()));
            }
            return out;
        }
        return json;
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
