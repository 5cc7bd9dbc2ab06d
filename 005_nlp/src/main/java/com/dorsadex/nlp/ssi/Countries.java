/*
 * Builds a whitespace-free, uppercased set of country names from Countries.txt and from Java's ISO
 * country display names. countryChecker looks names up in that set, and the Banknames code uses it
 * to spot country words.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Countries {
    private Countries() {
    }

    public static Set<String> getCountries() {
        return countries;
    }

    private static final Set<String> countries = new HashSet<>();

    @SuppressWarnings("SpellCheckingInspection")
    private static class Normalizer implements Preprocessor {
        @Override
        public String preprocess(String s0) {
            return RegexpUtils.replaceAll(s0.toUpperCase(), "\\s", "");
        }
    }

    private static final Normalizer normalizer = new Normalizer();

    /**
     * Stores three forms, e.g. "Costa Rica" gives COSTARICA, REPUBLICOFCOSTARICA and
     * ISLAMICREPUBLICOFCOSTARICA.
     */
    private static void addCountry(String country0) {
        String country = normalizer.preprocess(country0);
        countries.add(country);
        countries.add("REPUBLICOF" + country);
        countries.add("ISLAMICREPUBLICOF" + country);
    }

    public static final Checker countryChecker = new DictionaryChecker(countries, normalizer);

    private static void loadCountries() {
        try (BufferedReader reader = Utils.getResourceAsStream("/Countries.txt")) {
            String line;
            while ((line = reader.readLine()) != null)
                addCountry(line);
        } catch (IOException e) {
            throw new SdkException(e);
        }
        // Also add the display names of the ISO countries
        for (String country : Locale.getISOCountries()) {
            Locale l = new Locale("", country);
            addCountry(l.getDisplayCountry());
        }
    }

    static {
        loadCountries();
    }
}
