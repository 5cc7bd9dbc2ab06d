/*
 * Declares chained text rewriting that keeps a link to the original text: the replace methods
 * return a Replacer so calls can be chained, and the offset and search methods translate positions
 * between the current text and getOriginalText.
 */
package utils.text;

import com.dorsadex.nlp.uima.util.regex.RegexMatcher;
import com.dorsadex.nlp.uima.util.regex.SubstringMatcher;

import java.util.Collection;
import java.util.regex.Pattern;

public interface Replacer extends Cloneable {
	String getText();
	Replacer replaceAll(Pattern pattern, String replacement, int group);
	Replacer replaceAll(String pattern, String replacement, int group);
	Replacer replaceAll(Pattern pattern, String replacement);
	Replacer replaceAll(String pattern, String replacement);
	Replacer replaceAllWithSpaces(String pattern);
	Replacer replaceFirst(Pattern pattern, String replacement, int group);
	Replacer replaceFirst(String pattern, String replacement, int group);
	Replacer replaceFirst(Pattern pattern, String replacement);
	Replacer replaceFirst(String pattern, String replacement);
	Replacer replace(String target, String replacement);
	Replacer replace(String target, String replacement, int group);
	Replacer replace(int start, int end, String replacement);
	Replacer replace(Collection<SubstringMatcher.Range> ranges, String replacement);
	Replacer replace(Pattern pattern, String replacement, int group, int max);
	Replacer replace(com.google.re2j.Pattern pattern, String replacement, int group, int max);
	Replacer replace(RegexMatcher matcher, String replacement, int group, int max);
	String substring(int beginIndex, int endIndex);
	/**
	 * Map a position in the current text to one in getOriginalText; searchPositionStart and
	 * searchPositionEnd go the other way, from an original offset to a current position.
	 */
	int getOffsetStart(int beginIndex);
	int getOffsetEnd(int beginIndex);
	int searchPositionStart(int offset);
	int searchPositionEnd(int offset);
	String getOriginalText();
}
