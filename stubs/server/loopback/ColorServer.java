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
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/notes1/color/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/notes1/color/".length());
            REQUESTS.add(path);
            File file = new File(FILES, path);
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
        LoopbackHosts.route(HOST, server.getAddress().getPort());
        return server;
    }
}
