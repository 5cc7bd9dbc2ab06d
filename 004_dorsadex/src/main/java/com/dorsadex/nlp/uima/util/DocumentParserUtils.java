/*
 * Turns a stored JSON document into plain text by joining its text parts with no separator, and
 * falls back to the raw input when parsing fails.
 */
package com.dorsadex.nlp.uima.util;

import com.dorsadex.nlp.uima.docparser.json.JsonDocument;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class DocumentParserUtils {
    private DocumentParserUtils() {}

    public static String getFileContent(Path path) throws IOException {
        String fileContent = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);

        return getContent(fileContent);
    }

    public static String getContent(String jsonContent) {
        try {
            JsonDocument fileContentJsonDocument = GsonUtils.GSON.fromJson(jsonContent, JsonDocument.class);

            return String.join("", fileContentJsonDocument.getTextParts());
        } catch (Exception e) {
            return jsonContent;
        }
    }

}
