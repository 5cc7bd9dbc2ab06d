/*
 * Tests GraphExpChunker, which matches a graph regular expression over chunks made by earlier
 * regexp stages rather than over characters. The graph stage sees only chunks already added, so it
 * always runs last in the pipeline. The chunk helper runs a chunker on fresh text and reads back
 * the content of one type. Patterns combine match on a chunk type, seq, or, opt, times and mark,
 * which records a sub-match as a chunk of its own type, with regexp and regexpNot, which test the
 * text an inner matcher covered.
 */
package com.valnetra.gexp.chunker.common;

import static com.valnetra.gexp.chunker.Chunkers.pipeline;
import static com.valnetra.gexp.chunker.common.GraphExpChunker.mark;
import static com.valnetra.gexp.chunker.common.GraphExpChunker.match;
import static com.valnetra.gexp.chunker.common.typedef.GraphUtils.regexp;
import static com.valnetra.gexp.chunker.common.typedef.GraphUtils.regexpNot;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.opt;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.or;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.seq;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.times;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valnetra.gexp.chunker.Chunker;
import com.valnetra.gexp.chunker.Chunkers;
import com.valnetra.gexp.chunker.TextWithChunks;
import com.valnetra.gexp.graph.matcher.GraphRegExp;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The graph chunker as the NER annotators join it: regexp chunkers first, the graph chunker last,
 * run by Chunkers.execute and read back by type.
 */
class GraphExpChunkerTest {

    /**
     * Number takes one or two digits, so longer digit runs split into several chunks.
     */
    private static final Chunker NUMBER = Chunkers.regexp("Number", "\\d{1,2}");
    private static final Chunker MARK = Chunkers.regexp("Mark", "[:]");
    private static final Chunker AM_PM = Chunkers.regexp("AmPm", "AM|PM|am|pm");
    private static final Chunker TOKEN = Chunkers.regexp("Token", "\\w+");

    private static List<String> chunk(Chunker chunker, String text, String type) {
        TextWithChunks chunked = new TextWithChunks(text);
        Chunkers.execute(chunker, chunked);
        return chunked.chunksByTypeOrdered(type).map(c -> c.getContent()).collect(Collectors.toList());
    }

    private static Chunker time(GraphRegExp.Matcher pattern) {
        // setDebugString returns the chunker, which lets it be passed straight into the pipeline
        // after the three regexp stages.
        return pipeline(NUMBER, MARK, AM_PM, new GraphExpChunker("Time", pattern, new String[0]).setDebugString(false));
    }

    @Test
    void sequenceJoinsChunksAcrossGapsWithoutLettersOrDigits() {
        Chunker chunker = time(seq(match("Number"), match("Mark"), match("Number"), match("AmPm")));
        // Each Time needs Number, Mark, Number and AmPm in turn. Mon-Fri offers no Number, so
        // scanning passes it and finds the two times.
        assertEquals(List.of("9:00 am", "5:30 pm"), chunk(chunker, "Mon-Fri 9:00 am - 5:30 pm", "Time"));
        // "am" inside "xam" is a chunk, but the gap before it holds a letter.
        assertEquals(List.of(), chunk(chunker, "9:00 xam", "Time"));
        // The Mark chunk lies in the gap between the numbers and is skipped.
        assertEquals(List.of("9:00"), chunk(time(seq(match("Number"), match("Number"))), "at 9:00", "Time"));
    }

    @Test
    void optionalIsTakenWhenPresent() {
        Chunker chunker = time(seq(match("Number"), match("Mark"), match("Number"), opt(match("AmPm"))));
        // The AmPm regex lists only AM, PM, am and pm, so "Pm" is no chunk and "5:30" matches
        // without it; where AM or PM follows, the option is taken.
        assertEquals(List.of("9:00 am", "5:30", "11:05 PM"), chunk(chunker, "9:00 am to 5:30 Pm, 11:05 PM", "Time"));
        // A match holds at least one chunk, so a pattern that may match nothing gives no empty chunks.
        assertEquals(List.of("pm"), chunk(time(opt(match("AmPm"))), "9:00 pm", "Time"));
    }

    @Test
    void alternativesAreTriedInOrderAndScanningResumesAfterAMatch() {
        GraphRegExp.Matcher time = seq(match("Number"), match("Mark"), match("Number"), opt(match("AmPm")));
        Chunker range = pipeline(NUMBER, MARK, AM_PM, Chunkers.regexp("Open", "[oO]pen"),
                Chunkers.regexp("To", "until|to|[\\-]"),
                new GraphExpChunker("TimeRange", or(seq(or(time, match("Open")), match("To"), time))));
        assertEquals(List.of("9:00 am - 5:30 pm", "Open until 10:00"),
                chunk(range, "Mon-Fri 9:00 am - 5:30 pm; Open until 10:00", "TimeRange"));
        // The first alternative wins although the second is longer.
        assertEquals(List.of("9", "00"), chunk(time(or(match("Number"), time)), "9:00", "Time"));
    }

    @Test
    void repetitionIsGreedyUnlessReluctant() {
        Chunker repeat = pipeline(TOKEN, new GraphExpChunker("Days", times(match("Token"), 2, 3)));
        // times is greedy: it takes three tokens, and the remaining Thu Fri still meet the minimum
        // of two. A lone Sat is below that minimum.
        assertEquals(List.of("Mon Tue Wed", "Thu Fri"), chunk(repeat, "Mon Tue Wed Thu Fri", "Days"));
        assertEquals(List.of(), chunk(repeat, "Sat", "Days"));

        String text = "123 Main Street Springfield IL 62704";
        // Greedy street tries five tokens and gives back one at a time until City, State and zip
        // still fit, which leaves Main Street. Line1, with the number, is then 123 Main Street; IL
        // is too short for CityToken.
        assertEquals(List.of("123 Main Street"), chunk(address(times(match("Token"), 1, 5)), text, "Line1"));
        // Reluctant street stops after one token. City then takes Street Springfield, since both
        // fit CityToken, and the whole Address span comes out the same either way.
        assertEquals(List.of("123 Main"), chunk(address(times(match("Token"), 1, 5).reluctant()), text, "Line1"));
        assertEquals(List.of("Street Springfield"), chunk(address(times(match("Token"), 1, 5).reluctant()), text, "City"));
        assertEquals(List.of(text), chunk(address(times(match("Token"), 1, 5).reluctant()), text, "Address"));
    }

    private static Chunker address(GraphRegExp.Matcher street) {
        return pipeline(TOKEN,
                Chunkers.regexp("NumberToken", "[0-9\\-]+"),
                Chunkers.regexp("StateToken", "IL|MA"),
                Chunkers.regexp("CityToken", "[A-Z]\\w{2,}"),
                new GraphExpChunker("Address", seq(
                        mark("Line1", seq(match("NumberToken"), street)),
                        mark("City", times(match("CityToken"), 1, 2)),
                        match("StateToken"),
                        match("NumberToken"))));
    }

    @Test
    void marksComeOnlyFromTheMatchingPathOncePerSpan() {
        // The wrapped regexp accepts a Token only when its text is exactly five digits.
        GraphRegExp.Matcher zip = regexp("^\\d{5}$", match("Token"));
        // The first alternative marks State and Zip+4, then fails for want of a last token.
        Chunker chunker = pipeline(TOKEN, new GraphExpChunker("Postal", or(
                seq(mark("State", match("Token")), mark("Zip+4", zip), match("Token")),
                seq(mark("State", match("Token")), mark("Zip", mark("Zip", zip))))));
        String text = "Springfield, IL 62704";
        // Springfield cannot start a match because IL is not a zip, so the match starts at IL.
        assertEquals(List.of("IL 62704"), chunk(chunker, text, "Postal"));
        assertEquals(List.of("IL"), chunk(chunker, text, "State"));
        // Zip is marked twice over one span yet yields a single chunk, and the failed first path
        // leaves no Zip+4.
        assertEquals(List.of("62704"), chunk(chunker, text, "Zip"));
        assertEquals(List.of(), chunk(chunker, text, "Zip+4"));
    }

    @Test
    void regexpAndRegexpNotTestTheMatchedTextWithItsGaps() {
        // regexpNot rejects a match whose covered text, gaps included, holds a newline. The middle
        // regexp must find ", IL" inside the text of its two-token match, for example
        // "Springfield, IL".
        Chunker address = pipeline(TOKEN, Chunkers.regexp("NewLine", "\\n"), new GraphExpChunker("Place", seq(
                regexpNot("\n", times(match("Token"), 1, 3)),
                regexp(", IL", seq(match("Token"), match("Token"))),
                regexp("^\\d{5}$", match("Token")))));
        assertEquals(List.of("123 Main St, Springfield, IL 62704"),
                chunk(address, "123 Main St, Springfield, IL 62704", "Place"));
        // The newline lies in a gap and keeps the first part from reaching back over it.
        assertEquals(List.of("St, Springfield, IL 62704"),
                chunk(address, "123 Main\nSt, Springfield, IL 62704", "Place"));
        // Without a comma before IL, no pair of tokens contains ", IL", so nothing matches; with
        // only four digits in the last token, the zip test fails instead.
        assertEquals(List.of(), chunk(address, "Main St, Springfield IL 62704", "Place"));
        assertEquals(List.of(), chunk(address, "Main St, Springfield, IL 6270", "Place"));
    }

    @Test
    void predicateSeesOnlyTextTheInnerMatcherAccepted() {
        // As in the date annotator: the predicate parses the digits the regexp let through.
        GraphRegExp.Matcher day = match(regexp("^\\d{1,2}(st|nd|rd|th)?$", match("token")),
                given -> Integer.parseInt(((GraphMatchWrapper) given).getText().replaceAll("\\D", "")) <= 31);
        GraphRegExp.Matcher month = mark("month", or(regexp("(?i)^(April|May)$", match("token")),
                match(regexp("^\\d{1,2}$", match("token")),
                        given -> Integer.parseInt(((GraphMatchWrapper) given).getText()) <= 12)));
        GraphRegExp.Matcher year = mark("year", regexp("^\\d{4}$", match("token")));
        Chunker date = pipeline(Chunkers.regexp("token", "[\\w:$%)(]+"), new GraphExpChunker("date",
                seq(or(seq(month, day), seq(day, month), month), year)));
        String text = "10 April 2018, May 21st 2019, 10/2018, 10 12 2018 and 41 12 2018";
        // In "10 April", 10 fails as a day-month start under month-day and succeeds as a day. The
        // slash in 10/2018 is outside the token regex and lies in a gap. In "10 12", month 10
        // comes first. Since 41 is neither month nor day, the last date starts at 12 as a month
        // alone.
        assertEquals(List.of("10 April 2018", "May 21st 2019", "10/2018", "10 12 2018", "12 2018"),
                chunk(date, text, "date"));
        assertEquals(List.of("April", "May", "10", "10", "12"), chunk(date, text, "month"));
    }
}
