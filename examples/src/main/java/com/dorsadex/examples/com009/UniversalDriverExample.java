/*
 * Serves a one-field HTML page from an in-process HTTP server on a loopback port the OS picks. It
 * then asks BrowserFactory for the "universal" capabilities inside a Spring context and builds a
 * UniversalDriver from them. The driver loads the page, types into the field, and reads the result
 * back with JavaScript. It also runs a Groovy script with bound variables. Resources nest
 * strictly: the server starts first, the driver lives only while the context is open, and the two
 * finally blocks release the driver and then the server, even when a step throws.
 */
package com.dorsadex.examples.com009;

import com.dorsadex.rpa.internal.browser.context.CapabilityContext;
import com.dorsadex.rpa.internal.browser.factory.BrowserFactory;
import com.dorsadex.rpa.internal.interactions.Actions;
import com.dorsadex.rpa.internal.universal.UniversalDriverBuilder;
import com.dorsadex.rpa.internal.universal.driver.UniversalDriver;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.Capabilities;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Host for 009_universal: starts the Spring context that registers the browsers and actions, builds a
 * universal driver (desktop driver stand-in plus chromium), opens a page served on 127.0.0.1, types
 * into it and runs a JavaScript and a Groovy script.
 * The chromium settings are the host's: -Dchromium.binary=PATH (default /usr/bin/chromium); headless,
 * and --no-sandbox for running as root.
 */
public class UniversalDriverExample {

    private static final String PAGE = "<html><head><title>Example page</title></head>"
            + "<body><input id='name'></body></html>";

    public static void main(String[] args) throws Exception {
        // Port 0 asks the OS for any free port, so the real port must be read back from
        // server.getAddress() when the URL is built. A backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // sendResponseHeaders needs the body length in bytes, not characters. The UTF-8 used
            // here must therefore match the charset declared in the Content-Type header.
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The browser lookup and the driver build below run inside this block, while the context
        // scanned from this package is open.
        try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext("com.dorsadex.rpa.internal")) {
            CapabilityContext context = new CapabilityContext();
            context.setBrowserType("universal");
            // The chromeOptions map goes in as custom capabilities. The binary path comes from the
            // chromium.binary system property, and headless with --no-sandbox lets chromium start
            // with no display and as root.
            context.setCustomCapabilities(Map.of("goog:chromeOptions", Map.of(
                    "binary", System.getProperty("chromium.binary", "/usr/bin/chromium"),
                    "args", List.of("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
                            "--remote-allow-origins=*", "--disable-quic", "--no-first-run",
                            "--disable-background-networking", "--disable-component-update", "--disable-sync"))));
            Capabilities capabilities = BrowserFactory.getBrowser("universal").getBrowserCapabilities(context);
            UniversalDriver driver = new UniversalDriverBuilder().createDriver(capabilities);
            try {
                // The URL uses the port actually bound at startup.
                driver.get("http://127.0.0.1:" + server.getAddress().getPort() + "/");
                new Actions(driver).sendKeys(driver.findElementById("name"), "universal").perform();
                // The second argument names the script language to run. "JAVA_SCRIPT" evaluates in
                // the page and returns its value.
                System.out.println("page title: " + driver.executeScript("return document.title", "JAVA_SCRIPT"));
                System.out.println("typed: " + driver.executeScript(
                        "return document.getElementById('name').value", "JAVA_SCRIPT"));
                // Map values are strings, hence toInteger(). With a = "2" and b = "3" the script
                // yields "sum=5".
                System.out.println("groovy on the desktop driver: "
                        + driver.executeScript("'sum=' + (a.toInteger() + b.toInteger())", "GROOVY", Map.of("a", "2", "b", "3")));
            } finally {
                // quit runs in finally so the browser ends even when a script throws. It also runs
                // before the Spring context closes.
                driver.quit();
            }
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
