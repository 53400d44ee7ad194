/*
 * Test-side stand-in for the colour-theme server behind https://res.example/notes1/color/
 * (ColorServerLoadTask, ColorHelper.downloadColorItemSource): serves config/color_config.xml,
 * <version>.zip and color_item_sources/<name> from the files it keeps in stubs/server/loopback/color,
 * on 127.0.0.1 at a free port, and routes the host there (LoopbackHosts).
 */
package loopback;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ColorServer {
    public static final String HOST = "res.example";
    public static final File FILES = new File("stubs/server/loopback/color");
    /** The paths asked for since the last start, under /notes1/color/. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private ColorServer() {
    }

    /** Starts the server and routes res.example to it; stop it with stop(0). */
    public static HttpServer start() throws IOException {
        REQUESTS.clear();
        return serve(HOST, "/notes1/color/", FILES, REQUESTS);
    }

    /**
     * Starts a server on 127.0.0.1 that answers the paths below context with the files under dir
     * (404 for others), noting each path asked for in requests, and routes host to it.
     */
    static HttpServer serve(String host, String context, File dir, List<String> requests) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(context, exchange -> {
            String path = exchange.getRequestURI().getPath().substring(context.length());
            requests.add(path);
            File file = new File(dir, path);
            if (path.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        LoopbackHosts.route(host, server.getAddress().getPort());
        return server;
    }
}
