/*
 * Runs three steps one after another in a shared temporary folder: an Excel round trip, an OCR
 * request and an S3 upload and download. The Excel step creates a workbook file, fills a range
 * through Excel and reads it back. The OCR step starts an OcrServer in this JVM, signs requests
 * with a JwtService using the same secret and issuer, and sends a generated PNG. The S3 step uses
 * a running endpoint if one is given, or else starts a server process from a jar on a free local
 * port. It creates the bucket if missing and moves a file through the S3 wrapper.
 */
package com.dorsadex.examples.com008;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.dorsadex.rpa.internal.resources.excel.Excel;
import com.dorsadex.rpa.internal.resources.ocr.impl.OcrClient;
import com.dorsadex.rpa.internal.resources.ocr.impl.OcrParams;
import com.dorsadex.rpa.internal.resources.ocr.impl.OcrTaskResponse;
import com.dorsadex.rpa.internal.resources.s3.OverwriteStrategy;
import com.dorsadex.rpa.internal.resources.s3.S3;
import com.dorsadex.rpa.internal.resources.s3.S3Builder;
import com.dorsadex.stubs.ocr.OcrServer;
import com.dorsadex.util.jwt.JwtService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Host for 008_resources: writes and reads back a small workbook, has the text of an image it draws
 * read over OCR and moves a file through an S3 endpoint.
 * Beside it run the OCR stand-in (stubs/ocr-server, started here in this JVM) and s3proxy in its
 * own JVM: started here from -Ds3proxy.jar=PATH, or an endpoint already running given as
 * -Ds3.endpoint=http://127.0.0.1:PORT (keys -Ds3.accessKey / -Ds3.secretKey).
 */
public class ResourcesExample {

    /**
     * These keys are written into the started server's properties and are also the client's
     * defaults when no key properties are given.
     */
    private static final String S3_IDENTITY = "local-identity";
    private static final String S3_CREDENTIAL = "local-credential";

    public static void main(String[] args) throws Exception {
        // The temporary folder holds the workbook, the S3 files, the server properties and its
        // log.
        Path work = Files.createTempDirectory("com008-example");
        excel(work);
        ocr();
        s3(work);
    }

    private static void excel(Path work) throws IOException {
        Path file = work.resolve("prices.xlsx");
        // Writes an empty workbook with a "Prices" sheet first, because Excel is then opened on an
        // existing file.
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            book.createSheet("Prices");
            book.write(out);
        }
        Excel excel = new Excel(file.toString());
        // Starts at A1 with a null end and writes three rows of two cells: a header, then two
        // items.
        excel.setRange("A1", null, List.of(List.of("item", "price"), List.of("tea", "2.5"), List.of("milk", "1.2")));
        excel.save();
        excel.close();

        // Reopening the file reads back what save() wrote, not what was held in memory.
        Excel reopened = new Excel(file.toString());
        System.out.println("Excel range: " + reopened.getRange("", ""));
        System.out.println("Excel column B: " + reopened.getColumn("B"));
        reopened.close();
    }

    private static void ocr() throws IOException {
        String secret = "example-secret";
        String issuer = "example-host";
        // Starts the OCR server with the same secret and issuer that the client's JwtService uses
        // below, so the client's signed requests match what the server expects.
        OcrServer server = new OcrServer(secret, issuer, 2, 0).start();
        try {
            OcrClient client = new OcrClient(new JwtService(secret, issuer), server.getBaseUrl(), 5);
            // The image goes under FILE and the language under LANGUAGE. The response describes a
            // queued task.
            OcrTaskResponse queued = client.processImage(
                    Map.of(OcrParams.FILE, invoicePng()),
                    Map.of(OcrParams.LANGUAGE, "English"));
            // Polls the task until it completes. The finished task carries the URL of its result.
            OcrTaskResponse done = client.waitCompletion(queued, 30, 1);
            System.out.println("OCR task: " + done.getTask().getId() + " " + done.getTask().getStatus());
            // The result is downloaded as bytes and decoded as UTF-8.
            String text = new String(client.download(done.getTask().getResultUrl()), StandardCharsets.UTF_8);
            System.out.println("OCR result: " + text.trim() + " (contains INVOICE 4711: " + text.contains("INVOICE 4711") + ")");
        } finally {
            server.stop();
        }
    }

    /** A PNG of "INVOICE 4711" in large black letters on white. */
    private static byte[] invoicePng() throws IOException {
        // The image defaults to black, so it is filled white before drawing in black.
        BufferedImage image = new BufferedImage(640, 140, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        // With a 64-point font, a baseline at y 95 keeps the letters inside the 140-pixel height.
        g.drawString("INVOICE 4711", 30, 95);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void s3(Path work) throws Exception {
        String endpoint = System.getProperty("s3.endpoint");
        Process s3proxy = null;
        // With no endpoint given, a free local port is found and a server process is started on
        // it.
        if (endpoint == null) {
            int port;
            // The socket is closed again at once, so only the port number is kept for the server
            // to bind.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = socket.getLocalPort();
            }
            endpoint = "http://127.0.0.1:" + port;
            s3proxy = startS3Proxy(work, endpoint, port);
        }
        String accessKey = System.getProperty("s3.accessKey", S3_IDENTITY);
        String secretKey = System.getProperty("s3.secretKey", S3_CREDENTIAL);
        try {
            // A separate client is needed only to create the bucket. Path-style access puts the
            // bucket in the path, not the host name, and the region is required by the builder.
            AmazonS3 admin = AmazonS3ClientBuilder.standard()
                    .withEndpointConfiguration(new EndpointConfiguration(endpoint, "us-east-1"))
                    .withPathStyleAccessEnabled(true)
                    .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey)))
                    .build();
            // Creating the bucket only when it is missing lets repeated runs against the same
            // endpoint succeed.
            if (!admin.doesBucketExistV2("example")) {
                admin.createBucket("example");
            }
            admin.shutdown();

            // The wrapper is built with the same endpoint and keys and is bound to the "example"
            // bucket.
            S3 s3 = new S3Builder().withS3EndpointUrl(endpoint).withAccessKey(accessKey).withSecretKey(secretKey)
                    .withBucket("example").build();
            Path local = Files.writeString(work.resolve("note.txt"), "hello from 008");
            // OVERWRITE replaces an object already stored under the same key.
            System.out.println("S3 upload: " + s3.uploadFile("notes/note.txt", local.toString(), OverwriteStrategy.OVERWRITE));
            // downloadFile returns the local path it wrote, which is read back and printed.
            String copy = s3.downloadFile("notes/note.txt", work.resolve("note-copy.txt").toString());
            System.out.println("S3 download: " + copy + " -> " + Files.readString(Paths.get(copy)));
        } finally {
            // Only a process started here is ended; an endpoint given from outside is left
            // running.
            if (s3proxy != null) {
                s3proxy.destroy();
            }
        }
    }

    private static Process startS3Proxy(Path work, String endpoint, int port) throws Exception {
        String jar = System.getProperty("s3proxy.jar");
        // Without a jar there is no way to start the server, so the run stops with a message
        // naming both options.
        if (jar == null) {
            throw new IllegalStateException("give -Ds3proxy.jar=PATH (s3proxy 2.2.0 jar-with-dependencies) or -Ds3.endpoint=URL");
        }
        // The properties give the server its endpoint, the keys clients must use and the transient
        // jclouds provider. The empty last entry ends the file with a newline.
        Path properties = Files.writeString(work.resolve("s3proxy.properties"), String.join("\n",
                "s3proxy.endpoint=" + endpoint, "s3proxy.authorization=aws-v2-or-v4",
                "s3proxy.identity=" + S3_IDENTITY, "s3proxy.credential=" + S3_CREDENTIAL,
                "jclouds.provider=transient", "jclouds.identity=identity", "jclouds.credential=credential", ""));
        // Uses the java binary of the JVM running this code. Output and errors go to s3proxy.log
        // in the temporary folder.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", jar, "--properties", properties.toString())
                .redirectErrorStream(true).redirectOutput(work.resolve("s3proxy.log").toFile()).start();
        // Up to 300 attempts 200 ms apart, about a minute. If the port never opens, the process is
        // ended and the error points to the log.
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
                return process;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        process.destroy();
        throw new IllegalStateException("s3proxy did not start, see " + work.resolve("s3proxy.log"));
    }
}
