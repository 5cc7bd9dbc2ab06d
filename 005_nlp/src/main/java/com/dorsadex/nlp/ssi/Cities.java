/*
 * Loads city names from Cities.csv, the City column of SwiftCodes.csv and Cities.txt when the
 * class loads, storing each one uppercased with spaces and hyphens removed. cityChecker looks
 * inputs up in that same set through the same normalizer. An IOException on either CSV is ignored,
 * while one on Cities.txt becomes an SdkException.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class Cities {
    public static Set<String> getCities() {
        return cities;
    }

    private static final Set<String> cities = new HashSet<>();

    @SuppressWarnings("SpellCheckingInspection")
    private static class Normalizer implements Preprocessor {
        @Override
        public String preprocess(String s0) {
            // Only hyphens and spaces are removed, so "Saint-Denis" becomes "SAINTDENIS" while
            // dots stay.
            return RegexpUtils.replaceAll(s0.toUpperCase(), "[- ]", "");
        }
    }

    public static final Preprocessor normalizer = new Normalizer();

    private static class CityChecker extends DictionaryChecker {
        CityChecker(Set<String> set, Preprocessor preprocessor) {
            super(set, preprocessor);
        }

        /**
         * Falls back to a second lookup with every lowercase q read as g. The rewrite runs before
         * normalization and touches only lowercase q, so an all-uppercase input never gets the
         * retry. When the input has no q, the method returns -1 directly.
         */
        @Override
        public int check(String input0) {
            int probability;
            if ((probability = super.check(input0)) >= 0)
                return probability;
            String input = RegexpUtils.replaceAll(input0, "q", "g");
            if (input.equals(input0))
                return -1;
            return super.check(input);
        }
    }

    /**
     * Shares the live cities set, which the static block fills after this field is set.
     */
    public static final Checker cityChecker = new CityChecker(Cities.cities, Cities.normalizer);

    private static void addCity(String city) {
        cities.add(normalizer.preprocess(city));
    }

    /**
     * The set is filled from all three sources before MEXICO is removed, so none of the sources
     * can bring it back.
     */
    private static final void loadCities() {
        try (BufferedReader reader = Utils.getResourceAsStream("/Cities.csv")) {
            try (CSVParser csvParser = new CSVParser(reader, CSVFormat.RFC4180.withHeader())) {
                for (CSVRecord csvRecord : csvParser) {
                    addCity(csvRecord.get("City"));
                }
            }
        } catch (IOException ignored) {
        }
        try (BufferedReader reader = Utils.getResourceAsStream("/SwiftCodes.csv")) {
            try (CSVParser csvParser = new CSVParser(reader, CSVFormat.RFC4180.withHeader())) {
                for (CSVRecord csvRecord : csvParser) {
                    addCity(csvRecord.get("City"));
                }
            }
        } catch (IOException ignored) {
        }

        try (BufferedReader reader = Utils.getResourceAsStream("/Cities.txt")) {
            String line;
            while ((line = reader.readLine()) != null)
                addCity(line);
        } catch (IOException e) {
            throw new SdkException(e);
        }
        // MEXICO is not treated as a city
        cities.remove("MEXICO");
    }

    static {
        loadCities();
    }
}
