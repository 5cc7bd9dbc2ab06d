/*
 * Counts, for each line of a table cell, how many configured keywords occur in the line at the
 * same position in the preceding cell, and emits that many identical features for the line or for
 * the focus elements inside it. The constructor lower-cases the keywords once. init registers the
 * line-in-cell and focus-in-line caches and creates the map. onStart fills the map for a document,
 * extract reads it by the element's begin and end offsets, and onComplete empties it, so extract
 * sees only values computed by the current document's onStart.
 */
package com.dorsadex.vds.nlp.uima.fe;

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
import com.dorsadex.vds.sdk.api.nlp.model.Line;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>
 * This feature extractor will return [x] {@link com.dorsadex.vds.nlp.uima.fe.CellSameLineKeywordsFE#FEATURE_NAME}
 * features for every focus element, where [x] is equal to the number of special keywords that were
 * found on the matching line of the previous cell.
 * </p>
 */
@DependsOn({Cell.class, Line.class})
@FeatureName(CellSameLineKeywordsFE.FEATURE_NAME)
public class CellSameLineKeywordsFE<FOCUS_T extends Element> implements FeatureExtractor<FOCUS_T> {
    public static final String FEATURE_NAME = "SLKwrd";
    // One feature instance reused by extract, which returns as many copies of it as keywords were
    // counted.
    private static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);

    // Held as a lower-cased set, so keywords that differ only in case collapse into one; "Total"
    // and "TOTAL" count once.
    private final Collection<String> keywords;

    // Keyed by the (begin, end) character offsets of a line or focus element, with the keyword
    // count from the paired previous-cell line as value; commons-lang3 Pair orders keys by begin,
    // then end, as the TreeMap needs.
    private transient Map<Pair<Integer, Integer>, Integer> featureMap;

    public CellSameLineKeywordsFE(Collection<String> keywords) {
        this.keywords = keywords.stream()
                .map(String::toLowerCase)
                .collect(Collectors.toSet());
    }

    @OnInit
    public void init(CacheBuilder cacheBuilder, Class<FOCUS_T> focusType) {
        // Registers the focus-in-line and line-in-cell containment caches that onStart queries
        // through findCovered and findAllCovered.
        cacheBuilder.covered(focusType, Line.class);
        cacheBuilder.covered(Line.class, Cell.class);

        featureMap = new TreeMap<>();
    }

    @OnDocumentStart
    public void onStart(Document document, Class<FOCUS_T> focusType) {
        // Each cell maps to its covered lines; this index drives the outer loop and also supplies
        // the lines of the previous cell.
        final Map<Cell, Collection<Line>> cellLinesIndex = document.findAllCovered(Cell.class, Line.class);

        for (Map.Entry<Cell, Collection<Line>> lineEntry : cellLinesIndex.entrySet()) {
            final Cell currentCell = lineEntry.getKey();
            List<Cell> prevCell;
            // With a limit of 1, findPrevious yields at most the nearest preceding cell; a cell
            // with none, such as the first one, is skipped and its lines get no entry.
            if (CollectionUtils.isNotEmpty(prevCell=document.findPrevious(Cell.class, currentCell,1))) {
                final Cell previous = prevCell.iterator().next();

                final Collection<Line> currentLines = lineEntry.getValue();
                final Collection<Line> previousLines = cellLinesIndex.get(previous);

                if (previousLines != null) {
                    Iterator<Line> previousLinesIt = previousLines.iterator();
                    Iterator<Line> currentLinesIt = currentLines.iterator();

                    // Lines are paired by position, first with first and second with second; a
                    // previous cell of 3 lines and a current cell of 2 lines map only two lines.
                    while (previousLinesIt.hasNext() && currentLinesIt.hasNext()) {
                        Line previousLine = previousLinesIt.next();
                        Line currentLine = currentLinesIt.next();

                        final String lowerCaseText = previousLine.getText().toLowerCase();

                        // A keyword counts if it occurs anywhere as a substring, so "tax" also
                        // matches "taxable"; each keyword counts at most once per line.
                        int foundKeywords = (int) keywords.stream().filter(lowerCaseText::contains).distinct().count();

                        // A Line focus type keys the line itself; any other focus type gives each
                        // covered focus element the line's count.
                        if (Line.class.isAssignableFrom(focusType)) {
                            featureMap.put(Pair.of(currentLine.getBegin(), currentLine.getEnd()), foundKeywords);
                        } else {
                            List<FOCUS_T> tokens = document.findCovered(focusType, currentLine);

                            for (Element token : tokens) {
                                featureMap.put(Pair.of(token.getBegin(), token.getEnd()), foundKeywords);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public Collection<Feature> extract(Document document, Element element) {
        // The lookup is by offsets, so any element with the same span as a mapped line or token
        // gets that count.
        Integer matchingKeywordsCount = featureMap.get(Pair.of(element.getBegin(), element.getEnd()));

        // An unmapped element and a count of zero both yield no features.
        if (matchingKeywordsCount == null || matchingKeywordsCount == 0) {
            return Collections.emptyList();
        }

        // A count of 3 gives a list of three equal SLKwrd features of weight 1.0.
        return Collections.nCopies(matchingKeywordsCount, FEATURE);
    }

    private int countMatchingKeywords(Line line) {
        final String lowerCaseText = line.getText().toLowerCase();
        return (int) keywords.stream().filter(lowerCaseText::contains).distinct().count();
    }

    @OnDocumentComplete
    public void onComplete() {
        // Emptied after each document so offsets from one document are not read for the next.
        featureMap.clear();
    }
}
