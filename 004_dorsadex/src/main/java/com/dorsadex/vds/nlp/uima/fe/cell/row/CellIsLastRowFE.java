/*
 * Emits one CellIsLastRow feature when the focus element's cell lies in the last non-blank row of
 * its table. The cell comes from FeatureExtractorsUtils.getFocusCell, the table from the covering
 * lookup and the rows from the covered lookup, with the needed caches registered in onInit.
 */
package com.dorsadex.vds.nlp.uima.fe.cell.row;

import com.google.common.collect.Iterables;
import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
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

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@FeatureName(CellIsLastRowFE.FEATURE_NAME)
public class CellIsLastRowFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "CellIsLastRow";
    /**
     * Built once in onInit and returned on every hit, so extract allocates nothing when it
     * matches.
     */
    private transient List<Feature> extractedFeatures;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> focusType) {
        cacheBuilder.covered(Cell.class, focusType);
        cacheBuilder.covering(focusType, Cell.class);
        cacheBuilder.covering(Cell.class, Table.class);
        cacheBuilder.covered(Row.class, Table.class);
        extractedFeatures = Collections.singletonList(new Feature(FEATURE_NAME, 1.0));
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        final Cell cell = FeatureExtractorsUtils.getFocusCell(document, element);

        if (cell == null) {
            return Collections.emptyList();
        }

        // Compared directly to a position in the list of rows covered by the table.
        final int rowIndex = cell.getRowIndex();
        final int lastRowIndex;

        Table table;
        // Only the first covering table is used; with no table lastRowIndex is -1.
        if ((table = Iterables.getFirst(document.findCovering(Table.class, cell), null)) == null) {
            lastRowIndex = -1;
        } else {
            final List<Row> tableRows = document.findCovered(Row.class, table);
            // Trailing blank rows are skipped: 5 rows with the last one blank give lastRowIndex 3.
            int last = tableRows.size() - 1;
            // If every row is blank, the loop ends at -1.
            while (last >= 0 && StringUtils.isBlank(tableRows.get(last).getText())) {
                last--;
            }
            lastRowIndex = last;
        }

        // A cell at row 3 in a table of 5 rows whose last row is blank gets the feature.
        if (rowIndex == lastRowIndex) {
            return extractedFeatures;
        }
        return Collections.emptyList();
    }
}
