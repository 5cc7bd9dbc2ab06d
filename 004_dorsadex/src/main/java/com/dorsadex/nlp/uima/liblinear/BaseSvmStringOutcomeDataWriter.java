/*
 * Writes string-outcome instances as liblinear training lines, one per instance: the outcome's
 * integer code followed by space-separated index:value pairs. The constructor picks the outcome
 * encoder and installs an in-memory feature encoder. When a JSON ordering is supplied it uses the
 * preferred-order encoder, otherwise the plain one. Both encoders are held by the builder that the
 * base class created.
 */
package com.dorsadex.nlp.uima.liblinear;

import com.google.common.math.DoubleMath;
import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.mlbridge.ml.codec.outcome.impl.StringToIntegerOutcomeEncoder;
import com.dorsadex.nlp.uima.encoder.InMemoryFeatureEncoder;

import de.bwaldvogel.liblinear.FeatureNode;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class BaseSvmStringOutcomeDataWriter extends BaseMLDataWriter<FeatureNode[], String, Integer> {

    public BaseSvmStringOutcomeDataWriter( File outputDirectory ) throws FileNotFoundException {
        this(outputDirectory, null);
    }

    public BaseSvmStringOutcomeDataWriter( File outputDirectory, String preferredOrderJson ) throws FileNotFoundException {
        super(outputDirectory);

        // Must run after super(), since the setters delegate to the builder that the base
        // constructor creates.
        configureOutcomeEncoder(preferredOrderJson);

        setFeaturesEncoder(new InMemoryFeatureEncoder());
    }

    private void configureOutcomeEncoder( String preferredOrderJson ) {
        if (null != preferredOrderJson) {
            setOutcomeEncoder(new StringToIntergerPreferredOrderOutcomeEncoder(preferredOrderJson));
        } else {
            setOutcomeEncoder(new StringToIntegerOutcomeEncoder());
        }
    }

    @Override
    public void write( Instance<String> vdsInstance ) {
        // Both encoders come from the builder, so the outcome codes written here come from the
        // same encoder instance the builder holds.
        FeatureNode[] liblinearFeatures = classifierBuilder.getFeaturesEncoder().encodeAll(vdsInstance.getFeatures());
        Integer liblinearOutcome = classifierBuilder.getOutcomeEncoder().encode(vdsInstance.getOutcome());
        final StringBuilder builder = new StringBuilder();
        for (FeatureNode feature : liblinearFeatures) {
            builder.append(" ").append(feature.index).append(":");

            // Whole-number values print without a decimal part: features (5, 1.0) and (9, 0.25)
            // with outcome code 3 give the line "3 5:1 9:0.25".
            if (DoubleMath.isMathematicalInteger(feature.value)) {
                builder.append((int) feature.value);
            } else {
                builder.append(feature.value);
            }
        }
        String formattedFeatures = builder.toString();

        trainingDataWriter.print(liblinearOutcome);
        trainingDataWriter.print(formattedFeatures);
        trainingDataWriter.println();
    }

    /**
     * Builds the same string that write builds inline, with each index:value pair preceded by a
     * single space.
     */
    private static String formatFeatures(FeatureNode[] liblinearFeatures) {
        final StringBuilder builder = new StringBuilder();
        for (FeatureNode feature : liblinearFeatures) {
            builder.append(" ").append(feature.index).append(":");

            if (DoubleMath.isMathematicalInteger(feature.value)) {
                builder.append((int) feature.value);
            } else {
                builder.append(feature.value);
            }
        }
        return builder.toString();
    }
}
