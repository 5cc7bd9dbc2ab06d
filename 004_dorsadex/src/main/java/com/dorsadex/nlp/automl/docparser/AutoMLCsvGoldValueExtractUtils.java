/*
 * Reads a document's expected class from its stored content. The JSON gold value is tried first;
 * if Gson throws, the first CSV record's goldIndex column is read instead. A blank value becomes
 * "_EMPTY_". A missing column returns "", and CSV errors are wrapped in an SdkException.
 */
package com.dorsadex.nlp.automl.docparser;

import com.dorsadex.nlp.uima.docparser.json.JsonDocument;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoMLCsvGoldValueExtractUtils {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private AutoMLCsvGoldValueExtractUtils() {
    }

    public static String getGoldValue(Document document, int goldIndex) {
        String result = "";

        // A successful JSON parse returns at once; a null or blank gold value is reported as
        // "_EMPTY_" rather than null.
        try {
            JsonDocument jsonDoc = GsonUtils.GSON.fromJson(document.getContent(), JsonDocument.class);
            result = jsonDoc.getGoldValue();
            if (StringUtils.isBlank(result)) {
                result = "_EMPTY_";
            }
            return result;
        } catch (Exception e) {
            logger.debug("Document cannot be parsed as json, try to parse as csv");
        }

        try (CSVParser parser = CSVParser.parse(document.getContent(), CSVFormat.RFC4180)) {
            Iterator<CSVRecord> iterator = parser.iterator();
            if (!iterator.hasNext()) {
                throw new IllegalArgumentException("Document does not contain data");
            }
            CSVRecord doc = iterator.next();
            // Only a column that exists is read. For goldIndex 1 and a one-field record, 1 > 1 is
            // false, and the initial "" is returned.
            if (doc.size() > goldIndex) {
                result = doc.get(goldIndex);
                if (StringUtils.isBlank(result)) {
                    result = "_EMPTY_";
                }
            }
        } catch (Exception e) {
            throw new SdkException(
                    String.format("Cannot process gold values for document %s", document.getId()), e);
        }

        return result;
    }
}
