/*
 * Scores how far apart two amount strings are by normalizing both in stages and returning at the
 * first stage where they agree. Each later stage returns a slightly larger distance, from 0 up to
 * 0.04, so a match that needs heavier cleanup counts as less certain. When no stage matches,
 * containment, folding 3 and 5 into 8, and a longest-common-subsequence ratio give coarser scores.
 * similarity is one minus this distance.
 */
package stringsimilarity;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;
import com.dorsadex.vds.nlp.similarity.impl.LongestCommonSubsequence;

import java.util.regex.Pattern;

/**
 * Comparison class for amount fields
 * 	Handles stripping non-numeric characters, ignoring spaces, tailing zeros, and comma in and thousands place
 *
 */
public class AmountOcr implements StringSimilarity{
	private static final Pattern spacePattern = Pattern.compile("\\s");
	private static final Pattern nonNumericAndPeriodPattern = Pattern.compile("[^0-9.]");
	private static final Pattern tailingZerosWithPeriodPattern = Pattern.compile("\\.0+$");
	private static final Pattern periodPattern = Pattern.compile("[.]");
	private static final Pattern threeAndFivePattern = Pattern.compile("[35]");

	/* (non-Javadoc)
	 * @see com.dorsadex.vds.nlp.similarity.StringSimilarity#similarity(java.lang.String, java.lang.String)
	 */
	@Override
	public double similarity(String value1, String value2) {
		return 1 - distance(value1, value2);
	}

	public double distance(String value1, String value2) {
		// Two null or empty inputs are a perfect match (0); exactly one null or empty input is a
		// complete mismatch (1).
		if ((value1 == null || value1.isEmpty()) && (value2 == null || value2.isEmpty()))
			return 0;
		if ((value1 == null || value1.isEmpty()) || (value2 == null || value2.isEmpty()))
			return 1;

		value1 = spacePattern.matcher(value1).replaceAll("");
		value2 = spacePattern.matcher(value2).replaceAll("");
		if (value1.equals(value2))
			return 0;

		value1 = mapOcrNumberChars(value1);
		value2 = mapOcrNumberChars(value2);
		if (value1.equals(value2))
			return 0.01;

		value1 = nonNumericAndPeriodPattern.matcher(value1).replaceAll("").trim();
		value2 = nonNumericAndPeriodPattern.matcher(value2).replaceAll("").trim();
		if (value1.equals(value2))
			return 0.02;

		// Only a period followed by nothing but zeros is dropped: "12.00" becomes "12", while
		// "12.50" stays as it is.
		value1 = tailingZerosWithPeriodPattern.matcher(value1).replaceAll("");
		value2 = tailingZerosWithPeriodPattern.matcher(value2).replaceAll("");
		if (value1.equals(value2))
			return 0.03;

		// Removing the remaining periods lets "1.234" match "1234".
		value1 = periodPattern.matcher(value1).replaceAll("").trim();
		value2 = periodPattern.matcher(value2).replaceAll("").trim();
		if (value1.equals(value2))
			return 0.04;

		// A value held inside the other scores below 0.5, closer to 0 the more of the longer
		// string it covers: "12" in "1234" gives 0.5 - (2/4)/2 = 0.25.
		if(value2.contains(value1))
			return .5 - (1.0*value1.length()/ value2.length())/2.0;
		if(value1.contains(value2))
			return .5 - (1.0*value2.length()/ value1.length())/2.0;

		// After 3 and 5 both become 8, a match scores just above 0.5: "35" and "53" both become
		// "88", giving 0.5 + 1/4 = 0.75.
		value1 = threeAndFivePattern.matcher(value1).replaceAll("8");
		value2 = threeAndFivePattern.matcher(value2).replaceAll("8");
		if (value1.equals(value2))
			return .5 + 1.0/(value1.length()+value2.length());
		
		LongestCommonSubsequence lcs = new LongestCommonSubsequence();
		double score = lcs.distance(value1, value2);

		// LCS distances above 2 count as no match at all.
		if ( score > 2)
			return 1;

		double lcsLength = lcs.length(value1, value2);
		// The LCS distance is scaled by the summed lengths minus the LCS length.
		return score / ((value1.length() + value2.length()) - lcsLength);
	}

	/**
	 * String.replace is literal and case-sensitive, so only these exact letters turn into digits;
	 * lowercase "c" and "s", for example, are kept.
	 */
	private String mapOcrNumberChars(String value) {
		return value.replace("l", "1").replace("I", "1").replace("i", "1").replace("r", "1")
				.replace("O", "0").replace("o", "0").replace("D", "0").replace("C", "0").replace("S", "5");
	}
}
