/*
 * Emits one IsDigitGroupInteger feature with weight 1.0 when Utilities counts at least one
 * digit-group integer in the element's untrimmed text. The matchToWholeString flag goes unchanged
 * to that count.
 */
package com.dorsadex.nlp.uima.fe.token;

import com.dorsadex.nlp.uima.annotator.util.Utilities;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@FeatureName(IsDigitGroupIntegerFE.FEATURE_NAME)
public class IsDigitGroupIntegerFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "IsDigitGroupInteger";

    private static final Feature FEATURE = new Feature(FEATURE_NAME, 1.0);
    private final boolean matchToWholeString;

    private transient List<Feature> features;

    /**
     * Without an argument, whole-string matching is used.
     */
    public IsDigitGroupIntegerFE() {
        matchToWholeString = true;
    }

    public IsDigitGroupIntegerFE(final boolean matchToWholeString) {
        this.matchToWholeString = matchToWholeString;
    }

    /**
     * Prepares the list that extract hands back on success, so this hook must run before extract.
     */
    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<F> fType) {
        features = Collections.singletonList(FEATURE);
    }

    @Override
    public Collection<Feature> extract(Document document, F element) {
        // A count of one or more returns the shared list; zero returns an empty list.
        if (Utilities.getDigitGroupIntegerCountInString(element.getText(), matchToWholeString) > 0) {
            return features;
        }
        return Collections.emptyList();
    }
}
