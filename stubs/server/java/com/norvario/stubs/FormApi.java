package com.norvario.stubs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the form host (api.formhost.example): POST /forms/submit/&lt;appID&gt;/&lt;formName&gt;
 * ?appID=&amp;hash=&amp;time= with an x-www-form-urlencoded body (fieldID=value…, images[]=&lt;base64&gt;).
 * The hash must be the hex HMAC-SHA256 of time keyed by the app's secret (data folder
 * app-secrets.json: {"&lt;appID&gt;": "&lt;secret&gt;"}); the form is the app's feed
 * hosts/&lt;host&gt;/apps/&lt;appID&gt;/public/form_&lt;formName&gt;.json, which must be active, and every
 * field it does not mark optional must have a value. A kept submission is answered
 * {"success":"true","submissionId":"&lt;formName&gt;-&lt;n&gt;","successDescription":…} (the form's own
 * successDescription, or a default); anything else gets an error status and {"error":…}.
 */
public final class FormApi implements StandInServer.Api {

    private static final String HOST = "api.formhost.example";
    private static final String PREFIX = "/forms/submit/";
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    /** One kept submission. */
    public static final class Submission {
        public final String id;
        public final String appID;
        public final String formName;
        public final Map<String, String> fields;
        public final List<String> images;

        Submission(String id, String appID, String formName, Map<String, String> fields, List<String> images) {
            this.id = id;
            this.appID = appID;
            this.formName = formName;
            this.fields = Collections.unmodifiableMap(fields);
            this.images = Collections.unmodifiableList(images);
        }
    }

    /** Every accepted submission, oldest first. */
    public static final List<Submission> SUBMISSIONS = new CopyOnWriteArrayList<>();

    @Override
    public boolean answer(StandInServer server, HttpExchange exchange, StandInServer.Request request) throws IOException {
        if (!request.host.equals(HOST) || !request.path.startsWith(PREFIX)) {
            return false;
        }
        String[] parts = request.path.substring(PREFIX.length()).split("/");
        if (!request.method.equals("POST") || parts.length != 2) {
            error(exchange, 405, "POST /forms/submit/<appID>/<formName> only");
            return true;
        }
        String appID = parts[0];
        String formName = parts[1];
        if (!appID.equals(request.query.get("appID")) || !validHash(server.data(), appID, request.query)) {
            error(exchange, 403, "Invalid credentials");
            return true;
        }
        Map<?, ?> form = form(server.data(), appID, formName);
        if (form == null) {
            error(exchange, 404, "Unknown form " + formName);
            return true;
        }
        if (number(form.get("active"), 1) != 1) {
            error(exchange, 409, "This form is inactive");
            return true;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> images = new ArrayList<>();
        for (String pair : request.body.isEmpty() ? new String[0] : request.body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (key.equals("images[]")) {
                images.add(value);
            } else {
                fields.put(key, value);
            }
        }
        List<String> missing = missing(form, fields);
        if (!missing.isEmpty()) {
            error(exchange, 400, "Missing required fields: " + String.join(", ", missing));
            return true;
        }
        String id = formName + "-" + (SUBMISSIONS.size() + 1);
        SUBMISSIONS.add(new Submission(id, appID, formName, fields, images));
        Object description = form.get("successDescription");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", "true");
        answer.put("submissionId", id);
        answer.put("successDescription", description instanceof String ? description : "Thank you. Your submission has been received.");
        StandInServer.send(exchange, 200, "application/json", JSON.toJson(answer));
        return true;
    }

    private static boolean validHash(File data, String appID, Map<String, String> query) throws IOException {
        Object secrets = StandInServer.json(new File(data, "app-secrets.json"));
        Object secret = secrets instanceof Map ? ((Map<?, ?>) secrets).get(appID) : null;
        String time = query.get("time");
        if (!(secret instanceof String) || time == null || time.isEmpty()) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(((String) secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(time.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(query.get("hash"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The form feed's content (inside "data" when wrapped) on any host of the data folder, or null. */
    private static Map<?, ?> form(File data, String appID, String formName) throws IOException {
        File[] hosts = new File(data, "hosts").listFiles(File::isDirectory);
        if (hosts == null || !formName.matches("[A-Za-z0-9_-]+") || !appID.matches("[A-Za-z0-9_-]+")) {
            return null;
        }
        for (File host : hosts) {
            Object json = StandInServer.json(new File(host, "apps/" + appID + "/public/form_" + formName + ".json"));
            if (json instanceof Map) {
                Object inner = ((Map<?, ?>) json).get("data");
                return inner instanceof Map ? (Map<?, ?>) inner : (Map<?, ?>) json;
            }
        }
        return null;
    }

    /** The titles of the non-optional fields that have no value. */
    private static List<String> missing(Map<?, ?> form, Map<String, String> fields) {
        List<String> missing = new ArrayList<>();
        for (Object section : list(form.get("sections"))) {
            for (Object field : list(section instanceof Map ? ((Map<?, ?>) section).get("fields") : null)) {
                if (!(field instanceof Map) || number(((Map<?, ?>) field).get("optional"), 0) == 1) {
                    continue;
                }
                String value = fields.get(String.valueOf(((Map<?, ?>) field).get("fieldID")));
                if (value == null || value.trim().isEmpty()) {
                    missing.add(String.valueOf(((Map<?, ?>) field).get("title")));
                }
            }
        }
        return missing;
    }

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : new ArrayList<>();
    }

    private static int number(Object value, int fallback) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? fallback : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", message);
        StandInServer.send(exchange, status, "application/json", JSON.toJson(answer));
    }
}
