/*
 * Builds one AccountExtractorRule from a CSV record whose header names the columns MatchRE,
 * Preproccesing, Confidence, LeftContext, RightContext and GroupNum. A row with an empty MatchRE
 * yields null so the caller can skip it. The other text columns are pushed into the rule only when
 * non-empty, but GroupNum always sets either a group number or an extraction template. The shorter
 * overloads fill in defaults and all funnel into the four-argument form.
 */
package com.dorsadex.nlp;

import com.dorsadex.nlp.ssi.AccountExtractorRule;
import com.dorsadex.nlp.uima.util.RegexpUtils;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVReaderAccountExtractorRule {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private CSVReaderAccountExtractorRule() {
    }

    /**
     * Uses flag value 2, no extend and no smart replacer.
     */
    public static AccountExtractorRule readFromCSV(CSVRecord csvRecord) {
        return readFromCSV(csvRecord, 2, false);
    }

    public static AccountExtractorRule readFromCSV(CSVRecord csvRecord,
                                                   int regexpFlags,
                                                   boolean withExtend) {
        return readFromCSV(csvRecord, regexpFlags, withExtend, false);
    }

    public static AccountExtractorRule readFromCSV(CSVRecord csvRecord,
                                                   int regexpFlags,
                                                   boolean withExtend, boolean withSmartReplacer) {
        String matchRegexp = csvRecord.get("MatchRE");
        if (matchRegexp.isEmpty()) {
            return null;
        }

        // withExtend becomes the rule's fourth constructor argument, which run later passes as
        // skipPositions. So true leaves matches found without a replace map with no original
        // string and a zero start and end.
        AccountExtractorRule rule =
            new AccountExtractorRule(matchRegexp, regexpFlags, withSmartReplacer, withExtend);

        //Parse preproc block
        String preproc = csvRecord.get("Preproccesing");
        if (!preproc.isEmpty()) {
            // Entries are separated by three spaces, and each entry is "pattern___replacement",
            // e.g. "foo___bar   baz" gives foo→bar and baz→"". String.split drops trailing empty
            // pieces, so "foo___" also has length 1 and gets an empty replacement. Entries with
            // more than one "___" are dropped.
            String splitPreproc[] = preproc.split("   ");

            List<String> preprocMatches = new ArrayList<>();
            List<String> preprocRepls = new ArrayList<>();
            for (int i = 0; i < splitPreproc.length; i++) {
                String prepocRule[] = splitPreproc[i].split("___");
                if (prepocRule.length == 2) {
                    preprocMatches.add(prepocRule[0]);
                    preprocRepls.add(RegexpUtils.replaceAll(prepocRule[1], "<<<SPACE>>>", " "));
                } else {
                    if (prepocRule.length == 1) {
                        preprocMatches.add(prepocRule[0]);
                        preprocRepls.add("");
                    }
                }
            }
            if (!preprocMatches.isEmpty()) {
                // The rule compiles its preprocessing patterns when the second of these two lists
                // arrives, so both must be set together.
                rule.setPreprocMatches(preprocMatches);
                rule.setPreprocRepls(preprocRepls);
            }
        }

        String confidence = csvRecord.get("Confidence");
        if (!confidence.isEmpty()) {
            // A non-integer value throws NumberFormatException out of readFromCSV.
            rule.setConfidence(Integer.parseInt(confidence));
        }

        String leftContext = csvRecord.get("LeftContext");
        if (!leftContext.isEmpty()) {
            rule.setLeftContext(leftContext);
        }

        String rigthContext = csvRecord.get("RightContext");
        if (!rigthContext.isEmpty()) {
            rule.setRightContext(rigthContext);
        }

        String groupStr = csvRecord.get("GroupNum");
        // Any int, including 0 or a negative number, becomes a group number. Anything else,
        // including an empty cell or an integer beyond int range, becomes the extraction template.
        if (isNumeric(groupStr)) {
            rule.setGroupNum(Integer.parseInt(groupStr));
        } else {
            rule.setGroupExtract(groupStr);
        }

        return rule;
    }

    /**
     * Reports whether the text parses as an int, logging a warning each time it does not.
     */
    private static boolean isNumeric(String groupStr) {
        boolean isStrInt = false;
        try {
            Integer.parseInt(groupStr);
            isStrInt = true;
        } catch (NumberFormatException ex) {
            logger.warn("Account number group='{}' isn't numeric", groupStr);
        }

        return isStrInt;
    }

}
