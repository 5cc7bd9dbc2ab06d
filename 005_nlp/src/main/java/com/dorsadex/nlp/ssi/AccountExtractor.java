/*
 * Finds account numbers in a line by running every rule from a classpath CSV in file order and
 * merging their matches. The rules and a banned-number list are loaded once in the static
 * initializer and shared by all instances. extract drops banned values and any match that overlaps
 * or repeats a span already accepted, so earlier rules win conflicts.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.CSVReaderAccountExtractorRule;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountExtractor implements Extractor {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private static final String ACCOUNT_NUMBER_RULES_FILE = "/AccNumsRules.csv";
    private static final String BANNED_ACCOUNT_NUMBERS_FILE = "/BannedAccNumbers.txt";

    private static final Set<String> bannedAccNums = new HashSet<>();

    private final static List<AccountExtractorRule> accountNumRules = new ArrayList<>();

    static {
        loadResources();
    }

    /**
     * A failure reading the rules file is only logged, keeping whatever rules were read before it.
     * A failure reading the banned list throws SdkException out of the static initializer, which
     * makes class initialization fail.
     */
    private static void loadResources() {
        try (BufferedReader reader = Utils.getResourceAsStream(ACCOUNT_NUMBER_RULES_FILE);
             CSVParser csvParser = new CSVParser(reader, CSVFormat.RFC4180.withHeader())) {
            for (CSVRecord csvRecord : csvParser) {
                AccountExtractorRule rule = CSVReaderAccountExtractorRule.readFromCSV(csvRecord);
                if (rule != null) {
                    accountNumRules.add(rule);
                }
            }
        } catch (IOException e) {
            logger.warn("{} cannot be parsed", ACCOUNT_NUMBER_RULES_FILE);
        }

        try (BufferedReader bannedReader = Utils.getResourceAsStream(BANNED_ACCOUNT_NUMBERS_FILE)) {
            String line;
            while ((line = bannedReader.readLine()) != null) {
                // Each whole line is stored as-is, so banning compares exact strings, whitespace
                // included.
                bannedAccNums.add(line);
            }
        } catch (IOException e) {
            throw new SdkException("Banned account numbers cannot be read from " + BANNED_ACCOUNT_NUMBERS_FILE, e);
        }
    }

    @Override
    public List<AccNum> extract(final String line) {
        List<AccNum> results = new ArrayList<>();
        HashSet<Pair<Integer, Integer>> offsets = new HashSet<>();
        for (AccountExtractorRule rule : accountNumRules) {
            // get the list of matches, skipping rules without any
            List<AccNum> found = rule.run(line);
            if (found != null) {
                // The stream is sequential, so each accepted match is in results before the next
                // one is tested. Matches from the same rule therefore also exclude each other when
                // they overlap. offsets.add returns false for a span already present, which
                // catches exact repeats.
                found.stream()
                        // filter out banned account numbers
                        .filter(acc -> !bannedAccNums.contains(acc.getAccNum()))
                        // filter out overlaps with previously found acc nums
                        .filter(acc -> !Utils.intersects(acc, results) && offsets.add(acc.getRange()))
                        // collect results
                        .forEach(results::add);
            }
        }
        // Callers get null rather than an empty list when nothing survives.
        if (!results.isEmpty()) {
            return results;
        } else {
            return null;
        }
    }
}
