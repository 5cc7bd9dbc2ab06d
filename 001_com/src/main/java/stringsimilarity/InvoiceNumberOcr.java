/*
 * Scores how far apart two invoice numbers are with the same staged approach: remove spaces, map
 * letters OCR confuses to digits, keep only digits, trim zeros at both ends, fold 3 and 5 into 8,
 * then fall back to containment and a longest-common-subsequence ratio. Each stage returns at the
 * first agreement, with a larger distance for heavier normalization. similarity is one minus this
 * distance.
 */
package stringsimilarity;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;
import com.dorsadex.vds.nlp.similarity.impl.LongestCommonSubsequence;

import java.util.regex.Pattern;

/**
 * Comparison class for invoice number fields
 * 	Handles stripping non-numeric characters, ignoring spaces, heading/tailing zeros, commas or commas in and thousands place
 *
 */
public class InvoiceNumberOcr implements StringSimilarity {
	private static final Pattern spacePattern = Pattern.compile("\\s");
	private static final Pattern nonNumericPattern = Pattern.compile("[^0-9]");
	private static final Pattern headingZerosPattern = Pattern.compile("^0+");
	private static final Pattern tailingZerosPattern = Pattern.compile("0+$");
	private static final Pattern threeAndFivePattern = Pattern.compile("[35]");

	/* (non-Javadoc)
	 * @see com.dorsadex.vds.nlp.similarity.StringSimilarity#similarity(java.lang.String, java.lang.String)
	 */
	@Override
	public double similarity(String value1, String value2) {
		return 1 - distance(value1, value2);
	}

	public double distance(String value1, String value2) {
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

		value1 = nonNumericPattern.matcher(value1).replaceAll("").trim();
		value2 = nonNumericPattern.matcher(value2).replaceAll("").trim();
		if (value1.equals(value2))
			return 0.02;

		// Reached when just one side had no digits (if both had none they matched above): the
		// other side "1234" gives 1 - 1/8 = 0.875.
		if(value1.isEmpty() || value2.isEmpty())
			return 1-1.0/(2 * Math.max(value1.length(), value2.length()));

		// "00123" and "123" match here with 0.03.
		value1 = headingZerosPattern.matcher(value1).replaceAll("");
		value2 = headingZerosPattern.matcher(value2).replaceAll("");
		if (value1.equals(value2))
			return 0.03;

		value1 = tailingZerosPattern.matcher(value1).replaceAll("");
		value2 = tailingZerosPattern.matcher(value2).replaceAll("");
		if (value1.equals(value2))
			return 0.04;

		value1 = threeAndFivePattern.matcher(value1).replaceAll("8");
		value2 = threeAndFivePattern.matcher(value2).replaceAll("8");
		if (value1.equals(value2))
			return .5 + 1.0/(value1.length()+value2.length());

		// Containment scores below 0.5: "12" in "1234" gives 0.25.
		if(value2.contains(value1))
			return .5 - (1.0*value1.length()/ value2.length())/2.0;
		if(value1.contains(value2))
			return .5 - (1.0*value2.length()/ value1.length())/2.0;

		LongestCommonSubsequence lcs = new LongestCommonSubsequence();
		double score = lcs.distance(value1, value2);

		// LCS distances above 2 count as a complete mismatch; smaller ones are scaled by the
		// summed lengths minus the LCS length.
		if ( score > 2)
			return 1;

		double lcsLength = lcs.length(value1, value2);
		return score / ((value1.length() + value2.length()) - lcsLength);
	}

	/**
	 * Unlike the amount mapping, the digit 3 also becomes 0 here.
	 */
	private String mapOcrNumberChars(String value) {
		return value.replace("l", "1").replace("I", "1").replace("i", "1").replace("r", "1")
				.replace("O", "0").replace("o", "0").replace("D", "0").replace("C", "0")
				.replace("3", "0").replace("S", "5");
	}
}
