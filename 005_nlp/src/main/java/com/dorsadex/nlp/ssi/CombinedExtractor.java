/*
 * Runs each extractor in order on the same string and joins their results into a new list. Null or
 * empty results are skipped, and duplicates are kept.
 */
package com.dorsadex.nlp.ssi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CombinedExtractor implements Extractor {
    private List<Extractor> extractors;

    public CombinedExtractor(Extractor... extractors) {
        this.extractors = Arrays.asList(extractors);
    }

    @Override
    public List<AccNum> extract(String s0) {
        List<AccNum> accs = new ArrayList<>();
        for (Extractor extractor : extractors) {
            List<AccNum> singleList;
            if ((singleList = extractor.extract(s0)) == null || singleList.isEmpty())
                continue;
            accs.addAll(singleList);
        }
        return accs;
    }

}
