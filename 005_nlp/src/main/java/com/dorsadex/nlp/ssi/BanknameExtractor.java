/*
 * Recognizes bank names by combining a WordSubsequences instance (limit 10) with a checker in
 * GeneralizedExtractor, tagging results BANK_NAME. The checker scores a trimmed candidate 100 if a
 * cleaned form is a name Banknames accepts, and -1 otherwise.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.RegexpUtils;

public class BanknameExtractor extends GeneralizedExtractor {
    public BanknameExtractor() {
        super(new BanknameChecker(), new WordSubsequences("[#/\\p{Space},!?:;*+\\[\\]—’\"`-]+", 10), AccNum.AccNumAttr.BANK_NAME);
    }

    private static class BanknameChecker implements Checker {

        @Override
        public int check(final String input) {

            String str = input.trim();

            if("BANK".equalsIgnoreCase(str)) {
                return -1; // a bare "BANK" is not accepted
            }

            // drop a parenthesized token embedded in the name
            String cleaned = RegexpUtils.replaceAll(str, "(.)[(][^()\\s]+[)](.)", "$1$2");
            if (hasParentheses(str) && isKnownBank(cleaned)) {
                return 100;
            }

            cleaned = RegexpUtils.replaceAll(str, "[()]", "");
            if (isKnownBank(cleaned)) {
                return 100;
            }

            return -1;
        }

        private static boolean hasParentheses(final String str) {
            return str.indexOf('(') != -1 && str.indexOf(')') != -1;
        }

        private static boolean isKnownBank(final String str) {

            if(Banknames.checker.check(Banknames.cutoffBankNameInput(str)) >= 0) {
                return true;
            }

            return false;
        }
    }

}
