/*
 * Stand-in for the cross-promotion grid server that com.calvotor.f2fextension.ads.Android_GridAds names
 * (url_grid_server), which can't be reached here: a small HTTP server on this machine (127.0.0.1, a free
 * port). Its /info answers the promo data in the form PTXPromoDataParser reads: the router "boom_router"
 * (version key -> metaRoot), the metaRoot (SystemEnabled, FirstAd, the Ads it lists), one object per ad
 * (enabled, storelink, iconimage, mainimages) and the localised PressToPlayString. Anything else answers
 * 404. A run points the grid at it by setting url_grid_server to url(), may serve other data (setInfo)
 * and reads the query the game sent (lastQuery).
 */
package com.fenrovio.fox.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class PromoGridServer implements AutoCloseable {
    /** Two promoted games under the router "boom_router", for app versions from 1.0. */
    public static final String INFO = "{\n"
            + "  \"boom_router\": {\"1.0\": \"promo_v1\"},\n"
            + "  \"promo_v1\": {\"SystemEnabled\": 1, \"FirstAd\": \"Puzzle Park\", \"Ads\": [\"Puzzle Park\", \"Kart Rally\"]},\n"
            + "  \"Puzzle Park\": {\"enabled\": 1, \"storelink\": \"market://details?id=example.puzzlepark\",\n"
            + "    \"iconimage\": {\"width\": 128, \"height\": 128, \"url\": \"/img/puzzlepark_icon.png\"},\n"
            + "    \"mainimages\": [{\"width\": 1280, \"height\": 720, \"url\": \"/img/puzzlepark_1280x720.png\"}]},\n"
            + "  \"Kart Rally\": {\"enabled\": 1, \"storelink\": \"market://details?id=example.kartrally\",\n"
            + "    \"iconimage\": {\"width\": 128, \"height\": 128, \"url\": \"/img/kartrally_icon.png\"},\n"
            + "    \"mainimages\": [{\"width\": 1280, \"height\": 720, \"url\": \"/img/kartrally_1280x720.png\"}]},\n"
            + "  \"PressToPlayString\": {\"default\": \"Press to play\", \"fr\": \"Appuyez pour jouer\"}\n"
            + "}\n";

    private final HttpServer http;
    private volatile String info = INFO;
    private volatile String lastQuery;

    /** Starts serving INFO on a free port of 127.0.0.1. */
    public PromoGridServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = null;
            if (exchange.getRequestURI().getPath().equals("/info")) {
                lastQuery = exchange.getRequestURI().getRawQuery();
                body = info.getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            exchange.close();
        });
        http.start();
    }

    /** The address of /info, in the form of url_grid_server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/info";
    }

    /** Serves text as the promo data from now on. */
    public void setInfo(String text) {
        info = text;
    }

    /** The query of the last /info request (title, version, country), or null. */
    public String lastQuery() {
        return lastQuery;
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
