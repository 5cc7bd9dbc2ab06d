/*
 * Gives every focus element of a cell the feature CllTpClr with value 1 when the cell covers a
 * named entity whose type is 'color', ignoring case. The work runs once per document in the start
 * hook, which fills an element-to-feature map. Extract only reads that map, and the completion
 * hook clears it so marks do not carry over.
 */
package com.dorsadex.nlp.uima.fe.cell.typeFEs;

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
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FeatureName(value = CellTypeColorFE.FEATURE_NAME)
@DependsOn({Cell.class, NamedEntity.class})
public class CellTypeColorFE<T extends Element> implements FeatureExtractor<T> {

    public static final String FEATURE_NAME = "CllTpClr";
    // A single static instance, reused across documents and extractor instances.
    private static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);

    // This map holds only the elements of cells that contain a colour entity.
    private transient Map<T, List<Feature>> focusedElementsFeatures;

    @OnInit
    public void onInit(CacheBuilder builder, Class<T> elementClass) {
        focusedElementsFeatures = new HashMap<>();

        builder.covered(elementClass, Cell.class);
        builder.covering(Cell.class, elementClass);
        builder.covered(NamedEntity.class, Cell.class);
    }

    @OnDocumentStart
    public void onDocumentStart(Document doc, Class<T> elementClass) {
        // One immutable list shared by every marked element.
        List<Feature> features = Collections.singletonList(FEATURE);

        doc.findAll(Cell.class)
                .forEach(cell -> {
                    // Focus elements are fetched for every cell, even one later found to hold no
                    // colour entity.
                    List<T> elements = ElementExtractorUtil.findAllFocusElements(doc, elementClass, cell);
                    // The check is made per cell, so an entity spanning several elements still counts,
                    // and every element of the cell gets the feature.
                    List<NamedEntity> namedEntities = doc.findCovered(NamedEntity.class, cell);
                    if (containsColorEntity(namedEntities)) {
                        // An element in several colour cells is put again with the same list, so
                        // it still gets one feature.
                        elements.forEach(element -> focusedElementsFeatures.put(element, features));
                    }
                });
    }

    @Override
    public Collection<Feature> extract(Document document, T element) {
        // Elements outside colour cells yield an empty list.
        return focusedElementsFeatures.getOrDefault(element, Collections.emptyList());
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        // Without this, elements of one document would keep their marks in the next.
        focusedElementsFeatures.clear();
    }

    // Calling equalsIgnoreCase on the literal means an entity with a null type simply does not
    // match; only the spelling 'color' counts, so 'colour' does not.
    private static boolean containsColorEntity(List<NamedEntity> namedEntities) {
        return namedEntities
                       .stream()
                       .anyMatch(entity -> "color".equalsIgnoreCase(entity.getType()));
    }
}
