/*
 * Helps subclasses compare price entities. getFocusNer finds the price-typed entity linked to an
 * element, and getNersWithMaxPrice returns the entities whose parsed price equals the highest
 * parsed price in a list. Prices are read from trimmed entity text through Utilities.parsePrice,
 * and text that yields no price is ignored. The class keeps no state.
 */
package com.dorsadex.nlp.uima.fe.cell.tokenFEs;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base for feature extractors that find the named entities holding the largest price.
 */
public abstract class BaseIsLargestPriceInElementFE<T extends Element> implements FeatureExtractor<T> {
    /**
     * Works in two passes: it finds the maximum first, then keeps each entity equal to it, so ties
     * are all returned. Prices 5, 12 and 12 return both entities with 12. No type filter is
     * applied here.
     */
    protected Set<NamedEntity> getNersWithMaxPrice(List<NamedEntity> namedEntities) {
        Set<NamedEntity> entitiesWithMaxVal = new HashSet<>();
        OptionalDouble maxVal = findMaxPrice(namedEntities);
        if (maxVal.isPresent()) {
            double dMaxVal = maxVal.getAsDouble();
            entitiesWithMaxVal.addAll(namedEntities.stream()
                    .filter(ner -> {
                        String nerText = ner.getText().trim();
                        Optional<Double> dNerVal = parsePriceOptional(nerText);
                        // The parsed value must match the maximum exactly under Double.compareTo.
                        return dNerVal.isPresent() && dNerVal.get().compareTo(dMaxVal) == 0;
                    })
                    .collect(Collectors.toSet()));

            return entitiesWithMaxVal;
        }

        // The result is empty when the list is empty or no entity text parses as a price.
        return Collections.emptySet();
    }

    private OptionalDouble findMaxPrice(List<NamedEntity> namedEntities) {
        return namedEntities.stream()
                .map(this::parseEntityPrice)
                .filter(Optional::isPresent)
                .mapToDouble(Optional::get)
                .max();
    }

    private static Optional<Double> parsePriceOptional(String text) {
        return Optional.ofNullable(Utilities.parsePrice(text));
    }

    protected Optional<NamedEntity> getFocusNer(Document document, T element) {
        // Entities that contain the element come first. Entities inside the element are used only
        // when none contains it.
        List<NamedEntity> covering = document.findCovering(NamedEntity.class, element);
        if (covering.isEmpty()) {
            covering = document.findCovered(NamedEntity.class, element);
        }

        // The type match ignores case, and the first match in list order wins.
        return covering.stream()
                .filter(
                        ner -> "price".equalsIgnoreCase(ner.getType())
                )
                .findFirst();
    }

    private Optional<Double> parseEntityPrice(NamedEntity entity) {
        String text = entity.getText().trim();
        return Optional.ofNullable(Utilities.parsePrice(text));
    }
}
