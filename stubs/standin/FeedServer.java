/*
 * The constructor binds and starts the server at once, so url() is ready right after it. Port 0
 * lets the system pick a free port.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the news feed server (https://newsfeed.example/v2/), which can't be reached here: a
 * static file server on a free loopback port over a folder of feed JSON. A request for NAME.json.gz,
 * whatever its query string, gets NAME.json gzip-encoded; any other name gets 404. The paths asked
 * for are kept in requests.
 */
public class FeedServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public FeedServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.gz$", ""));
            if (!path.endsWith(".json.gz") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                Files.copy(file.toPath(), out);
            }
        });
        server.start();
    }

    /** The API URL that points the app at this server. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/v2/";
    }

    public void stop() {
        server.stop(0);
    }
}
