/*
 * Test-side stand-in for the privacy-policy server behind https://privacy.example/ (PrivacyActivity,
 * SettingPrefFragment): serves protocol/privacy.txt and china/privacyPolicy.txt from the files it keeps
 * in stubs/server/loopback/privacy, on 127.0.0.1 at a free port, and routes the host there (LoopbackHosts).
 */
package loopback;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class PrivacyServer {
    public static final String HOST = "privacy.example";
    public static final File FILES = new File("stubs/server/loopback/privacy");

    private PrivacyServer() {
    }

    /** Starts the server and routes privacy.example to it; stop it with stop(0). */
    public static HttpServer start() throws IOException {
        return ColorServer.serve(HOST, "/", FILES, new ArrayList<>());
    }
}
