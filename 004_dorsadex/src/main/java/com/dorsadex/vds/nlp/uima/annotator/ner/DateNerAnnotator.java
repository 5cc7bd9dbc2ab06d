/*
 * Finds explicit dates that include a year by running the Natty parser, set to the EST time zone,
 * over the whole document text. Only date groups whose syntax tree contains both EXPLICIT_DATE and
 * YEAR_OF become elements.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.joestelmach.natty.DateGroup;
import com.joestelmach.natty.Parser;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseNerAnnotator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class DateNerAnnotator extends BaseNerAnnotator {

    private static final String EXPLICIT_DATE = "EXPLICIT_DATE";
    private static final String YEAR_OF = "YEAR_OF";
    private static final Parser parser = new Parser(TimeZone.getTimeZone("EST"));

    public DateNerAnnotator(String elementType) {
        super(elementType);
    }

    @Override
    protected List<ElementDTO> findNERs(Document document) {
        String text = document.getText();
        List<ElementDTO> elements = new ArrayList<>();
        for (DateGroup dateGroup : parseDateGroups(text)) {
            String syntaxTree = dateGroup.getSyntaxTree().toStringTree();
            // The check runs on the tree's string form. For example, a group lacking YEAR_OF in
            // its tree is skipped.
            if(syntaxTree.contains(EXPLICIT_DATE) && syntaxTree.contains(YEAR_OF)) {
                int start = dateGroup.getAbsolutePosition();
                // The end offset is the absolute start plus the length of the matched text.
                int end = start + dateGroup.getText().length();
                elements.add(new ElementDTO(start, end));
            }
        }
        return elements;
    }

    private static List<DateGroup> parseDateGroups(String s) {
        try {
            // Any exception from the parser yields an empty list, so that document gets no date
            // elements.
            return parser.parse(s);
        } catch (Exception ex){
            return Collections.emptyList();
        }
    }
}
