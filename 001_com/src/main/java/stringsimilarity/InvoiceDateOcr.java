/*
 * Measures how far apart two date strings read by OCR are, normalizing them step by step and
 * returning at the first step where they agree. Whitespace is removed, each value is tried against
 * dateFormats, and both are then moved toward month/day/year with slashes: dashes become slashes,
 * day/month-name order is swapped, month names become numbers and two-digit years are widened.
 * Small distances mark matches after trimming zeros or mapping OCR letters. Past that, the parts
 * split on slashes give containment scores, 0.8 when two of three parts agree, or 1.
 */
package stringsimilarity;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

import java.lang.invoke.MethodHandles;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Comparison class for invoice date fields
 * 	Handles converting month names to digits, and converting dates to digits.
 * 	Compares common date formats, assumes US date format
 *
 */
public class InvoiceDateOcr implements StringSimilarity {
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	/**
	 * Read once when the class loads and used to spot years that lie in the future.
	 */
	private static final int CURRENT_YEAR = Calendar.getInstance().get(Calendar.YEAR);
	private static final Pattern spacePattern = Pattern.compile("\\s");

	/**
	 * Order matters: every format that parses rewrites the value, and the later formats then see
	 * the rewritten text.
	 */
	private static List<String> dateFormats = Arrays.asList(
			//US Dates
			"M/d/yyyy", "M/dd/yy", "M/dd/yyyy",
			"MMM/d/yy", "MMM/d/yyyy", "MMM/dd/yy", "MMM/dd/yyyy", 

			"M-d-yy", "M-d-yyyy", "M-dd-yy", "M-dd-yyyy", 
			"MM-d-yy", "MM-d-yyyy", "MM-dd-yy", "MM-dd-yyyy", 
			"MMM-d-yy", "MMM-d-yyyy", "MMM-dd-yy", "MMM-dd-yyyy",

			//International Dates
			"dd-MMM-yyyy", "d-MMM-yyyy", "dd-MMM-yy", "d-MMM-yy", 
			"dd MMM yyyy", "d MMM yyyy", 

			"yyyy-MM-dd", "yyyy-MM-d",
			"MM/d/yy", "MM/d/yyyy", "MM/dd/yy", "MM/dd/yyyy", 
			"MMMdd,yyyy", "MMMd,yyyy", "MMM dd yyyy",

			"d MMM, yyyy", "dd MMM, yyyy", "MMM. dd, yyyy", "dd. MMM, yyyy",
			"MMM dd. yyyy", "dd.MMM.yyyy", "dd.MMM yyyy", "dd MMM.yyyy", "dd.MM.yy"
			);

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

		String originalValue1 = value1;
		String originalValue2 = value2;

		value1 = spacePattern.matcher(value1).replaceAll("");
		value2 = spacePattern.matcher(value2).replaceAll("");

		// value1 is rewritten as dd-MMM-yyyy and value2 as M/dd/yyyy; the later steps reconcile
		// them. For example, "05-Mar-2021" becomes "05/Mar/2021", then "Mar/05/2021", then
		// "3/05/2021", which equals "3/05/2021".
		value1 = parseDateWithDashes(value1);
		value2 = parseDateWithSlashes(value2);

		value1 = reformatDateSplitter(value1);
		value2 = reformatDateSplitter(value2);
		if (value1.equals(value2))
			return 0;

		// A trial comparison with month names as numbers and widened years; value1 and value2
		// themselves are left unchanged.
		if (patchYearTo4Digit(reformatDateMonthName(value1)).equals(patchYearTo4Digit(reformatDateMonthName(value2))))
			return 0;

		value1 = reformatDateSequence(value1);
		value2 = reformatDateSequence(value2);
		if (value1.equals(value2))
			return 0;

		value1 = reformatDateMonthName(value1);
		value2 = reformatDateMonthName(value2);
		if (value1.equals(value2))
			return 0;

		value1 = patchYearTo4Digit(value1);
		value2 = patchYearTo4Digit(value2);
		if (value1.equals(value2))
			return 0;

		// Only zeros at the very start are stripped: "03/05/2021" and "3/05/2021" match with 0.03.
		value1 = value1.replaceAll("^0+", "");
		value2 = value2.replaceAll("^0+", "");
		if (value1.equals(value2))
			return 0.03;

		value1 = value1.replaceAll("0+$", "");
		value2 = value2.replaceAll("0+$", "");
		if (value1.equals(value2))
			return 0.04;

		// After this point dates should be formatted by slash
		String[] values1 = value1.split("/");
		// Fewer than three slash-separated parts cannot be read as month/day/year and count as a
		// complete mismatch.
		if (values1.length < 3) {
			logger.error("WARNING: Unable to parse date string '{}' into month/day/year format.", originalValue1 );
			return 1;
		}
		String month1 = values1[0];
		String day1 = values1[1];
		String year1 = values1[2];

		// A two-digit year is assumed to be in this century: "21" becomes "2021".
		if (year1.length() == 2) {
			year1 = "20" + year1;
		}

		String[] values2 = value2.split("/");
		if (values2.length < 3) {
			logger.error("WARNING: Unable to parse date string '{}' into month/day/year format.", originalValue2 );
			return 1;
		}
		String month2 = values2[0];
		String day2 = values2[1];
		String year2 = values2[2];

		if (year2.length() == 2) {
			year2 = "20" + year2;
		}

		try{
			// A year after CURRENT_YEAR returns 0.05; a year that is not a number, such as one
			// with OCR letters, skips this check.
			if(Integer.parseInt(year1) > CURRENT_YEAR || 
				Integer.parseInt(year2) > CURRENT_YEAR)
				return 0.05;
		} catch (Exception e) {

		}
		value1 = mapOcrNumberChars(value1);
		value2 = mapOcrNumberChars(value2);
		if (value1.equals(value2))
			return 0.01;

		// After 3, 5 and 6 all become 8, a match scores 1/length; a 9-character date gives about
		// 0.11.
		value1 = value1.replaceAll("[356]", "8");
		value2 = value2.replaceAll("[356]", "8");
		if (value1.equals(value2))
			return 1.0/value1.length();

		if(value2.contains(value1))
			return .5 - (1.0*value1.length()/ value2.length())/2.0;
		if(value1.contains(value2))
			return .5 - (1.0*value2.length()/ value1.length())/2.0;

		// Day, month and year come from before the OCR mapping, so two of three parts agreeing
		// exactly gives 0.8.
		if (month1.equals(month2) && day1.equals(day2)) {
			return .8;
		}

		if (year1.equals(year2) && day1.equals(day2)) {
			return .8;
		}

		if (year1.equals(year2) && month1.equals(month2)) {
			return .8;
		}

		return 1;
	}

	public static String patchYearTo4Digit(String value) {
		// Widens only a final group of exactly two digits: "3/5/21" becomes "3/5/2021", while
		// "3/5/2021" is left as it is.
		return value.replaceAll("(?i)\\b(\\d+)/(\\d+)/(\\d{2})\\b", "$1/$2/20$3");
	}

	public static String reformatDateMonthName(String value) {
		// Matching ignores case and is unanchored, so a month name inside a longer word is
		// replaced as well; the Sep pattern also covers "Sept".
		return value
				.replaceAll("(?i)Jan(uary)?", "1")
				.replaceAll("(?i)Feb(ruary)?", "2")
				.replaceAll("(?i)Mar(ch)?", "3")
				.replaceAll("(?i)Apr(il)?", "4")
				.replaceAll("(?i)May", "5")
				.replaceAll("(?i)Jun(e)?", "6")
				.replaceAll("(?i)Jul(y)?", "7")
				.replaceAll("(?i)Aug(ust)?", "8")
				.replaceAll("(?i)Sep(t)?(ember)?", "9")
				.replaceAll("(?i)Oct(ober)?", "10")
				.replaceAll("(?i)Nov(ember)?", "11")
				.replaceAll("(?i)Dec(ember)?", "12");
	}

	public static String reformatDateSplitter(String value) {
		return value.replaceAll("[\\-]", "/");
	}

	public static String reformatDateSequence(String value) {
		// Moves a month name in the middle to the front: "05/Mar/2021" becomes "Mar/05/2021".
		return value.replaceAll("(?i)(\\d+)/([a-zA-Z]+)/(\\d+)", "$2/$1/$3");
	}

	public static String mapOcrNumberChars(String value) {
		return value.replace("l", "1").replace("I", "1").replace("i", "1").replace("r", "1")
				.replace("O", "0").replace("o", "0").replace("D", "0").replace("C", "0")
				.replace("S", "5");
	}

	private String parseDateWithSlashes(String dateValue) {
		for (String format: dateFormats) {
			// The formats lose their spaces to fit inputs whose whitespace was removed; strict
			// parsing rejects impossible dates such as month 13.
			SimpleDateFormat formatter = new SimpleDateFormat(spacePattern.matcher(format).replaceAll(""));
			formatter.setLenient(false);
			try {
				Date date = formatter.parse(dateValue);
				SimpleDateFormat myFormat = new SimpleDateFormat("M/dd/yyyy");
				dateValue = myFormat.format(date);
			} catch (ParseException ex) {
			}
		}
		return dateValue;
	}

	private String parseDateWithDashes(String dateValue) {
		for (String format: dateFormats) {
			SimpleDateFormat formatter = new SimpleDateFormat(spacePattern.matcher(format).replaceAll(""));
			formatter.setLenient(false);
			try {
				Date date = formatter.parse(dateValue);
				SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMM-yyyy");
				dateValue = myFormat.format(date);
			} catch (ParseException ex) {
			} 
		}
		return dateValue;
	}
}
