/*
 * Test helper that starts a JDK HttpServer on a free localhost port with the given path handlers
 * and writes UTF-8 replies.
 */
package com.quatetix.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.hc.core5.http.HttpHost;

/** A JDK HttpServer on localhost for the tests, with a handler per path. */
public final class LoopbackServer {

    private LoopbackServer() {}

    public static HttpHost start(Map<String, HttpHandler> handlers) throws IOException {
        // Port 0 takes any free port; the one actually bound is read back for the returned
        // HttpHost.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        handlers.forEach(server::createContext);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return new HttpHost("localhost", server.getAddress().getPort());
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // For HttpServer, -1 means no body and 0 would mean a chunked one, so an empty reply sends
        // -1.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
