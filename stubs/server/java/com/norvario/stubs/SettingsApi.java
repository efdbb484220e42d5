package com.norvario.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The developer endpoints of the settings screen, each post kept:
 * <ul>
 * <li>POST api.acme.example /apps/feature/version (email, pass, parseFeed, version, os,
 * features[…]): the control panel's version submission; email and pass must be a user of the data
 * folder's users.json ({"users": [{username, password}]}); answers {"status":200,…} or
 * {"status":401,…} (the app looks for "200" in the answer), kept in {@link #versions};</li>
 * <li>POST api.launchpad.example /dev/feedback (appID, email, message, platform, version, device):
 * 200, or 400 without a message or appID; kept in {@link #feedback}.</li>
 * </ul>
 */
public final class SettingsApi implements StandInServer.Api {

    public static final List<Map<String, String>> versions = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

    @Override
    public boolean answer(StandInServer server, HttpExchange exchange, StandInServer.Request request) throws IOException {
        if (!request.method.equals("POST")) {
            return false;
        }
        Map<String, String> form = request.form();
        if (request.host.equals("api.acme.example") && request.path.equals("/apps/feature/version")) {
            if (!user(server.data(), form.get("email"), form.get("pass"))) {
                StandInServer.send(exchange, 401, "application/json", "{\"status\":401,\"message\":\"Unknown email or password\"}");
            } else {
                versions.add(form);
                StandInServer.send(exchange, 200, "application/json", "{\"status\":200,\"message\":\"Versions saved\"}");
            }
            return true;
        }
        if (request.host.equals("api.launchpad.example") && request.path.equals("/dev/feedback")) {
            if (blank(form.get("message")) || blank(form.get("appID"))) {
                StandInServer.send(exchange, 400, "application/json", "{\"message\":\"appID and message are required\"}");
            } else {
                feedback.add(form);
                StandInServer.send(exchange, 200, "application/json", "{\"message\":\"received\"}");
            }
            return true;
        }
        return false;
    }

    private static boolean user(File data, String name, String password) throws IOException {
        Object json = StandInServer.json(new File(data, "users.json"));
        Object users = json instanceof Map ? ((Map<?, ?>) json).get("users") : null;
        if (users instanceof List && name != null) {
            for (Object user : (List<?>) users) {
                if (user instanceof Map && name.equals(((Map<?, ?>) user).get("username"))
                        && String.valueOf(password).equals(((Map<?, ?>) user).get("password"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
