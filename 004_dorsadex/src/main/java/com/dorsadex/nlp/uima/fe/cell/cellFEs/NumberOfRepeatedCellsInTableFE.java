/*
 * Counts, for each table cell, how many other cells in the same table carry the same text,
 * ignoring surrounding whitespace and letter case. The count is exposed as
 * NumberOfRepeatedCellsInTable=n. All counting happens in onDocumentStart; extract only reads the
 * map, and onDocumentComplete clears it between documents.
 */
package com.dorsadex.nlp.uima.fe.cell.cellFEs;

import com.google.common.collect.HashMultiset;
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

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

@DependsOn({Table.class, Cell.class})
@FeatureName(NumberOfRepeatedCellsInTableFE.FEATURE_NAME)
public class NumberOfRepeatedCellsInTableFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "NumberOfRepeatedCellsInTable";

    private transient Map<T, Integer> featureMap;

    @OnInit
    public void onInit(final CacheBuilder cacheBuilder, final Class<T> klazz) {
        cacheBuilder.covered(Cell.class, Table.class);
        cacheBuilder.covered(klazz, Cell.class);

        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(final Document document, final Class<T> klazz) {
        final Collection<Table> tables = document.findAll(Table.class);
        tables.forEach(table -> {
            final Collection<Cell> tableCells = document.findCovered(Cell.class, table);
            // The multiset counts each normalised text once per cell, e.g. cells "Total", " total"
            // and "Sum" give total twice and sum once.
            HashMultiset<String> bag = HashMultiset.create(tableCells.stream().
                    map(cell -> cell.getText().trim().toLowerCase()).collect(Collectors.toList()));
            tableCells.forEach(cell -> {
                        // Subtracting 1 removes the cell itself, so in that example both total
                        // cells get 1 and Sum gets 0. A count of 0 is still stored and emitted.
                        final int repeatedNumber = bag.count(cell.getText().trim().toLowerCase()) - 1;
                        // A cell in several tables, or an element under several cells, keeps the
                        // value written last.
                        if (Cell.class.isAssignableFrom(klazz)) {
                            featureMap.put((T) cell, repeatedNumber);
                        } else {
                            document.findCovered(klazz, cell).forEach(element -> featureMap.put(element, repeatedNumber));
                        }
                    }
            );
        });
    }

    @Override
    public Collection<Feature> extract(final Document document, final T element) {
        final Integer number = featureMap.get(element);
        // Elements that were not reached through any table cell have no entry and yield an empty
        // list.
        return number == null
                ? Collections.emptyList()
                : Collections.singletonList(new Feature(FEATURE_NAME + "=" + number, 1D));
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }
}
