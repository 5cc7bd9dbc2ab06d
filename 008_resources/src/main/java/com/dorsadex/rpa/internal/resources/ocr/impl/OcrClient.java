/*
 * Calls a REST OCR service through one RestTemplate. processImage, submitImage and submitPattern
 * post multipart forms, processDocument and getTaskStatus send GETs with query parameters, and
 * download fetches raw bytes. Every request gets its headers from prepareHeaders, which adds a
 * bearer token from a JwtCache and the wanted Accept type. Responses are XML bound to
 * OcrTaskResponse, and OcrResponseErrorHandler turns HTTP error statuses into exceptions.
 * waitCompletion takes the task from an earlier call and polls getTaskStatus until the task
 * completes, fails or times out.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

import static com.dorsadex.rpa.internal.resources.ocr.impl.OcrClientUtils.encode;
import static com.dorsadex.rpa.internal.resources.ocr.impl.OcrClientUtils.makeByteArrayResource;
import static com.dorsadex.rpa.internal.resources.ocr.impl.OcrClientUtils.makeResourcesAndPutAll;
import static com.dorsadex.rpa.internal.resources.ocr.impl.OcrClientUtils.mapToImmutableList;
import static com.dorsadex.rpa.internal.resources.ocr.impl.OcrClientUtils.putMapped;
import static com.dorsadex.rpa.internal.resources.ocr.impl.OcrClientUtils.toMultiValueMap;

import com.dorsadex.rpa.internal.resources.ocr.util.UriUtils;
import com.dorsadex.util.jwt.JwtService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class OcrClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(OcrClient.class);

    private static final String BEARER_PREFIX = "Bearer ";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String OCR_CLIENT_JWT_SUBJECT = "OCR_CLIENT_JWT_SUBJECT";

    //endpoints
    private static final String PROCESS_IMAGE = "/v2/cloud/processImage";
    private static final String SUBMIT_IMAGE = "/v2/cloud/submitImage";
    private static final String SUBMIT_PATTERN = "/v2/cloud/submitPattern";
    private static final String PROCESS_DOCUMENT = "/v2/cloud/processDocument";
    private static final String GET_TASK_STATUS = "/v2/cloud/getTaskStatus";

    private static final int TO_MILLI = 1000;
    private static final int MS_IN_MINUTE = 60 * TO_MILLI;

    /**
     * Precomputed labels of the failed statuses, so waitCompletion can test the raw status strings
     * from responses.
     */
    private static final List<String> FAILED_STATUS_VALUES =
            mapToImmutableList(OcrStatus.FAILED_STATUSES, OcrStatus::getStatus);

    private static final String INTERRUPTED_WAITING_MSG = "was interrupted while waiting for getTaskStatus";
    private static final String TASK_TAG_MISSING_MSG = "unexpected response from OCR: <task> element is missing";
    private static final String TASK_FAILED_MSG = "OCR task has failed";
    private static final String WAITING_TIMEOUT_MSG = "timeout while waiting for OCR completion";

    private final String apiBaseUrl;
    private final RestTemplate restTemplate;

    private final JwtService jwtService;
    private final long tokenReusePeriodMinutes;
    private final JwtCache jwtCache;

    public OcrClient(JwtService jwtService,
                     RestTemplate restTemplate,
                     String apiBaseUrl,
                     long tokenReusePeriodMinutes) {
        this.jwtService = jwtService;
        this.tokenReusePeriodMinutes = tokenReusePeriodMinutes;
        // Converts the reuse period from minutes to milliseconds, for example 5 minutes gives 5 *
        // 60000 = 300000 ms. Every token is issued for the fixed subject OCR_CLIENT_JWT_SUBJECT.
        this.jwtCache = new JwtCache(jwtService, (int) tokenReusePeriodMinutes * MS_IN_MINUTE, OCR_CLIENT_JWT_SUBJECT);

        this.restTemplate = restTemplate;

        // The handler is set on the passed template itself, so any other holder of the same
        // RestTemplate gets it too.
        restTemplate.setErrorHandler(OcrResponseErrorHandler.INSTANCE);

        this.apiBaseUrl = apiBaseUrl;
    }

    public OcrClient(JwtService jwtService,
                     String apiBaseUrl,
                     long tokenReusePeriodMinutes) {
        this(jwtService, new RestTemplate(), apiBaseUrl, tokenReusePeriodMinutes);
    }

    /**
     * Returns a client that shares this client's JwtService and RestTemplate but has another base
     * URL. It builds its own JwtCache, so its first request issues a fresh token.
     */
    public OcrClient withApiBaseUrl(String apiBaseUrl) {
        return new OcrClient(jwtService, restTemplate, apiBaseUrl, tokenReusePeriodMinutes);
    }

    public OcrTaskResponse waitCompletion(OcrTaskResponse ocrTaskResponse,
                                          int completionPollingTimeoutSeconds,
                                          int completionPollingIntervalSeconds) {

        // Precondition: the response must carry a task with an id, or there is nothing to poll.
        if (ocrTaskResponse.getTask() == null ||
                ocrTaskResponse.getTask().getId() == null) {
            throw new OcrException("cannot retrieve task Id from preceding processImage or processDocument");
        }

        // Holds the polling state. Its toString puts the task id, the last status and the try
        // count into every failure message and log line.
        class Waiting {
            String taskId;
            String status;
            int tries = 0;

            OcrException fail(String failMsg) {
                return new OcrException(failMsg + " : " + this);
            }

            @Override
            public String toString() {
                return "taskId=" + taskId + " status=" + status + " tries=" + tries;
            }
        }

        Waiting waiting = new Waiting();
        waiting.taskId = ocrTaskResponse.getTask().getId();
        // The initial status is kept only for messages and is never checked, so even a task that
        // has already completed is polled once, after one interval.
        waiting.status = ocrTaskResponse.getTask().getStatus();

        OcrTaskResponse poll;

        long start = System.currentTimeMillis();

        while (true) {

            try {
                // The sleep comes before each poll, so the first status request goes out one full
                // interval after the call.
                TimeUnit.SECONDS.sleep(completionPollingIntervalSeconds);
            } catch (InterruptedException e) {
                LOGGER.error("{} : {}", INTERRUPTED_WAITING_MSG, waiting, e);
                // Interrupt flag is restored and polling stops.
                Thread.currentThread().interrupt();
                throw waiting.fail(INTERRUPTED_WAITING_MSG);
            }

            waiting.tries++;

            poll = getTaskStatus(waiting.taskId);
            if (poll.getTask() != null) {
                waiting.status = poll.getTask().getStatus();
                // Completed ends the loop. A missing status or a failed label throws. Any other
                // label, such as Queued or InProgress, falls through to the timeout check.
                if (OcrStatus.COMPLETED.is(waiting.status)) {
                    break;
                } else if (waiting.status == null || FAILED_STATUS_VALUES.contains(waiting.status)) {
                    throw waiting.fail(TASK_FAILED_MSG);
                }
            } else {
                throw waiting.fail(TASK_TAG_MISSING_MSG);
            }

            // The timeout is tested only after a poll that did not finish the task, so a task that
            // completes on a late poll is still returned. With a 60 s timeout and a 10 s interval,
            // the elapsed time first passes 60000 ms at about the sixth poll, which then throws.
            if ((System.currentTimeMillis() - start) > completionPollingTimeoutSeconds * (long) TO_MILLI) {
                throw waiting.fail(WAITING_TIMEOUT_MSG);
            }

            LOGGER.info("OCR task is not complete yet, will retry : {}", waiting);
        }

        return poll;
    }

    public OcrTaskResponse processImage(Map<String, byte[]> binaryUploads, Map<String, String> params) {
        LinkedMultiValueMap<String, Object> map = prepareParams(binaryUploads, params);

        HttpHeaders headers = prepareHeaders(MediaType.APPLICATION_XML);
        // The content type is set here because prepareHeaders sets only Authorization and Accept.
        // The form is sent as multipart, and the reply is asked for as XML.
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        String url = getPath(PROCESS_IMAGE);

        LOGGER.info("processImage before POST {}", url);

        return restTemplate.postForEntity(url, new HttpEntity<>(map, headers),
                OcrTaskResponse.class).getBody();
    }

    public OcrTaskResponse submitImage(String taskId, byte[] image) {
        LinkedMultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
        map.add("file", makeByteArrayResource(image, "file.bin"));

        HttpHeaders headers = prepareHeaders(MediaType.APPLICATION_XML);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        // Without a taskId the image is posted to the bare endpoint. With one, the id is appended
        // as the URL-encoded taskId query parameter.
        String url = (taskId != null) ? getPath(SUBMIT_IMAGE, "taskId", taskId) : getPath(SUBMIT_IMAGE);

        LOGGER.info("submitImage before POST {}", url);

        return restTemplate.postForEntity(url, new HttpEntity<>(map, headers),
                OcrTaskResponse.class).getBody();
    }

    public OcrTaskResponse submitPattern(String taskId, byte[] pattern) {
        LinkedMultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
        map.add("pattern", makeByteArrayResource(pattern, "pattern.bin"));

        HttpHeaders headers = prepareHeaders(MediaType.APPLICATION_XML);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        // taskId is required here. It is always appended, and encode passes it to URLEncoder, so a
        // null id fails before any request is sent.
        String url = getPath(SUBMIT_PATTERN, "taskId", taskId);

        LOGGER.info("submitPattern before POST {}", url);

        return restTemplate.postForEntity(url, new HttpEntity<>(map, headers),
                OcrTaskResponse.class).getBody();
    }

    public OcrTaskResponse processDocument(Map<String, String> params) {
        HttpHeaders headers = prepareHeaders(MediaType.APPLICATION_XML);

        // Every entry in params becomes a query parameter, appended in the map's iteration order.
        String url = UriComponentsBuilder
                .fromUriString(getPath(PROCESS_DOCUMENT))
                .queryParams(toMultiValueMap(params))
                .toUriString();

        LOGGER.info("processDocument before GET {}", url);

        return restTemplate.exchange(url, HttpMethod.GET,
                new HttpEntity<>(headers), OcrTaskResponse.class).getBody();
    }

    public OcrTaskResponse getTaskStatus(String taskId) {
        HttpHeaders headers = prepareHeaders(MediaType.APPLICATION_XML);
        String url = getPath(GET_TASK_STATUS, "taskId", taskId);

        LOGGER.info("getTaskStatus before GET {}", url);

        return restTemplate.exchange(url, HttpMethod.GET,
                new HttpEntity<>(headers), OcrTaskResponse.class).getBody();
    }

    public byte[] download(String url) {
        // The url is used as given, without joining it to apiBaseUrl, but the request still
        // carries the bearer token.
        HttpHeaders headers = prepareHeaders(MediaType.APPLICATION_OCTET_STREAM);

        LOGGER.info("download before GET {}", url);

        return restTemplate.exchange(url, HttpMethod.GET,
                new HttpEntity<>(headers), byte[].class).getBody();
    }

    /**
     * Builds the processImage form. Each binary upload becomes a file part named key + ".bin", so
     * file becomes file.bin. dictionary and originalText values become UTF-8 file parts named key
     * + ".txt". Other string parameters stay plain form fields. Binary parts come first.
     */
    static LinkedMultiValueMap<String, Object> prepareParams(Map<String, byte[]> binaryUploads,
                                                             Map<String, String> params) {
        LinkedMultiValueMap<String, Object> result = new LinkedMultiValueMap<>();

        makeResourcesAndPutAll(result, binaryUploads);

        putMapped(result, params,
                (key, value) -> OcrParams.MULTIPART_FOR_PROCESS_IMAGE.contains(key) ?
                        makeByteArrayResource(value, key + ".txt") : value
        );

        return result;
    }

    HttpHeaders prepareHeaders(MediaType... acceptMediaTypes) {
        HttpHeaders result = new HttpHeaders();
        // Repeated requests within the reuse period share one cached token instead of generating a
        // JWT each time.
        result.set(AUTHORIZATION_HEADER, BEARER_PREFIX + jwtCache.getToken());

        result.setAccept(Arrays.asList(acceptMediaTypes));
        return result;
    }

    private String getPath(String path, String paramName, String paramValue) {
        // Only the value is URL-encoded. The parameter name is inserted as given.
        return getPath(path) + "?" + paramName + "=" + encode(paramValue);
    }

    private String getPath(String path) {
        return UriUtils.appendPath(apiBaseUrl, path);
    }
}
