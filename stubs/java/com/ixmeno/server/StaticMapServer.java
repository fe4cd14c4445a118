// Stand-in for the static-map server: a plain PNG of the requested size; it keeps the last request
// so that tests can read the markers the widget asked for.
package com.ixmeno.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

class StaticMapServer {

    private static final int LAND_COLOR = 0xE8E4D8;

    private volatile String lastUrl;

    String getLastUrl() {
        return lastUrl;
    }

    void serve(HttpExchange exchange) throws IOException {
        lastUrl = exchange.getRequestURI().toString();
        String[] size = StandInServers.query(exchange).get("size").split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, LAND_COLOR);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StandInServers.reply(exchange, 200, "image/png", png.toByteArray());
    }
}
