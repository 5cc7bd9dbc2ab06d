/*
 * Rebalances a training-data file in place. It reads a resample configuration from JSON, asks the
 * subclass for a balancer and a file name, and copies the original file aside before the balancer
 * overwrites it. Subclasses supply createBalancer and getTrainingFileName. modelDir and
 * rebalanceConfigJson must be set before process is called.
 */
package com.dorsadex.vds.nlp.rebalancing;

import com.dorsadex.nlp.uima.api.balancing.BaseBalancer;
import com.dorsadex.nlp.uima.api.balancing.resample.ResampleConfiguration;
import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter of {@link BaseBalancer} for nlp bundle
 */
public abstract class BaseTrainingSetRebalancer {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Folder that holds the training file; a relative value is resolved against the working
     * directory, because the joined path is made absolute.
     */
    protected String modelDir;
    /**
     * JSON text parsed into a ResampleConfiguration on every process call and handed to
     * createBalancer.
     */
    protected String rebalanceConfigJson;

    public void process() {
        logger.info("Start rebalancing training set.");
        long startTime = System.currentTimeMillis();
        try {
            ResampleConfiguration resampleConfiguration = JsonSerializationUtil.readObjectFromString(rebalanceConfigJson);
            BaseBalancer balancer = createBalancer(resampleConfiguration);
            String trainingFileName = getTrainingFileName();
            Path trainingDataPath = Paths.get(modelDir).resolve(trainingFileName).toAbsolutePath();
            Path trainingUnbalancedDataPath = trainingDataPath.resolveSibling(trainingFileName + "-unbalanced");
            // Keeps the pre-balancing data, because the next step overwrites the same path. For
            // example, training-data.vw is copied to training-data.vw-unbalanced. Any copy from an
            // earlier run is replaced.
            Files.copy(trainingDataPath, trainingUnbalancedDataPath, StandardCopyOption.REPLACE_EXISTING);

            balancer.balance(trainingDataPath.toString(), trainingDataPath.toString());
        } catch (Exception e) {
            // Any failure, including a missing training file or bad JSON, is rethrown wrapped in
            // SdkException, and the finish log is skipped.
            throw new SdkException(e);
        }
        long duration = System.currentTimeMillis() - startTime;
        logger.info("Finish rebalancing: {} (ms)", duration);
    }

    protected abstract BaseBalancer createBalancer(ResampleConfiguration resampleConfiguration);

    protected abstract String getTrainingFileName();
}
