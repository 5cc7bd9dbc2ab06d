/*
 * Tags every cell of a table column with one feature per dictionary keyword that appears, ignoring
 * case, as a substring of any cell text in that column. The constructor lowercases the dictionary
 * once. At document start each table's cells are grouped by column index, their lowercased texts
 * are deduplicated and matched against every keyword, and the resulting list is stored for each
 * cell of the column. extract maps an element to its focus cell and returns that list, and the
 * completion hook empties the per-document map.
 */
package com.dorsadex.nlp.uima.fe.cell.columnFEs;

import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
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
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@DependsOn({Cell.class, Table.class})
@FeatureName("ClClmnKwrd")
public class CellColumnKeywordFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "ClClmnKwrd";

    // Lowercased copy of the keywords in their given order, which fixes the order of features in
    // each list; repeated keywords are kept, and each one adds its own feature.
    private final List<String> dictionary;

    private transient Map<Cell, Collection<Feature>> featuresMap;

    public CellColumnKeywordFE(List<String> dictionary) {
        this.dictionary = dictionary.stream()
                .map(String::toLowerCase)
                .collect(Collectors.toList());
    }


    @OnInit
    public void onInit(CacheBuilder builder, Class<T> type) {
        builder.covered(Cell.class, type);
        builder.covering(type, Cell.class);
        builder.covering(Cell.class, Table.class);

        featuresMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> elementType) {
        document.findAll(Table.class).forEach(table -> {
            final Map<Integer, List<Cell>> cellsPerColumn = document.findCovered(Cell.class, table)
                    .stream()
                    .collect(Collectors.groupingBy(Cell::getColumnIndex, Collectors.toList()));

            for (List<Cell> cells : cellsPerColumn.values()) {
                // Deduplicating before matching means a text repeated down the column is scanned
                // only once per keyword.
                final Set<String> uniqueTexts = cells.stream()
                        .map(cell -> cell.getText().toLowerCase())
                        .collect(Collectors.toSet());

                final Collection<Feature> features = new ArrayList<>();
                for (String keyword : dictionary) {
                    for (String text : uniqueTexts) {
                        // This is a substring match, so keyword "total" hits a cell reading "grand
                        // total" and gives feature ClClmnKwrd_total; the break adds each keyword
                        // at most once per column.
                        if (text.contains(keyword)) {
                            features.add(new Feature(FEATURE_NAME + "_" + keyword, 1.0));
                            break;
                        }
                    }
                }

                // All cells of the column share one list, which is empty when no keyword matches.
                cells.forEach(cell -> featuresMap.put(cell, features));
            }
        });

    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        final Cell focusCell = FeatureExtractorsUtils.getFocusCell(document, element);
        return featuresMap.getOrDefault(focusCell, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featuresMap.clear();
    }
}
