/*
 * Finds phone numbers with libphonenumber in two passes and records each as a NamedEntity with
 * score 1.0. The first pass runs the library's default search over the whole text and records the
 * spans it covers. The second splits the text into tokens, runs a lenient search on each, and
 * keeps only matches that span the whole token and do not overlap a first-pass span. Each
 * mention's type is chosen by addPhoneMention, and onInit must run before process so that
 * phoneUtil is set.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeRangeSet;
import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Finds phone numbers in the document text. Toll free numbers and numbers preceded
 * by a fax prefix get their own mention types.
 */
public class PhoneNerAnnotator implements Annotator<Document> {
    public static final String TOLL_FREE_MENTION_TYPE = "toll_free_phone";
    public static final String FAX_MENTION_TYPE = "fax";

    /**
     * Region used to interpret numbers written without a country code.
     */
    private static final String LOCALE = "US";
    private static final Double HIGH_CONFIDENCE = 1.0;
    /**
     * Compared against the first three digits of the parsed national number.
     */
    private static final Set<String> TOLL_FREE_CODES = Sets.newHashSet("800", "844", "855", "866", "877", "888");

    /**
     * Compared against lowercased words taken from the text just before a number.
     */
    private static final Set<String> FAX_PREFIXES = Sets.newHashSet("fax", "f", "fx", "telefax");

    private static final Set<String> PHONE_PREFIXES =
            Sets.newHashSet("phone", "mobile", "telephone", "BILLING HOTLINE", "ph", "tel","teléfono", "telefono");

    private static final String WORDS_SPLIT_REGEX = "[\\s.,|()\\[\\]{}]";

    private static final Pattern ANY_NON_CHAR_PATTERN = Pattern.compile("[^a-zA-Z]+");
    private static final Pattern WORD_SPLIT_PATTERN = Pattern.compile(WORDS_SPLIT_REGEX);

    private String mentionType;

    //created in onInit, not serialized
    private transient PhoneNumberUtil phoneUtil;

    public PhoneNerAnnotator(String mentionType) {
        this.mentionType = mentionType;
    }

    @OnInit
    public void onInit() {
        phoneUtil = PhoneNumberUtil.getInstance();
    }

    @Override
    public void process(Document document) {
        String text = document.getText();

        // Holds half-open [start, end) spans of the first-pass matches so the second pass does not
        // report the same number again.
        RangeSet<Integer> covered = TreeRangeSet.create();

        for (PhoneNumberMatch match : phoneUtil.findNumbers(text, LOCALE)) {
            addPhoneMention(document, match, match.start(), match.end());
            covered.add(Range.closedOpen(match.start(), match.end()));
        }

        /*
            second pass: match each word leniently as a whole token,
            skipping tokens that overlap numbers found in the first pass.
        */
        final int[] tokenStart = {0};
        WORD_SPLIT_PATTERN.splitAsStream(text).forEach(token -> {
            final int currentStart = tokenStart[0];
            final int currentEnd = currentStart + token.length();
            // Separators are single characters, so the next token starts one past this one's end.
            tokenStart[0] = currentEnd + 1;

            // Match offsets here are relative to the token, not the document.
            Iterable<PhoneNumberMatch> matches =
                    phoneUtil.findNumbers(token, LOCALE, PhoneNumberUtil.Leniency.POSSIBLE, Long.MAX_VALUE);

            for (PhoneNumberMatch match : matches) {
                // Example: for the token "5551234" only a 7-character match is kept; a shorter
                // number found inside a longer token is dropped.
                if (!matchesWholeToken(token, match)) {
                    continue;
                }
                final Range<Integer> tokenRange = Range.closed(currentStart, currentEnd);
                if (!covered.intersects(tokenRange)) {
                    // Offsets come from the token's position in the document, not from the
                    // token-relative match.
                    addPhoneMention(document, match, currentStart, currentEnd);
                }
            }

        });

    }

    private static boolean matchesWholeToken(final String word, final PhoneNumberMatch match) {
        return (match.end() - match.start()) == word.length();
    }

    private void addMatchMention(Document document, PhoneNumberMatch match) {
        addPhoneMention(document, match, match.start(), match.end());
    }

    private void addPhoneMention(Document document, PhoneNumberMatch match, int start, int end) {
        final String type;
        // Toll-free is checked before the fax context, so a toll-free number after "Fax:" is still
        // typed toll_free_phone.
        if (isTollFreeNumber(match)) {
            type = TOLL_FREE_MENTION_TYPE;
        } else if (isPrecededByFaxPrefix(document, start)) {
            type = FAX_MENTION_TYPE;
        } else {
            type = mentionType;
        }

        addMention(document, type, start, end);
    }

    private static void addMention(final Document doc, final String type, final int begin, final int end) {
        final NamedEntity.Descriptor descriptor = NamedEntity.descriptor();
        descriptor.setBegin(begin);
        descriptor.setEnd(end);
        descriptor.setType(type);
        descriptor.setScore(HIGH_CONFIDENCE);
        doc.add(descriptor);
    }

    /**
     * detects toll free number based on area code
     */
    private static boolean isTollFreeNumber(final PhoneNumberMatch match) {
        // Example: a national number of 8005551234 gives the code "800", which is in the toll-free
        // set.
        final String nationalNumber = Long.toString(match.number().getNationalNumber());
        if (nationalNumber.length() >= 3) {
            final String code = nationalNumber.substring(0, 3);
            return TOLL_FREE_CODES.contains(code);
        } else {
            return false;
        }
    }

    /**
     * detects that fax number is expected from immediate context
     */
    private static boolean isPrecededByFaxPrefix(final Document doc, final int beforeIndex) {

        // Only up to 100 characters before the number are examined.
        String before = doc.getText().substring(Math.max(beforeIndex - 100, 0), beforeIndex);
        // Splitting on runs of non-letters turns "Fax: " into the single word "Fax".
        String[] wordsBeforeImmediate = ANY_NON_CHAR_PATTERN.split(before);

        // Checks at most the last two words, nearest first, so the closer prefix wins: "Fax /
        // Phone: " is not a fax, while "Fax no. " is, because "no" matches neither set.
        for (int i = wordsBeforeImmediate.length - 1; i >= 0 && i >= wordsBeforeImmediate.length - 2; i--) {
            String wordBefore = wordsBeforeImmediate[i].toLowerCase();
            if (PHONE_PREFIXES.contains(wordBefore)) return false;
            if (FAX_PREFIXES.contains(wordBefore)) return true;
        }

        return false;
    }

}
