/*
 * Records, for each feature extractor id, the hashes of the feature names that extractor produced,
 * and answers the reverse lookup from a hash to its extractor. put fills an in-memory
 * ConcurrentHashMap of long hash sets. save writes that whole map with Java serialization to
 * mapper.ser inside the directory given to the constructor. load replaces the map with the one
 * read back from that file, through a stream that admits only the classes such a map is built
 * from. I/O and class errors in either direction are rethrown as SdkException.
 */
package com.dorsadex.nlp.uima.mapper;

import com.dorsadex.automl.fe.util.FeatureExtractorHashUtils;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AutoMlFeatureMapper {

    /**
     * Joined to the constructor's directory by both save and load, so a saved mapper is found
     * again only when the same directory is given.
     */
    public static final String FEATURE_MAPPER_FILE_NAME = "mapper.ser";

    /**
     * Not final because load swaps in the deserialized map wholesale; the cast there expects the
     * file to hold a ConcurrentHashMap.
     */
    private Map<String, LongOpenHashSet> extractorIdToFeatureNameHashesMapping;

    private final String extractorIdToFeatureNameHashesMappingPath;


    public AutoMlFeatureMapper(String extractorIdToFeatureNameHashesMappingPath) {
        this.extractorIdToFeatureNameHashesMappingPath = extractorIdToFeatureNameHashesMappingPath;
        extractorIdToFeatureNameHashesMapping = new ConcurrentHashMap<>();
    }

    /**
     * An extractor's set is created on its first feature, so an empty collection adds no entry for
     * that id; names that hash to the same long are stored once.
     */
    public void put(String extractorId, Collection<Feature> features) {
        for (Feature feature : features) {
            extractorIdToFeatureNameHashesMapping.computeIfAbsent(extractorId, key -> new LongOpenHashSet())
                    .add(FeatureExtractorHashUtils.generateHash(feature.getName()));
        }
    }

    /**
     * Scans the extractors one by one and returns the first whose set contains the hash, or null
     * if none does. If two extractors hold the same hash, the one returned depends on the map's
     * iteration order. Cost grows with the number of extractors.
     */
    public String get(long hash) {
        for (Map.Entry<String, LongOpenHashSet> entry : extractorIdToFeatureNameHashesMapping.entrySet()) {
            if (entry.getValue().contains(hash)) {
                return entry.getKey();
            }
        }
        return null;
    }


    /**
     * Replaces any existing mapper.ser in the directory with the current contents of the map.
     */
    public void save() {
        saveSerialized(extractorIdToFeatureNameHashesMapping);
    }

    public void load() {
        try (FileInputStream fis = new FileInputStream(new File(extractorIdToFeatureNameHashesMappingPath, FEATURE_MAPPER_FILE_NAME));
             ObjectInputStream ois = openMapperStream(fis)) {
            // The field is reassigned only after readObject and the cast succeed, so on any
            // failure the previous map stays in place and SdkException is thrown.
            extractorIdToFeatureNameHashesMapping = (ConcurrentHashMap<String, LongOpenHashSet>) ois.readObject();
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    private void saveSerialized(Object object) {
        try (FileOutputStream fos = new FileOutputStream(new File(extractorIdToFeatureNameHashesMappingPath, FEATURE_MAPPER_FILE_NAME));
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(object);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    private void loadSerialized() {
        try (FileInputStream fis = new FileInputStream(new File(extractorIdToFeatureNameHashesMappingPath, FEATURE_MAPPER_FILE_NAME));
             ObjectInputStream ois = openMapperStream(fis)) {
            extractorIdToFeatureNameHashesMapping = (ConcurrentHashMap<String, LongOpenHashSet>) ois.readObject();
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Each class named in the stream is first reduced to its element type, so long[] is checked as
     * long and String[] as String. Allowed are primitives, String, LongOpenHashSet,
     * ConcurrentHashMap and any class whose name begins with ConcurrentHashMap's name (such as its
     * nested classes), and types in java.util.concurrent.locks. Anything else raises
     * InvalidClassException before an instance of that class is created.
     */
    private static ObjectInputStream openMapperStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> type = super.resolveClass(desc);
                Class<?> base = type;
                while (base.isArray()) {
                    base = base.getComponentType();
                }
                String name = base.getName();
                if (base.isPrimitive() || base == String.class || base == LongOpenHashSet.class
                        || name.startsWith(ConcurrentHashMap.class.getName())
                        || name.startsWith("java.util.concurrent.locks.")) {
                    return type;
                }
                throw new InvalidClassException(name, "Unexpected class in feature mapper file");
            }
        };
    }

}
