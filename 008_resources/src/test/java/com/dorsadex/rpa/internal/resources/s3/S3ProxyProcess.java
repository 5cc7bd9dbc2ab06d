/*
 * Starts s3proxy as a child JVM backed by a transient in-memory store on a free local port,
 * writing its properties and log into the given directory. The constructor blocks until that port
 * accepts connections. Tests read endpoint() for the base URL and use IDENTITY and CREDENTIAL as
 * the access key pair; close() ends the process.
 */
package com.dorsadex.rpa.internal.resources.s3;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Runs s3proxy (jar from Maven Central, copied by the pom into target/s3proxy) in its own JVM on
 * 127.0.0.1 with a transient in-memory store.
 */
final class S3ProxyProcess implements AutoCloseable {
    static final String IDENTITY = "local-identity";
    static final String CREDENTIAL = "local-credential";

    private final Process process;
    private final String endpoint;

    S3ProxyProcess(Path workDir) throws IOException, InterruptedException {
        int port;
        // Binding port 0 lets the OS choose a free port; the socket closes right away so that
        // s3proxy can bind the same port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        endpoint = "http://127.0.0.1:" + port;
        Path properties = Files.writeString(workDir.resolve("s3proxy.properties"), String.join("\n",
                "s3proxy.endpoint=" + endpoint,
                "s3proxy.authorization=aws-v2-or-v4",
                "s3proxy.identity=" + IDENTITY,
                "s3proxy.credential=" + CREDENTIAL,
                "jclouds.provider=transient",
                "jclouds.identity=identity",
                "jclouds.credential=credential", ""));
        // The s3proxy.jar system property can point to another jar.
        String jar = System.getProperty("s3proxy.jar", "target/s3proxy/s3proxy.jar");
        // Uses the java binary of the running JVM, so the child runs on the same Java
        // installation.
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", jar, "--properties", properties.toString())
                .redirectErrorStream(true)
                .redirectOutput(workDir.resolve("s3proxy.log").toFile())
                .start();
        // Polls every 200 ms for up to 60 s; a refused connection means s3proxy is not listening
        // yet.
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try (Socket ignored = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
                // A successful connect shows that s3proxy is listening, so the constructor
                // returns.
                return;
            } catch (IOException notYet) {
                // If the process has died or time is up, it is destroyed and the log content
                // becomes the exception message.
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    close();
                    throw new IOException("s3proxy did not start: " + Files.readString(workDir.resolve("s3proxy.log")));
                }
                Thread.sleep(200);
            }
        }
    }

    String endpoint() {
        return endpoint;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
