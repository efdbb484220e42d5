package com.norvario.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the radar image service that the map's radar overlay asks over plain HTTP
 * (radblast.wunderground.com, GET /cgi-bin/radar/WUNIDS_composite): there is no radar data here,
 * so it answers a GIF of the asked width and height, one translucent fill, for any map bounds
 * with minlat &lt; maxlat and minlon &lt; maxlon. Other bounds or sizes get 400.
 */
public final class RadarApi implements StandInServer.Api {

    @Override
    public boolean answer(StandInServer server, HttpExchange exchange, StandInServer.Request request) throws IOException {
        if (!request.host.equals("radblast.wunderground.com") || !request.path.equals("/cgi-bin/radar/WUNIDS_composite")) {
            return false;
        }
        try {
            double minLat = Double.parseDouble(request.query.get("minlat"));
            double maxLat = Double.parseDouble(request.query.get("maxlat"));
            double minLon = Double.parseDouble(request.query.get("minlon"));
            double maxLon = Double.parseDouble(request.query.get("maxlon"));
            int width = Integer.parseInt(request.query.get("width"));
            int height = Integer.parseInt(request.query.get("height"));
            if (minLat >= maxLat || minLon >= maxLon || width <= 0 || height <= 0) {
                throw new IllegalArgumentException("empty bounds or size");
            }
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0, 160, 60, 128));
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream gif = new ByteArrayOutputStream();
            ImageIO.write(image, "gif", gif);
            StandInServer.send(exchange, 200, "image/gif", gif.toByteArray());
        } catch (RuntimeException e) {
            StandInServer.send(exchange, 400, "text/plain", "radar needs minlat < maxlat, minlon < maxlon, width and height > 0");
        }
        return true;
    }
}
