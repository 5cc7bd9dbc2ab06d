/*
 * Undersampling counterpart of the rebalancer. The constructor fixes the search-model cost, the
 * fold count and a set of model, encoder and lookup paths. process then backs up the training file
 * in the output folder and balances it in place. Subclasses pick the balancer and the file name.
 * Unlike the resampling rebalancer, no JSON configuration is read, and everything comes from the
 * constructor.
 */
package com.dorsadex.vds.nlp.rebalancing.undersampling;

import com.dorsadex.nlp.uima.api.balancing.BaseBalancer;
import com.dorsadex.nlp.uima.util.UndersamplingPathsConfiguration;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter of undersampling {@link BaseBalancer} implementations for nlp bundle
 */
public abstract class BaseIeUndersamplingTrainingSetRebalancer {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Passed unchanged to the balancer that the subclass creates.
     */
    protected final double searchModelCost;
    protected UndersamplingPathsConfiguration undersamplingPathsConfiguration;
    /**
     * Passed unchanged to the balancer that the subclass creates.
     */
    protected final int foldCount;

    /**
     * Folder where the training file is read, backed up and overwritten.
     */
    private final Path outputModelFolder;

    public BaseIeUndersamplingTrainingSetRebalancer(Path inputModelFolder, Path outputModelFolder, double searchModelCost, int foldCount) {
        this.outputModelFolder = outputModelFolder;
        this.searchModelCost = searchModelCost;
        // Calls a static helper, so no subclass override runs while the object is still being
        // constructed.
        this.undersamplingPathsConfiguration = createPathsConfiguration(inputModelFolder, outputModelFolder);
        this.foldCount = foldCount;
    }

    public void process() {
        logger.info("Start rebalancing training set.");
        long startTime = System.currentTimeMillis();
        try {
            String trainingFileName = getTrainingFileName();
            // The training file always comes from the output folder, never the input folder.
            Path trainingDataPath = outputModelFolder.resolve(trainingFileName).toAbsolutePath();
            Path trainingUnbalancedDataPath = trainingDataPath.resolveSibling(trainingFileName + "-unbalanced");
            Files.copy(trainingDataPath, trainingUnbalancedDataPath, StandardCopyOption.REPLACE_EXISTING);

            // The balancer is created only after the backup copy succeeds, so a missing training
            // file fails before any balancer is built.
            BaseBalancer balancer = createBalancer();
            balancer.balance(trainingDataPath.toString(), trainingDataPath.toString());
        } catch (Exception e) {
            throw new SdkException(e);
        }
        long duration = System.currentTimeMillis() - startTime;
        logger.info("Finish rebalancing: {} (ms)", duration);
    }

    /**
     * The model and the source encoders come from the input folder. The encoder output and the
     * outcome lookup go to the output folder, so with folders in and out you get
     * in/model.liblinear, in/encoders.ser, out/encoders.ser and out/outcome-lookup.txt.
     */
    private static UndersamplingPathsConfiguration createPathsConfiguration(Path inputModelFolder, Path outputModelFolder) {
        Path inputModelFile = inputModelFolder.resolve("model.liblinear");
        Path inputEncoderFile = inputModelFolder.resolve("encoders.ser");
        Path outputEncoderFile = outputModelFolder.resolve("encoders.ser");
        Path outcomeLookupFile = outputModelFolder.resolve("outcome-lookup.txt");
        return new UndersamplingPathsConfiguration(inputModelFile, inputEncoderFile, outputEncoderFile, outcomeLookupFile);
    }

    /**
     * Called once per process run, after the backup copy is made.
     */
    protected abstract BaseBalancer createBalancer();

    protected abstract String getTrainingFileName();
}
