/*
 * Gives each focus element that lies in a table cell features built from the tokens of the cell in
 * the same column of its table's first row. All of the work happens in onDocumentStart. For every
 * cell that holds focus elements, it finds the first row and the matching column cell, normalizes
 * that cell's tokens into a set of keys, and stores one feature per key under each of the focus
 * elements. extract only reads the stored map, and onDocumentComplete clears it.
 */
package com.dorsadex.nlp.uima.fe.cell.rowFEs;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

@DependsOn({Token.class, Row.class, Cell.class, Table.class})
@FeatureName(CellFirstRowSameColumnCoveredTokenFE.FEATURE_NAME)
public class CellFirstRowSameColumnCoveredTokenFE<T extends Element> implements FeatureExtractor<T> {

    // Prefix for each generated feature name. A token "Total" yields "CFRSCCT_Total".
    public static final String FEATURE_NAME = "CFRSCCT_";
    // Shared key for every token that Utilities.isDigitGroupNumberMatchPartially accepts, so all
    // such numbers map to one feature.
    private static final String WK_DIGIT_GROUP_NUMBER = "WK_DigitGroupNumber";

    // Maps each focus element to its features for the current document. Focus elements without an
    // entry get no features.
    private transient Map<T, List<Feature>> focusedElementsFeatures;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> focusClass) {
        builder.covered(focusClass, Cell.class);
        builder.covered(Token.class, Cell.class);
        builder.covered(Cell.class, Row.class);
        builder.covering(Cell.class, Table.class);
        builder.covered(Row.class, Table.class);

        builder.covering(Cell.class, focusClass);

        focusedElementsFeatures = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusClass) {
        Collection<Cell> cells = document.findAll(Cell.class);
        // No cells or no rows means nothing is stored, and extract returns an empty list for every
        // element.
        if (cells.isEmpty()) {
            return;
        }

        Collection<Row> rows = document.findAll(Row.class);
        if (rows.isEmpty()) {
            return;
        }

        for (Cell cell : cells) {

            // Only cells that contain focus elements need work. Any other cell is skipped.
            List<T> rowFocusElements = ElementExtractorUtil.findAllFocusElements(document, focusClass, cell);
            if (rowFocusElements.isEmpty()) {
                continue;
            }

            // The first row of the table that holds the cell; a cell outside any table uses the
            // document's first row.
            Row firstRow = document.findCovering(Table.class, cell).stream()
                    .flatMap(table -> document.findCovered(Row.class, table).stream())
                    .findFirst().orElse(rows.iterator().next());

            // A cell in the first row finds itself, so the first row's elements get features from
            // their own tokens.
            int columnIndex = cell.getColumnIndex();
            // If the first row has no cell with this index, no features are produced. For example,
            // column 3 has no match when the first row has only columns 0 to 2.
            findCellInColumn(document, firstRow, columnIndex).ifPresent(firstRowCell -> {


                Set<String> tokenKeys = getTokenKeys(document, firstRowCell);

                // A first-row cell without tokens produces no entry.
                if (tokenKeys.isEmpty()) {
                    return;
                }

                // One list is shared by every focus element of this cell.
                List<Feature> features = toFeatures(tokenKeys);
                for (T rowFocusElement : rowFocusElements) {
                    // If a focus element lies in more than one cell, the cell processed last
                    // overwrites the earlier entry.
                    focusedElementsFeatures.put(rowFocusElement, features);
                }
            });
        }
    }

    // Collects the keys into a set, so repeated tokens such as "Total" and "Total" give one key
    // and therefore one feature.
    private Set<String> getTokenKeys(Document document, Cell cell) {
        Set<String> tokenKeys = new HashSet<>();
        Collection<Token> tokens = document.findCovered(Token.class, cell);
        for (Token token : tokens) {
            String key = normalizeToken(token);
            tokenKeys.add(key);
        }
        return tokenKeys;
    }

    private List<Feature> toFeatures(Set<String> tokenKeys) {
        List<Feature> features = new ArrayList<>();
        for (String tokenKey : tokenKeys) {
            String featureName = toFeatureName(tokenKey);
            Feature feature = new Feature(featureName, 1);
            features.add(feature);
        }
        return features;
    }

    private static String toFeatureName(String tokenKey) {
        return FEATURE_NAME + tokenKey;
    }

    // Trims ordinary tokens, so " Amount " becomes "Amount". Tokens that match a digit group are
    // replaced by the shared key.
    private static String normalizeToken(Token token) {
        String text = token.getText();
        if (Utilities.isDigitGroupNumberMatchPartially(text)) {
            return WK_DIGIT_GROUP_NUMBER;
        } else {
            return text.trim();
        }
    }

    // Returns the first cell of the row whose column index matches. If several cells share the
    // index, the first one returned wins.
    private static Optional<Cell> findCellInColumn(Document document, Row row, int columnIndex) {
        return document.findCovered(Cell.class, row).stream()
                .filter(cell -> {
                    if (cell.getColumnIndex() == columnIndex) {
                        return true;
                    } else {
                        return false;
                    }
                })
                .findFirst();
    }

    @Override
    public Collection<Feature> extract(Document document, T focusElement) {
        return focusedElementsFeatures.getOrDefault(focusElement, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        focusedElementsFeatures.clear();
    }
}
