/*
 * Drives each backend configuration, LibLinear and Vowpal Wabbit, through a whole job on the same
 * unified feature files. The converter turns them into a backend training file in a folder per
 * configuration. The builder named by the configuration then trains and packages a model there.
 * Last, the classify processor that the configuration returns is initialized on that folder and
 * destroyed. The folder path is the only state the steps share, and each step needs the previous
 * step's output, so they run in this order.
 */
package com.dorsadex.nlp.uima.api.wrapper;

import com.dorsadex.mlbridge.ml.ClassifierBuilder;
import com.dorsadex.nlp.uima.api.annotator.BaseClassifyProcessor;
import com.dorsadex.nlp.uima.api.writer.AutoMLUnifiedPerDocumentDataWriter;
import com.dorsadex.nlp.uima.api.writer.UnifiedTrainingFiles;
import com.dorsadex.nlp.uima.liblinear.LibLinerClassifyProcessor;
import com.dorsadex.nlp.uima.liblinear.config.LibLinearMLConfig;
import com.dorsadex.nlp.uima.vowpal.VowpalWabbitClassifyProcessor;
import com.dorsadex.nlp.uima.vowpal.VowpalWabbitMlConfig;
import com.dorsadex.nlp.uima.vowpal.VowpalWabbitStringOutcomeClassifierBuilder;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A backend configuration hands out the writer, converter, builder and classify processor
 * that work together.
 */
class MlConfigJobTest {

    @TempDir
    File tmp;

    @Test
    void eachBackendConfigurationRunsConvertTrainPackageAndScore() throws Exception {
        // UnifiedTrainingFiles.write returns its folder, and the converter is pointed at the
        // unified.training entry inside it.
        String list = new File(UnifiedTrainingFiles.write(new File(tmp, "fe")), "unified.training").getPath();
        VowpalWabbitMlConfig vowpal = new VowpalWabbitMlConfig();
        // Multi-class mode is set before the builder class name is read, because that name is
        // expected to switch to the string-outcome builder.
        vowpal.setMultiClassClassification(true);
        assertEquals(VowpalWabbitStringOutcomeClassifierBuilder.class.getName(), vowpal.getOutcomeClassifierBuilderClassName());

        for (BaseMlConfig config : Arrays.asList(new LibLinearMLConfig(), vowpal)) {
            // Each backend gets its own folder, named after its configuration class, so the two
            // models never overwrite each other.
            File dir = new File(tmp, config.getClass().getSimpleName());
            assertEquals(AutoMLUnifiedPerDocumentDataWriter.class, config.getFeatureDataWriter());
            config.getFeatureConverter(dir.getPath(), list, null, null, null).process();

            // The builder is created by reflection from the configured class name, through its
            // no-argument constructor.
            ClassifierBuilder<?, ?, ?> builder = (ClassifierBuilder<?, ?, ?>) Class.forName(config.getOutcomeClassifierBuilderClassName())
                    .getDeclaredConstructor().newInstance();
            assertTrue(builder.getTrainingDataFile(dir).isFile(), builder.getTrainingDataFile(dir).getName());
            // Vowpal Wabbit trains one-against-all over the builder's class count with --quiet.
            // LibLinear gets solver -s 0.
            String[] args = config == vowpal ? new String[] {"--oaa", VowpalWabbitStringOutcomeClassifierBuilder.NUMBER_OF_CLASSES, "--quiet"}
                    : new String[] {"-s", "0"};
            builder.trainClassifier(dir, args);
            builder.packageClassifier(dir);

            BaseClassifyProcessor processor = (BaseClassifyProcessor) config.getClassifyProcessor(dir.getPath());
            assertEquals(config == vowpal ? VowpalWabbitClassifyProcessor.class : LibLinerClassifyProcessor.class, processor.getClass());
            // The processor starts only after packaging, so the packaged model is already in the
            // folder. destroy ends it before the next backend runs.
            processor.initialize();
            processor.destroy();
        }
    }
}
