package com.dorsadex.vds.nlp.uima.annotator.ner;

import static com.valnetra.gexp.chunker.Chunkers.execute;
import static com.valnetra.gexp.chunker.Chunkers.pipeline;
import static com.valnetra.gexp.chunker.common.GraphExpChunker.mark;
import static com.valnetra.gexp.chunker.common.GraphExpChunker.match;
import static com.valnetra.gexp.chunker.common.typedef.GraphUtils.regexp;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.or;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.seq;
import static java.util.stream.Collectors.toList;

import com.valnetra.gexp.chunker.Chunker;
import com.valnetra.gexp.chunker.Chunkers;
import com.valnetra.gexp.chunker.TextWithChunks;
import com.valnetra.gexp.chunker.common.GraphExpChunker;
import com.valnetra.gexp.chunker.common.GraphMatchWrapper;
import com.valnetra.gexp.graph.matcher.GraphRegExp;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseNerAnnotator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Date format: 10 April 2018 April 10 10/2018
 *
 * Uses a chunker pipeline: the text is first split into tokens with a regular
 * expression, then a graph-based chunker combines token matchers (month, day,
 * year) into date patterns.
 */
public class DateNerAnnotator2 extends BaseNerAnnotator {

  /**
   * Matches English and Spanish month names, plus English abbreviations with an optional trailing
   * dot, case-insensitively and only as whole words.
   */
  public static final String monthRegex =
      "(?i)(\\b(January|February|March|April|May|June|July|August|September|October|November|December|Enero|Febrero|Marzo|Abril|Mayo|Junio|Julio|Agosto|Septiembre|"
          + "Octubre|Noviembre|Diciembre|(Jan|Feb|Mar|Apr|May|June|July|Aug|Sept|Oct|Nov|Dec)\\.?)\\b)";
  /**
   * Whole-chunk shapes such as "10 12", "3-45" or "5.30" are dropped after chunking, because the
   * grammar would otherwise accept them as a numeric month followed by a two-digit year.
   */
  private static final String NOT_VALID_DATES_REGEX = "\\d{1,2}[. \\-]\\d{2}";
  private static final Pattern ANY_NON_DIGIT_PATTERN = Pattern.compile("\\D");
  private static final String TOKEN_MATCHER_CATEGORY = "token";
  /**
   * Assigned only in onInit, and findNERs dereferences it without a check, so the init hook must
   * run before any lookup.
   */
  private transient Chunker chunker;

  public DateNerAnnotator2(String mentionType) {
    super(mentionType);
  }

  @OnInit
  public void onInit() {
    // Every matcher below reads the tokens produced by the first pipeline stage under this
    // category, so the two category names must stay equal.
    final GraphRegExp.Matcher tokenMatcher = match(TOKEN_MATCHER_CATEGORY);

    // month matcher
    final GraphExpChunker.MarkMatcher monthMatcher =
        mark("month", or(regexp(monthRegex, tokenMatcher), rangedNumberMatcher("^\\d{1,2}$", 1, 12)));

    // year matcher, can be yyyy or yy
    final GraphExpChunker.MarkMatcher yearMatcher =
        mark("year",
            or(rangedNumberMatcher("^\\d{4}$", 1900, 2100),
                regexp("\\w{2}", rangedNumberMatcher("^\\d{1,2}$", 1, 99)),
                seq(regexp("^20\\d$", tokenMatcher), regexp("^\\d$", tokenMatcher))));

    // day matcher
    final GraphExpChunker.MarkMatcher dayMatcher = mark("day", rangedNumberMatcher("^\\d{1,2}(:?st|nd|rd|th)?$", 1, 31));

    // The tokens are runs of word characters, ':', '$', '£', '%' and parentheses, so "10/2018"
    // becomes the two tokens "10" and "2018". Every accepted pattern needs a year: month-day-year,
    // day-month-year, month-year, or a year followed by month and day in either order.
    chunker =
          pipeline(
            // first, splitting text into separate tokens using raw regular expressions.
            Chunkers.regexp(TOKEN_MATCHER_CATEGORY, "(?m)[\\w:$£%)(]+"),
            // now apply graph annotator using previously split tokens
            new GraphExpChunker(
                "date",
                or(seq(or(seq(monthMatcher, dayMatcher), seq(dayMatcher, monthMatcher), monthMatcher), yearMatcher),
                    seq(yearMatcher, or(seq(monthMatcher, dayMatcher), seq(dayMatcher, monthMatcher)))))
                        // disable debug strings
                        .setDebugString(false));
  }

  public List<ElementDTO> findNERs(Document doc) {
    final String sentence = doc.getText();
    final List<ElementDTO> dates = new ArrayList<>();
    // For null or blank text the chunker is skipped and an empty list is returned.
    if (StringUtils.isNotBlank(sentence)) {
      final TextWithChunks nerChunkedText = chunkText(sentence);

      dates.addAll(nerChunkedText.chunksByTypeOrdered("date").filter(chunk -> {
        // Uses matches(), so the whole chunk text must fit the shape; "10 12 2018" is still kept.
        if (!chunk.getContent().matches(NOT_VALID_DATES_REGEX)) {
          return true;
        }
        return false;
      }).map(chunk -> new ElementDTO(chunk.getContent(), chunk.start, chunk.end)).collect(toList()));
    }

    return dates;
  }

  private TextWithChunks chunkText(String text) {
    TextWithChunks nerChunkedText = new TextWithChunks(text);
    execute(chunker, nerChunkedText);
    return nerChunkedText;
  }

  // Builds the same tokenizer and date chunker pipeline as onInit.
  private Chunker buildChunker() {
    final GraphRegExp.Matcher tokenMatcher = match(TOKEN_MATCHER_CATEGORY);
    final GraphExpChunker.MarkMatcher monthMatcher =
        mark("month", or(regexp(monthRegex, tokenMatcher), rangedNumberMatcher("^\\d{1,2}$", 1, 12)));
    final GraphExpChunker.MarkMatcher yearMatcher =
        mark("year",
            or(rangedNumberMatcher("^\\d{4}$", 1900, 2100),
                regexp("\\w{2}", rangedNumberMatcher("^\\d{1,2}$", 1, 99)),
                seq(regexp("^20\\d$", tokenMatcher), regexp("^\\d$", tokenMatcher))));
    final GraphExpChunker.MarkMatcher dayMatcher = mark("day", rangedNumberMatcher("^\\d{1,2}(:?st|nd|rd|th)?$", 1, 31));
    return pipeline(
            Chunkers.regexp(TOKEN_MATCHER_CATEGORY, "(?m)[\\w:$£%)(]+"),
            new GraphExpChunker(
                "date",
                or(seq(or(seq(monthMatcher, dayMatcher), seq(dayMatcher, monthMatcher), monthMatcher), yearMatcher),
                    seq(yearMatcher, or(seq(monthMatcher, dayMatcher), seq(dayMatcher, monthMatcher)))))
                        .setDebugString(false));
  }

  /**
   * Matches a token against the given regular expression and accepts it only if
   * the number formed by its digits lies within the given range.
   *
   * @param regexp expected int value string
   * @param min minimum number value
   * @param max maximum number value
   * @return matcher instance
   */
  private static GraphRegExp.Matcher rangedNumberMatcher(String regexp, int min, int max) {
    // Accepts a token only if it fits the regexp and the digits left after stripping every
    // non-digit form a number in [min, max]; for example "21st" becomes 21, which passes the 1..31
    // day range.
    return match(regexp(regexp, match(TOKEN_MATCHER_CATEGORY)), given -> {
      final GraphMatchWrapper wrapper = (GraphMatchWrapper) given;
      if (wrapper == null || wrapper.getText() == null) {
        return false;
      } else {
        final String numberValue = ANY_NON_DIGIT_PATTERN.matcher(wrapper.getText()).replaceAll("");
        int value = Integer.parseInt(numberValue);
        return value >= min && value <= max;
      }
    });
  }
}
