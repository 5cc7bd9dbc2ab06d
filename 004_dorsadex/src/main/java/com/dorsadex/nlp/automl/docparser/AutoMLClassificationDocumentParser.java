/*
 * Parses a classification document whose content is either a JSON document or a single CSV row.
 * The text comes from the JSON text parts, or from the CSV columns listed in textIndices; it is
 * combined with the delimiter and the lowercase flag. Attributes come from the JSON attributes
 * map, or from named CSV columns. The JSON form is always tried first, and any failure there falls
 * back to CSV. The nested Builder supplies defaults and fills in an empty attribute map when none
 * is set.
 */
package com.dorsadex.nlp.automl.docparser;

import com.google.gson.reflect.TypeToken;
import com.dorsadex.document.AutoMLClassificationDocument;
import com.dorsadex.nlp.uima.annotator.ie.IeParser;
import com.dorsadex.nlp.uima.docparser.ReaderUtils;
import com.dorsadex.nlp.uima.docparser.json.JsonDocument;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.nlp.component.DocumentDefinition;
import com.dorsadex.vds.nlp.document.attribute.DocumentAttribute;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoMLClassificationDocumentParser extends AutoMLBaseDocumentParser {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * textIndices selects CSV columns for the text, in the given order; attributeColumns maps an
     * attribute name to a zero-based CSV column.
     */
    private int[] textIndices;
    private boolean lowerCase;
    private String delimiter;
    private Map<String, Integer> attributeColumns;

    protected AutoMLClassificationDocumentParser() {
    }

    protected AutoMLClassificationDocumentParser(Builder builder) {
        super(builder.filters, builder.postCreateProcessors);
        textIndices = builder.textIndices;
        lowerCase = builder.lowerCase;
        delimiter = builder.delimiter;
        attributeColumns = builder.attributeColumns;
    }

    @Override
    protected String readDocumentText(DocumentDefinition documentDefinition) {
        // Any exception from Gson or from reading the text parts is only logged at debug level,
        // and control moves on to the CSV attempt below.
        try {
            JsonDocument jsonDoc = GsonUtils.GSON.fromJson(documentDefinition.getDocumentContent(), JsonDocument.class);
            return ReaderUtils.getDocumentText(jsonDoc.getTextParts(), delimiter, lowerCase);
        } catch (Exception e) {
            logger.debug(String.format("Failed to parse document %s as JSON", documentDefinition.getDocumentId()));
        }

        try (CSVParser parser = CSVParser.parse(documentDefinition.getDocumentContent(), CSVFormat.RFC4180)) {
            CSVRecord doc = parser.iterator().next();
            if (doc == null) {
                throw new IllegalArgumentException(
                        "Document '" + documentDefinition.getDocumentId() + "' does not contain any data");
            }
            // When the content holds more than one CSV record, it is not treated as a single row,
            // and the raw content is returned as the text unchanged.
            if (parser.iterator().hasNext()) {
                logger.debug("Failed to parse document {} as CSV", documentDefinition.getDocumentId());
                return documentDefinition.getDocumentContent();
            }
            // Each index in textIndices must exist in the record; an index past the last column
            // makes doc.get throw, which is wrapped in an SdkException.
            return ReaderUtils.getDocumentText(
                    Arrays.stream(textIndices).mapToObj(doc::get).collect(Collectors.toList()),
                    delimiter, lowerCase);
        } catch (Exception e) {
            throw new SdkException(String.format("Cannot process file %s", documentDefinition.getDocumentId()), e);
        }
    }

    @Override
    protected List<Element.ElementDescriptor> readDocumentAttributeDescriptors(DocumentDefinition documentDefinition) {
        try {
            JsonDocument jsonDoc = GsonUtils.GSON.fromJson(documentDefinition.getDocumentContent(), JsonDocument.class);
            return jsonDoc.getAttributes().entrySet().stream()
                    .map(entry -> DocumentAttribute.descriptor()
                            .setName(entry.getKey()).setValue(entry.getValue()))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            logger.debug(String.format("Failed to parse document %s as JSON", documentDefinition.getDocumentId()));
        }

        try (CSVParser parser = CSVParser.parse(documentDefinition.getDocumentContent(), CSVFormat.RFC4180)) {
            CSVRecord doc = parser.iterator().next();
            if (doc == null) {
                throw new IllegalArgumentException(
                        "Document '" + documentDefinition.getDocumentId() + "' does not contain data");
            }
            // Columns beyond the record are skipped rather than failing. For example, with
            // {"lang": 2} and a two-field record, the size is 2, 2 < 2 is false, and no lang
            // attribute is produced.
            return attributeColumns.entrySet().stream()
                    .filter(entry -> entry.getValue() < doc.size())
                    .map(entry -> {
                        return DocumentAttribute.descriptor()
                                .setName(entry.getKey()).setValue(doc.get(entry.getValue()));
                    })
                    .collect(Collectors.toList());
        } catch (Exception e) {
            throw new SdkException(String.format("Cannot process file %s", documentDefinition.getDocumentId()), e);
        }
    }

    @Override
    protected Document buildDocument(DocumentDefinition documentDefinition,
            DocumentParserConfigurationData configurationData, String summary,
            List<Element.ElementDescriptor> attributeInstances) {
        return new AutoMLClassificationDocument.Builder()
                .text(summary)
                .content(documentDefinition.getDocumentContent())
                .descriptors(attributeInstances)
                .id(documentDefinition.getDocumentId())
                .build();
    }

    @Override
    protected String parseDocumentText(String docText, List<XMLDocumentFilter> docFilters, BaseAutoMLElementHandler handler) {
        IeParser.newIdentityInstance()
                .addFilters(docFilters)
                .parse(docText, handler);

        // Keeps the pre-parse text when the handler yields only blank text, so the document text
        // is never replaced by an empty string.
        if (StringUtils.isNotBlank(handler.getText())) {
            docText = handler.getText();
        }
        return docText;
    }

    public static class Builder {

        /**
         * Defaults: the text is column 0 only, case is kept, and parts are combined with " . ".
         */
        private int[] textIndices = {0};
        private boolean lowerCase = false;
        private String delimiter = " . ";
        protected Map<String, Integer> attributeColumns;
        private List<Class<? extends XMLDocumentFilter>> filters = new ArrayList<>();
        private List<AutoMLProcessor> postCreateProcessors = new ArrayList<>();

        public Builder setTextIndices(int[] textIndices) {
            this.textIndices = textIndices;
            return this;
        }

        public Builder setLowerCase(boolean lowerCase) {
            this.lowerCase = lowerCase;
            return this;
        }

        public Builder setDelimiter(String delimiter) {
            this.delimiter = delimiter;
            return this;
        }

        /**
         * Expects a JSON object mapping attribute names to column indices, for example {"author":
         * 3}.
         */
        public Builder setAttributeColumnsJson(String json) {
            Type type = new TypeToken<Map<String, Integer>>() {
            }.getType();
            this.attributeColumns = GsonUtils.GSON.fromJson(json, type);
            return this;
        }

        public Builder filters(List<Class<? extends XMLDocumentFilter>> filters) {
            this.filters = filters;
            return this;
        }

        /**
         * Adds a gold processor with its defaults (column 1, no lowercasing); each call adds
         * another instance.
         */
        public Builder createGolds() {
            postCreateProcessors.add(new AutoMLClassificationGoldProcessor());
            return this;
        }

        public AutoMLDocumentParser build() {
            // A null or empty map becomes an empty map, so attribute extraction from CSV yields an
            // empty list.
            if (MapUtils.isEmpty(attributeColumns)) {
                attributeColumns = Collections.emptyMap();
            }
            return new AutoMLClassificationDocumentParser(this);
        }
    }
}
