/*
 * Stand-in for the game's news server (a game's server is not rebuilt): it serves the files of its
 * folder, news.json (the news item: "banner" and "url") and banner.png, on localhost.
 * Start it from the project's root: java stubs/server/news/NewsServer.java
 */
package news;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NewsServer {

    /** The port that the game's news_url setting names. */
    public static final int PORT = 8089;

    public static void main(String[] args) throws IOException {
        start(Paths.get("stubs/server/news"), PORT);
        System.out.println("News stand-in on http://localhost:" + PORT + "/news.json");
    }

    /**
     * Serves each file of folder at its name; anything else is 404.
     */
    public static HttpServer start(final Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.getParent().equals(folder.normalize()) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type",
                        file.toString().endsWith(".json") ? "application/json" : "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
