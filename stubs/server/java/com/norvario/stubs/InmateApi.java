package com.norvario.stubs;

import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The inmate (VINE) services, from the data folder's inmates/inmates.json ({"entries": [inmate, …]},
 * each inmate {_id: {$id}, title, content, images, custodyStatus, inmateID, siteID, agencyID,
 * date: {sec, usec}}) and inmates/charges/&lt;$id&gt;.html:
 * <ul>
 * <li>GET gateway.example /dev/apprissList/[appID]: page (1), limit (25), sort dateDesc (default),
 * dateAsc, nameAZ or nameZA;</li>
 * <li>GET gateway.example /dev/apprissSearch/[appID]: q, the inmates whose name or inmate ID holds
 * it (any case), by name;</li>
 * <li>GET vine-api.example /dev/charges/&lt;$id&gt;?agencyId&amp;siteId: {"charges": "&lt;html&gt;"}
 * for an inmate of that agency and site, or {} (the app's "no charges");</li>
 * <li>POST dev-api.vendor.example /dev/register and prod-api.vendor.example /Prod/register:
 * siteId, agencyId, offender_id and language_cd of a known inmate and at least one of sms, email,
 * phone; kept in {@link #registrations}; 200, or 400 with the reason.</li>
 * </ul>
 * Every call wants an x-api-key header (403 without one).
 */
public final class InmateApi implements StandInServer.Api {

    private static final Moshi MOSHI = new Moshi.Builder().build();

    /** The notification registrations received, each the posted form. */
    public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    @Override
    public boolean answer(StandInServer server, HttpExchange exchange, StandInServer.Request request) throws IOException {
        String call = request.host + request.path;
        boolean list = call.startsWith("gateway.example/dev/apprissList/");
        boolean search = call.startsWith("gateway.example/dev/apprissSearch/");
        boolean charges = call.startsWith("vine-api.example/dev/charges/");
        boolean register = call.equals("dev-api.vendor.example/dev/register") || call.equals("prod-api.vendor.example/Prod/register");
        if (!list && !search && !charges && !register) {
            return false;
        }
        String key = request.header("x-api-key");
        if (key == null || key.trim().isEmpty()) {
            StandInServer.send(exchange, 403, "application/json", "{\"message\":\"Forbidden\"}");
            return true;
        }
        List<Map<String, Object>> inmates = inmates(server.data());
        if (list && request.method.equals("GET")) {
            BlogApi.sort(inmates, request.query.getOrDefault("sort", "dateDesc"));
            int limit = BlogApi.number(request.query.get("limit"), 25);
            int page = BlogApi.number(request.query.get("page"), 1);
            int from = Math.min(inmates.size(), (page - 1) * limit);
            send(exchange, inmates.subList(from, Math.min(inmates.size(), from + limit)));
        } else if (search && request.method.equals("GET")) {
            String q = request.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> inmate : inmates) {
                if (text(inmate, "title").contains(q) || text(inmate, "inmateID").contains(q)) {
                    found.add(inmate);
                }
            }
            BlogApi.sort(found, "nameAZ");
            send(exchange, found);
        } else if (charges && request.method.equals("GET")) {
            String id = request.path.substring("/dev/charges/".length());
            Map<String, Object> inmate = find(inmates, id);
            File file = new File(server.data(), "inmates/charges/" + id.replaceAll("[^A-Za-z0-9_-]", "_") + ".html");
            if (inmate == null || !file.isFile()
                    || !String.valueOf(inmate.get("agencyID")).equals(request.query.get("agencyId"))
                    || !String.valueOf(inmate.get("siteID")).equals(request.query.get("siteId"))) {
                StandInServer.send(exchange, 200, "application/json", "{}");
            } else {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("charges", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                StandInServer.send(exchange, 200, "application/json", MOSHI.adapter(Object.class).toJson(body));
            }
        } else if (register && request.method.equals("POST")) {
            Map<String, String> form = request.form();
            String error = null;
            boolean known = false;
            for (Map<String, Object> inmate : inmates) {
                known |= String.valueOf(inmate.get("inmateID")).equals(form.get("offender_id"))
                        && String.valueOf(inmate.get("siteID")).equals(form.get("siteId"))
                        && String.valueOf(inmate.get("agencyID")).equals(form.get("agencyId"));
            }
            if (!known) {
                error = "Unknown offender";
            } else if (blank(form.get("language_cd"))) {
                error = "language_cd is required";
            } else if (blank(form.get("sms")) && blank(form.get("email")) && blank(form.get("phone"))) {
                error = "sms, email or phone is required";
            }
            if (error == null) {
                registrations.add(form);
            }
            StandInServer.send(exchange, error == null ? 200 : 400, "application/json",
                    "{\"message\":\"" + (error == null ? "registered" : error) + "\"}");
        } else {
            StandInServer.send(exchange, 405, "text/plain", "method not allowed");
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> inmates(File data) throws IOException {
        Object json = StandInServer.json(new File(data, "inmates/inmates.json"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (json instanceof Map && ((Map<?, ?>) json).get("entries") instanceof List) {
            out.addAll((List<Map<String, Object>>) ((Map<?, ?>) json).get("entries"));
        }
        return out;
    }

    private static Map<String, Object> find(List<Map<String, Object>> inmates, String id) {
        for (Map<String, Object> inmate : inmates) {
            Object entryID = inmate.get("_id");
            if (entryID instanceof Map && id.equals(((Map<?, ?>) entryID).get("$id"))) {
                return inmate;
            }
        }
        return null;
    }

    private static String text(Map<String, Object> inmate, String key) {
        Object value = inmate.get(key);
        return value == null ? "" : value.toString().toLowerCase(Locale.ROOT);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void send(HttpExchange exchange, List<Map<String, Object>> entries) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("entries", entries);
        StandInServer.send(exchange, 200, "application/json", MOSHI.adapter(Object.class).toJson(body));
    }
}
