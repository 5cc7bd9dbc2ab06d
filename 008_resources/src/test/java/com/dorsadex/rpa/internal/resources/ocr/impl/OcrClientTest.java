package com.dorsadex.rpa.internal.resources.ocr.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.stubs.ocr.OcrServer;
import com.dorsadex.util.jwt.JwtService;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestClientResponseException;

class OcrClientTest {
    private static final String SECRET = "shared-test-secret";
    private static final String ISSUER = "rpa-tests";
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private static OcrServer server;

    /**
     * Counts the tokens the client asks for.
     */
    private final AtomicInteger tokens = new AtomicInteger();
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

    @Test
    void processesAnImageAndDownloadsTheResult() {
        OcrClient client = client();
        Map<String, String> params = new LinkedHashMap<>();
        params.put(OcrParams.LANGUAGE, "English");
        params.put(OcrParams.DICTIONARY, "alpha beta");

        OcrTaskResponse queued = client.processImage(Map.of(OcrParams.FILE, IMAGE), params);
        assertEquals(OcrStatus.QUEUED.getStatus(), queued.getTask().getStatus());

        OcrTaskResponse done = client.waitCompletion(queued, 10, 0);
        assertEquals(queued.getTask().getId(), done.getTask().getId());
        assertEquals(OcrStatus.COMPLETED.getStatus(), done.getTask().getStatus());

        String result = new String(client.download(done.getTask().getResultUrl()), StandardCharsets.UTF_8);
        assertTrue(result.contains("file file.bin 7 bytes"), result);
        assertTrue(result.contains("language=English"), result);
        assertTrue(result.contains("dictionary=alpha beta"), result);
        assertEquals(1, tokens.get());
    }

    @Test
    void buildsATaskFromImagesAndAPatternThenProcessesIt() {
        OcrClient client = client();
        String taskId = client.submitImage(null, IMAGE).getTask().getId();
        assertNotNull(taskId);
        assertEquals(taskId, client.submitImage(taskId, new byte[]{1}).getTask().getId());
        assertEquals(OcrStatus.SUBMITTED.getStatus(), client.submitPattern(taskId, new byte[]{9, 9}).getTask().getStatus());
        assertEquals(OcrStatus.SUBMITTED.getStatus(), client.getTaskStatus(taskId).getTask().getStatus());

        OcrTaskResponse queued = client.processDocument(Map.of(OcrParams.TASK_ID, taskId, OcrParams.EXPORT_FORMAT, "xml"));
        assertEquals(OcrStatus.QUEUED.getStatus(), queued.getTask().getStatus());
        assertEquals(OcrStatus.IN_PROGRESS.getStatus(), client.getTaskStatus(taskId).getTask().getStatus());
        OcrTaskResponse done = client.waitCompletion(queued, 10, 0);

        String result = new String(client.download(done.getTask().getResultUrl()), StandardCharsets.UTF_8);
        assertTrue(result.contains("file file.bin 7 bytes\nfile file.bin 1 bytes\npattern pattern.bin 2 bytes"), result);
        assertTrue(result.contains("exportFormat=xml"), result);
        assertEquals(1, tokens.get());

        client.withApiBaseUrl(server.getBaseUrl()).getTaskStatus(taskId);
        assertEquals(2, tokens.get());
    }

    @Test
    void serverErrorsSurfaceWithStatusAndBody() {
        RestClientResponseException unknown = assertThrows(RestClientResponseException.class,
                () -> client().getTaskStatus("no-such-task"));
        assertEquals(404, unknown.getStatusCode().value());
        assertEquals("404 Not Found: no task", unknown.getMessage());

        OcrClient wrongSecret = new OcrClient(new JwtService("other-secret", ISSUER), server.getBaseUrl(), 5);
        RestClientResponseException refused = assertThrows(RestClientResponseException.class,
                () -> wrongSecret.getTaskStatus("task-1"));
        assertEquals("401 Unauthorized: bad signature", refused.getMessage());
    }

    @Test
    void waitingFailsOnAFailedTaskAMissingTaskAndATimeout() {
        OcrClient client = client();
        OcrTaskResponse nothingToRead = client.processImage(Map.of(), Map.of(OcrParams.LANGUAGE, "English"));
        OcrException failed = assertThrows(OcrException.class, () -> client.waitCompletion(nothingToRead, 10, 0));
        assertTrue(failed.getMessage().startsWith("OCR task has failed"), failed.getMessage());
        assertTrue(failed.getMessage().contains("status=ProcessingFailed"), failed.getMessage());

        assertThrows(OcrException.class, () -> client.waitCompletion(new OcrTaskResponse(), 10, 0));

        OcrTaskResponse neverProcessed = client.submitImage(null, IMAGE);
        OcrException timeout = assertThrows(OcrException.class, () -> client.waitCompletion(neverProcessed, 0, 0));
        assertTrue(timeout.getMessage().startsWith("timeout while waiting for OCR completion"), timeout.getMessage());
    }
}
