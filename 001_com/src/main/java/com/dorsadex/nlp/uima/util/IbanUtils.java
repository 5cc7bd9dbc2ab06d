/*
 * Checks IBAN candidates against per-country formats and the mod-97 check. A static block first
 * loads each country's BBAN regex and length from a CSV resource, then joins them into one
 * case-insensitive alternation over all ISO country codes; that order matters because the pattern
 * reads the BBAN map. validateIBAN needs both a pattern hit and a passing checksum, while
 * validateIBANlength checks only the total length.
 */
package com.dorsadex.nlp.uima.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class IbanUtils {
    public static final String MAGIC_STRING = "006fe0d3376c99721f4f6982baefbb0d";
    private static Pattern ibanPattern;

    /**
     * Keyed by country code; the array holds the BBAN regex at index 0.
     */
    private static final Map<String, Object[]> country2BBAN = new HashMap<>();
    private static final Map<String, Integer> country2BBANlength = new HashMap<>();

    static {
        loadBbanInfo();
        buildIbanPattern();
    }

    private static void loadBbanInfo() {
        try (Reader in = new InputStreamReader(IbanUtils.class.getResourceAsStream("/BBANinfo.csv"), StandardCharsets.UTF_8);
            CSVParser csvParser = new CSVParser(in, CSVFormat.RFC4180.withHeader())) {
            for (CSVRecord csvRecord : csvParser) {
                country2BBAN.put(csvRecord.get("Country"), new Object[]{csvRecord.get("BBANregexp")});
                country2BBANlength.put(csvRecord.get("Country"), Integer.valueOf(csvRecord.get("BBANlength")));
            }
        } catch(IOException e) {
            // Only read failures are wrapped; a non-numeric BBANlength throws straight out and
            // still fails class initialization.
            throw new IbanUtilsInitializationException("Cannot read BBAN dictionary", e);
        }
    }

    private static void buildIbanPattern() {
        StringBuilder sb = new StringBuilder();
        Object[] bban;
        for(String country : Locale.getISOCountries()) {
            sb.append(country).append("\\p{Digit}\\p{Digit}"); // IBAN check digits
            if((bban = country2BBAN.get(country.toUpperCase())) == null) {
                // Countries absent from the CSV accept any 11 to 30 alphanumerics after the check
                // digits.
                sb.append("\\p{Alnum}{11,30}");
            } else {
                sb.append(bban[0]);
            }
            sb.append("|");
        }
        // Ending with a fixed token keeps the last separator from leaving an empty alternative
        // that would match anywhere.
        sb.append(MAGIC_STRING);
        ibanPattern = WordPattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
    }
    
    public static boolean validateChecksum(String match) {
        // Moves the country code and check digits to the end and turns letters into numbers, so a
        // string starting "DE89" ends in "131489"; the whole value must then leave remainder 1
        // modulo 97. Input needs at least four characters.
        String rearranged = match.substring(4) + match.substring(0, 4);
        rearranged = convertLettersToDigits(rearranged);
        if(!RegexpUtils.matches(rearranged, "^\\p{Digit}+$")) {
            return false;
        }
        BigInteger digits = new BigInteger(rearranged);
        return digits.mod(BigInteger.valueOf(97L)).equals(BigInteger.ONE);
    }

    public static boolean validateIBAN(String match) {        
        Matcher m = ibanPattern.matcher(match);
        
        if(m.find() && validateChecksum(match)) {
            return true;
        }
        
        return false;
    }
    
    public static boolean validateIBANlength(String match) {
        int length = match.length();
        if(length < 2) {
            return false;
        }
        // An unknown country counts as length 0, so only four-character strings pass for it; the
        // two-letter prefix must match the CSV key's case.
        if(length == (4 + country2BBANlength.getOrDefault(match.substring(0, 2), 0))) {
            return true;
        }
        return false;
    }

    private static class IbanUtilsInitializationException extends RuntimeException {
        public IbanUtilsInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private IbanUtils(){}
    
    /**
     * Replaces A with 10 through Z with 35; the replacements only insert digits, so the order of
     * the letters cannot convert anything twice.
     */
    private static String convertLettersToDigits(String text) {
        text = text.toUpperCase();
        for (int i = 0; i < 26; i++) {
            text = RegexpUtils.replaceAll(text, Character.toString((char) (65 + i)), Integer.toString(10 + i));
        }
        return text;
    }
}
