/*
 * For each focus element that sits in a table cell, emits one feature per named-entity type found
 * in that cell's column, valued as that type's count divided by the table's row count, as a
 * whole-number percentage. The per-column counts are built once per document and kept in a Guava
 * cache keyed by document id. onDocumentStart works out every focus element's feature list up
 * front, extract only looks it up, and onDocumentComplete empties the lookup, so calls must follow
 * the order init, start, extract, complete for each document.
 */
package com.dorsadex.nlp.uima.fe.cell.columnFEs;

import com.google.common.cache.Cache;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.dorsadex.nlp.uima.util.ElementExtractorUtil;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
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
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Table;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts named entity type percentages in the column of the focus element's cell
 */
@FeatureName(NerCountPercentageInColumnFE.FEATURE_NAME)
@DependsOn({Cell.class, Table.class, NamedEntity.class})
public class NerCountPercentageInColumnFE<T extends Element> implements FeatureExtractor<T> {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    // Prefix of every emitted feature name, joined to the entity type with FEATURE_NAME_DELIMITER.
    public static final String FEATURE_NAME = "NERCCper";
    public static final String FEATURE_NAME_DELIMITER = "_";
    // Cache entries expire this many minutes after last access; at most DEFAULT_MAX_SIZE documents
    // are held.
    private static final int DEFAULT_EXPIRATION_TIME = 3;
    private static final int DEFAULT_MAX_SIZE = 25;

    // Cache with the entity counts per column, keyed by document id.
    private transient Cache<String, Map<String, Multiset<String>>> columnEntityCountsCache;
    // Per-document map from focus element to its features; every element of one cell is mapped to
    // the same list instance.
    private transient Map<T, List<Feature>> focusedElementsFeatures;

    @OnInit
    public void onInit(CacheBuilder registry, Class<T> focusedClass) {
        // Weak values let an entry be dropped once nothing else holds the counts map, in addition
        // to the size and access-time limits.
        this.columnEntityCountsCache = com.google.common.cache.CacheBuilder.newBuilder()
                .weakValues()
                .maximumSize(DEFAULT_MAX_SIZE)
                .expireAfterAccess(DEFAULT_EXPIRATION_TIME, TimeUnit.MINUTES)
                .build();
        this.focusedElementsFeatures = new HashMap<>();

        // Declares each covered/covering pair that the later findCovered and findCovering calls
        // query: rows in tables, cells and tables, focus elements and cells, entities and cells.
        registry.covered(Row.class, Table.class);
        registry.covering(Table.class, Cell.class);
        registry.covering(Cell.class, Table.class);

        registry.covered(focusedClass, Cell.class);
        registry.covering(Cell.class, focusedClass);

        registry.covered(NamedEntity.class, Cell.class);
        registry.covering(Cell.class, NamedEntity.class);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusedClass) {
        // Counts for every column of the document, or an empty map if building them failed.
        Map<String, Multiset<String>> entityCountInColumns = getColumnEntityCounts(document);

        for(Cell cell : document.findAll(Cell.class)) {
            List<T> focusElementsInCell = ElementExtractorUtil.findAllFocusElements(document, focusedClass, cell);

            // Cells with no focus element produce nothing, so their column percentages are never
            // computed.
            if(focusElementsInCell.isEmpty()) continue;

            // We can assume that a cell resides in only one table
            Iterator<Table> tables = document.findCovering(Table.class, cell).iterator();
            // A cell outside any table gets no features; only the first covering table is used.
            if(!tables.hasNext()) continue;

            Table table = tables.next();
            List<Row> rows = document.findCovered(Row.class, table);
            // The denominator is every row of the table, not only rows that have a cell in this
            // column.
            int rowCount = rows.size();

            // A column with no recorded entities yields an empty multiset and thus no features.
            Multiset<String> entityCountInColumn = entityCountInColumns
                    .getOrDefault(columnKey(table.getId(), cell.getColumnIndex()), HashMultiset.create());

            // Create features by calculating percentage for each entity at the column
            List<Feature> features = new ArrayList<>();
            for(Multiset.Entry<String> entry : entityCountInColumn.entrySet()) {
                // round to the previous number because (int) cast does that internally for us.
                int percent = (int) (100.0 * ((double) entry.getCount() / rowCount));
                String entityName = entry.getElement();

                // One feature per distinct entity type, e.g. type X at 37 percent becomes
                // "NERCCper_X=37".
                features.add(createFeature(entityName, percent));
            }

            focusElementsInCell.forEach(elem -> focusedElementsFeatures.put(elem, features));
        }
    }

    @Override
    public Collection<Feature> extract(Document document, T focusElement) {
        // Elements not seen during onDocumentStart get an empty list.
        return focusedElementsFeatures.getOrDefault(focusElement, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Without this, features from one document would still be returned for the next.
        focusedElementsFeatures.clear();
    }

    @OnDestroy
    public void onDestroy(){
        // Runs Guava's pending maintenance, evicting expired or collected entries; entries that
        // are still valid stay.
        this.columnEntityCountsCache.cleanUp();
    }

    /**
     * @return map of table-columnIndex key to its frequency map of entity
     */
    private Map<String, Multiset<String>> getColumnEntityCounts(Document doc) {
        // Stays empty if loading throws, so the document simply gets no percentage features.
        Map<String, Multiset<String>> columnCounts = new HashMap<>();
        final String documentId = doc.getId();

        try {
            // Guava runs the loader only when no entry exists for this id; later calls for the
            // same document reuse the counts until expiry or eviction.
            columnCounts = columnEntityCountsCache.get(documentId, () -> buildColumnEntityCounts(doc));
        } catch (ExecutionException e) {
            logger.warn("Words per doc cannot be retrieved");
        }

        return columnCounts;
    }

    // Walks every cell inside a table and adds the type of each entity tied to it to the multiset
    // for its table and column.
    private Map<String, Multiset<String>> buildColumnEntityCounts(Document doc) {
        Map<String, Multiset<String>> columnCounts = new HashMap<>();

        for(Cell cell : doc.findAll(Cell.class)) {
            Iterator<Table> tables = doc.findCovering(Table.class, cell).iterator();
            if(!tables.hasNext()) continue;

            String tableId = tables.next().getId();
            Set<NamedEntity> entitiesInCell = collectNamedEntities(doc, cell);

            String columnKey = columnKey(tableId, cell.getColumnIndex());
            // The multiset is put back after filling, so a new key is stored even when the cell
            // has no entities.
            Multiset<String> entityCounts = columnCounts.getOrDefault(columnKey, HashMultiset.create());
            for(NamedEntity entity : entitiesInCell) {
                // Distinct entities of the same type in one cell each add one, and an entity
                // spanning several cells counts in each of them.
                entityCounts.add(entity.getType());
            }

            columnCounts.put(columnKey, entityCounts);
        }

        return columnCounts;
    }

    private static String columnKey(String tableId, int columnIndex) {
        // Table id and column index joined by a colon, e.g. table "t1", column 2 gives "t1:2".
        return tableId + ":" + columnIndex;
    }

    private static Set<NamedEntity> collectNamedEntities(Document doc, Cell cell) {
        Set<NamedEntity> namedEntities = new HashSet<>();
        // Both lookups are merged so entities inside the cell and entities spanning it are
        // counted; the set keeps one copy of an entity found by both.
        namedEntities.addAll(doc.findCovered(NamedEntity.class, cell));
        namedEntities.addAll(doc.findCovering(NamedEntity.class, cell));
        return namedEntities;
    }

    private static Feature createFeature(String namedEntity, int percent) {
        return new Feature(String.join(FEATURE_NAME_DELIMITER, FEATURE_NAME, namedEntity)
                + "=" + percent, 1.0);
    }

}
