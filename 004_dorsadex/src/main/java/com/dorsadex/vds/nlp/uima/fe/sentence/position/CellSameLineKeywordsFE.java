/*
 * Pairs the lines of each cell with the lines of the preceding cell by position, records for each
 * paired line, or each focus element inside it, the set of distinct keywords found in the
 * previous-cell line, and emits one feature per keyword. The line-token and cell-line indexes are
 * declared by annotation. onStart fills the offset-keyed map for a document, extract reads it, and
 * onComplete clears it, so per document these must run in that order.
 */
package com.dorsadex.vds.nlp.uima.fe.sentence.position;

import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Index;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.IndexType;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Indexes;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>
 * This feature extractor will return [x] {@link CellSameLineKeywordsFE#FEATURE_NAME}
 * features for every focus element, where [x] is equal to the number of distinct keywords that were
 * found on the matching line of the previous cell.
 * </p>
 */
@DependsOn({Cell.class, Line.class, Token.class})
@Indexes({
        @Index(type = IndexType.BIDIRECTIONAL, covering = Line.class, covered = Token.class),
        @Index(type = IndexType.BIDIRECTIONAL, covering = Cell.class, covered = Line.class)
})
@FeatureName(CellSameLineKeywordsFE.FEATURE_NAME)
public class CellSameLineKeywordsFE<FOCUS_T extends Element> implements FeatureExtractor<FOCUS_T> {
    // Same name as com.dorsadex.vds.nlp.uima.fe.CellSameLineKeywordsFE, but this class keeps the
    // set of matched keywords.
    public static final String FEATURE_NAME = "SLKwrd";

    // Lower-cased set, so keywords that differ only in case count once.
    private final Collection<String> keywords;

    // Created with the instance; keyed by (begin, end) offsets, with the set of matched keywords
    // as value.
    private Map<Pair<Integer, Integer>, Set<String>> featureMap = new TreeMap<>();

    public CellSameLineKeywordsFE(Collection<String> keywords) {
        this.keywords = keywords.stream()
                .map(String::toLowerCase)
                .collect(Collectors.toSet());
    }

    @OnDocumentStart
    public void onStart(Document document, Class<FOCUS_T> focusType) {
        final Map<Cell, Collection<Line>> cellLinesIndex = document.findAllCovered(Cell.class, Line.class);

        for (Map.Entry<Cell, Collection<Line>> lineEntry : cellLinesIndex.entrySet()) {
            final Cell currentCell = lineEntry.getKey();
            List<Cell> prevCell;
            // At most the nearest preceding cell; a cell with none is skipped and its lines stay
            // unmapped.
            if (CollectionUtils.isNotEmpty(prevCell = document.findPrevious(Cell.class, currentCell, 1))) {
                final Cell previous = prevCell.iterator().next();

                final Collection<Line> currentLines = lineEntry.getValue();
                final Collection<Line> previousLines = cellLinesIndex.get(previous);

                if (previousLines != null) {
                    Iterator<Line> previousLinesIt = previousLines.iterator();
                    Iterator<Line> currentLinesIt = currentLines.iterator();

                    // Positional pairing: extra lines in the longer of the two cells get no entry.
                    while (previousLinesIt.hasNext() && currentLinesIt.hasNext()) {
                        Line previousLine = previousLinesIt.next();
                        Line currentLine = currentLinesIt.next();

                        // Substring match on the lower-cased text; for keywords {"net", "total"}
                        // and the line "Net Total:", both are in the set.
                        Set<String> foundKeywords = keywords.stream().filter(k -> previousLine.getText().toLowerCase().contains(k)).collect(Collectors.toSet());

                        // A Line focus type keys the line itself; other focus types key every
                        // focus element the line covers, each sharing the same set instance.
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

        Set<String> matchingKeywords = featureMap.get(Pair.of(element.getBegin(), element.getEnd()));

        // An empty set is not caught here; it streams to an empty list.
        if (matchingKeywords == null) {
            return Collections.emptyList();
        }

        // The features carry no keyword text, only their number; two matched keywords give two
        // identical SLKwrd features.
        return matchingKeywords.stream()
                .map(k -> new Feature(FEATURE_NAME, 1.0))
                .collect(Collectors.toList());
    }

    @OnDocumentComplete
    public void onComplete() {
        // Cleared after each document so one document's offsets are not read for the next.
        featureMap.clear();
    }
}
