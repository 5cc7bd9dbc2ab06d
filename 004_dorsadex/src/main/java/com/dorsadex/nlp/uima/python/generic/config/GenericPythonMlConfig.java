/*
 * Supplies the generic Python pieces for a learning pipeline that otherwise keeps the behavior of
 * LibLinearMLConfig. Classification goes through GenericPythonClassifyProcessor, and the outcome
 * classifier builder is named by its class name. Feature conversion goes through a
 * ConvertJson2GenericPythonProcessor built from the model folder and the normalization files.
 */
package com.dorsadex.nlp.uima.python.generic.config;

import com.dorsadex.nlp.uima.api.FeatureConverter;
import com.dorsadex.nlp.uima.liblinear.config.LibLinearMLConfig;
import com.dorsadex.nlp.uima.python.generic.ConvertJson2GenericPythonProcessor;
import com.dorsadex.nlp.uima.python.generic.GenericPythonClassifyProcessor;
import com.dorsadex.nlp.uima.python.generic.GenericPythonOutcomeClassifierBuilder;
import com.dorsadex.vds.nlp.processor.AutoMLProcessor;

public class GenericPythonMlConfig extends LibLinearMLConfig {

    @Override
    public AutoMLProcessor getClassifyProcessor(String modelFolder) {
        // normalizeScore is not declared here but comes from the superclass chain, so that score
        // normalization setting carries over into every classify processor built here.
        return new GenericPythonClassifyProcessor(modelFolder, normalizeScore);
    }

    @Override
    public String getOutcomeClassifierBuilderClassName() {
        // Only the class name is returned; no builder instance is created here.
        return GenericPythonOutcomeClassifierBuilder.class.getName();
    }

    @Override
    public FeatureConverter getFeatureConverter(String modelFolder, String featureSourceJsonField,
                                                String preferredOutcomesOrderJson, String l2NormFile, String logNormFile) {
        // preferredOutcomesOrderJson reaches the converter as the preferred class order in JSON form.
        return new ConvertJson2GenericPythonProcessor.Builder()
                .modelFolder(modelFolder)
                .featureSource(featureSourceJsonField)
                .preferredClassOrderJson(preferredOutcomesOrderJson)
                .l2NormFile(l2NormFile)
                .logNormFile(logNormFile)
                .build();
    }
}
