/*
 * Wraps another feature extractor and replaces each feature it produces with a ratio read from a
 * two-column CSV file, keyed by the feature's name. onInit must run before extract: it fills a
 * static cache keyed by file path, parsing each file at most once, and points this instance at the
 * cached map. extract then renames each matched feature as the configured prefix, an underscore
 * and the original name. Features whose names are not in the file are dropped.
 */
package com.dorsadex.nlp.uima.annotator;

import com.dorsadex.vds.nlp.fe.CompositeFeatureExtractor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class NbFeatureExtractor<F extends Element> implements CompositeFeatureExtractor<F, F>
{
    public static final String FEATURE_NAME = "NB";
    public static final String TERM_HEADER = "term";
    public static final String RATIO_HEADER = "ratio";

    protected String nbRatioFileName;
    protected FeatureExtractor<F> subExtractor;

    /**
     * Holds the term-to-ratio map this instance reads from. After onInit it is the very map object
     * held in the shared cache, so instances using the same path share it.
     */
    private transient Map<String, Double> ratioInfoMap = new HashMap<>();

    // Ratio maps shared across instances, keyed by ratio file name.
    private static final Map<String, Map<String, Double>> ratioMapsCache = new ConcurrentHashMap<>();

    protected NbFeatureExtractor()
    {
        ratioInfoMap = new HashMap<>();
    }

    private String featureName;

    public NbFeatureExtractor(
            String nbRatioFileName,
            FeatureExtractor<F> subExtractor,
            String featureName)
    {
        this();
        this.nbRatioFileName = nbRatioFileName;
        this.subExtractor = subExtractor;
        this.featureName = featureName;
    }

    @OnInit
    public void onInit(Map<String, String> properties)
    {
        try
        {
            // This check takes no lock, so a path that is already loaded skips locking.
            // loadRatioMap checks again under the lock, so instances racing on the same path parse
            // it only once.
            if (!ratioMapsCache.containsKey(nbRatioFileName))
            {
                loadRatioMap();
            }
            ratioInfoMap = ratioMapsCache.get(nbRatioFileName);
        }
        catch (Exception e)
        {
            // Also wraps a NumberFormatException from a malformed ratio cell. That is not an
            // IOException, so it escapes loadRatioMap unwrapped, and the path is then left out of
            // the cache.
            throw new SdkException(e);
        }
    }

    @Override
    public List<Feature> extract(Document document, F element)
    {
        Collection<Feature> subExtracted = subExtractor.extract(document, element);
        List<Feature> result = new ArrayList<>();
        for (Feature feature : subExtracted)
        {
            final String name = feature.getName();
            // The match is on the exact sub-feature name. A name absent from the CSV adds nothing
            // to the result; it does not become a zero-valued feature.
            Double ratio = ratioInfoMap.get(name);
            if (ratio != null)
            {
                // For example, with prefix "NB", a sub-feature named "bank" and a CSV row
                // "bank,2.5", the output is a feature named "NB_bank" with value 2.5.
                result.add(new Feature(String.join("_", featureName, feature.getName()), ratio));
            }
        }
        return result;
    }

    @Override
    public Collection<FeatureExtractor<F>> getChildrenFeatureExtractors()
    {
        return Collections.singletonList(subExtractor);
    }

    @OnDestroy
    public void onDestroy()
    {
        // Drops this instance's reference only; the map stays in the shared cache for other instances.
        ratioInfoMap = new HashMap<>();
    }

    private void loadRatioMap()
    {
        synchronized (ratioMapsCache)
        {
            File file = Paths.get(nbRatioFileName).toFile();
            // The second containsKey check under the lock stops a duplicate parse. A path that
            // does not exist leaves the cache untouched.
            if (file.exists() && !ratioMapsCache.containsKey(nbRatioFileName))
            {
                Map<String, Double> ratioInfoMap = new HashMap<>();
                // The column names are fixed to term and ratio, whatever the file's own header
                // says, and withSkipHeaderRecord drops the first row. A term repeated in later
                // rows overwrites the earlier ratio.
                try (CSVParser parser = CSVParser.parse(new File(nbRatioFileName),
                        StandardCharsets.UTF_8,
                        CSVFormat.RFC4180
                                .withHeader(TERM_HEADER, RATIO_HEADER)
                                .withSkipHeaderRecord()))
                {
                    for (CSVRecord record : parser)
                    {
                        ratioInfoMap.put(record.get(NbFeatureExtractor.TERM_HEADER), Double.valueOf(record.get(NbFeatureExtractor.RATIO_HEADER)));
                    }
                }
                catch (IOException e)
                {
                    throw new SdkException(e);
                }
                // The map is published only after the whole file has parsed, so other instances
                // never see a partly filled map.
                ratioMapsCache.put(nbRatioFileName, ratioInfoMap);
            }
        }
    }
}
