/*
 * Finds opening-hours expressions in which weekdays are paired with times, e.g. 'Mon to Fri 9am to
 * 5pm'. Regex chunkers first mark tokens, times, '24 hours', '7 days', brackets and dates in a
 * shared TextWithChunks. A graph chunker then matches sequences of those chunks and emits
 * 'OperationHours' chunks, which findNERs turns into elements. initialize must run before
 * findNERs, because it assigns the pipeline field that findNERs executes.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import static com.valnetra.gexp.chunker.Chunkers.execute;
import static com.valnetra.gexp.chunker.Chunkers.pipeline;
import static com.valnetra.gexp.chunker.common.GraphExpChunker.mark;
import static com.valnetra.gexp.chunker.common.GraphExpChunker.match;
import static com.valnetra.gexp.chunker.common.typedef.GraphUtils.regexp;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.opt;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.or;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.seq;
import static com.valnetra.gexp.graph.matcher.GraphRegExpMatchers.times;

import com.valnetra.gexp.chunker.Chunker;
import com.valnetra.gexp.chunker.Chunkers;
import com.valnetra.gexp.chunker.TextWithChunks;
import com.valnetra.gexp.chunker.common.GraphExpChunker;
import com.valnetra.gexp.graph.matcher.GraphRegExp;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseNerAnnotator;

import java.util.List;
import java.util.stream.Collectors;

public class OperationHoursNerAnnotator extends BaseNerAnnotator {
  /**
   * Null until initialize runs; it holds the category chunkers followed by the graph chunker, in
   * the order they execute.
   */
  private Chunker pipeline;

  public OperationHoursNerAnnotator(final String mentionType) {
    super(mentionType);
  }

  @OnInit
  public void initialize() {
    // splitting text into tokens
    final Chunker tokenizer = Chunkers.regexp("Token", "\\w+");
    // Accepts hours 1–24 with an optional leading zero, optional minutes after ':', '.' or
    // whitespace, and an optional am/pm or a/p marker, so '9', '09:30' and '11 pm' all match.
    final Chunker timeCategoryAnnotator = Chunkers.regexp("Time", "(?i)\\b((?:0?[1-9]|1[0-9]|2[0-4])(([:.\\s+])[0-5][0-9])?(( )*((a|p)\\.?m\\.?)|(a|p)\\.?)?)\\b");
    // Accepts '24' followed by hours, hour, hrs, hr or h, with optional spaces and an optional
    // trailing dot, e.g. '24 hrs' or '24h'.
    final Chunker the24HoursCategoryAnnotator = Chunkers.regexp("24Hours", "(?i)(24\\s*(?:(?:hours|hour|hrs|hr|h)\\.?))");
    // Matches '7 day' or '7 days', which can take the place of a weekday in optionalWeekday.
    final Chunker the7DaysCategoryAnnotator = Chunkers.regexp("7Days", "(?i)7\\s+day(s)?");
    final Chunker leftBracketCategoryAnnotator = Chunkers.regexp("LeftBracket", "[\\[\\(]");
    final Chunker rightBracketCategoryAnnotator = Chunkers.regexp("RightBracket", "[\\]\\)]");
        // Numeric dates with 1–2 digit first parts and a 2 or 4 digit year, e.g. '12/25/2020';
        // such a date may follow a weekday.
        final Chunker dateCategoryAnnotator = Chunkers.regexp("Date", "\\d{1,2}\\/\\d{1,2}\\/(\\d{4}|\\d{2})");

        // matchers
    final GraphRegExp.Matcher tokenMatcher = match("Token");
    final GraphRegExp.Matcher andMatcher = regexp("(?i)(to|and|from|through)", tokenMatcher);
    final GraphRegExp.Matcher leftBracketMatcher = match("LeftBracket");
    final GraphRegExp.Matcher rightBracketMatcher = match("RightBracket");
    final GraphRegExp.Matcher timeMatcher = match("Time");
    final GraphRegExp.Matcher dateMatcher = match("Date");
    final GraphRegExp.Matcher optionalDateMatcher =
        or(dateMatcher, seq(leftBracketMatcher, dateMatcher, rightBracketMatcher));
    final GraphRegExp.Matcher seven_daysMatcher = match("7Days");
    final GraphRegExp.Matcher twentyFourHoursMatcher = match("24Hours");
    // Lets the words 'midnight' and 'noon' fill an hour slot.
    final GraphExpChunker.MarkMatcher twelveHoursAsWord =
        mark("hoursAsWord", regexp("(?i)^(midnight|noon)$", tokenMatcher));
    // 'closed' or 'open', or a 24Hours chunk through openCloseMatcher, can replace a pair of
    // times, so 'Sun closed' and 'Daily 24 hours' can match.
    final GraphExpChunker.MarkMatcher openClosedMatcher =
        mark("openedClosed", regexp("(?i)^(closed|open)", tokenMatcher));
    final GraphRegExp.Matcher openCloseMatcher = or(openClosedMatcher, twentyFourHoursMatcher);
    // Weekday names and abbreviations down to one letter, plus 'Daily' and 'Everyday',
    // case-insensitive and anchored to the whole token.
    final GraphRegExp.Matcher weekdayMatcher =
        regexp(
            "(?i)^(Monday|Mon|Mo|M|Tuesday|Tue|Tu|Wednesday|Wed|We|W|Thursday|Thu|Thurs|Thur|Th|Friday|Fri|Fr|F|Saturday|Sat|Sa|S|Sunday|Su|Sun|Daily|Everyday)$",
            tokenMatcher);
    // A weekday may carry a date, bare or in brackets, e.g. 'Mon 12/25/2020' or 'Mon
    // (12/25/2020)'.
    final GraphRegExp.Matcher optionalWeekdayWithDate =
        seq(weekdayMatcher, opt(optionalDateMatcher));
    final GraphRegExp.Matcher optionalWeekday =
        or(optionalWeekdayWithDate, seven_daysMatcher);
    final GraphExpChunker.MarkMatcher optionalTime =
        mark("Hour", or(timeMatcher, twelveHoursAsWord));
    // Either two hours with an optional connector between them, e.g. '9am to 5pm', or a single
    // open/closed/24-hours phrase; the outer seq wraps only this one alternative.
    final GraphRegExp.Matcher timeInterval =
        seq(or(seq(optionalTime, opt(andMatcher), optionalTime), openCloseMatcher));

    // A time interval may also appear in brackets, e.g. '(9am to 5pm)'.
    final GraphExpChunker.MarkMatcher openCloseInterval =
        mark("OpenCloseHour", or(timeInterval, seq(leftBracketMatcher, timeInterval, rightBracketMatcher)));
    final GraphExpChunker.MarkMatcher weekdayIntervalWithBrackets =
        mark("Weekday", optionalWeekday);
    // A single weekday or a pair of weekdays with an optional connector, such as 'Mon to Fri'.
    final GraphExpChunker.MarkMatcher weekdayInterval =
        mark("DaysPeriod",
            seq(weekdayIntervalWithBrackets,
                opt(seq(opt(andMatcher), weekdayIntervalWithBrackets))));
    final GraphRegExp.Matcher weekdayIntervalWithOptionalBrackets =
        or(weekdayInterval, seq(leftBracketMatcher, weekdayInterval, rightBracketMatcher));
    // Handles tables that list all days before all hours: times(..., 6, 6) takes exactly six day
    // periods, each followed by an optional connector, and the trailing element makes seven; seven
    // hour intervals follow in the same way.
    final GraphExpChunker.MarkMatcher daysInRowHoursInRowRule =
        mark(
            "DaysInRowHoursInRow",
            seq(
                seq(
                    times(seq(weekdayIntervalWithOptionalBrackets, opt(andMatcher)), 6, 6),
                    weekdayIntervalWithOptionalBrackets
                ),
                opt(andMatcher),
                seq(
                    times(seq(openCloseInterval, opt(andMatcher)), 6, 6),
                    openCloseInterval
                )
            )
        );
      // Three forms are accepted: days then hours ('Mon to Fri 9am to 5pm'), hours then days ('9am
      // to 5pm Mon to Fri'), or the seven-by-seven table. The whole match becomes one
      // OperationHours chunk.
      final Chunker operationHoursChunker =
        new GraphExpChunker(
            "OperationHours",
            or(
                seq(
                    weekdayIntervalWithOptionalBrackets,
                    opt(andMatcher),
                    openCloseInterval
                ),
                seq(
                    openCloseInterval,
                    opt(andMatcher),
                    weekdayIntervalWithOptionalBrackets
                ),
                daysInRowHoursInRowRule)).setDebugString(false);
    // The category chunkers run before the graph chunker, because it only matches chunks already
    // present in the text.
    pipeline = pipeline(tokenizer,
        timeCategoryAnnotator,
        the24HoursCategoryAnnotator,
        the7DaysCategoryAnnotator,
        leftBracketCategoryAnnotator,
        rightBracketCategoryAnnotator,
        dateCategoryAnnotator,
        operationHoursChunker);
  }

  /**
   * Runs the pipeline on a new TextWithChunks for each document and returns the OperationHours
   * chunks in order, each with its content and start and end offsets; the text is not checked for
   * blank before chunking.
   */
  public List<ElementDTO> findNERs(final Document doc) {
    final TextWithChunks text = new TextWithChunks(doc.getText());
    execute(pipeline, text);
    return text.chunksByTypeOrdered("OperationHours")
        .map(chunk -> new ElementDTO(chunk.getContent(), chunk.start, chunk.end))
        .collect(Collectors.toList());
  }

  /**
   * Builds the same top-level pattern as initialize from identical sub-matchers, but returns the
   * bare matcher instead of a chunker, so any text it is applied to must already hold Token, Time,
   * 24Hours, 7Days, bracket and Date chunks.
   */
  private static GraphRegExp.Matcher buildOperationHoursMatcher() {
    // matchers
    final GraphRegExp.Matcher tokenMatcher = match("Token");
    final GraphRegExp.Matcher andMatcher = regexp("(?i)(to|and|from|through)", tokenMatcher);
    final GraphRegExp.Matcher leftBracketMatcher = match("LeftBracket");
    final GraphRegExp.Matcher rightBracketMatcher = match("RightBracket");
    final GraphRegExp.Matcher timeMatcher = match("Time");
    final GraphRegExp.Matcher dateMatcher = match("Date");
    final GraphRegExp.Matcher optionalDateMatcher =
            or(dateMatcher, seq(leftBracketMatcher, dateMatcher, rightBracketMatcher));
    final GraphRegExp.Matcher seven_daysMatcher = match("7Days");
    final GraphRegExp.Matcher twentyFourHoursMatcher = match("24Hours");
    final GraphExpChunker.MarkMatcher twelveHoursAsWord =
            mark("hoursAsWord", regexp("(?i)^(midnight|noon)$", tokenMatcher));
    final GraphExpChunker.MarkMatcher openClosedMatcher =
            mark("openedClosed", regexp("(?i)^(closed|open)", tokenMatcher));
    final GraphRegExp.Matcher openCloseMatcher = or(openClosedMatcher, twentyFourHoursMatcher);
    final GraphRegExp.Matcher weekdayMatcher =
            regexp(
                    "(?i)^(Monday|Mon|Mo|M|Tuesday|Tue|Tu|Wednesday|Wed|We|W|Thursday|Thu|Thurs|Thur|Th|Friday|Fri|Fr|F|Saturday|Sat|Sa|S|Sunday|Su|Sun|Daily|Everyday)$",
                    tokenMatcher);
    final GraphRegExp.Matcher optionalWeekdayWithDate =
            seq(weekdayMatcher, opt(optionalDateMatcher));
    final GraphRegExp.Matcher optionalWeekday =
            or(optionalWeekdayWithDate, seven_daysMatcher);
    final GraphExpChunker.MarkMatcher optionalTime =
            mark("Hour", or(timeMatcher, twelveHoursAsWord));
    final GraphRegExp.Matcher timeInterval =
            seq(or(seq(optionalTime, opt(andMatcher), optionalTime), openCloseMatcher));

    final GraphExpChunker.MarkMatcher openCloseInterval =
            mark("OpenCloseHour", or(timeInterval, seq(leftBracketMatcher, timeInterval, rightBracketMatcher)));
    final GraphExpChunker.MarkMatcher weekdayIntervalWithBrackets =
            mark("Weekday", optionalWeekday);
    final GraphExpChunker.MarkMatcher weekdayInterval =
            mark("DaysPeriod",
                    seq(weekdayIntervalWithBrackets,
                            opt(seq(opt(andMatcher), weekdayIntervalWithBrackets))));
    final GraphRegExp.Matcher weekdayIntervalWithOptionalBrackets =
            or(weekdayInterval, seq(leftBracketMatcher, weekdayInterval, rightBracketMatcher));
    final GraphExpChunker.MarkMatcher daysInRowHoursInRowRule =
            mark(
                    "DaysInRowHoursInRow",
                    seq(
                            seq(
                                    times(seq(weekdayIntervalWithOptionalBrackets, opt(andMatcher)), 6, 6),
                                    weekdayIntervalWithOptionalBrackets
                            ),
                            opt(andMatcher),
                            seq(
                                    times(seq(openCloseInterval, opt(andMatcher)), 6, 6),
                                    openCloseInterval
                            )
                    )
            );
    // Same three alternatives, in the same order, as the OperationHours chunker built in
    // initialize.
    return or(
            seq(
                    weekdayIntervalWithOptionalBrackets,
                    opt(andMatcher),
                    openCloseInterval
            ),
            seq(
                    openCloseInterval,
                    opt(andMatcher),
                    weekdayIntervalWithOptionalBrackets
            ),
            daysInRowHoursInRowRule);
  }


}
