/*
 * Turns every HTTP error response into a RestClientResponseException. Its message holds the status
 * code, the status text and the body as text. The body is read once in getResponseBody and the
 * charset comes from Content-Type. Both feed the message and the exception.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestClientResponseException;

class OcrResponseErrorHandler extends DefaultResponseErrorHandler {
    private static final Logger log = LoggerFactory.getLogger(OcrResponseErrorHandler.class);

    public static final OcrResponseErrorHandler INSTANCE = new OcrResponseErrorHandler();

    /**
     * Empty sentinel that is compared by identity, not by content. This lets encodeContent tell a
     * body that could not be read from one that was simply empty.
     */
    private static final byte[] FAILED_READING_BODY = {};


    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        throw toException(response);
    }

    private RestClientResponseException toException(ClientHttpResponse response) throws IOException {
        int statusCode = response.getStatusCode().value();
        byte[] responseBody = getResponseBody(response);
        Charset charset = getCharset(response);

        // For example, a 401 with status text Unauthorized and body "denied" gives "401
        // Unauthorized: denied".
        String message = statusCode + " " + response.getStatusText() + ": " + encodeContent(responseBody, charset);

        return new RestClientResponseException(message, statusCode, response.getStatusText(),
                response.getHeaders(), responseBody, charset);
    }

    private String encodeContent(byte[] responseBody, Charset charset) {
        if (ArrayUtils.isEmpty(responseBody)) {
            return (FAILED_READING_BODY == responseBody) ?
                    "[failed reading error content]" :
                    "[no error content]";
        }

        try {
            // If Content-Type has no charset, the message decodes the body as UTF-8, while the
            // exception still receives the null charset.
            return new String(responseBody, (charset != null) ? charset : StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.warn("failed encoding error response body", e);
        }

        return "[failed converting error content to string, size=" + responseBody.length + " charset=" + charset + "]";
    }

    @Override
    protected byte[] getResponseBody(ClientHttpResponse response) {
        try {
            return FileCopyUtils.copyToByteArray(response.getBody());
        } catch (IOException e) {
            log.warn("failed reading error response body", e);
            return FAILED_READING_BODY;
        }
    }

    @Override
    protected Charset getCharset(ClientHttpResponse response) {
        HttpHeaders headers = response.getHeaders();
        MediaType contentType = headers.getContentType();
        // Returns null when there is no Content-Type header or when it names no charset.
        return (contentType != null ? contentType.getCharset() : null);
    }
}
