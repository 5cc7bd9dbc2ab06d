/*
 * Encodes each instance's features into liblinear index/value nodes and its outcome into an
 * integer, then writes the rewritten instance as one JSON line to features.txt in the given
 * directory. Encoders are set in the constructor and can be swapped before writing; finish must be
 * called to flush and close the file.
 */
package com.dorsadex.nlp.uima.datacleansing;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.mlbridge.ml.DataWriter;
import com.dorsadex.mlbridge.ml.codec.features.FeaturesEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.OutcomeEncoder;
import com.dorsadex.mlbridge.ml.codec.outcome.impl.StringToIntegerOutcomeEncoder;
import com.dorsadex.nlp.uima.encoder.InMemoryFeatureEncoder;
import com.dorsadex.nlp.uima.liblinear.StringToIntergerPreferredOrderOutcomeEncoder;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

import de.bwaldvogel.liblinear.FeatureNode;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

public class DataCleansingDataWriter implements DataWriter<String> {

    private static final String DATA_CLEANSING_FEATURE_FILE = "features.txt";


    private OutcomeEncoder<String, Integer> outcomeEncoder;
    private FeaturesEncoder<FeatureNode[]> featureEncoder;
    protected PrintWriter featureDataWriter;

    public DataCleansingDataWriter(File directory) throws IOException {
        this(directory, null);
    }

    /**
     * Files.createDirectory creates only the last directory level, so a missing parent fails with
     * IOException. Opening the PrintWriter truncates any existing features.txt.
     */
    public DataCleansingDataWriter(File directory, String preferredClassOrder) throws IOException {
        setOutcomeEncoder(preferredClassOrder);
        setFeaturesEncoder(new InMemoryFeatureEncoder());

        if (!directory.exists()) {
            Files.createDirectory(directory.toPath());
        }
        this.featureDataWriter = new PrintWriter(new File(directory, DATA_CLEANSING_FEATURE_FILE));
    }

    /**
     * A null order selects the plain string-to-integer encoder; any other value selects the
     * preferred-order encoder built from that string.
     */
    public void setOutcomeEncoder(String preferredClassOrder) {
        if (preferredClassOrder != null) {
            this.outcomeEncoder = new StringToIntergerPreferredOrderOutcomeEncoder(preferredClassOrder);
        } else {
            this.outcomeEncoder = new StringToIntegerOutcomeEncoder();
        }
    }

    public void setFeaturesEncoder(FeaturesEncoder<FeatureNode[]> featureEncoder) {
        this.featureEncoder = featureEncoder;
    }

    @Override
    public void write(Instance<String> instance) {

        // The instance passed in is changed in place: its outcome becomes the string of its
        // integer code, and each node becomes a Feature named by its index, so a node with index
        // 12 and value 0.5 turns into Feature("12", 0.5).
        FeatureNode[] encodedFeatures = featureEncoder.encodeAll(instance.getFeatures());
        Integer encodedOutcome = outcomeEncoder.encode(instance.getOutcome());
        instance.setOutcome(String.valueOf(encodedOutcome));

        instance.setFeatures(Arrays.stream(encodedFeatures).map(fn -> new Feature(String.valueOf(fn.index), fn.value)).collect(Collectors.toList()));

        // Each instance is one JSON object followed by a line separator. PrintWriter does not
        // throw on write errors; it only records them.
        featureDataWriter.print(GsonUtils.GSON.toJson(instance));
        featureDataWriter.println();
    }


    @Override
    public void finish() {
        featureDataWriter.close();
    }
}
