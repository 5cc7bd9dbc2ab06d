/*
 * Scores how far apart two supplier names read by OCR are, in stages that return at the first
 * agreement. Spaces are removed and letters OCR confuses are mapped to digits, then only digits
 * are kept, zeros are trimmed at both ends and 3 and 5 are folded into 8. What remains falls back
 * to containment and a longest-common-subsequence ratio. similarity is one minus this distance.
 */
package stringsimilarity;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;
import com.dorsadex.vds.nlp.similarity.impl.LongestCommonSubsequence;

import java.util.regex.Pattern;

/**
 * Comparison mainly for supplier name OCR
 * 	Ignores spaces and common OCR character mistakes
 *
 */
public class SupplierNameOcr implements StringSimilarity {
	private static final String REPLACEMENT_SYMBOL = "";
	private static final Pattern spacePattern = Pattern.compile("\\s");
	private static final Pattern nonDigitPattern = Pattern.compile("[^0-9]");
	private static final Pattern headingZerosPattern = Pattern.compile("^0+");
	private static final Pattern tailingZerosPattern = Pattern.compile("0+$");
	private static final Pattern threeAndFivePattern = Pattern.compile("[35]");
	
	@Override
	public double similarity(String string1, String string2) {
		return 1 - distance(string1, string2);
	}
	
	// Returns 0 where strings are equal ignoring whitespace
	public double distance(String string1, String string2) {
		// Two null or empty names give 0; exactly one null or empty name gives 1.
		if ((string1 == null || string1.isEmpty()) && (string2 == null || string2.isEmpty()))
			return 0;
		if ((string1 == null || string1.isEmpty()) || (string2 == null || string2.isEmpty()))
			return 1;

		string1 = spacePattern.matcher(string1).replaceAll(REPLACEMENT_SYMBOL);
		string2 = spacePattern.matcher(string2).replaceAll(REPLACEMENT_SYMBOL);
		if (string1.equals(string2))
			return 0;

		string1 = mapOcrNumberChars(string1);
		string2 = mapOcrNumberChars(string2);
		if (string1.equals(string2))
			return 0.01;

		// Only digits are kept, so two names with no digits at all both become empty here and
		// return 0.02.
		string1 = nonDigitPattern.matcher(string1).replaceAll("").trim();
		string2 = nonDigitPattern.matcher(string2).replaceAll("").trim();
		if (string1.equals(string2))
			return 0.02;

		string1 = headingZerosPattern.matcher(string1).replaceAll("");
		string2 = headingZerosPattern.matcher(string2).replaceAll("");
		if (string1.equals(string2))
			return 0.03;

		string1 = tailingZerosPattern.matcher(string1).replaceAll("");
		string2 = tailingZerosPattern.matcher(string2).replaceAll("");
		if (string1.equals(string2))
			return 0.04;

		string1 = threeAndFivePattern.matcher(string1).replaceAll("8");
		string2 = threeAndFivePattern.matcher(string2).replaceAll("8");
		if (string1.equals(string2))
			return .5 + 1.0/(string1.length()+string2.length());

		// An empty digit string is contained in any other string, so a name without digits against
		// one with digits scores 0.5.
		if(string2.contains(string1))
			return .5 - (1.0*string1.length()/ string2.length())/2.0;
		if(string1.contains(string2))
			return .5 - (1.0*string2.length()/ string1.length())/2.0;


		LongestCommonSubsequence lcs = new LongestCommonSubsequence();
		double score = lcs.distance(string1, string2);

		// LCS distances above 2 count as a complete mismatch; smaller ones are scaled by the
		// summed lengths minus the LCS length.
		if ( score > 2)
			return 1;

		double lcsLength = lcs.length(string1, string2);
		return score / ((string1.length() + string2.length()) - lcsLength);
	}
	
	/**
	 * Literal, case-sensitive replacements; the digit 3 is also mapped to 0.
	 */
	private String mapOcrNumberChars(String value) {
		return value.replace("l", "1").replace("I", "1").replace("i", "1").replace("r", "1")
				.replace("O", "0").replace("o", "0").replace("D", "0").replace("C", "0")
				.replace("3", "0").replace("S", "5");
	}
}
