/*
 * Stand-in for the wallpaper server that com.fenrovio.fox.WallPaper names (PORTAL_APP_SERVER), which
 * can't be reached here: a small HTTP server on this machine (127.0.0.1, a free port). Under each
 * language folder ("eng.lproj/", ...) it serves the list sonicapp.xml in the form WallPaper parses
 * (<wallpaper> items with period, image, icon and comment) and small solid-colour PNG placeholders
 * for the icons and wallpapers it names; anything else answers 404. A run points WallPaper at it by
 * setting PORTAL_APP_SERVER to url(), and may change or remove a file (put, remove).
 */
package com.fenrovio.fox.standin;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class WallPaperServer implements AutoCloseable {
    private final HttpServer http;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Starts serving three wallpapers (red, green, blue) on a free port of 127.0.0.1. */
    public WallPaperServer() throws IOException {
        StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wallpapers>\n");
        String[] names = {"Red", "Green", "Blue"};
        Color[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < names.length; i++) {
            String n = "wallpaper0" + (i + 1) + ".png";
            list.append("  <wallpaper>\n    <period>").append(i == 0 ? "" : "2000/01/01,2999/12/31")
                .append("</period>\n    <image>image/").append(n).append("</image>\n    <icon>icon/")
                .append(n).append("</icon>\n    <comment>").append(names[i]).append("</comment>\n  </wallpaper>\n");
            files.put("image/" + n, png(540, 480, colours[i]));
            files.put("icon/" + n, png(120, 85, colours[i]));
        }
        put("sonicapp.xml", list.append("</wallpapers>\n").toString());

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // /<language>.lproj/<file>
            String path = exchange.getRequestURI().getPath();
            int lang = path.indexOf(".lproj/");
            byte[] body = lang < 0 ? null : files.get(path.substring(lang + ".lproj/".length()));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            exchange.close();
        });
        http.start();
    }

    /** The base address, in the form of PORTAL_APP_SERVER. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** What is served as name (a path under the language folder), or null. */
    public byte[] get(String name) {
        return files.get(name);
    }

    public void put(String name, String text) {
        files.put(name, text.getBytes(StandardCharsets.UTF_8));
    }

    public void remove(String name) {
        files.remove(name);
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private static byte[] png(int width, int height, Color colour) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
