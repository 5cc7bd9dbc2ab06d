/*
 * Checks IBAN validation in its three separate parts (checksum, country-specific length and BBAN
 * layout), with validateIBAN required to fail whenever any one part fails, and checks that the
 * Iso31661 country lists line up index by index.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class IbanUtilsTest {

    @Test
    void validatesIbans() {
        assertTrue(IbanUtils.validateIBAN("DE89370400440532013000"));
        assertTrue(IbanUtils.validateIBANlength("DE89370400440532013000"));
        assertTrue(IbanUtils.validateIBAN("GB29NWBK60161331926819"));
        assertTrue(IbanUtils.validateIBANlength("GB29NWBK60161331926819"));

        // bad checksum
        assertFalse(IbanUtils.validateIBAN("DE89370400440532013001"));
        // Changing only the check digits of a valid GB number makes the checksum check fail on its
        // own.
        assertFalse(IbanUtils.validateChecksum("GB28NWBK60161331926819"));
        // bad length: valid checksum but one BBAN digit short
        assertFalse(IbanUtils.validateIBANlength("DE8937040044053201300"));
        assertFalse(IbanUtils.validateIBAN("DE8937040044053201300"));
        // the BBAN layout: GB needs four letters for the bank code (checksum and length are right)
        assertTrue(IbanUtils.validateChecksum("GB52601613319268191234"));
        assertTrue(IbanUtils.validateIBANlength("GB52601613319268191234"));
        assertFalse(IbanUtils.validateIBAN("GB52601613319268191234"));
        // Input that is far too short, or that contains a hyphen, is rejected instead of throwing.
        assertFalse(IbanUtils.validateIBANlength("X"));
        assertFalse(IbanUtils.validateChecksum("DE89-3704"));
    }

    @Test
    void iso3166ListsAreParallel() {
        List<String> names = Iso31661.getCountryNames();
        List<String> alpha2 = Iso31661.getAlpha2Codes();
        List<String> alpha3 = Iso31661.getAlpha3Codes();
        assertEquals(249, names.size());
        assertEquals(names.size(), alpha2.size());
        assertEquals(names.size(), alpha3.size());
        // Because the three lists are parallel, the index found in the alpha-2 list selects the
        // matching name and alpha-3 code.
        int korea = alpha2.indexOf("KR");
        assertEquals("Korea, Republic of", names.get(korea));
        assertEquals("KOR", alpha3.get(korea));
        assertEquals("DEU", alpha3.get(alpha2.indexOf("DE")));
    }
}
