/*
 * Test-side stand-in for the promotion server behind PromotionSDK.BASE_URL
 * (https://gift.example/promotion): serves the gift list that GiftXmlParser reads, and each gift's
 * icon as a small PNG, on 127.0.0.1 at a free port, and routes the host there (LoopbackHosts).
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Serves the gift list and gift icons over HTTP on the loopback address at a free port, then
 * routes gift.example there through LoopbackHosts. The list and the icons both index into GIFTS,
 * so the icon URL written for entry i is answered with a square in that gift's colour. The XML is
 * rebuilt on each request, and every response goes out through send.
 */
public final class GiftListServer {
    public static final String HOST = "gift.example";
    /** Package, title, description and icon colour of each gift. */
    public static final String[][] GIFTS = {
            {"com.example.gift.calendar", "Sample Calendar", "Plan your days and get reminders.", "3F51B5"},
            {"com.example.gift.weather", "Sample Weather", "Today's weather and the week ahead.", "009688"},
            {"com.example.gift.music", "Sample Music", "Play the songs on your phone.", "E91E63"},
    };

    private GiftListServer() {
    }

    /** Starts the server and routes gift.example to it; stop it with stop(0). */
    public static HttpServer start() throws IOException {
        // Port 0 lets the system pick a free port, which is read back after start for the routing.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/promotion/ToolAppList.xml", exchange -> send(exchange, "text/xml", list()));
        // A context matches by path prefix, so every path under /promotion/icon/ reaches icon.
        server.createContext("/promotion/icon/", GiftListServer::icon);
        server.start();
        LoopbackHosts.route(HOST, server.getAddress().getPort());
        return server;
    }

    public static byte[] list() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n");
        for (int i = 0; i < GIFTS.length; i++) {
            xml.append("  <app>\n    <package>").append(GIFTS[i][0]).append("</package>\n    <title>")
                    .append(GIFTS[i][1]).append("</title>\n    <info>").append(GIFTS[i][2])
                    .append("</info>\n    <info_key>gift_").append(i).append("</info_key>\n    <icon>https://")
                    .append(HOST).append("/promotion/icon/").append(i).append(".png</icon>\n  </app>\n");
        }
        return xml.append("</apps>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** /promotion/icon/&lt;n&gt;.png: a square in gift n's colour. */
    private static void icon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/promotion/icon/".length());
        int i;
        try {
            // A name that is not a number, such as abc.png, throws here and becomes -1, so it
            // falls into the 404 below.
            i = Integer.parseInt(name.replace(".png", ""));
        } catch (NumberFormatException e) {
            i = -1;
        }
        // Length -1 sends the 404 with no body, and the bounds check keeps GIFTS[i] in range.
        if (i < 0 || i >= GIFTS.length) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        // Parses the six-digit hex string as an RGB int, for example 3F51B5 becomes 0x3F51B5.
        int rgb = Integer.parseInt(GIFTS[i][3], 16);
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        // Headers must be set before sendResponseHeaders, which writes them; closing the body
        // stream ends the exchange.
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
