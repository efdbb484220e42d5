package com.norvario.stubs;

import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The paginated blog API and the blog feed files, from the data folder's blogs/&lt;blogKey&gt;.json
 * ({"entries": [BlogItem, …]}):
 * <ul>
 * <li>GET /dev/paginatedBlog/[appID] on blog-api.example, api.example and paginated-blog.example:
 * blogKey, limit (25), page (1), sort dateDesc (default), dateAsc, nameAZ, nameZA or rand;</li>
 * <li>GET /dev/paginatedSearch/[appID]: blogKey and q, the entries whose title or content holds q
 * (any case), newest first, paged as above;</li>
 * <li>GET …/blog_&lt;key&gt;.json on any host with no file of its own under hosts/: every entry of
 * blogs/blog_&lt;key&gt;.json, newest first.</li>
 * </ul>
 * Each answers {"entries": […], "pagination": {limit, page, numEntries, totalEntries, next}}. The API
 * wants an x-api-key header (403 without one); an unknown blogKey gives 404.
 */
public final class BlogApi implements StandInServer.Api {

    private static final List<String> HOSTS = Arrays.asList("blog-api.example", "api.example", "paginated-blog.example");
    private static final Pattern FEED_FILE = Pattern.compile(".*/(blog_[A-Za-z0-9_-]+)\\.json");
    private static final Moshi MOSHI = new Moshi.Builder().build();

    @Override
    public boolean answer(StandInServer server, HttpExchange exchange, StandInServer.Request request) throws IOException {
        if (!request.method.equals("GET")) {
            return false;
        }
        boolean list = request.path.startsWith("/dev/paginatedBlog/");
        boolean search = request.path.startsWith("/dev/paginatedSearch/");
        if ((list || search) && HOSTS.contains(request.host)) {
            String key = request.header("x-api-key");
            if (key == null || key.trim().isEmpty()) {
                StandInServer.send(exchange, 403, "application/json", "{\"message\":\"Forbidden\"}");
                return true;
            }
            List<Map<String, Object>> entries = entries(server.data(), request.query.get("blogKey"));
            if (entries == null) {
                StandInServer.send(exchange, 404, "application/json", "{\"message\":\"Unknown blogKey\"}");
                return true;
            }
            if (search) {
                entries = matching(entries, request.query.getOrDefault("q", ""));
                sort(entries, "dateDesc");
            } else {
                sort(entries, request.query.getOrDefault("sort", "dateDesc"));
            }
            int limit = number(request.query.get("limit"), 25);
            int page = number(request.query.get("page"), 1);
            StandInServer.send(exchange, 200, "application/json", feed(entries, limit, page));
            return true;
        }
        Matcher file = FEED_FILE.matcher(request.path);
        if (file.matches() && !new File(new File(server.data(), "hosts/" + request.host), request.path).isFile()) {
            List<Map<String, Object>> entries = entries(server.data(), file.group(1));
            if (entries != null) {
                sort(entries, "dateDesc");
                StandInServer.send(exchange, 200, "application/json", feed(entries, Math.max(entries.size(), 1), 1));
                return true;
            }
        }
        return false;
    }

    /** The entries of blogs/&lt;blogKey&gt;.json, or null when there is no such blog. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> entries(File data, String blogKey) throws IOException {
        if (blogKey == null || !blogKey.matches("[A-Za-z0-9_-]+")) {
            return null;
        }
        Object blog = StandInServer.json(new File(data, "blogs/" + blogKey + ".json"));
        if (!(blog instanceof Map) || !(((Map<String, Object>) blog).get("entries") instanceof List)) {
            return null;
        }
        return new ArrayList<>((List<Map<String, Object>>) ((Map<String, Object>) blog).get("entries"));
    }

    private static List<Map<String, Object>> matching(List<Map<String, Object>> entries, String q) {
        String needle = q.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> entry : entries) {
            String text = text(entry.get("title")) + " " + text(entry.get("content")).replaceAll("<[^>]*>", " ");
            if (text.toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(entry);
            }
        }
        return found;
    }

    /** Sorts feed entries by the feed APIs' sort keys (dateAsc, nameAZ, nameZA, rand; newest first otherwise). */
    static void sort(List<Map<String, Object>> entries, String sort) {
        Comparator<Map<String, Object>> byDate = Comparator.comparingDouble(BlogApi::seconds);
        Comparator<Map<String, Object>> byName = Comparator.comparing(e -> text(e.get("title")).toLowerCase(Locale.ROOT));
        switch (sort) {
            case "dateAsc":
                entries.sort(byDate);
                break;
            case "nameAZ":
                entries.sort(byName);
                break;
            case "nameZA":
                entries.sort(byName.reversed());
                break;
            case "rand":
                Collections.shuffle(entries);
                break;
            default:
                entries.sort(byDate.reversed());
        }
    }

    private static double seconds(Map<String, Object> entry) {
        Object date = entry.get("date");
        Object sec = date instanceof Map ? ((Map<?, ?>) date).get("sec") : null;
        return sec instanceof Number ? ((Number) sec).doubleValue() : 0;
    }

    private static String feed(List<Map<String, Object>> entries, int limit, int page) {
        int from = Math.min((page - 1) * limit, entries.size());
        int to = Math.min(from + limit, entries.size());
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("limit", limit);
        pagination.put("page", String.valueOf(page));
        pagination.put("numEntries", to - from);
        pagination.put("totalEntries", entries.size());
        pagination.put("next", to < entries.size());
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("entries", entries.subList(from, to));
        feed.put("pagination", pagination);
        return MOSHI.adapter(Object.class).serializeNulls().toJson(feed);
    }

    static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Math.max(1, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String text(Object value) {
        return value instanceof String ? (String) value : "";
    }
}
