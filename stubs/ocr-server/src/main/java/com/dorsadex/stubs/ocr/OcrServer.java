/*
 * Stand-in for the OCR REST service (the "/v2/cloud/..." API) that 008_resources' OcrClient calls.
 * The real service can't be had here. This one runs on the JDK HttpServer, bound to 127.0.0.1,
 * checks the HS256 bearer token with the secret it shares with the client, keeps tasks in memory,
 * moves a queued task on after a number of status polls and then reads its images with the tesseract
 * command (system property ocr.tesseract, default "tesseract"): the text it prints is the task's
 * result; a task without images or a failed run ends as ProcessingFailed.
 */
package com.dorsadex.stubs.ocr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoints (any path prefix is accepted before them):
 * POST /v2/cloud/processImage (multipart), POST /v2/cloud/submitImage[?taskId=] (part "file"),
 * POST /v2/cloud/submitPattern?taskId= (part "pattern"), GET /v2/cloud/processDocument?taskId=&amp;...,
 * GET /v2/cloud/getTaskStatus?taskId=, GET /results/{taskId}.
 * Answers {@code <response><task id=".." status=".." resultUrl=".."/></response>} as application/xml.
 */
public class OcrServer {

    private static final String XML = "application/xml";
    private static final String OCTET_STREAM = "application/octet-stream";
    private static final String RESULTS = "/results/";

    private final JwtVerifier jwtVerifier;
    private final int pollsUntilDone;
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger taskIds = new AtomicInteger();
    private final HttpServer server;

    /**
     * @param secret         HS256 secret shared with the client
     * @param issuer         required iss claim, or null to accept any
     * @param pollsUntilDone status polls a queued task takes to finish (at least 1)
     * @param port           port on 127.0.0.1, 0 for a free one
     */
    public OcrServer(String secret, String issuer, int pollsUntilDone, int port) throws IOException {
        this.jwtVerifier = new JwtVerifier(secret, issuer);
        this.pollsUntilDone = Math.max(1, pollsUntilDone);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public OcrServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * java com.dorsadex.stubs.ocr.OcrServer PORT SECRET [ISSUER] [POLLS]
     */
    public static void main(String[] args) throws IOException {
        OcrServer ocrServer = new OcrServer(args[1], args.length > 2 ? args[2] : null,
                args.length > 3 ? Integer.parseInt(args[3]) : 2, Integer.parseInt(args[0])).start();
        System.out.println("OCR stand-in listening on " + ocrServer.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String rejected = jwtVerifier.check(authorization);
            if (rejected != null) {
                sendText(exchange, 401, rejected);
                return;
            }
            if (path.contains(RESULTS) && "GET".equals(method)) {
                download(exchange, path.substring(path.lastIndexOf(RESULTS) + RESULTS.length()));
                return;
            }
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            if (!path.endsWith("/v2/cloud/" + endpoint)) {
                sendText(exchange, 404, "no such endpoint " + path);
                return;
            }
            if (!accepts(exchange, XML)) {
                sendText(exchange, 406, "only " + XML + " is served");
                return;
            }
            Task task;
            switch (method + " " + endpoint) {
                case "POST processImage":
                    task = newTask(Task.QUEUED);
                    for (Multipart.Part part : multipart(exchange)) {
                        task.add(part);
                    }
                    break;
                case "POST submitImage":
                    Multipart.Part file = requirePart(multipart(exchange), "file");
                    task = query.containsKey("taskId") ? tasks.get(query.get("taskId")) : newTask(Task.SUBMITTED);
                    if (task != null && file != null) {
                        task.add(file);
                    }
                    break;
                case "POST submitPattern":
                    Multipart.Part pattern = requirePart(multipart(exchange), "pattern");
                    task = tasks.get(requireTaskId(query));
                    if (task != null && pattern != null) {
                        task.add(pattern);
                    }
                    break;
                case "GET processDocument":
                    task = tasks.get(requireTaskId(query));
                    if (task != null) {
                        task.queue();
                    }
                    break;
                case "GET getTaskStatus":
                    task = tasks.get(requireTaskId(query));
                    if (task != null) {
                        task.poll(pollsUntilDone, getBaseUrl() + RESULTS + task.id);
                    }
                    break;
                default:
                    sendText(exchange, 405, method + " not allowed on " + endpoint);
                    return;
            }
            if (task == null) {
                sendText(exchange, 404, "no task");
                return;
            }
            send(exchange, 200, XML, task.toXml().getBytes(StandardCharsets.UTF_8));
        } catch (BadRequest e) {
            sendText(exchange, 400, e.getMessage());
        } catch (RuntimeException e) {
            sendText(exchange, 500, String.valueOf(e));
        }
    }

    private void download(HttpExchange exchange, String taskId) throws IOException {
        Task task = tasks.get(taskId);
        if (task == null) {
            sendText(exchange, 404, "no task");
        } else if (!Task.COMPLETED.equals(task.status)) {
            sendText(exchange, 409, "task " + taskId + " is " + task.status);
        } else if (!accepts(exchange, OCTET_STREAM)) {
            sendText(exchange, 406, "only " + OCTET_STREAM + " is served");
        } else {
            send(exchange, 200, OCTET_STREAM, task.result);
        }
    }

    private Task newTask(String status) {
        Task task = new Task("task-" + taskIds.incrementAndGet(), status);
        tasks.put(task.id, task);
        return task;
    }

    private static List<Multipart.Part> multipart(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            throw new BadRequest("multipart/form-data expected, got " + contentType);
        }
        return Multipart.parse(contentType, exchange.getRequestBody().readAllBytes());
    }

    private static Multipart.Part requirePart(List<Multipart.Part> parts, String name) {
        return parts.stream().filter(p -> name.equals(p.name) && p.filename != null).findFirst()
                .orElseThrow(() -> new BadRequest("file part '" + name + "' is missing"));
    }

    private static String requireTaskId(Map<String, String> query) {
        String taskId = query.get("taskId");
        if (taskId == null || taskId.isEmpty()) {
            throw new BadRequest("taskId is required");
        }
        return taskId;
    }

    private static boolean accepts(HttpExchange exchange, String mediaType) {
        List<String> accept = exchange.getRequestHeaders().get("Accept");
        return accept != null && accept.stream().anyMatch(a -> a.contains(mediaType));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    /**
     * One OCR task: the images received (patterns and parameters are accepted and not used), its
     * status and its recognised text.
     */
    private static class Task {
        static final String SUBMITTED = "Submitted";
        static final String QUEUED = "Queued";
        static final String IN_PROGRESS = "InProgress";
        static final String COMPLETED = "Completed";
        static final String FAILED = "ProcessingFailed";
        static final String TESSERACT = System.getProperty("ocr.tesseract", "tesseract");

        final String id;
        final List<byte[]> images = new ArrayList<>();
        volatile String status;
        String resultUrl;
        byte[] result;
        int polls;

        Task(String id, String status) {
            this.id = id;
            this.status = status;
        }

        synchronized void add(Multipart.Part part) {
            if ("file".equals(part.name) && part.filename != null) {
                images.add(part.content);
            }
        }

        synchronized void queue() {
            status = QUEUED;
            polls = 0;
        }

        /**
         * A queued task is in progress until its last poll, then it is completed, or failed when it
         * holds no image or tesseract fails on one.
         */
        synchronized void poll(int pollsUntilDone, String url) {
            if (!QUEUED.equals(status) && !IN_PROGRESS.equals(status)) {
                return;
            }
            if (++polls < pollsUntilDone) {
                status = IN_PROGRESS;
            } else if (images.isEmpty() || (result = recognise()) == null) {
                status = FAILED;
            } else {
                status = COMPLETED;
                resultUrl = url;
            }
        }

        /**
         * Runs "tesseract FILE stdout" on each image in turn and joins what it prints; null when a
         * run cannot start or ends with a non-zero exit code.
         */
        private byte[] recognise() {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            for (byte[] image : images) {
                Path file = null;
                try {
                    file = Files.createTempFile("ocr-" + id, ".img");
                    Files.write(file, image);
                    Process process = new ProcessBuilder(TESSERACT, file.toString(), "stdout")
                            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                    process.getInputStream().transferTo(text);
                    if (process.waitFor() != 0) {
                        return null;
                    }
                } catch (IOException e) {
                    return null;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                } finally {
                    if (file != null) {
                        file.toFile().delete();
                    }
                }
            }
            return text.toByteArray();
        }

        synchronized String toXml() {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><task id=\"" + escape(id) + "\" status=\""
                    + status + "\"" + (resultUrl != null ? " resultUrl=\"" + escape(resultUrl) + "\"" : "")
                    + "/></response>";
        }

        private static String escape(String s) {
            return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        }
    }
}
