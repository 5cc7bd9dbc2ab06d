/*
 * Serves a fixed page from a local HTTP server and starts chromedriver on a free port. It opens a
 * Chrome session against it, puts that session into the RPA facade's static driver context and
 * reads the page through that facade. It then runs a two-row Selenium IDE script against the same
 * session and reads back the field the script typed into. The finally block undoes everything in
 * reverse order: it clears the context, quits the session, ends chromedriver and stops the server.
 */
package com.dorsadex.examples.com003;

import com.dorsadex.rpa.driver.CapabilityBuilder;
import com.dorsadex.rpa.helpers.RPA;
import com.dorsadex.rpa.helpers.utils.ApiUtils;
import com.dorsadex.rpa.helpers.utils.DriverContext;
import com.sun.net.httpserver.HttpServer;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverTimeStatistic;
import com.zallero.crowdcontrol.webharvest.selenium.executor.RemoteSeleniumExecutor;
import com.zallero.crowdcontrol.webharvest.selenium.executor.SeleniumScriptExecutor;
import com.zallero.crowdcontrol.webharvest.selenium.wrapper.RemoteDriverWrapper;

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
 * 003_com example (Selenium 2.53.1 world): the host serves a page on 127.0.0.1, starts chromedriver, hands a
 * chromium session to the RPA facade, reads the page through it and runs a two-command Selenium-IDE script.
 * System properties: chromedriver (default "chromedriver"), chromium (default "/usr/bin/chromium").
 */
public final class RpaExample {

    /**
     * The paragraph with id p is read through the facade, and the empty name input is filled by
     * the IDE script.
     */
    private static final String PAGE = "<html><head><title>RPA example</title></head><body>"
            + "<p id='p'>Hello from 127.0.0.1</p><input id='name' value=''></body></html>";

    private RpaExample() {
    }

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system choose a free port. The real port is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same page with status 200 and an exact content length.
        server.createContext("/", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        int port;
        // Opens a socket on port 0 only to learn a free port, then closes it so chromedriver can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The chromedriver binary comes from a system property. Its output is merged and
        // discarded.
        Process chromedriver = new ProcessBuilder(System.getProperty("chromedriver", "chromedriver"), "--port=" + port)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        RemoteDriverWrapper driver = null;
        try {
            // Waits until chromedriver accepts connections before the session is requested.
            waitForPort(port);
            // The browser runs headless with a fresh temporary profile directory. The other
            // switches turn off first-run, sync, update and background traffic.
            Map<String, Object> chromeOptions = Map.of("binary", System.getProperty("chromium", "/usr/bin/chromium"),
                    "args", List.of("--headless", "--no-sandbox", "--disable-gpu", "--no-first-run",
                            "--disable-background-networking", "--disable-component-update", "--disable-sync",
                            "--user-data-dir=" + Files.createTempDirectory("chromium-")));
            // The wrapper talks to chromedriver at its URL, using capabilities built for "chrome"
            // with the Chrome options above.
            driver = new RemoteDriverWrapper(new URL("http://127.0.0.1:" + port + "/"),
                    new CapabilityBuilder().setBrowserType("chrome")
                            .setCustomCapabilities(Map.of("chromeOptions", chromeOptions)).build(),
                    new DriverInfo("chrome"), new DriverTimeStatistic());

            DriverContext context = new DriverContext(driver, null);
            // Fluent waits time out after 5000 ms and poll every 100 ms.
            context.setFluentWaitTimeout(5000);
            context.setFluentWaitPollingInterval(100);
            // The RPA facade's static calls use this context, so it must be set before RPA.open.
            ApiUtils.setDriverContext(context);
            RPA.open(base);
            // Implicit waiting is turned off, leaving waiting to the fluent-wait settings.
            RPA.implicitlyWaitTimeout(0);
            System.out.println("title: " + RPA.title());
            System.out.println("text:  " + RPA.$("#p").getText());

            // Each table row is one command, target and value. The selenium.base link resolves "/"
            // to the local server, and the second row types into the input with id name.
            String ideScript = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
                    + "<link rel=\"selenium.base\" href=\"" + base + "\" /><title>example</title></head><body><table><tbody>"
                    + "<tr><td>open</td><td>/</td><td></td></tr>"
                    + "<tr><td>type</td><td>id=name</td><td>typed by the IDE script</td></tr>"
                    + "</tbody></table></body></html>";
            // Returns the page HTML left at the end of the script. Its length is printed, and the
            // facade reads the typed value back from the same session.
            String html = new SeleniumScriptExecutor(new RemoteSeleniumExecutor(base, driver)).executeScript(ideScript);
            System.out.println("IDE script left a page of " + html.length() + " characters; input value: "
                    + RPA.$("#name").getAttribute("value"));
        } finally {
            // Clears the static context first so no later static call uses the session being
            // closed.
            ApiUtils.setDriverContext(null);
            if (driver != null) {
                driver.quit();
            }
            chromedriver.destroy();
            server.stop(0);
        }
    }

    private static void waitForPort(int port) throws InterruptedException {
        // Up to 100 attempts 100 ms apart, about ten seconds in all, before giving up with an
        // error.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("chromedriver did not start on port " + port);
    }
}
