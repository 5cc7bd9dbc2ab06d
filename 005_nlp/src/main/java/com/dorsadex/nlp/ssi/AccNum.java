/*
 * Holds one extracted value with its kind, confidence and character span in the line it came from.
 * getAccNumInstance builds an instance by searching for the value in the line, first verbatim and
 * then with punctuation blanked out. It rejects values it cannot place or that place as an empty
 * span. The nested enum maps each kind to a tag and keeps the set of distinct tags. equals and
 * hashCode compare all six fields, and getRange gives the span as a pair.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.RegexpUtils;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public class AccNum {

    public enum AccNumAttr {
        IBAN("iban"),
        CURRENCY("dictionary_currency"),
        SWIFT("bic"),
        SWIFT_CANDIDATE("bic"),
        COUNTRY("country"),
        ACCOUNT_NUMBER("account_number"),
        BANK_NAME("bank_name"),
        CITY("city"),
        COMMITMENT_INCREASE("Commitment_Increase");

        /**
         * Filled once in declaration order; SWIFT and SWIFT_CANDIDATE share "bic", so it holds 8
         * tags for 9 constants.
         */
        private static final Set<String> ALL_TAGS = new LinkedHashSet<>();

        static {
            for (AccNumAttr accNumAttr : AccNumAttr.values()) {
                ALL_TAGS.add(accNumAttr.getTag());
            }
        }

        private final String tag;

        AccNumAttr(String tag) {

            this.tag = tag;
        }

        /**
         * Returns the shared set itself, not a copy.
         */
        public static Set<String> tags() {
            return ALL_TAGS;
        }

        public final String getTag() {
            return tag;
        }
    }

    private String origStr;
    private String accNum;
    private AccNumAttr accNumAttr;
    private int confidence;
    private int start;
    private int end;

    public AccNum() {
    }

    public AccNum(final AccNumAttr accNumAttr,
                  final int confidence,
                  final int start,
                  final int end) {
        this.accNumAttr = accNumAttr;
        this.confidence = confidence;
        this.start = start;
        this.end = end;
    }

    /**
     * The start/end pair that AccountExtractor uses as a key to drop repeated spans.
     */
    public Pair<Integer, Integer> getRange(){
        return Pair.of(start, end);
    }

    /**
     * Same as the three-argument form with positions computed.
     */
    public static AccNum getAccNumInstance(String line, String accNumStr) {
        return getAccNumInstance(line, accNumStr, false);
    }

    /**
     * With skipPositions true only the value is stored: origStr stays null, start and end stay 0,
     * and null is never returned.
     */
    public static AccNum getAccNumInstance(String line, String accNumStr, boolean skipPositions) {
        AccNum accNum = new AccNum();
        accNum.setAccNum(accNumStr);
        if (!skipPositions) {
            accNum.setOrigStr(line);

            // Get first suitable match of account number in line if any
            int[] pos = Utils.repairStrPos(line, accNumStr);
            if (pos == null) {
                // if strict case failed then replace all non-alphanumeric symbols with space
                // and check again
                line = RegexpUtils.replaceAll(line, "[^A-Za-z0-9\n]", " ");
                pos = Utils.repairStrPos(line, accNumStr);
            }
            if (pos == null) {
                return null;
            }
            // skip empty matches
            if (pos[0] == pos[1]) {
                return null;
            }
            accNum.setStart(pos[0]);
            accNum.setEnd(pos[1]);
        }
        return accNum;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setOrigStr(String origStr) {
        this.origStr = origStr;
    }

    public String getOrigStr() {
        return origStr;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getEnd() {
        return end;
    }

    public void setAccNum(String accNum) {
        this.accNum = accNum;
    }

    public String getAccNum() {
        return accNum;
    }

    public void setAccNumAttr(AccNumAttr accNumAttr) {
        this.accNumAttr = accNumAttr;
    }

    public AccNumAttr getAccNumAttr() {
        return accNumAttr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccNum accNum1 = (AccNum) o;
        return confidence == accNum1.confidence &&
                start == accNum1.start &&
                end == accNum1.end &&
                Objects.equals(origStr, accNum1.origStr) &&
                Objects.equals(accNum, accNum1.accNum) &&
                accNumAttr == accNum1.accNumAttr;
    }

    @Override
    public int hashCode() {
        return Objects.hash(origStr, accNum, accNumAttr, confidence, start, end);
    }

    @Override
    public String toString() {
        String str = "(acc#=`" + accNum + "` [" + start + "," + end + "] Attr:" + accNumAttr;
        str += " confidence:" + getConfidence();
        str += ")";
        return str;
    }
}
