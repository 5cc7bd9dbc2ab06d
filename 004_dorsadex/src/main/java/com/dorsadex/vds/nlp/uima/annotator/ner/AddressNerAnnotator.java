/*
 * Finds US-style postal addresses in plain text and reports their character spans. findNERs passes
 * the text of each searchClass element to doFindNERs, which slides a 120-character window forward
 * 30 characters at a time. For each window, findAddresses skips the chunker unless the state trie
 * and the digit pattern both hit, then returns the window's Address chunks. initialize must run
 * first because it builds both the chunker and the trie. Offsets are shifted from window to text
 * and then to document positions.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.valnetra.gexp.chunker.Chunker;
import com.valnetra.gexp.chunker.Chunkers;
import com.valnetra.gexp.chunker.TextWithChunks;
import com.valnetra.gexp.chunker.common.GraphExpChunker;
import com.valnetra.gexp.graph.matcher.GraphRegExp;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseRegexNerAnnotator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.ahocorasick.trie.Trie;
import org.apache.commons.lang3.StringUtils;

import static com.valnetra.gexp.chunker.Chunkers.pipeline;
import static com.valnetra.gexp.chunker.common.GraphExpChunker.mark;
import static com.valnetra.gexp.chunker.common.GraphExpChunker.match;
import static com.valnetra.gexp.chunker.common.typedef.GraphUtils.regexp;
import static com.valnetra.gexp.chunker.common.typedef.GraphUtils.regexpNot;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.opt;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.or;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.seq;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.times;

public class AddressNerAnnotator extends BaseRegexNerAnnotator {

    /**
     * Java regex alternation of state names, a few city names and postal abbreviations. It feeds
     * both the StateToken chunker and, with backslashes stripped, the state trie. The two string
     * literals concatenate to "Washington".
     */
    private final static String STATE_KEYWORDS = "Chicago|Houston|Philadelphia|Phoenix|Alabama|Alaska|Arizona|Arkansas|California|Colorado|Connecticut|Delaware|Florida|Georgia|Hawaii|Idaho|Illinois|Indiana|Iowa|Kansas|Kentucky|Louisiana|Maine|Maryland|Massachusetts|Michigan|Minnesota|Mississippi|Missouri|Montana|North Carolina|North Dakota|Nebraska|Nevada|New Hampshire|New Jersey|New Mexico|New York|Ohio|Oklahoma|Oregon|Pennsylvania|Rhode Island|South Carolina|South Dakota|Tennessee|Texas|Utah|Vermont|Virginia|Washingto" +
            "n|West Virginia|Wisconsin|Wyoming|American Samoa|D\\.C\\.|Guam|Puerto Rico|AL|AK|AZ|AR|CA|CA\\.|Ca\\.|CO|CT|DE|FL|Fl|GA|HI|ID|IL|IN|IA|KS|KY|LA|ME|MD|MA|MI|MN|MS|MO|MT|NC|ND|NE|NV|NH|NJ|NM|NY|N\\.Y\\.|OH|OK|OR|PA|RI|SC|SD|TN|TX|UT|VT|VA|WA|WV|WI|WY|AS|DC|GU|MP|PR|VI";

    /**
     * With DOTALL and matches(), this is true when a digit occurs anywhere in the text, even after
     * a line break.
     */
    private static final Pattern CONTAINS_NUMBER_PATTERN = Pattern.compile(".*\\d+.*", Pattern.DOTALL);

    private static final int WINDOW_SIZE = 120;

    /**
     * Consecutive windows overlap by this much, so each window starts WINDOW_SIZE -
     * INTERSECTION_SIZE = 30 characters after the previous one.
     */
    private static final int INTERSECTION_SIZE = 90;

    /**
     * Matches ending in the last 10 characters of a window are dropped because the window edge may
     * cut them short. Any address of at most 80 characters starts fewer than 30 characters after
     * some window start, so it ends by offset 110 in that window.
     */
    private static final int BARRIER_SIZE = 10;

    private static final String ANY_PUNCT_SPACE_REGEX = "[\\s\\p{Punct}]+";

    /**
     * Runs of whitespace and punctuation are collapsed to one space before the trie lookup.
     */
    private static final Pattern ANY_PUNCT_SPACE_PATTERN = Pattern.compile(ANY_PUNCT_SPACE_REGEX);

    private Chunker chunker;

    /**
     * Case-insensitive, whole-word set of state keywords, used by findAddresses as a pre-check
     * before chunking.
     */
    protected Trie stateTrie;

    public AddressNerAnnotator(String mentionType) {
        // Regexp is not used by default
        super(mentionType );
    }

    @Override
    @OnInit
    public void initialize() {
        GraphRegExp.Matcher tokenMatcher = match("Token");
        GraphRegExp.Matcher isoTokenMatcher = regexp("^USA|US|U\\.S\\.|United States$", tokenMatcher);
        GraphRegExp.Matcher numberTokenMatcher = match("NumberToken");
        GraphExpChunker.MarkMatcher numberWordMatcher = mark("NumberWord", regexp("^(One|Two|Three|Four|Five|Six|Seven|Eight|Nine|Ten)$", tokenMatcher));
        GraphExpChunker.MarkMatcher ordinalNumberMatcher = mark("OrdinalNumber", regexp("^(\\d+\\w+|First|Second|Third|Fourth|Fifth|Sixth|Seventh|Eight|Ninth|Tenth|Eleventh|Twelfth|Thirteenth|Fourteenth|Fifteenth|Sixteenth|Seventeenth|Eighteenth|Nineteenth|Twentieth)$", tokenMatcher));
        GraphExpChunker.MarkMatcher streetTokenMatcher = mark("StreetToken", regexp("[a-zA-Z]+", regexp("^\\w+$", tokenMatcher)));
        // First address line: a number or number word, then one to five street tokens taken
        // reluctantly, fewest repetitions first. regexpNot applies the newline, company and label
        // word pattern to the whole sequence.
        GraphExpChunker.MarkMatcher line1Matcher = mark("Line1", regexpNot("\n|INC|Inc|LLC|Llc|Corp|CORP|Ltd|LTD|Company|Mailing|Address", seq(or(numberTokenMatcher,  numberWordMatcher), times(streetTokenMatcher, 1, 5).reluctant())));
        // Second line: an optional ordinal, one or two tokens taken reluctantly, an optional
        // number, then an optional token.
        GraphExpChunker.MarkMatcher line2Matcher = mark("Line2", regexpNot("\n|INC|Inc|LLC|Llc|Corp|CORP|Ltd|LTD|Company|Mailing|Address", seq(opt(ordinalNumberMatcher), times(tokenMatcher, 1, 2).reluctant(), opt(or(numberTokenMatcher, numberWordMatcher)), opt(tokenMatcher))));
        GraphRegExp.Matcher buildingWordMatcher = regexp("^(Plaza|Building|Tower)$", tokenMatcher);
        // Building: an optional number, one or two tokens, then Plaza, Building or Tower.
        GraphExpChunker.MarkMatcher buildingMatcher = mark("Building", regexpNot("\n", seq(opt(or(numberTokenMatcher, numberWordMatcher)), times(tokenMatcher, 1, 2).reluctant(), buildingWordMatcher)));
        GraphRegExp.Matcher stateMatcher = regexpNot("\n", match("StateToken"));
        GraphRegExp.Matcher poBoxMatcher = seq(match("PoBoxToken"), or(numberTokenMatcher, numberWordMatcher));
        // The \w+ Token chunker splits "60601-1234" into 60601 and 1234, which this five-digit
        // plus optional four-digit sequence matches.
        GraphExpChunker.MarkMatcher postcodeMatcher = mark("Postcode", regexpNot("\n", seq(regexp("^\\d{5}$", tokenMatcher), opt(regexp("^\\d{4}$", tokenMatcher)))));
        GraphRegExp.Matcher cityMatcher = regexpNot("\n", times(match("CityToken"), 1, 2));
        // The chunkers listed before the Address expression produce the Token, NumberToken,
        // StateToken, CityToken and PoBoxToken chunks it matches on. Address requires city, state
        // and postcode in that order; building, street lines, PO box and country are optional.
        chunker = pipeline(
                Chunkers.regexp("Token", "\\w+"),
                Chunkers.regexp("NewLine", "\\n"),
                Chunkers.regexp("NumberToken", "[0-9\\-]+[a-zA-Z]?+"),
                Chunkers.regexp("StateToken", STATE_KEYWORDS),
                Chunkers.regexp("CityToken", "[A-Z]\\w{2,}" /* At least 3 chars which start with uppercase */),
                Chunkers.regexp("PoBoxToken", "\\b(Pob|POB|PO BOX|PO Box|P\\.O\\. Box|P\\.O\\. BOX)\\b"),
                new GraphExpChunker("Address", seq(
                        // Optional building
                        opt(buildingMatcher),
                        opt(or(
                                seq(line1Matcher, opt(poBoxMatcher), line2Matcher),
                                seq(line1Matcher, line2Matcher, opt(poBoxMatcher)),
                                seq(line1Matcher, opt(poBoxMatcher)),
                                seq(poBoxMatcher))),
                        cityMatcher,
                        stateMatcher,
                        postcodeMatcher,
                        opt(isoTokenMatcher)
                ))
                .setDebugString(false));

        buildTrie();
    }

    private List<ElementDTO> findAddresses(String text) {

        // The digit test mirrors the five-digit postcode that every Address needs.
        if(containState(text) && CONTAINS_NUMBER_PATTERN.matcher(text).matches()){
            TextWithChunks textWithChunks = new TextWithChunks(text);
            Chunkers.execute(chunker, textWithChunks);
            // These offsets are relative to the window text; doFindNERs shifts them.
            return textWithChunks.chunksByTypeOrdered("Address")
                    .map(c -> new ElementDTO(c.getContent(), c.start, c.end))
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    protected boolean containState(String text) {
        // For example, "Austin,TX 78701" becomes "Austin TX 78701", so the whitespace-separated
        // whole-word trie can see "TX".
        String s = preprocessText(text);
        return stateTrie.containsMatch(s);
    }

    protected void buildTrie(){
        // Splits the alternation back into keywords, removes the escape backslashes and lowercases
        // each one, so "New York" becomes "new york".
        List<String> states = Arrays.stream(StringUtils.split(STATE_KEYWORDS, "|"))
                .map(s -> s.replaceAll("\\\\", "").toLowerCase())
                .collect(Collectors.toList());

        stateTrie = Trie.builder()
                .ignoreOverlaps()
                .onlyWholeWordsWhiteSpaceSeparated()
                .addKeywords(states)
                .ignoreCase()
                .build();
    }

    protected String preprocessText(String s){
        return ANY_PUNCT_SPACE_PATTERN.matcher(s).replaceAll(" ");
    }

    @Override
    public List<ElementDTO> doFindNERs(String text) {
        if (StringUtils.isNotBlank(text)) {
            Map<Integer, ElementDTO> annotations = new TreeMap<>();
            // Windows start at 0, 30, 60 and so on. For a 200-character text the last window
            // starts at 180 and is only 20 characters long.
            for (int i = 0; i < text.length(); i += WINDOW_SIZE - INTERSECTION_SIZE) {
                int endIndex = Math.min(text.length(), i + WINDOW_SIZE);
                String windowText = text.substring(i, endIndex);
                for (ElementDTO elementDTO : findAddresses(windowText)) {
                    // For example, a match ending at offset 115 in the window starting at 30 is
                    // skipped. The window starting at 60 sees it end at 85 and keeps it.
                    if (elementDTO.getEnd() <= WINDOW_SIZE - BARRIER_SIZE) {
                        int start = i + elementDTO.getStart();
                        int end = i + elementDTO.getEnd();

                        ElementDTO elemDTO = new ElementDTO(elementDTO.getText(), start, end);
                        // Keyed by absolute end offset, so the first window to report an address
                        // ending there wins and later copies are ignored. Matches with different
                        // ends are all kept, even when they overlap. The TreeMap returns them
                        // ordered by end.
                        annotations.putIfAbsent(end, elemDTO);
                    }
                }

            }
            return new ArrayList<>(annotations.values());
        }
        // Null, empty or whitespace-only text yields no addresses.
        return Collections.emptyList();
    }

    @Override
    protected List<ElementDTO> findNERs(Document document) {
        Collection<Element> elements = document.findAll(searchClass);
        // searchClass and mandatorySearch are inherited. The exception fires only when the search
        // is mandatory and no element was found.
        if (mandatorySearch && elements.isEmpty()) {
            throw new SdkException(String.format("Document does not contain elements of type `%s`. Maybe, " +
                            "EntityBoundaryAnnotator is missing.",
                    searchClass.getName()));
        }

        List<ElementDTO> result = new ArrayList<>();

        for (Element element : elements) {
            List<ElementDTO> annotations = doFindNERs(element.getText());
            for(ElementDTO annotation: annotations) {
                // Element-relative offsets become document offsets. For example, 5..40 in an
                // element beginning at 1000 becomes 1005..1040.
                annotation.setStart(annotation.getStart() + element.getBegin());
                annotation.setEnd(annotation.getEnd() + element.getBegin());
            }
            result.addAll(annotations);
        }

        return result;
    }
}
