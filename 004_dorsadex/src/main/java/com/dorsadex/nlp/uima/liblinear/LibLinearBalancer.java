/*
 * Converts between liblinear training lines and MALLET instances for the configured balancer.
 * Parsing reads a line as an outcome, a bias pair and index:value pairs, counting each outcome in
 * the supplied multiset. Writing emits the outcome, a fixed 1:1 bias pair, then the stored pairs
 * with positive indices. The bias is dropped on read and re-added on write, so a round trip keeps
 * it exactly once.
 */
package com.dorsadex.nlp.uima.liblinear;

import cc.mallet.types.Alphabet;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.Label;
import cc.mallet.types.LabelAlphabet;

import com.google.common.collect.Multiset;
import com.google.common.math.DoubleMath;
import com.dorsadex.nlp.uima.api.balancing.ConfiguredBaseBalancer;
import com.dorsadex.nlp.uima.api.balancing.resample.ResampleConfiguration;

import java.util.regex.Pattern;

public class LibLinearBalancer extends ConfiguredBaseBalancer {

    private static final int OUTCOME_INDEX              = 0;
    private static final int FIRST_NON_BIAS_FEATURE_INDEX = 2;

    private static final Pattern spacePattern = Pattern.compile(" ");
    private static final Pattern colonPattern = Pattern.compile(":");

    public LibLinearBalancer() {

    }

    public LibLinearBalancer( ResampleConfiguration configuration ) {
        super(configuration);
    }

    protected Instance convertStringToInstance( String instanceString, LabelAlphabet labelAlphabet, Multiset<String> outcomeCounts,
            Alphabet featureAlphabet ) {
        // Expects "outcome 1:1 i:v ...": token 0 is the outcome and token 1 the bias pair, which
        // the loop starts after.
        final String[] tokens = spacePattern.split(instanceString);
        String outcome = tokens[OUTCOME_INDEX];
        outcomeCounts.add(outcome);

        // Sized for every token but the outcome. Slot 0 is never filled, so it keeps index 0 and
        // value 0, which the writer skips. For "pos 1:1 4:2 7:0.5" the arrays become [0,4,7] and
        // [0,2.0,0.5].
        int[] indices = new int[tokens.length - 1];
        double[] values = new double[tokens.length - 1];
        for (int i = FIRST_NON_BIAS_FEATURE_INDEX; i < tokens.length; i++) {
            String[] pairTokens = colonPattern.split(tokens[i]);
            int index = Integer.parseInt(pairTokens[0]);
            double value = Double.parseDouble(pairTokens[1]);
            indices[i - 1] = index;
            values[i - 1] = value;
        }
        FeatureVector data = new FeatureVector(featureAlphabet, indices, values);

        Label target = labelAlphabet.lookupLabel(outcome);

        return new Instance(data, target, null, null);
    }

    protected String convertInstanceToString( Instance instance ) {
        Label target = (Label) instance.getTarget();
        String outcome = (String) target.getEntry();

        FeatureVector data = (FeatureVector) instance.getData();
        StringBuilder builder = new StringBuilder().append(outcome).append(' ');

        // Feature index 1 is the constant bias feature.
        builder.append(1).append(':').append(1).append(' ');

        int[] indices = data.getIndices();
        double[] values = data.getValues();

        for (int i = 0; i < indices.length; i++) {
            // Skips the zero-index slot left by parsing, so the bias pair is not written twice.
            if (indices[i] > 0) {
                builder.append(indices[i]).append(':');
                if (DoubleMath.isMathematicalInteger(values[i]))
                    builder.append((int) values[i]);
                else
                    builder.append(values[i]);
                builder.append(' ');
            }
        }
        // Turns the trailing space into the line's newline, giving e.g. "pos 1:1 4:2 7:0.5\n"; the
        // bias pair guarantees there is always a trailing space to replace.
        builder.setCharAt(builder.length() - 1, '\n');
        return builder.toString();
    }

}
