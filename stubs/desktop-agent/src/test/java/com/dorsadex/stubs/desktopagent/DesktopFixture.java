/*
 * Starts shared test resources lazily, at most once per JVM, under class-level synchronization.
 * display() starts a display server only when the X socket for DISPLAY is missing, then polls for
 * that socket up to 100 times at 100 ms; a shell loop kills the server once this JVM's pid is
 * gone. baseUrl() and driverUrl() each use a free local port, and driverUrl() polls until
 * chromedriver accepts connections. show() waits for AWT idle and a further 300 ms so that input
 * sent afterwards reaches the window.
 */
package com.dorsadex.stubs.desktopagent;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test host: an Xvfb display (DISPLAY comes from the Surefire configuration), chromedriver and a page server
 * on 127.0.0.1, each started once per JVM.
 */
final class DesktopFixture {

    private static Process xvfb;
    private static Process chromedriver;
    private static HttpServer server;
    private static int driverPort;

    private DesktopFixture() {
    }

    static synchronized void display() throws Exception {
        if (xvfb != null || GraphicsEnvironment.isHeadless()) {
            return;
        }
        String display = System.getenv("DISPLAY");
        Path socket = Paths.get("/tmp/.X11-unix/X" + display.substring(display.indexOf(':') + 1));
        if (!Files.exists(socket)) {
            // The server lives until this JVM has ended: stopping it earlier (e.g. from a shutdown hook)
            // would cut AWT's connection and fail the JVM's exit.
            xvfb = new ProcessBuilder("sh", "-c", "Xvfb " + display + " -screen 0 1280x1024x24 -nolisten tcp & x=$!; "
                    + "while kill -0 " + ProcessHandle.current().pid() + " 2>/dev/null; do sleep 1; done; kill $x")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            for (int i = 0; i < 100 && !Files.exists(socket); i++) {
                Thread.sleep(100);
            }
        }
    }

    static synchronized String baseUrl() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            Map<String, String> pages = Map.of(
                    "/", "<html><head><title>Web</title></head><body><p id='p'>web page</p></body></html>",
                    "/report.txt", "downloaded text");
            server.createContext("/", exchange -> {
                String page = pages.getOrDefault(exchange.getRequestURI().getPath(), "");
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static synchronized URL driverUrl() throws Exception {
        if (chromedriver == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                driverPort = socket.getLocalPort();
            }
            chromedriver = new ProcessBuilder("chromedriver", "--port=" + driverPort)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(chromedriver::destroy));
            for (int i = 0; i < 100; i++) {
                try (Socket ignored = new Socket("127.0.0.1", driverPort)) {
                    break;
                } catch (IOException notYet) {
                    Thread.sleep(100);
                }
            }
        }
        return new URL("http://127.0.0.1:" + driverPort + "/");
    }

    static Map<String, Object> chromeOptions() throws IOException {
        return Map.of("binary", "/usr/bin/chromium", "args", List.of("--headless", "--no-sandbox", "--disable-gpu",
                "--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
                "--user-data-dir=" + Files.createTempDirectory("chromium-")));
    }

    /**
     * Shows the window at (x, y) and waits until it is on the screen.
     */
    static void show(JFrame frame, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame.setUndecorated(true);
            frame.setLocation(x, y);
            frame.setVisible(true);
        });
        new java.awt.Robot().waitForIdle();
        Thread.sleep(300);
    }

    static void dispose(JFrame frame) throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
