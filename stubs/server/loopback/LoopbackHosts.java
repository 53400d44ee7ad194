/*
 * Test-side stand-in for the network: sends http and https requests for the placeholder hosts the
 * app names (gift.example, res.example, ...) to servers on 127.0.0.1, leaving the app's URLs as
 * they are. Other hosts go out as usual.
 */
package loopback;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class LoopbackHosts {
    /*
     * The routes live in system properties, not in fields: the JVM takes one handler factory for
     * good, while each Robolectric sandbox loads this class afresh.
     */
    private static final String PREFIX = "loopback.host.";

    private LoopbackHosts() {
    }

    /** From now on, requests for host go to http://127.0.0.1:port with the same path. */
    public static synchronized void route(String host, int port) throws IOException {
        if (System.getProperty(PREFIX + "installed") == null) {
            // URLs made before the factory keep the JDK's own handlers, to which the new ones pass on.
            URL http = new URL("http://127.0.0.1/");
            URL https = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new Handler(http, http)
                    : "https".equals(protocol) ? new Handler(https, http) : null);
            System.setProperty(PREFIX + "installed", "true");
        }
        System.setProperty(PREFIX + host, String.valueOf(port));
    }

    private static final class Handler extends URLStreamHandler {
        private final URL own;
        private final URL http;

        Handler(URL own, URL http) {
            this.own = own;
            this.http = http;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String port = System.getProperty(PREFIX + url.getHost());
            if (port == null) return new URL(own, url.toExternalForm()).openConnection();
            // https requests arrive as plain http here, without the TLS a real https host would
            // use.
            return new URL(http, "http://127.0.0.1:" + port + url.getFile()).openConnection();
        }
    }
}
