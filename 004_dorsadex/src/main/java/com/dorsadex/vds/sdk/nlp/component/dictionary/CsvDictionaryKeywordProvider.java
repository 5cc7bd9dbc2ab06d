/*
 * Builds a keyword set from a CSV classpath resource, parsed with the default CSV format and no
 * header row. For every record, each configured column that exists and is not blank is trimmed and
 * then optionally transformed by the action mapped to that column. The resource is read again on
 * every getDictionary call, and read errors are wrapped in SdkException with the resource path.
 */
package com.dorsadex.vds.sdk.nlp.component.dictionary;

import com.dorsadex.vds.nlp.uima.resource.ClassPathResource;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;

/**
 * Keywords from columns of a CSV resource without a header row (column 0 by default); blank values are
 * skipped.
 */
public class CsvDictionaryKeywordProvider implements DictionaryProvider<String> {

    private final ClassPathResource resource;
    private int[] columnsToCollect = {0};
    /**
     * Column to action; calling setColumnsToModify again for a column replaces its earlier action.
     */
    private final Map<Integer, KeywordActionType> columnsToModify = new HashMap<>();

    public CsvDictionaryKeywordProvider(ClassPathResource resource) {
        this.resource = resource;
    }

    public CsvDictionaryKeywordProvider setCsvColumnsToCollect(int... columns) {
        // Keeps the given array itself, not a copy, so later changes to that array alter which
        // columns are read.
        this.columnsToCollect = columns;
        return this;
    }

    public CsvDictionaryKeywordProvider setColumnsToModify(KeywordActionType action, int... columns) {
        for (int column : columns) {
            columnsToModify.put(column, action);
        }
        return this;
    }

    /**
     * @return a new mutable set on every call
     */
    @Override
    public Set<String> getDictionary() {
        Set<String> keywords = new HashSet<>();
        // Opens and decodes the resource as UTF-8 on every call, so a large file is parsed again
        // each time.
        try (Reader reader = new InputStreamReader(resource.openStream(), StandardCharsets.UTF_8)) {
            for (CSVRecord record : CSVFormat.DEFAULT.parse(reader)) {
                for (int column : columnsToCollect) {
                    // Columns past the end of a short row are skipped: with columns {0,2}, the row
                    // "a,b" yields only "a".
                    if (column < record.size() && StringUtils.isNotBlank(record.get(column))) {
                        String keyword = record.get(column).trim();
                        KeywordActionType action = columnsToModify.get(column);
                        // Duplicates collapse in the set, including values that become equal only
                        // after trimming or the action.
                        keywords.add(action == null ? keyword : action.apply(keyword));
                    }
                }
            }
        } catch (IOException e) {
            // The IOException is kept as the cause.
            throw new SdkException("Cannot read dictionary " + resource.getPath(), e);
        }
        return keywords;
    }
}
