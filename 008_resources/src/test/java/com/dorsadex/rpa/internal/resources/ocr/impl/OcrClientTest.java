/*
 * Runs OcrClient against an OcrServer started once for the class with the same signing secret and
 * issuer, so every request carries a real token that the server checks. Images are rendered on the
 * fly as PNGs with known text, sent one at a time or built into a multi-image task, processed,
 * polled with waitCompletion and downloaded. The result text is then checked for the rendered
 * words. A JwtService subclass counts generated tokens, showing that a client reuses its token
 * across calls and asks for another after withApiBaseUrl. Error cases check the HTTP status and
 * the server's message.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.stubs.ocr.OcrServer;
import com.dorsadex.util.jwt.JwtService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestClientResponseException;

class OcrClientTest {
    private static final String SECRET = "shared-test-secret";
    private static final String ISSUER = "rpa-tests";
    /** Bytes that claim to be a PNG and are none, so the stand-in's OCR run fails on them. */
    private static final byte[] NOT_AN_IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private static OcrServer server;

    /**
     * Counts the tokens the client asks for.
     */
    private final AtomicInteger tokens = new AtomicInteger();
    /**
     * Signs with the same secret and issuer as the server and counts each token before delegating
     * to the real generator.
     */
    private final JwtService jwtService = new JwtService(SECRET, ISSUER) {
        @Override
        public String generateToken(String subject) {
            tokens.incrementAndGet();
            return super.generateToken(subject);
        }
    };

    @BeforeAll
    static void startServer() throws Exception {
        server = new OcrServer(SECRET, ISSUER, 2, 0).start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private OcrClient client() {
        return new OcrClient(jwtService, server.getBaseUrl() + "/", 5);
    }

    /** A PNG of the text in large black letters on white. */
    private static byte[] png(String text) {
        // The 640x140 white canvas, 64 pt bold antialiased text and baseline at y 95 keep the
        // letters large and fully inside the image, so the OCR run can read them back.
        BufferedImage image = new BufferedImage(640, 140, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString(text, 30, 95);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            // ImageIO.write declares IOException; wrapping it lets the helper be called inside
            // expressions and from methods that declare none.
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    @Test
    void processesAnImageAndDownloadsTheResult() {
        OcrClient client = client();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(OcrParams.LANGUAGE, "English");
        params.put(OcrParams.DICTIONARY, "alpha beta");

        // processImage only queues the work; completion is observed through waitCompletion.
        OcrTaskResponse queued = client.processImage(Map.of(OcrParams.FILE, png("INVOICE 4711")), params);
        assertEquals(OcrStatus.QUEUED.getStatus(), queued.getTask().getStatus());

        OcrTaskResponse done = client.waitCompletion(queued, 10, 0);
        // The finished response refers to the same task that was queued.
        assertEquals(queued.getTask().getId(), done.getTask().getId());
        assertEquals(OcrStatus.COMPLETED.getStatus(), done.getTask().getStatus());

        String result = new String(client.download(done.getTask().getResultUrl()), StandardCharsets.UTF_8);
        assertTrue(result.contains("INVOICE 4711"), result);
        // Processing, waiting and downloading from this client all used a single token.
        assertEquals(1, tokens.get());
    }

    @Test
    void buildsATaskFromImagesAndAPatternThenProcessesIt() {
        OcrClient client = client();
        // A null task id makes the server create a task; passing that id back adds the second
        // image to the same task.
        String taskId = client.submitImage(null, png("INVOICE 4711")).getTask().getId();
        assertNotNull(taskId);
        assertEquals(taskId, client.submitImage(taskId, png("TOTAL 250")).getTask().getId());
        // Adding a pattern keeps the task in SUBMITTED until processing is requested.
        assertEquals(OcrStatus.SUBMITTED.getStatus(), client.submitPattern(taskId, new byte[]{9, 9}).getTask().getStatus());
        assertEquals(OcrStatus.SUBMITTED.getStatus(), client.getTaskStatus(taskId).getTask().getStatus());

        OcrTaskResponse queued = client.processDocument(Map.of(OcrParams.TASK_ID, taskId, OcrParams.EXPORT_FORMAT, "xml"));
        assertEquals(OcrStatus.QUEUED.getStatus(), queued.getTask().getStatus());
        // The returned response still says QUEUED, while a fresh status query already reports
        // IN_PROGRESS.
        assertEquals(OcrStatus.IN_PROGRESS.getStatus(), client.getTaskStatus(taskId).getTask().getStatus());
        OcrTaskResponse done = client.waitCompletion(queued, 10, 0);

        String result = new String(client.download(done.getTask().getResultUrl()), StandardCharsets.UTF_8);
        // The result covers both submitted images.
        assertTrue(result.contains("INVOICE 4711") && result.contains("TOTAL 250"), result);
        assertEquals(1, tokens.get());

        // After withApiBaseUrl the next call asks for a new token, which raises the count to 2.
        client.withApiBaseUrl(server.getBaseUrl()).getTaskStatus(taskId);
        assertEquals(2, tokens.get());
    }

    @Test
    void serverErrorsSurfaceWithStatusAndBody() {
        RestClientResponseException unknown = assertThrows(RestClientResponseException.class,
                () -> client().getTaskStatus("no-such-task"));
        assertEquals(404, unknown.getStatusCode().value());
        // The message joins the HTTP status with the server's response body.
        assertEquals("404 Not Found: no task", unknown.getMessage());

        // A JwtService with another secret signs tokens that the server rejects with 401.
        OcrClient wrongSecret = new OcrClient(new JwtService("other-secret", ISSUER), server.getBaseUrl(), 5);
        RestClientResponseException refused = assertThrows(RestClientResponseException.class,
                () -> wrongSecret.getTaskStatus("task-1"));
        assertEquals("401 Unauthorized: bad signature", refused.getMessage());
    }

    @Test
    void waitingFailsOnAFailedTaskAMissingTaskAndATimeout() {
        OcrClient client = client();
        // The bytes are accepted for processing; the failure only shows once the task is awaited.
        OcrTaskResponse nothingToRead = client.processImage(Map.of(OcrParams.FILE, NOT_AN_IMAGE),
                Map.of(OcrParams.LANGUAGE, "English"));
        OcrException failed = assertThrows(OcrException.class, () -> client.waitCompletion(nothingToRead, 10, 0));
        assertTrue(failed.getMessage().startsWith("OCR task has failed"), failed.getMessage());
        // The failure message includes the task's status.
        assertTrue(failed.getMessage().contains("status=ProcessingFailed"), failed.getMessage());

        // A response without a task also fails the wait.
        assertThrows(OcrException.class, () -> client.waitCompletion(new OcrTaskResponse(), 10, 0));

        OcrTaskResponse neverProcessed = client.submitImage(null, NOT_AN_IMAGE);
        // This task was never sent for processing, so it never completes, and with a first
        // argument of 0 the wait ends in a timeout.
        OcrException timeout = assertThrows(OcrException.class, () -> client.waitCompletion(neverProcessed, 0, 0));
        assertTrue(timeout.getMessage().startsWith("timeout while waiting for OCR completion"), timeout.getMessage());
    }
}
