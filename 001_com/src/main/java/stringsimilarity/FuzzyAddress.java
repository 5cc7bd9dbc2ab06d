/*
 * Computes a distance between two address strings by splitting each one into a zip code, a list of
 * numbers and leftover words. distance finds the zip with extractZip, collects digit runs from the
 * rest with extractNumbers, and scores the cleaned words with getAddressSimilarityScore. That
 * score is the higher of a SoftTfIdf and a JaroWinkler similarity. Matching zips, compared after
 * mapOcrNumberCharsExt, weigh most, then agreement of the numbers, then the text. The SoftTfIdf
 * field is trained during each non-blank comparison, so an instance carries that state from call
 * to call.
 */
package stringsimilarity;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.nlp.similarity.StringSimilarity;
import com.dorsadex.vds.nlp.similarity.impl.JaroWinkler;
import com.dorsadex.vds.nlp.similarity.impl.tfidf.SoftTfIdf;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Comparison mainly for Supplier address fields
 * 	Compares, in this order of weight:

	1) zip codes (after correcting common OCR character mistakes)
	2) numbers in addresses (e.g. address numbers, tel. numbers, fax)
	3) Address text (the parts without zip code and numbers)
 *
 */
public class FuzzyAddress implements StringSimilarity {
	/**
	 * Matches a token after a comma or space: an optional uppercase prefix with a dash, then two
	 * digit-bearing blocks that may contain the letters l, i, r and o, then optional trailing
	 * digits.
	 */
	public static final Pattern ZIP_CODE_LOOKUP = Pattern.compile("[, ]((?:[A-Z]+-)?(?:(?:[0-9][0-9A-Zliro]{1,5})|(?:[0-9A-Zliro]{1,4}[0-9][0-9A-Zliro]{0,4}))[- ]*(?:(?:[0-9][0-9A-Zliro]{1,5})|(?:[0-9A-Zliro]{1,4}[0-9][0-9A-Zliro]{0,4}))(?:\\s+[0-9IlHQ]+)?)\\b");
	/**
	 * Looser fallback used by extractZip only when the main pattern finds nothing.
	 */
	public static final Pattern ZIP_CODE_ADDRESS_LOOKUP = Pattern.compile("\\b((?:[A-Z0-9.]{1,5}-)?[0-9A-Zliro]{2,5}[-\\s]*[0-9A-Zliro]{0,5}(?:\\s+[0-9IlHQ]+)?)\\b");
	/**
	 * Whitespace, periods and dashes are stripped before zips are compared, so "12 34" and "12-34"
	 * end up equal.
	 */
	public static final Pattern SPACES = Pattern.compile("[\\s.-]+");
	private SoftTfIdf stfidf = new SoftTfIdf();
	private JaroWinkler jw = new JaroWinkler();

	@Override
	public double similarity(String value1, String value2) {
		return 1 - distance(value1, value2);
	}

	public double distance(String value1, String value2) {
		String valueZip1 = extractZip(value1);
		String valueZip2 = extractZip(value2);     

		String copiedValueZip1 = mapOcrNumberCharsExt(extractZip(value1));
		String copiedValueZip2 = mapOcrNumberCharsExt(extractZip(value2));

		List<String> numbers1 = extractNumbers(value1);
		List<String> numbers2 = extractNumbers(value2);

		value1 = getRemainingText(value1, valueZip1);
		value2 = getRemainingText(value2, valueZip2);

		double nameSimScore = getAddressSimilarityScore(value1, value2);

		// Equal zips cap the distance at 0.35. With agreeing numbers it is 0.2*(1-text); for
		// example, a text score of 0.5 gives 1-(0.8+0.1) = 0.1. Without agreeing numbers it is
		// 0.35*(1-text).
		if(copiedValueZip1 != null && copiedValueZip1.equals(copiedValueZip2)) {
			if(evaluateNumbers(numbers1, numbers2)) {
				return 1 - (0.8 + (0.2 * nameSimScore));
			} 
			return 1 - (0.65 + (0.35 * nameSimScore));
		}
		// With no zip match and numbers on both sides, text counts at 0.4 weight: agreeing numbers
		// give 0.4 - 0.4*text (0 to 0.4), and others give at least 0.6.
		if (!numbers1.isEmpty() && !numbers2.isEmpty() ) {
			nameSimScore *= 0.4;
			if(evaluateNumbers(numbers1, numbers2)) {
				return 0.4 - nameSimScore;
			} 
			return 1 - nameSimScore;
		}
		return 1 - nameSimScore;
	}
	
	public double getAddressSimilarityScore(String value1, String value2) {
		// A blank side has text similarity 0, so the result then rests on the zips and numbers
		// alone.
		if(StringUtils.isBlank(value1) || StringUtils.isBlank(value2)) {
			return 0;
		}
		// Trains on the two strings joined with no separator, just before scoring them.
		stfidf.train(value1+value2);
		double tfidfScore = stfidf.similarity(value1, value2);
		// JaroWinkler compares the texts with all whitespace removed.
		double jwScore = jw.similarity(value1.replaceAll("\\s",  ""), value2.replaceAll("\\s",  ""));
		return Math.max(tfidfScore, jwScore);
	}

	private List<String> extractNumbers(String addressValue) {
		List<String> out = new ArrayList<String>();
		String valueZip = extractZip(addressValue);
		if (valueZip != null) {
			// The zip text is used as a regular expression here, not as a literal.
			addressValue = addressValue.replaceAll(valueZip,  "");
		}
		// Only digit runs that start a word count: "12-14" yields 12 and 14, but "A12" yields
		// nothing.
		Pattern numberPattern = Pattern.compile("\\b(\\d+)");
		Matcher matcher = numberPattern.matcher(addressValue);
		while (matcher.find()) {
			out.add(matcher.group());
		}
		return out;
	}
	
	/**
	 * True when the longer list holds every number of the shorter; with equal sizes, numbers2 must
	 * hold all of numbers1. containsAll ignores how often a number repeats, and an empty list
	 * always gives false.
	 */
	private boolean evaluateNumbers(List<String> numbers1, List<String> numbers2) {
		if(!numbers1.isEmpty() && !numbers2.isEmpty()) {
			if(numbers1.size()> numbers2.size()) {
				return numbers1.containsAll(numbers2);
			}
			return numbers2.containsAll(numbers1);
		}
		return false;
	}

	private String getRemainingText(String value, String valueZip) {
		if(valueZip != null) {
			value = value.replaceAll(valueZip,  "");
		}
		value = value.toLowerCase();
		// Drops common words and every single-character word (the \w alternative), after
		// lowercasing.
		value = value.replaceAll("\\b(the|and|or|of|street|st|str|avenue|av|de|la|\\w)\\b",  "");
		// Any word that starts with or contains a digit is removed, since numbers are scored
		// separately.
		value = value.replaceAll("\\b\\w*\\d\\w*",  "");
		
		value = value.replaceAll("[^a-z\\s]+", "");
		value = value.replaceAll("\\s+"," ").trim();
		return value;
	}

	/**
	 * A null zip passes through as null. Beyond the letter mapping in the other comparators, this
	 * also maps L, J and Q.
	 */
	public static String mapOcrNumberCharsExt(String value) {
		if (value == null)
			return null;

		value = SPACES.matcher(value).replaceAll("");
		value = value.replace("L", "1").replace("l", "1").replace("I", "1").replace("i", "1").replace("J", "1").replace("r", "1")
				.replace("O", "0").replace("Q", "0").replace("o", "0").replace("D", "0").replace("C", "0").replace("S", "5");
		return value;
	}

	/**
	 * Keeps the last match of the main pattern. The fallback runs only when that found nothing and
	 * the address has a lowercase letter or matches the fallback pattern as a whole, and it too
	 * keeps its last match; null means no zip was found.
	 */
	public static String extractZip(String addressValue) {
		String zipCode = null;
		Matcher zipMatcher = ZIP_CODE_LOOKUP.matcher(addressValue);
		while (zipMatcher.find())
			zipCode = zipMatcher.group(1);

		if (zipCode == null && (RegexpUtils.find(addressValue, "[a-z]") || ZIP_CODE_ADDRESS_LOOKUP.matcher(addressValue).matches())) {
			zipMatcher = ZIP_CODE_ADDRESS_LOOKUP.matcher(addressValue);
			while (zipMatcher.find())
				zipCode = zipMatcher.group();
		}

		return zipCode;
	}

}
