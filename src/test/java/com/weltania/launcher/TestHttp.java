/*
 * Starts a loopback server on a port the system picks and registers fixed 200 responses on it; url
 * rebuilds a localhost address using the actual port.
 */
package com.weltania.launcher;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** A local HTTP server for the tests; paths that nothing serves answer 404. */
final class TestHttp {
    private TestHttp() {
    }

    static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        return server;
    }

    static String serve(HttpServer server, String path, byte[] body) {
        server.createContext(path, exchange -> {
            // For an empty body, the length 0 makes the server use chunked encoding, and writing
            // nothing still ends in an empty response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return url(server, path);
    }

    static String url(HttpServer server, String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }
}
