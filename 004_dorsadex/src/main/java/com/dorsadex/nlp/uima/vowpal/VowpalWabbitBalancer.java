/*
 * Converts Vowpal Wabbit text lines to MALLET instances and back, so the inherited configured
 * balancer can resample training data held in memory. Parsing records each target in a counter and
 * builds sparse feature vectors from integer feature indexes. Writing produces the same "target |
 * features" layout, so a written line can be parsed again.
 */
package com.dorsadex.nlp.uima.vowpal;

import cc.mallet.types.Alphabet;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.Label;
import cc.mallet.types.LabelAlphabet;

import com.google.common.collect.Multiset;
import com.dorsadex.nlp.uima.api.balancing.ConfiguredBaseBalancer;
import com.dorsadex.nlp.uima.api.balancing.resample.ResampleConfiguration;

import java.util.regex.Pattern;

public class VowpalWabbitBalancer extends ConfiguredBaseBalancer {

    /**
     * The two-character separator "| " divides the target part from the feature list.
     */
    private static final Pattern outcomeFeaturesSeparatorPattern = Pattern.compile("\\| ");
    private static final Pattern featuresSeparatorPattern = Pattern.compile(" ");
    private static final Pattern featureNameAndValueSeparatorPattern = Pattern.compile(":");

    public VowpalWabbitBalancer() {
    }

    public VowpalWabbitBalancer(ResampleConfiguration cfg) {
        super(cfg);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected Instance convertStringToInstance(String line, LabelAlphabet targetAlphabet,
            Multiset<String> targetCounter, Alphabet featureAlphabet) {
        // The expected line is '<target> | <features>', and the target is the text before the
        // first space. A left part with no space throws StringIndexOutOfBoundsException, and a
        // line without '| ' fails on targetAndFeatures[1].
        String[] targetAndFeatures = outcomeFeaturesSeparatorPattern.split(line);
        String target = targetAndFeatures[0].substring(0, targetAndFeatures[0].indexOf(' ')).trim();
        String[] featureTokens = featuresSeparatorPattern.split(targetAndFeatures[1]);

        // Each parsed line adds one to its target's count; the balancer uses these counts.
        targetCounter.add(target);

        int[] indexes = new int[featureTokens.length];
        double[] values = new double[featureTokens.length];
        for (int i = 0; i < featureTokens.length; i++) {
            // Each token must start with an integer index: "12:0.5" gives index 12 and value 0.5,
            // while a bare "7" gives index 7 and value 1.
            String[] nameAndValue = featureNameAndValueSeparatorPattern.split(featureTokens[i]);
            int index = Integer.parseInt(nameAndValue[0]);
            double value;
            if (nameAndValue.length == 2) {
                value = Double.parseDouble(nameAndValue[1]);
            } else {
                value = 1;
            }

            indexes[i] = index;
            values[i] = value;
        }
        // The indexes are used directly as positions in the feature alphabet; no feature names are
        // looked up.
        FeatureVector data = new FeatureVector(featureAlphabet, indexes, values);

        Label targetLabel = targetAlphabet.lookupLabel(target);
        return new cc.mallet.types.Instance(data, targetLabel, null, null);
    }

    protected String convertInstanceToString(cc.mallet.types.Instance instance) {

        Label targetLabel = (Label) instance.getTarget();
        String target = (String) targetLabel.getEntry();

        FeatureVector fv = (FeatureVector) instance.getData();

        StringBuilder sb = new StringBuilder();
        // Output begins with the label entry followed by " |"; for example, indices [3,5,8] with
        // values [1.0,0.0,2.5] give "label | 3 8:2.5".
        sb.append(target).append(" |");
        for (int i = 0; i < fv.getIndices().length; i++) {
            int index = fv.getIndices()[i];
            double value = fv.getValues()[i];
            // The space is added only for values that are not zero, so skipped zero features leave
            // no extra separators.
            if (!VowpalUtils.isEqualsToZero(value)) {
                sb.append(' ');
            }
            if (VowpalUtils.isEqualsToOne(value)) {
                sb.append(index);
            } else if (VowpalUtils.isEqualsToZero(value)) {
                // zero values are not written
            } else {
                sb.append(index).append(':').append(value);
            }

        }
        // Each record ends with its own newline, so the caller can concatenate the strings
        // directly.
        sb.append('\n');
        return sb.toString();
    }

}
