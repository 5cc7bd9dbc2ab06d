package com.dorsadex.nlp.uima.fe.context.operation;

import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Abstract class to be inherited by any operation
 * Implements basic methods for all operations
 *
 * @param <I> Input type
 * @param <O> Output type
 */
public abstract class BaseOperation<I extends Element, O extends Element> implements Operation<I, O> {

    protected String featureNamePrefix;

    @Override
    public String getOperationPrefix() {
        return featureNamePrefix;
    }

    /**
     * Example: "P" with operation prefix "C_T" gives "P_C_T".
     */
    protected String getCommonFeatureNamePrefix(String currentPrefix) {
        return currentPrefix + "_" + featureNamePrefix;
    }

    /**
     * Keeps input order, producing one extended prefix per incoming prefix.
     */
    protected List<String> generateNewPrefixes(Collection<String> prefixes) {
        List<String> newPrefixes = new ArrayList<>();
        for (String prefix : prefixes) {
            newPrefixes.add(getCommonFeatureNamePrefix(prefix));
        }
        return newPrefixes;
    }

    /**
     * Example: "P_C_T" with index 2 gives "P_C_T_2".
     */
    protected String applyPrefix(String currentPrefix, int index) {
        return currentPrefix + "_" + index;
    }
}
