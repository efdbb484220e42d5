package com.norvario.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for YouTube's public playlist feed: GET https://www.youtube.com/feeds/videos.xml?playlist_id=&lt;id&gt;
 * answers the Atom feed in the data folder's youtube/&lt;id&gt;.xml. An unknown playlist gets 404 and a
 * request without playlist_id gets 400, as the real feed does.
 */
public final class YouTubeApi implements StandInServer.Api {

    @Override
    public boolean answer(StandInServer server, HttpExchange exchange, StandInServer.Request request) throws IOException {
        if (!request.host.equals("www.youtube.com") || !request.path.equals("/feeds/videos.xml")) {
            return false;
        }
        String id = request.query.get("playlist_id");
        if (id == null || id.isEmpty()) {
            StandInServer.send(exchange, 400, "text/html", "Bad Request");
            return true;
        }
        File feed = new File(server.data(), "youtube/" + id.replaceAll("[^A-Za-z0-9_-]", "_") + ".xml");
        if (!feed.isFile()) {
            StandInServer.send(exchange, 404, "text/html", "Not Found");
        } else {
            StandInServer.send(exchange, 200, "text/xml; charset=UTF-8", Files.readAllBytes(feed.toPath()));
        }
        return true;
    }
}
