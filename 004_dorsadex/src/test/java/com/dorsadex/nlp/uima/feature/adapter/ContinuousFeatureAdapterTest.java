/*
 * Checks that ContinuousFeatureAdapter turns a feature written as "name=number" into
 * "name:number". It leaves context count features and non-numeric values as they are. Inputs are
 * built as Feature objects with value 1.0 and rendered with format.
 */
package com.dorsadex.nlp.uima.feature.adapter;

import com.dorsadex.nlp.uima.fe.token.NumberOfCharsFE;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.model.Token;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.extract;
import static com.dorsadex.nlp.uima.fe.FeatureTestDocuments.format;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Family 10: "name=number" features rewritten as continuous features.
 */
class ContinuousFeatureAdapterTest {

    /**
     * JUnit makes a new test instance, and so a new adapter, for each test method.
     */
    private final ContinuousFeatureAdapter adapter = new ContinuousFeatureAdapter();

    @Test
    void turnsNumberValuedNamesIntoValues() {
        // Takes the first three token lengths of the shared invoice and runs each name through the
        // adapter, so "NoC=7" becomes "NoC:7".
        List<String> lengths = extract(new NumberOfCharsFE<>(), Token.class).subList(0, 3).stream()
                .map(name -> format(adapter.convert(new Feature(name, 1.0))))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("NoC:7", "NoC:8", "NoC:5"), lengths);

        // The expected string shows the value cut to seven decimals: -3.12345675 comes out as
        // -3.1234568.
        assertEquals("x:-3.1234568", format(adapter.convert(new Feature("x=-3.12345675", 1.0))));
        // context features and names without a number stay as they are
        assertEquals("CNT_C_Token_NoC=7", format(adapter.convert(new Feature("CNT_C_Token_NoC=7", 1.0))));
        // A value that is not a number leaves the name unchanged.
        assertEquals("LC=pen", format(adapter.convert(new Feature("LC=pen", 1.0))));
    }
}
