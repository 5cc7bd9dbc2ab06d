package com.dorsadex.rpa.internal.universal;

import com.dorsadex.rpa.internal.browser.context.CapabilityContext;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Test host: serves the test pages on 127.0.0.1 and hands in the chromium settings that this machine
 * needs (headless, as root, closed network) through the capabilities context.
 */
final class LocalWeb implements AutoCloseable {

    /**
     * Passed unchanged as the chromeOptions args; the fixed window size keeps coordinate-based
     * actions landing on the same elements.
     */
    static final List<String> CHROMIUM_ARGS = List.of("--headless=new", "--no-sandbox", "--disable-gpu",
            "--disable-dev-shm-usage", "--remote-allow-origins=*", "--disable-quic", "--no-first-run",
            "--disable-background-networking", "--disable-component-update", "--disable-sync",
            "--window-size=1024,768");

    private final HttpServer server;

    LocalWeb(Map<String, String> pages) throws IOException {
        // Port 0 picks a free port; url() reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer matches contexts by path prefix, so a request such as "/actions/x" also gets
        // the "/actions" page.
        pages.forEach((path, html) -> server.createContext(path, exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // Because the body length is known in advance, the response is sent with that exact
            // Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }));
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static CapabilityContext universalContext() {
        CapabilityContext context = new CapabilityContext();
        context.setBrowserType("universal");
        context.setCustomCapabilities(Map.of("goog:chromeOptions",
                Map.of("binary", System.getProperty("chromium.binary", "/usr/bin/chromium"), "args", CHROMIUM_ARGS)));
        return context;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
