/*
 * Binds an HttpServer to the loopback address and routes path prefixes to the handlers in
 * Handlers. The constructor registers every route, and start() begins serving.
 */
package es.fenrovex.webkit;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.logging.log4j.LogManager;

public class LocalWebServer {
    private final HttpServer server;

    public LocalWebServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/mods", new Handlers.ModsHandler());
        server.createContext("/api/client/search/blocks", new Handlers.SearchHandler("block"));
        server.createContext("/api/client/search/items", new Handlers.SearchHandler("item"));
        server.createContext("/api/client/assets/list/", new Handlers.AssetListHandler());
        server.createContext("/api/client/assets/get/", new Handlers.AssetGetHandler());
        // Contexts match by longest prefix, so every icon URL built from the search results
        // reaches this handler.
        server.createContext("/img/", new Handlers.ImagePreviewHandler());
        // With a null executor, the server runs its handlers one at a time on its own thread.
        server.setExecutor(null);
    }

    public void start() {
        server.start();
        LogManager.getLogger().info("HTTP server started on port " + server.getAddress().getPort());
    }
}
