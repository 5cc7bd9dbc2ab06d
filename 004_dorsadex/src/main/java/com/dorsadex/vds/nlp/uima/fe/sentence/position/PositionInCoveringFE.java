/*
 * For each covering element of a configured search type, reports where the focus element sits
 * among the elements of its own class inside that container, and whether the container holds one
 * or several of them. The constructor fixes the search type, init registers a two-way containment
 * cache between search and focus types, and extract emits two features per covering element.
 * positionInList classifies the element by comparing it with the first and last entries of the
 * covered list.
 */
package com.dorsadex.vds.nlp.uima.fe.sentence.position;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.LayoutBlock;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * This FE returns the focus element's position in each covering element of the search class.
 * </p>
 * <p>There are two types of features:
 * <p>
 * <b>{@link PositionInCoveringFE#FEATURE_POSITION_IN_CELL}</b></p>
 * <p>Contains information about the element position in the covering element [begin, middle, end]</p>
 * <p>
 * <b>{@link PositionInCoveringFE#FEATURE_CELL_SIZE}</b></p>
 * <p>Provides information about the number of elements in the covering element [single, many]</p>
 */
@FeatureName(PositionInCoveringFE.FEATURE_NAME)
@DependsOn({LayoutBlock.class, Cell.class, Token.class})
public class PositionInCoveringFE<FOCUS_T extends Element, SEARCH_T extends Element> implements FeatureExtractor<FOCUS_T> {
    public static final String FEATURE_NAME = "PinC";
    public static final String FEATURE_POSITION_IN_CELL = "pos_in_cell";
    public static final String FEATURE_CELL_SIZE = "cell_size";
    public static final String FEATURE_VALUE_BEGIN = "begin";
    public static final String FEATURE_VALUE_MIDDLE = "middle";
    public static final String FEATURE_VALUE_END = "end";
    public static final String FEATURE_VALUE_SINGLE = "single";
    public static final String FEATURE_VALUE_MANY = "many";

    // The container type searched, for example Cell; fixed at construction.
    private final Class<SEARCH_T> searchClass;

    public PositionInCoveringFE(Class<SEARCH_T> type) {
        this.searchClass = type;
    }

    @OnInit
    public void init(CacheBuilder cacheBuilder, Class<FOCUS_T> focusType) {
        cacheBuilder.bidirectional(searchClass, focusType);
    }

    @Override
    public Collection<Feature> extract(Document document, FOCUS_T element) {
        List<Feature> features = new ArrayList<>();

        // Each covering element adds its own pair of features, so an element inside two nested
        // containers gets four.
        final List<SEARCH_T> covering = document.findCovering(searchClass, element);

        if (!covering.isEmpty()) {
            for (SEARCH_T search : covering) {
                // Uses the element's runtime class, so siblings are looked up by that class rather
                // than by the declared focus type.
                final List<? extends Element> covered = document.findCovered(element.getClass(), search);

                String position = positionInList(covered, element);

                // StringUtils.join concatenates with no separator, so the value becomes part of
                // the name, as in "pos_in_cell=begin", with weight 1.0.
                features.add(
                        new Feature(
                                StringUtils.join(
                                        new String[]{
                                                FEATURE_POSITION_IN_CELL,
                                                "=",
                                                position
                                        }
                                ),
                                1.0));


                // One covered element gives "single" and three give "many".
                String size = covered.size() > 1 ? FEATURE_VALUE_MANY : FEATURE_VALUE_SINGLE;

                features.add(
                        new Feature(
                                StringUtils.join(
                                        new String[]{
                                                FEATURE_CELL_SIZE,
                                                "=",
                                                size
                                        }
                                ),
                                1.0));
            }
        }

        // No covering element means an empty immutable list; otherwise the filled mutable list is
        // returned.
        if (features.isEmpty()) {
            return Collections.emptyList();
        }

        return features;
    }

    // The first entry is checked before the last, so a lone element is "begin", not "end"; an
    // empty list gives "end"; matching uses equals.
    private static String positionInList(List<? extends Element> elements, Element e) {
        String position;
        int size = elements.size();
        if (size == 0) {
            position = FEATURE_VALUE_END;
        } else if (elements.get(0).equals(e)) {
            position = FEATURE_VALUE_BEGIN;
        } else if (elements.get(size - 1).equals(e)) {
            position = FEATURE_VALUE_END;
        } else {
            position = FEATURE_VALUE_MIDDLE;
        }
        return position;
    }
}
