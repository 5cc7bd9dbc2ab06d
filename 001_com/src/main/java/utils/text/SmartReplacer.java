/*
 * Rewrites a text by regex, literal or range replacements while keeping the original, so a
 * position in the result can be mapped back to it. Every replace variant ends in the private
 * replace. That method builds the new text and, unless disabled, a ReplaceMap for that step, which
 * it composes with the map from earlier steps. substring, the offset methods and the search
 * methods then read that combined map. Each call works on the current text and returns this, so
 * calls chain.
 */
package utils.text;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.nlp.uima.util.regex.JavaMatcher;
import com.dorsadex.nlp.uima.util.regex.JavaPattern;
import com.dorsadex.nlp.uima.util.regex.Re2jPattern;
import com.dorsadex.nlp.uima.util.regex.RegexMatcher;
import com.dorsadex.nlp.uima.util.regex.SubstringMatcher;

import java.util.Collection;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

public class SmartReplacer implements Replacer {
	private ReplaceMap replaceMap;
	private transient String unchangedText;
	private String text;
	private boolean withReplaceMap = true;

	public SmartReplacer(String text) {
		this(text, true);
	}

	/**
	 * With withReplaceMap false no map is built, so offsets pass through unchanged and the search
	 * methods return -1.
	 */
	public SmartReplacer(String text, boolean withReplaceMap) {
		this.unchangedText = text;
		this.text = text;
		this.withReplaceMap = withReplaceMap;
	}

	/**
	 * The map is copied, so later replacements on either replacer leave the other's map alone.
	 */
	public SmartReplacer(SmartReplacer other) {
		this.unchangedText = other.unchangedText;
		this.text = other.text;
		this.withReplaceMap = other.withReplaceMap;
		if (other.replaceMap != null) {
			this.replaceMap = new ReplaceMap(other.replaceMap);
		}
	}

	@Override
	public String getText() {
		if (text != null) {
			return text;
		}
		return unchangedText;
	}

	@Override
	public SmartReplacer replaceAll(Pattern pattern, String replacement, int group) {
		return this.replace(pattern, replacement, group, Integer.MAX_VALUE);
	}

	@Override
	public SmartReplacer replaceAll(String pattern, String replacement, int group) {
		return this.replaceAll(RegexpUtils.pattern(pattern), replacement, group);
	}

	@Override
	public SmartReplacer replaceAll(Pattern pattern, String replacement) {
		return this.replaceAll(pattern, replacement, 0);
	}

	@Override
	public SmartReplacer replaceAll(String pattern, String replacement) {
		return this.replaceAll(pattern, replacement, 0);
	}

	@Override
	public SmartReplacer replaceAllWithSpaces(String pattern) {
		// Each match becomes as many spaces as it has characters, so "a-b" with pattern "-"
		// becomes "a b" and the text keeps its length.
		return this.replace(new JavaMatcher(RegexpUtils.pattern(pattern), text), 0, Integer.MAX_VALUE, (start, end) -> {
			StringBuilder sb = new StringBuilder();
			for (int i = start; i < end; i++) {
				sb.append(" ");
			}
			return sb.toString();
		});
	}

	@Override
	public SmartReplacer replaceFirst(Pattern pattern, String replacement, int group) {
		return this.replace(pattern, replacement, group, 1);
	}

	@Override
	public SmartReplacer replaceFirst(String pattern, String replacement, int group) {
		return this.replace(RegexpUtils.pattern(pattern), replacement, group, 1);
	}

	@Override
	public SmartReplacer replaceFirst(Pattern pattern, String replacement) {
		return this.replaceFirst(pattern, replacement, 0);
	}

	@Override
	public SmartReplacer replaceFirst(String pattern, String replacement) {
		return this.replaceFirst(RegexpUtils.pattern(pattern), replacement, 0);
	}

	@Override
	public SmartReplacer replace(String target, String replacement) {
		// \Q and \E make target match literally; only the first occurrence is replaced.
		return this.replace(RegexpUtils.pattern("\\Q" + target + "\\E"), replacement, 0, 1);
	}

	@Override
	public SmartReplacer replace(String target, String replacement, int group) {
		return this.replace(RegexpUtils.pattern("\\Q" + target + "\\E"), replacement, group, 1);
	}

	@Override
	public SmartReplacer replace(int start, int end, String replacement) {
		return this.replace(new SubstringMatcher(start, end, text), replacement, 0, 1);
	}

	@Override
	public Replacer replace(Collection<SubstringMatcher.Range> ranges, String replacement) {
		return this.replace(new SubstringMatcher(ranges, text), replacement, 0, Integer.MAX_VALUE);
	}

	@Override
	public SmartReplacer replace(Pattern pattern, String replacement, int group, int max) {
		return this.replace(new JavaPattern(pattern).matcher(text), replacement, group, max);
	}

	@Override
	public SmartReplacer replace(com.google.re2j.Pattern pattern, String replacement, int group, int max) {
		return this.replace(new Re2jPattern(pattern).matcher(text), replacement, group, max);
	}

	@Override
	public SmartReplacer replace(RegexMatcher matcher, String replacement, int group, int max) {
		return replace(matcher, group, max, (start, end) -> replacement);
	}

	/**
	 * Applies up to max replacements; for each match, the gap before it is recorded with copy and
	 * the appended replacement with replace. For "abcd" with "bc" replaced by "X", the match spans
	 * 1 to 3: the gap gives [0], the replacement adds 1 and the tail adds 3, so the map is [0,1,3]
	 * and the text is "aXd".
	 */
	private SmartReplacer replace(RegexMatcher matcher, int group, int max, BiFunction<Integer, Integer, String> replacer) {
		int count = 0;
		StringBuffer sb = new StringBuffer();
		ReplaceMap newRm = null;
		if (withReplaceMap) {
			newRm = new ReplaceMap();
		}
		int lastEnd = 0;
		while (count < max && matcher.find()) {
			count++;
			int start = matcher.start(group);
			int end = matcher.end(group);
			if (withReplaceMap) {
				newRm.copy(start - lastEnd);
			}
			int prevLen = sb.length();
			matcher.appendReplacement(sb, replacer.apply(start, end));
			if (withReplaceMap) {
				// The buffer's growth less the copied gap is the number of characters actually
				// written for this match, whatever the matcher made of the replacement string.
				newRm.replace(end - start, sb.length() - prevLen - (start - lastEnd));
			}
			lastEnd = end;
		}
		matcher.appendTail(sb);
		if (withReplaceMap) {
			newRm.copy(text.length() - lastEnd);
			// Composing with the earlier map keeps entries pointing into unchangedText after
			// several replace calls.
			if (this.replaceMap != null) {
				newRm.superposition(this.replaceMap);
			}
			this.replaceMap = newRm;
		}
		this.text = sb.toString();
		return this;
	}

	@Override
	public String substring(int beginIndex, int endIndex) {
		// Maps both ends back and slices the original: for "aXd" made from "abcd", substring(1, 2)
		// returns "bc".
		return unchangedText.substring(getOffsetStart(beginIndex), getOffsetEnd(endIndex));
	}

	@Override
	public int getOffsetStart(int beginIndex) {
		return replaceMap != null ? replaceMap.getOffsetStart(beginIndex) : beginIndex;
	}

	@Override
	public int getOffsetEnd(int beginIndex) {
		return replaceMap != null ? replaceMap.getOffsetEnd(beginIndex) : beginIndex;
	}

	@Override
	public int searchPositionStart(int offset) {
		if (replaceMap == null) {
			return -1;
		}
		return replaceMap.searchPositionStart(offset);
	}

	@Override
	public int searchPositionEnd(int offset) {
		if (replaceMap == null) {
			return -1;
		}
		return replaceMap.searchPositionEnd(offset);
	}

	public boolean isWithReplaceMap() {
		return withReplaceMap;
	}

	@Override
	public String getOriginalText() {
		return unchangedText;
	}
}
