/*
 * Applies one extraction rule to a line: optional regex rewrites, a main pattern, optional left
 * and right context checks, and a choice of which part of each match becomes the value. Patterns
 * are compiled in the constructor and recompiled by each setter that affects them, so setters work
 * in any order after construction. run rewrites the text through a SmartReplacer, scans it for
 * matches and filters them by context. It then maps each accepted span back to the original input,
 * either through the replacer's offsets or by searching the input for the value.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.nlp.uima.util.WordPattern;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import utils.text.SmartReplacer;

public class AccountExtractorRule {

    private String matchRegexp;
    private int regexpFlags;
    private boolean withSmartReplacer;
    /**
     * Passed to getAccNumInstance as skipPositions.
     */
    private boolean yesnoAnswer;
    /**
     * A negative value takes the whole match; otherwise groupExtract, when set, takes precedence
     * over the group number.
     */
    private int groupNum;
    private String groupExtract;
    private int confidence;
    private List<String> preprocMatches;
    private List<String> preprocRepls;
    private String leftContext;
    private String rightContext;
    private Pattern matchPattern;
    private Pattern leftContextPattern;
    private Pattern rightContextPattern;
    private List<Pattern> preprocPatterns;

    public AccountExtractorRule(String matchRegexp, int regexpFlags, boolean withSmartReplacer,
                                boolean yesnoAnswer) {
        this.matchRegexp = matchRegexp;
        this.regexpFlags = regexpFlags;
        this.withSmartReplacer = withSmartReplacer;
        this.yesnoAnswer = yesnoAnswer;
        this.compilePatterns();
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
        this.compileMatchPattern();
    }

    public void setGroupExtract(String groupExtract) {
        this.groupExtract = groupExtract;
        this.compileMatchPattern();
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public void setPreprocMatches(List<String> preprocMatches) {
        this.preprocMatches = preprocMatches;
        if (this.preprocRepls != null) {
            this.compilePreprocPatterns();
        }
    }

    public void setPreprocRepls(List<String> preprocRepls) {
        this.preprocRepls = preprocRepls;
        if (this.preprocMatches != null) {
            this.compilePreprocPatterns();
        }
    }

    public void setLeftContext(String leftContext) {
        this.leftContext = leftContext;
        this.compileLeftContextPattern();
    }

    public void setRightContext(String rightContext) {
        this.rightContext = rightContext;
        this.compileRightContextPattern();
    }

    private void compilePatterns() {
        this.compileMatchPattern();
        this.compileLeftContextPattern();
        this.compileRightContextPattern();
        this.compilePreprocPatterns();
    }

    /**
     * Only the default state, group 0 with no template, goes through WordPattern; any group number
     * or template uses a plain RegexpUtils pattern.
     */
    private void compileMatchPattern() {
        if (this.groupNum == 0 && this.groupExtract == null) {
            this.matchPattern = WordPattern.compile(this.matchRegexp, this.regexpFlags);
        } else {
            this.matchPattern = RegexpUtils.pattern(this.matchRegexp, this.regexpFlags);
        }
    }

    /**
     * The context is wrapped as ^(...)$ so a variant must match it in full, not merely contain it.
     */
    private void compileLeftContextPattern() {
        if (this.leftContext != null && !this.leftContext.isEmpty()) {
            this.leftContextPattern = RegexpUtils
                    .pattern("^(" + this.leftContext + ")$", this.regexpFlags);
        }
    }

    private void compileRightContextPattern() {
        if (this.rightContext != null && !this.rightContext.isEmpty()) {
            this.rightContextPattern = RegexpUtils
                    .pattern("^(" + this.rightContext + ")$", this.regexpFlags);
        }
    }

    private void compilePreprocPatterns() {
        // The assertion runs only when JVM assertions are enabled.
        assert (this.preprocRepls != null) == (this.preprocMatches != null);
        if (this.preprocRepls != null) {
            this.preprocPatterns = new ArrayList<>();
            this.preprocPatterns.addAll(this.preprocMatches.stream()
                    .map(given ->
                            RegexpUtils.pattern(given, this.regexpFlags)
                    )
                    .collect(Collectors.toList())
            );
        }
    }

    public List<AccNum> run(String input) {

        // Matching runs on the replacer's rewritten text. input stays the original, and it is what
        // recorded strings and positions refer to.
        SmartReplacer replacer = new SmartReplacer(input, this.withSmartReplacer);
        List<AccNum> resultAccNums = new ArrayList<>();
        applyPreprocessing(replacer);

        Matcher matcher = this.matchPattern.matcher(replacer.getText());
        int prevEnd = 0;
        // find(prevEnd) restarts the search at the previous end, and the loop stops once a match
        // ends at or before it, which would otherwise repeat forever. For example, after a match
        // [3,10] prevEnd is 10, and an empty match at 10 gives 10 < 10, ending the scan.
        while (matcher.find(prevEnd) && prevEnd < matcher.end()) {
            prevEnd = matcher.end();

            // Context checks see the preprocessed text, not the original input.
            if (!this.matchesLeftContext(replacer.getText(), matcher)) {
                continue;
            }

            if (!this.matchesRightContext(replacer.getText(), matcher)) {
                continue;
            }

            String accNumStr;
            int start, end;

            if (this.groupNum < 0) {
                accNumStr = matcher.group();
                start = matcher.start();
                end = matcher.end();
            } else if (this.groupExtract != null) {
                // The template is expanded against the match, while the span stays that of the
                // whole match.
                accNumStr = Utils.smartReplace(matcher, this.groupExtract);
                start = matcher.start();
                end = matcher.end();
            } else {
                accNumStr = matcher.group(this.groupNum);
                start = matcher.start(this.groupNum);
                end = matcher.end(this.groupNum);
            }

            AccNum accNum = null;
            // With an offset map, spans in the rewritten text are translated back to the input.
            // Without one, the value is searched for again in the input, which can fail and yield
            // null.
            if (replacer.isWithReplaceMap()) {
                accNum = new AccNum();
                accNum.setOrigStr(input);
                accNum.setAccNum(accNumStr);
                accNum.setStart(replacer.getOffsetStart(start));
                accNum.setEnd(replacer.getOffsetEnd(end));
            } else {
                accNum = AccNum.getAccNumInstance(input, accNumStr, this.yesnoAnswer);
            }
            if (accNum == null) {
                continue;
            }
            accNum.setConfidence(this.confidence);
            accNum.setAccNumAttr(AccNum.AccNumAttr.ACCOUNT_NUMBER);
            resultAccNums.add(accNum);
        }

        if (!resultAccNums.isEmpty()) {
            return resultAccNums;
        }

        return null;
    }

    /**
     * Leading and trailing whitespace is always trimmed, even for rules without preprocessing.
     */
    private void applyPreprocessing(SmartReplacer replacer) {
        replacer.replaceFirst("^\\s+", "");
        replacer.replaceFirst("\\s+$", "");

        if (this.preprocPatterns == null) {
            return;
        }

        int num = this.preprocMatches.size();
        assert num == this.preprocRepls.size();
        assert num == this.preprocPatterns.size();

        String pre;
        // All replacements run in list order, and the pass repeats until the text stops changing.
        // For example, a rule turning two spaces into one takes "a    b" to "a  b", then "a b",
        // then stops on the unchanged third pass.
        do {
            pre = replacer.getText();
            for (int i = 0; i < num; i++) {
                replacer.replaceAll(this.preprocPatterns.get(i), this.preprocRepls.get(i));
            }
        } while (!replacer.getText().equals(pre));
    }


    private boolean matchesLeftContext(String input, MatchResult matcher) {

        if (this.leftContextPattern == null) {
            return true;
        }

        // The normalized text before the match is turned into variants by
        // Utils.getLastWordCombinations with limit 3. The check passes if any variant matches the
        // anchored context pattern.
        String leftside = input.substring(0, matcher.start());
        leftside = normalizeForContext(leftside);

        List<String> variants = Utils
                .getLastWordCombinations(leftside, "[\\p{Space}]+", 3);

        for (String variant : variants) {

            Matcher leftPatMatcher = this.leftContextPattern.matcher(variant);
            if (leftPatMatcher.find()) {
                return true;
            }
        }

        return false;
    }

    private boolean matchesRightContext(String input, MatchResult matcher) {
        if (this.rightContextPattern == null) {
            return true;
        }

        // Mirrors the left check on the text after the match, using
        // Utils.getFirstWordCombinations.
        String rightside = input.substring(matcher.end());
        rightside = normalizeForContext(rightside);

        List<String> variants = Utils
                .getFirstWordCombinations(rightside, "[\\p{Space}]+", 3);

        for (String variant : variants) {

            Matcher rightPatMatcher = this.rightContextPattern.matcher(variant);
            if (rightPatMatcher.find()) {
                return true;
            }
        }

        return false;

    }

    /**
     * Collapses an underscore, one punctuation mark, one whitespace character and an underscore
     * into "__", e.g. "_. _" becomes "__".
     */
    private static String normalizeForContext(String text) {
        text = RegexpUtils.replaceAll(text, "_\\p{Punct}\\p{Space}_", "__");
        return text;
    }
}
