/*
 * Issues an HTTP GET with optional headers and a bounded number of immediate retries, and hands
 * the still-open body stream to the caller, who must close it.
 */
package net.fenvaro.android.xmlparser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP GET for the SDK's downloads.
 */
public class HttpService {

    /**
     * Opens url with the given request headers (may be null) and returns the body, trying up to
     * tries times. Returns null when every try fails or answers other than 200.
     */
    public static InputStream getStream(String url, Map<String, String> headers, int tries) {
        // A tries value of zero or less returns null without making a request. Each try can wait
        // up to 15 s to connect and 15 s per read, with no pause between tries.
        for (int i = 0; i < tries; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet())
                        connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    return connection.getInputStream();
                // A non-200 answer drops this connection before the next try.
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
