/*
 * Shared browser test host. The first call to baseUrl or driverUrl starts an HTTP server that
 * serves fixed pages from memory, plus a chromedriver process, both on free loopback ports. Later
 * calls reuse them, and a shutdown hook stops both when the JVM exits. newSession combines
 * driverUrl with chromeOptions into a remote Chrome session, and each call gets a fresh temporary
 * profile directory.
 */
package com.dorsadex.rpa;

import com.dorsadex.rpa.driver.CapabilityBuilder;
import com.sun.net.httpserver.HttpServer;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverTimeStatistic;
import com.zallero.crowdcontrol.webharvest.selenium.wrapper.RemoteDriverWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Test host: Debian's chromedriver and a page server, both on 127.0.0.1, started once per JVM.
 */
public final class ChromeFixture {

    /**
     * Markup the tests query. #name holds Alice with classes field and big, #ro is read-only, and
     * #off is empty and disabled. The second item has class odd, #co writes the confirm result
     * into #p, and the script writes a console error that the browser-log test looks for.
     */
    public static final String PAGES_INDEX = "<html><head><title>Index</title></head><body>"
            + "<input id='name' class='field big' value='Alice'><input id='ro' value='fixed' readonly>"
            + "<input id='off' value='' disabled><input type='checkbox' id='cb' checked>"
            + "<ul><li class='item'>one</li><li class='item odd'>two</li><li class='item'>three</li></ul>"
            + "<p id='p'>Hello 42</p><span id='hidden' style='display:none'>h</span>"
            + "<button id='al' onclick=\"alert('x')\">A</button><button id='co' onclick=\"document.getElementById('p').textContent=confirm('y')\">C</button>"
            + "<a id='link' href='/second'>second</a>"
            + "<select id='sel'><option>A</option><option>B</option></select>"
            + "<script>console.error('page-log-mark')</script></body></html>";

    /**
     * Null until start runs; a non-null value marks the fixture as started.
     */
    private static HttpServer server;
    private static Process chromedriver;
    private static int driverPort;

    private ChromeFixture() {
    }

    /**
     * Synchronized, as is driverUrl, so concurrent tests start the servers only once.
     */
    public static synchronized String baseUrl() {
        start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void start() {
        if (server != null) {
            return;
        }
        try {
            // Port 0 lets the system pick a free port, which getAddress reads back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            Map<String, String> pages = Map.of(
                    "/", PAGES_INDEX,
                    "/second", "<html><head><title>Second</title></head><body><p id='p'>second page</p></body></html>",
                    "/frame", "<html><head><title>Frame</title></head><body><p id='p'>outer</p><iframe src='/inner'></iframe></body></html>",
                    "/inner", "<html><body><input id='inner' value=''></body></html>",
                    "/file.txt", "agent-download");
            server.createContext("/", exchange -> {
                // Only the path is looked up, so absolute requests sent to this server as a proxy
                // reach the same pages. Unknown paths get a 404 with a not-found body.
                String page = pages.get(exchange.getRequestURI().getPath());
                byte[] body = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            // Opens and closes a socket on port 0 just to learn a free port number for
            // chromedriver.
            try (ServerSocket socket = new ServerSocket(0)) {
                driverPort = socket.getLocalPort();
            }
            chromedriver = new ProcessBuilder("chromedriver", "--port=" + driverPort)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Waits until chromedriver accepts connections, trying 100 times at 100 ms intervals,
            // about 10 s in all; after the last try, start returns anyway.
            for (int i = 0; i < 100; i++) {
                try (Socket ignored = new Socket("127.0.0.1", driverPort)) {
                    break;
                } catch (IOException notYet) {
                    Thread.sleep(100);
                }
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                chromedriver.destroy();
                server.stop(0);
            }));
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized URL driverUrl() throws IOException {
        start();
        return new URL("http://127.0.0.1:" + driverPort + "/");
    }

    /**
     * chromium headless; the root and sandbox flags come in as a custom capability.
     */
    public static Map<String, Object> chromeOptions() throws IOException {
        // A new temporary user-data directory on each call keeps sessions from sharing a profile.
        return Map.of("binary", "/usr/bin/chromium", "args", List.of("--headless", "--no-sandbox", "--disable-gpu",
                "--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
                "--window-size=1024,768", "--user-data-dir=" + Files.createTempDirectory("chromium-")));
    }

    public static RemoteDriverWrapper newSession() throws IOException {
        return new RemoteDriverWrapper(driverUrl(),
                new CapabilityBuilder().setBrowserType("chrome").setCustomCapabilities(Map.of("chromeOptions", chromeOptions())).build(),
                new DriverInfo("chrome"), new DriverTimeStatistic());
    }
}
