/*
 * Runs a test HTTP server on a free loopback port. serve and redirect register a response for an
 * exact request path and return the full URL for it. A single handler looks the path up on every
 * request, so entries added after start take effect at once. Both maps are concurrent because the
 * server's handler thread reads them while test code writes them.
 */
package com.pridefen.videoplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An HTTP server on 127.0.0.1 that serves the bodies and redirects it is given, and 404 for any other path. */
public final class HttpFixture implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> redirects = new ConcurrentHashMap<>();

    private HttpFixture(HttpServer server) { this.server = server; }

    public static HttpFixture start() {
        try {
            // Port 0 lets the system choose a free port; url reads the real port back from the
            // server.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            HttpFixture fixture = new HttpFixture(server);
            server.createContext("/", exchange -> {
                byte[] body = fixture.bodies.get(exchange.getRequestURI().getPath());
                String location = fixture.redirects.get(exchange.getRequestURI().getPath());
                // When a path has both a redirect and a body, the redirect wins.
                if (location != null) {
                    exchange.getResponseHeaders().set("Location", location);
                    // A length of -1 sends no response body.
                    exchange.sendResponseHeaders(302, -1);
                } else if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    // The full length is declared in the headers before any bytes are written.
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    } catch (IOException ignored) {
                        // the client may hang up early (a size cap)
                    }
                }
                // Every branch closes the exchange, which also ends the 302 and 404 responses that
                // never open a body stream.
                exchange.close();
            });
            server.start();
            return fixture;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String serve(String path, byte[] body) {
        bodies.put(path, body);
        return url(path);
    }

    public String redirect(String path, String location) {
        redirects.put(path, location);
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() { server.stop(0); }
}
