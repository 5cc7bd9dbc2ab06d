/*
 * Writes each training instance as one Vowpal Wabbit text line in the form "outcome | features".
 * The outcome and feature encoders held by the classifier builder perform the encoding. The
 * constructor chooses multiclass or binary outcome encoding and installs the plain feature
 * encoder, which callers may replace before writing.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.mlbridge.ml.ClassifierBuilder;
import com.dorsadex.nlp.uima.api.writer.FeatureFileUtils;
import com.dorsadex.nlp.uima.liblinear.BaseMLDataWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class VowpalWabbitDataWriter extends BaseMLDataWriter<List<NameNumber>, String, Integer> {

    public VowpalWabbitDataWriter(File file) throws FileNotFoundException {
        // With no flag given, multiclass outcome encoding is used.
        this(file, true);
    }

    public VowpalWabbitDataWriter(File file, boolean multiClassClassification) throws FileNotFoundException {
        super(file);
        if (multiClassClassification) {
            this.setOutcomeEncoder(VowpalWabbitOutcomeEncoder.getMultiClassEncoder());
        } else {
            this.setOutcomeEncoder(VowpalWabbitOutcomeEncoder.getBinaryClassEncoder());
        }
        // The plain encoder passes values through unchanged; the conversion processor may replace
        // it with a normalizing encoder after construction.
        this.setFeaturesEncoder(new VowpalWabbitFeatureEncoder());
    }

    @Override
    public void write(Instance<String> instance) {
        // Features are encoded first, so names seen for the first time get ids in the shared
        // mapping before the line is printed.
        List<NameNumber> features = this.classifierBuilder.getFeaturesEncoder().encodeAll(instance.getFeatures());

        Integer outcome = this.classifierBuilder.getOutcomeEncoder().encode(instance.getOutcome());

        trainingDataWriter.print(outcome);
        trainingDataWriter.print(" |");
        for (NameNumber f : features) {
            // A null or unit value is written as the bare id, a zero value is dropped, and
            // anything else is written as id:value. For example, outcome 2 with ("1",1.0),
            // ("2",0.0) and ("3",0.5) gives "2 | 1 3:" followed by the formatted 0.5.
            if (f.getNumber() == null || VowpalUtils.isEqualsToOne(f.getNumber().doubleValue())) {
                trainingDataWriter.print(" " + f.getName());
            } else if (VowpalUtils.isEqualsToZero(f.getNumber().doubleValue())) {
                // zero values are not written
            } else { // name:value
                trainingDataWriter.print(" " + f.getName() + ":" + FeatureFileUtils.formatValue(f.getNumber()));
            }
        }
        trainingDataWriter.println();
    }

    @Override
    protected ClassifierBuilder<List<NameNumber>, String, Integer> newClassifierBuilder() {
        return new VowpalWabbitStringOutcomeClassifierBuilder();
    }
}
