/*
 * Marks each focus element found in a table cell that holds the largest parsed price in its
 * column, with feature IsLargestPriceInColumn and value 1.0. onDocumentStart walks every table,
 * groups its cells by column index, finds each column's maximum and stores either the winning
 * cells or the focus elements inside them. extract only checks membership in that set. onInit must
 * run first because it creates the set, and onDocumentComplete empties it before the next
 * document.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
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
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@DependsOn({Table.class, Cell.class, NamedEntity.class})
@FeatureName(IsLargestPriceInColumnFE.FEATURE_NAME)
public class IsLargestPriceInColumnFE<T extends Element> implements FeatureExtractor<T>{

    public static final String FEATURE_NAME = "IsLargestPriceInColumn";

    private static Feature FEATURE = new Feature(FEATURE_NAME, 1D);

    /**
     * For each column within a {@link Table} get {@link Cell}s having {@link NamedEntity} element covered.
     * Select max from the list and if current {@link Element} is covered by max {@link NamedEntity} then
     * it should be calculated as feature value.
     */
    private transient Set<T> featureElementsSet;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<T> focusClass) {
        featureElementsSet = new HashSet<>();
        // These registrations match the findCovered lookups in onDocumentStart: cells within a
        // table, named entities within a cell, and focus elements within a cell.
        cacheBuilder.covered(Cell.class, Table.class);
        cacheBuilder.covered(NamedEntity.class, Cell.class);
        cacheBuilder.covered(focusClass, Cell.class);
    }

    @OnDocumentStart
    @SuppressWarnings("unchecked")
    public void onDocumentStart(Document document, Class<T> focusClass) {
        document.findAll(Table.class).forEach(table -> {
            // Cells are fetched per table before grouping, so equal column indexes from different
            // tables never fall into one group.
            document.findCovered(Cell.class, table).stream()
                    .collect(Collectors.groupingBy(Cell::getColumnIndex, Collectors.toList()))
                    // groups the cells of the table by column
                    .values().forEach(columnCells -> {
                // first filter those cells without price entities
                List<Cell> columnCellsWithPrice = columnCells.stream()
                        .filter(cellHasPriceEntity(document))
                        .collect(Collectors.toList());
                // Each cell's price comes from its first price entity, and cells whose text does
                // not parse drop out. If no cell parses, the OptionalDouble is empty and the
                // column is skipped. Example: 10.0, 25.5, 25.5 and one unparseable text give a max
                // of 25.5.
                OptionalDouble maxPrice = columnCellsWithPrice.stream()
                        .map(priceFunction(document))
                        .filter(Optional::isPresent)
                        .mapToDouble(Optional::get)
                        .max();
                if (maxPrice.isPresent()) {
                    // keep the cells whose price equals the column maximum
                    Double maxValue = maxPrice.getAsDouble();
                    // Prices are parsed again here and compared with compareTo, so ties are all
                    // kept: in the example above both 25.5 cells enter the set.
                    Set<Cell> cellsWithMaxNERs = columnCellsWithPrice.stream()
                            .filter(cell -> {
                                Optional<Double> price = priceFunction(document).apply(cell);
                                return price.isPresent() && price.get().compareTo(maxValue) == 0;
                            })
                            .collect(Collectors.toSet());
                    // True when the focus class is Cell or a subclass of it. The winning cells are
                    // then the focus elements themselves, and the double cast only changes the
                    // static type.
                    if (Cell.class.isAssignableFrom(focusClass)) {
                        featureElementsSet.addAll((Collection<T>) (Collection<?>) cellsWithMaxNERs);
                    } else {
                        // For any other focus class, such as tokens, every focus element inside a
                        // winning cell is marked, so one cell can mark several elements.
                        cellsWithMaxNERs.forEach(cell -> featureElementsSet.addAll(document.findCovered(focusClass, cell)));
                    }
                }
            });
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        return featureElementsSet.contains(element) ? Collections.singletonList(FEATURE) : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Clearing keeps the set created in onInit. Without this, marks from one document would
        // carry over into the next.
        featureElementsSet.clear();
    }

    private static Optional<Double> parsePriceOrEmpty(String priceEntityText) {
        // A null result from Utilities.parsePrice becomes an empty Optional, so callers never
        // handle null.
        return Optional.ofNullable(Utilities.parsePrice(priceEntityText));
    }

    // A cell passes only if it covers an entity of type price, matched ignoring case.
    private static Predicate<Cell> cellHasPriceEntity(Document document) {
        return x -> document.findCovered(NamedEntity.class, x).stream()
                .anyMatch(ner -> "price".equalsIgnoreCase(ner.getType()));
    }

    private Function<Cell, Optional<Double>> priceFunction(Document document) {
        return x -> {
            // Only the first price entity found in the cell counts; any others in the same cell
            // are ignored.
            Optional<NamedEntity> ner = document.findCovered(NamedEntity.class, x).stream()
                    .filter(entity -> "price".equalsIgnoreCase(entity.getType())).findFirst();
            if (ner.isPresent()) {
                String priceEntityText = ner.get().getText();
                return parsePriceOrEmpty(priceEntityText);
            } else {
                return Optional.empty();
            }
        };
    }
}
