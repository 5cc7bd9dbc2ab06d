/*
 * Marks, in each cell, the numeric line with the greatest parsed value, or the focus elements that
 * line covers, with one shared feature. onDocumentStart records true for elements of that line and
 * false for elements of the cell's other numeric lines; extract returns the feature only for true
 * entries, and onDocumentComplete clears the map so one document's results never reach the next.
 */
package com.dorsadex.nlp.uima.fe.cell.lineFEs;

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
import com.dorsadex.vds.sdk.api.nlp.model.Line;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FeatureName(IsLargestNumericLineInCellFE.FEATURE_NAME)
@DependsOn({Cell.class, Line.class})
public class IsLargestNumericLineInCellFE<T extends Element> implements FeatureExtractor<T> {
    public static final String FEATURE_NAME = "IsLargestNumLineInCell";
    public static final String FEATURE_VALUE_DELIMITER = "IsLargestNumLineInCell";
    public static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);

    // Absent for elements outside numeric lines; true only for the largest numeric line of a cell.
    private transient Map<T, Boolean> featureMap;
    private transient List<Feature> features;

    @OnInit
    public void onInit(CacheBuilder registry, Class<T> focusedClass) {
        registry.covered(Line.class, Cell.class);
        registry.covered(focusedClass, Line.class);

        this.featureMap = new HashMap<>();
        // One immutable list reused for every positive result.
        features = Collections.singletonList(FEATURE);
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusedClass) {
        Map<Cell, Collection<Line>> cellLinesMap = document.findAllCovered(Cell.class, Line.class);
        for (Map.Entry<Cell, Collection<Line>> entry : cellLinesMap.entrySet()) {
            Collection<Line> lines = entry.getValue();

            // Null when no line in the cell converts to a number.
            Line largestNumLine = findLargestNumericLine(lines);
            for (Line line : lines){
                String trimmedText = getTrimmedText(line);
                // Only lines that pass the numeric test get an entry, true or false.
                if (Utilities.isTextNumber(trimmedText)) {
                    // If largestNumLine is null, equals returns false, so every numeric line of
                    // the cell is recorded as false.
                    Boolean isLargestLine = isSameLine(line, largestNumLine);
                    if (Line.class.isAssignableFrom(focusedClass)) {
                        featureMap.put((T)line, isLargestLine);// isAssignable check should have taken care of type safety.
                    } else {
                        // An element covered by several lines keeps whichever value was written
                        // last.
                        document.findCovered(focusedClass, line).forEach(x -> featureMap.put(x, isLargestLine));
                    }
                }
            }
        }
    }

    @Override
    public Collection<Feature> extract(Document document, T focusElement) {
        Boolean isLargest = featureMap.get(focusElement);
        // Both a missing entry and false yield an empty list.
        return isLargest != null && isLargest ? features : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    private static Boolean isSameLine(Line line, Line largestNumLine) {
        // Objects.equals(line, largestNumLine) should also suffice
        return line.equals(largestNumLine);
    }

    private Line findLargestNumericLine(Collection<Line> lines) {
        // Starting at negative infinity lets any parsed value, negatives included, become the
        // first maximum.
        double maxNumericContent = Double.NEGATIVE_INFINITY;
        Line largestNumLine = null;

        for (Line line : lines) {
            String trimmedText = getTrimmedText(line);
            if (Utilities.isTextNumber(trimmedText)) {
                try {
                    double num = Utilities.convertToNum(trimmedText);
                    // Strict comparison keeps the earliest line on ties, e.g. two lines both
                    // reading 5 leave the first one as largest.
                    if (num > maxNumericContent) {
                        maxNumericContent = num;
                        largestNumLine = line;
                    }
                } catch (Exception e) {
                    // Ignore values that cannot be converted
                }
            }
        }

        return largestNumLine;
    }

    private static String getTrimmedText(Line line) {
        return line.getText().trim();
    }

}
