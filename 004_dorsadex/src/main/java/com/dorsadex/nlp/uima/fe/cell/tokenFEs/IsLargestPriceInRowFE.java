/*
 * Marks a focus element whose price named entity holds the largest price in its table row, with
 * feature IsLargestPriceInRow and value 1.0. onDocumentStart goes table by table, keeps the rows
 * that cover a price entity, and adds each row's getNersWithMaxPrice result to a shared set.
 * extract finds the focus element's entity via getFocusNer and tests membership. The set is
 * created in onInit and cleared in onDocumentComplete, so those calls must frame each document.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@DependsOn(value = {Table.class, Row.class, NamedEntity.class})
@FeatureName(IsLargestPriceInRowFE.FEATURE_NAME)
public class IsLargestPriceInRowFE<T extends Element> extends BaseIsLargestPriceInElementFE<T> {
    public static final String FEATURE_NAME = "IsLargestPriceInRow";

    private static Feature FEATURE = new Feature(FEATURE_NAME, 1D);

    private transient Set<NamedEntity> featureElementsSet;
    private transient List<Feature> extractedFeatures;

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<T> focusClass) {
        // These lookups match onDocumentStart: rows within a table, then entities within a row.
        cacheBuilder.covered(Row.class, Table.class);
        cacheBuilder.covered(NamedEntity.class, Row.class);
        cacheBuilder.covering(focusClass, NamedEntity.class);
        featureElementsSet = new HashSet<>();
        extractedFeatures = Collections.singletonList(FEATURE);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusClass) {
        document.findAll(Table.class).forEach(table -> {
            // Rows are reached only through tables, so a row outside every table is never
            // considered.
            List<Row> rows = document.findCovered(Row.class, table).stream()
                    .filter(rowHasPriceEntity(document))
                    .collect(Collectors.toList());
            rows.forEach(row -> {
                List<NamedEntity> namedEntities = document.findCovered(NamedEntity.class, row).stream()
                        .filter(ner -> "price".equalsIgnoreCase(ner.getType()))
                        .collect(Collectors.toList());
                // Each row is judged alone, and the winners of all rows and tables pile into one
                // set.
                featureElementsSet.addAll(getNersWithMaxPrice(namedEntities));
            });
        });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        Optional<NamedEntity> focusNer = getFocusNer(document, element);
        return (focusNer.isPresent() && featureElementsSet.contains(focusNer.get())) ?
                extractedFeatures : Collections.emptyList();
    }


    @OnDocumentComplete
    public void onDocumentComplete() {
        featureElementsSet.clear();
    }

    // A row passes only if it covers at least one entity of type price, ignoring case. This keeps
    // empty lists away from getNersWithMaxPrice.
    private static Predicate<Row> rowHasPriceEntity(Document document) {
        return x -> document.findCovered(NamedEntity.class, x).stream()
                .anyMatch(ner -> "price".equalsIgnoreCase(ner.getType()));
    }
}
