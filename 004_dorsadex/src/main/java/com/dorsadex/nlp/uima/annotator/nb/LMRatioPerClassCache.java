/*
 * Loads CSV files of per-class ratio values and keeps one parsed map per file name for the whole
 * JVM. Callers reach the single instance through getInstance and call load. Each file is parsed on
 * its first request only. Later calls return a new outer map that wraps the cached inner per-class
 * maps.
 */
package com.dorsadex.nlp.uima.annotator.nb;

import com.dorsadex.vds.sdk.api.exception.SdkException;

import it.unimi.dsi.fastutil.objects.Object2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LMRatioPerClassCache {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public static final String TERM_HEADER = "__term__";

    /**
     * Keyed by the file name string as given, so two different spellings of the same path are
     * parsed and cached separately.
     */
    private static final Map<String, Map<String, Map<String, Double>>> ratioMapsCache = new ConcurrentHashMap<>();

    private LMRatioPerClassCache() {
        // force singleton object
    }

    public Object2ObjectMap<String, Map<String, Double>> load(String ratioFileName) {
        // Locking the map makes the check and the parse one step, so two threads asking for the
        // same new file parse it only once.
        synchronized (ratioMapsCache) {
            // A cached entry is reused even if the file was deleted after it was parsed.
            boolean needToParse = Paths.get(ratioFileName).toFile().exists() && !ratioMapsCache.containsKey(ratioFileName);
            if (needToParse) {
                Object2ObjectMap<String, Map<String, Double>> ratioMap = parseRatioFile(ratioFileName);
                ratioMapsCache.put(ratioFileName, ratioMap);
                // Only the outer map is copied. The inner per-class maps are the cached objects,
                // so changing one affects every caller.
                return new Object2ObjectOpenHashMap<>(ratioMap);
            }
            return new Object2ObjectOpenHashMap<>(ratioMapsCache.get(ratioFileName));
        }
    }

    private static Object2ObjectMap<String, Map<String, Double>> parseRatioFile(String ratioFileName) {
        Object2ObjectMap<String, Map<String, Double>> featureNameToClassToRatioValue = new Object2ObjectOpenHashMap<>();
        // The first row must be a header, and it must have a __term__ column; each other column
        // names a class.
        CSVFormat format = CSVFormat.RFC4180.withHeader().withSkipHeaderRecord();
        try (CSVParser parser = CSVParser.parse(new File(ratioFileName), StandardCharsets.UTF_8, format)) {
            for (CSVRecord record : parser) {
                Map<String, Double> ratioPerClass = new Object2DoubleOpenHashMap<>();
                String featureName = record.get(TERM_HEADER);
                // Each cell except __term__ is parsed as a double. For example, the header
                // __term__,A,B with the row foo,0.5,1.2 maps foo to {A=0.5, B=1.2}. A non-numeric
                // cell throws NumberFormatException, which is not wrapped.
                record.toMap().entrySet().stream()
                        .filter(e -> !TERM_HEADER.equals(e.getKey()))
                        .forEach(e -> ratioPerClass.put(e.getKey(), Double.parseDouble(e.getValue())));
                // If a term appears in two rows, the later row replaces the earlier one.
                featureNameToClassToRatioValue.put(featureName, ratioPerClass);
            }
        } catch (IOException e) {
            logger.debug("LM Ratio file cannot be read properly");
            throw new SdkException(e);
        }
        return featureNameToClassToRatioValue;
    }

    public static LMRatioPerClassCache getInstance() {
        return LMRatioPerClassCacheHolder.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM's class
     * initialization creates the instance exactly once, even when threads race.
     */
    private static class LMRatioPerClassCacheHolder {

        private static LMRatioPerClassCache instance = new LMRatioPerClassCache();

        private LMRatioPerClassCacheHolder() {
        }
    }


}
