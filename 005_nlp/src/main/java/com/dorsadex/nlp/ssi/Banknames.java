/*
 * Builds a set of normalized bank names when the class loads, from SwiftCodes.csv and then
 * Banknames.txt, and answers through checker whether an input matches one. Stored and queried
 * names share one normalized form: uppercased, with RANK read as BANK, and with whitespace, dots
 * and hyphens removed. The cutoff methods strip legal-form suffixes, branch words and trailing
 * country words, and correct a fixed list of misspellings. Adding a name consults
 * Countries.countryChecker, so loading this class also initializes Countries.
 */
package com.dorsadex.nlp.ssi;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Banknames {
    private final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Matched against one whole word in cutoffBankNameInput, so it accepts words such as SA, S.A.,
     * BRANCH, AB, PLC or PIC.
     */
    private final static String OPTIONAL_BANKNAME_SUFFIX = "(SA|S[.]A[.]|BRANCH|AB|P[LI]C[.]?)";

    private final static Pattern optionalBankNameSuffix = RegexpUtils.pattern("^" + OPTIONAL_BANKNAME_SUFFIX + "$");

    private Banknames() {
    }

    /**
     * Holds only normalized names; getNames hands out this set itself, not a copy.
     */
    private static final Set<String> names = new HashSet<>();

    public static Set<String> getNames() {
        return names;
    }

    /**
     * Scores 100 for a known name and -1 otherwise, the same convention the code relies on when it
     * tests countryChecker with >= 0 or != -1.
     */
    private static class BanknameChecker implements Checker {
        @Override
        public int check(String input) {
            if (isKnownName(input))
                return 100;
            else
                return -1;
        }
    }

    public static final Checker checker = new BanknameChecker();

    public static String normalizeBankname(String s0) {
        // Example: " Rank of-America N.A. " becomes "RANK OF-AMERICA N.A.", then "BANK OF-AMERICA
        // N.A.", then "BANKOFAMERICANA".
        String s = s0.toUpperCase().trim();
        s = RegexpUtils.replaceAll(s, "\\bRANK\\b", "BANK");
        s = RegexpUtils.replaceAll(s, "[\\s.-]+", "");
        return s;
    }

    /**
     * Tries the name as is, then with every Q read as G, then with every M read as RN; the
     * suppliers together with || run a lookup only when the earlier ones failed. A name holding
     * both Q and M is never tried with both rewrites at once.
     */
    private static boolean isKnownName(String name0) {
        String name = normalizeBankname(name0);
        Supplier<Boolean> checkName = () -> names.contains(name);
        Supplier<Boolean> checkQ = () -> names.contains(RegexpUtils.replaceAll(name, "Q", "G"));
        Supplier<Boolean> checkM = () -> names.contains(RegexpUtils.replaceAll(name, "M", "RN"));
        return checkName.get() || checkQ.get() || checkM.get();
    }

    private static void addNormalizedName(String name) {
        name = normalizeBankname(name);
        // A name that is itself a country after normalization is skipped, so a bare country never
        // counts as a bank.
        if (Countries.countryChecker.check(name) != -1)
            return;
        names.add(name);
    }

    /**
     * Adds up to four forms, and duplicates collapse in the set: the name, the name cut after "
     * BANK " ("FIRST BANK OF X" gives "FIRST BANK"), and SECURITIES or SECURITY shortened to
     * "SEC.".
     */
    private static void addNameVariants(String name0) {
        addNormalizedName(name0);
        addNormalizedName(RegexpUtils.replaceAll(name0, " BANK .*$", " BANK"));
        addNormalizedName(RegexpUtils.replaceAll(name0, "\\bSECURITIES\\b", "SEC."));
        addNormalizedName(RegexpUtils.replaceAll(name0, "\\bSECURITY\\b", "SEC."));
    }

    /**
     * When the input has more than three words and ends in "BANK <country> <suffix>", the last two
     * words are dropped from the original text before the general cutoff runs. For example, "FIRST
     * BANK <country> PLC" becomes "FIRST BANK". The suffix test is on the uppercased copy, while
     * the cut is made on s0.
     */
    public static String cutoffBankNameInput(String s0) {
        String s = s0;
        s = s.toUpperCase().trim();
        String[] parts = s.split("\\s+");
        int len = parts.length;
        if (len > 3 && parts[len - 3].equals("BANK") && optionalBankNameSuffix.matcher(parts[len - 1]).matches() && Countries.countryChecker.check(parts[len - 2]) >= 0) {
            s0 = RegexpUtils.replaceAll(s0, "(\\s+\\S+){2}$", "").trim();
        }
        return cutoffBankName0(s0, false);
    }

    /**
     * Called only while loading, this cleans reference names more aggressively than user input. It
     * also passes true, so each suffix pattern below swallows whatever words follow the suffix.
     */
    private static String cutoffBankNameVariant(String s0) {
        String s = s0;
        s = RegexpUtils.replaceAll(s, ",.*$", "").trim();
        s = RegexpUtils.replaceAll(s, "[(][^()]+[)]", "").trim();
        // Drops a " - ..." tail, e.g. "ABC BANK - LONDON" becomes "ABC BANK"; a bare trailing " -"
        // goes too.
        s = RegexpUtils.replaceAll(s, "\\s+-( .*)?$", "").trim();
        s = RegexpUtils.replaceAll(s, "BANKLTD$", "BANK").trim();
        s = RegexpUtils.replaceAll(s, "MANAGEMENTLTD$", "MANAGEMENT").trim();
        // Drops the word before a final BRANCH, e.g. "ABC BANK LONDON BRANCH" becomes "ABC BANK".
        s = RegexpUtils.replaceAll(s, " \\S+ BRANCH[.]?$", "").trim();
        s = RegexpUtils.replaceAll(s, ",.*$", "").trim();
        s = RegexpUtils.replaceAll(s, "CO-OPERATIVE", "COOPERATIVE").trim();
        return cutoffBankName0(s, true);
    }

    /**
     * With multipleSuffixes, about lets every suffix pattern also eat the words after it, so "ACME
     * AG ZURICH" becomes "ACME"; without it, a suffix is removed only when it is the last word.
     * Hyphens become spaces first, so the patterns only ever see space-separated words.
     */
    public static String cutoffBankName0(String s0, boolean multipleSuffixes) {
        String s;
        String about = multipleSuffixes ? "( (.*))?" : "";
        s0 = s0.toUpperCase();
        s0 = RegexpUtils.replaceAll(s0, "[-]", " ");
        // The whole rewrite repeats until a pass changes nothing, because one pass may expose a
        // suffix that an earlier line has already passed over. For example, "ACME LTD AG" loses AG
        // at the long pattern below and LTD only on the second pass.
        do {
            s = s0;
            // Correct the errors in bank names
            s0 = RegexpUtils.replaceAll(s0, "\u201c", "").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bROAYL\\b", "ROYAL").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bCUISSE\\b", "SUISSE").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bCITBANK\\b", "CITYBANK").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bSHANQHAI\\b", "SHANGHAI").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bBANKINQ\\b", "BANKING").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bHONQ\\b", "HONG").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bKONQ\\b", "KONG").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bHONQKONQ\\b", "HONGKONG").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bINQ\\b", "ING").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bLSRAEL\\b", "ISRAEL").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bOBCHNDNI\\b", "OBCHODNA").trim();
            s0 = RegexpUtils.replaceAll(s0, "\\bTOKVO\\b", "TOKYO");
            s0 = RegexpUtils.replaceAll(s0, "\\bBANOUE\\b", "BANQUE");
            s0 = RegexpUtils.replaceAll(s0, "\\bOPJEKI\\b", "OPIEKI");
            s0 = RegexpUtils.replaceAll(s0, "\\bOPJEKJ\\b", "OPIEKI");
            s0 = RegexpUtils.replaceAll(s0, "\\bGENASSENSCHAFT\\b", "GENOSSENSCHAFT");

            s0 = RegexpUtils.replaceAll(s0, "\\s[&]\\s", " AND ").trim();

            s0 = RegexpUtils.replaceAll(s0, "\\bBAKING\\b", "BANKING").trim();
            // Unquotes the second word of a two-word name, e.g. "ABC 'DEF'" becomes "ABC DEF".
            s0 = RegexpUtils.replaceAll(s0, "^(\\S+)\\s+'(\\S+)'$", "$1 $2").trim();

            // Strip all suffixes that look after the last word
            s0 = RegexpUtils.replaceAll(s0, " SH?[.]? ?A[.]?" + about + "$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, "[- ]\\S+ BRANCH$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, "(,? | CO[.] ?|PTE[.] ?)((LTDA?|P[.]?L[.]?C[.]?)([.]| |$)|LIMI?TED|INC[.]?|CORPORATION|CORP[.]?|LTD[.]?)$", "").trim();
            // Repeats the previous line with INTL. and INTERNATIONAL added, so "ACME INTERNATIONAL
            // LTD" loses both words within one pass.
            s0 = RegexpUtils.replaceAll(s0, "(,? | CO[.] ?|PTE[.] ?)((LTDA?|P[.]?L[.]?C[.]?)([.]| |$)|LIMI?TED|INC[.]?|CORPORATION|CORP[.]?|LTD[.]?|INTL[.]|INTERNATIONAL)$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, ",.*BRANCH$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, " N[.]?V[.]?" + about + "$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, " S[.]?P[.]?A[.]?" + about + "$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, " (G[.]?)?M[.]?B[.]?H[.]?" + about + "$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, " S[.]A[.]M[.]" + about + "$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, " N[.]A[.]?" + about + "$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, " A/S$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, " A S$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, " AS$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, " (PLC|PIC)$", "").trim();
            s0 = RegexpUtils.replaceAll(s0, " COMPANY$", "").trim();

            s0 = RegexpUtils.replaceAll(s0, " NA" + about + "$", "").trim();

            s0 = RegexpUtils.replaceAll(s0, " NV SA" + about + "$", "").trim();

            s0 = RegexpUtils.replaceAll(s0,
                    " (E?AD[.]?|INTL[.]|S/A|ZAO|OAO|OOO|CO" +
                            "|A[.]G[.]|AG|S[.]?A[.]?|A[.]S[.]|PTY[.]?|A/S" +
                            "|Z?RT[.]?|CO[.]?|(REG[.])?G(EN)?[.]?M[.]?B[.]?H[.]?)" + about + "$", "").trim();

            // Remove THE / DEN prefix
            s0 = RegexpUtils.replaceAll(s0, "^THE\\s", "").trim();
            s0 = RegexpUtils.replaceAll(s0, "^DEN\\s", "").trim();

            // Drop the trailing country of "XXX BANK OF <country>" or "BANK <country>"
            String[] parts = s0.split("\\s+");
            // && binds tighter than ||, so this matches either three or more words ending in "BANK
            // OF <country>", or exactly "BANK <country>". Only the last word is removed, so the
            // first case leaves "X BANK OF" and the second leaves "BANK".
            if (parts.length > 2
                    && parts[parts.length - 2].equals("OF")
                    && parts[parts.length - 3].equals("BANK")
                    && Countries.countryChecker.check(parts[parts.length - 1]) >= 0 ||
                    parts.length == 2 && parts[0].equals("BANK") && Countries.countryChecker.check(parts[1]) >= 0) {
                s0 = RegexpUtils.replaceAll(s0, "\\s\\S+$", "").trim();
            }
        } while (!s0.equals(s));
        return s0;
    }

    /**
     * A CSV row is skipped when its raw name, or its cut-down form, is already known; otherwise
     * the variants of the cut-down form are added. The three ambiguous names are removed after the
     * CSV and before Banknames.txt, whose lines are added with no skip test. An IOException on the
     * CSV is only logged, while one on the text file becomes an SdkException, which fails class
     * initialization.
     */
    private static void loadBanknames() {
        try (BufferedReader reader = Utils.getResourceAsStream("/SwiftCodes.csv")) {
            try (CSVParser csvParser = new CSVParser(reader, CSVFormat.RFC4180.withHeader())) {
                for (CSVRecord csvRecord : csvParser) {
                    String bankname = csvRecord.get("BankName").toUpperCase().trim();
                    if (isKnownName(bankname))
                        continue;
                    String bankname0 = bankname;
                    if ((isKnownName(bankname = cutoffBankNameVariant(bankname0))))
                        continue;
                    // Adds the cut-down name, not the raw CSV text.
                    addNameVariants(bankname);
                }
            }
        } catch (IOException e) {
            logger.error("Error initializing bank names", e);
        }

        // Ambiguous cases
        names.remove("CREDIT");
        names.remove("CLEARING");
        names.remove("3M");

        try (BufferedReader reader = Utils.getResourceAsStream("/Banknames.txt")) {
            String line;
            while ((line = reader.readLine()) != null) {
                addNameVariants(line);
            }
        } catch (IOException e) {
            throw new SdkException(e);
        }
    }

    static {
        loadBanknames();
    }
}
