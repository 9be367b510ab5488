/*
 * Opens an HttpURLConnection for a URI and hands it to a caller-supplied Handler, which performs
 * the actual request by reading from the connection, for example its response code or its body.
 */
package com.brabetor.attrib.client.app;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

class HttpCaller {

    public static HttpCaller http() {
        return new HttpCaller();
    }

    public void get(final URI url, final Handler handler) throws IOException {
        final HttpURLConnection con = (HttpURLConnection) url.toURL().openConnection();
        handler.handle(con);
    }

    public interface Handler {
        void handle(HttpURLConnection connection) throws IOException;
    }
}
