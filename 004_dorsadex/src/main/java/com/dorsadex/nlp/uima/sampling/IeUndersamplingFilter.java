/*
 * Undersamples the most frequent class of a mallet InstanceList and writes the result back into
 * the same list. filter first drops duplicate instances of that class. It then picks the instances
 * near the decision boundary, using per-feature class weights read through
 * FeatureNodeToWeightMapper. Only those border instances are rebalanced with
 * EditedLinearInverseNNDataBalancer, and the rebalanced ones replace them. The private helpers
 * repeat the same three stages one at a time.
 */
package com.dorsadex.nlp.uima.sampling;

import cc.mallet.types.InstanceList;

import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.dorsadex.nlp.uima.api.balancing.filter.DuplicateRemovalFilter;
import com.dorsadex.nlp.uima.api.balancing.filter.HyperplaneBorderNeighborsFilter;
import com.dorsadex.nlp.uima.api.balancing.sampling.EditedLinearInverseNNDataBalancer;
import com.dorsadex.nlp.uima.util.FeatureNodeToWeightMapper;
import com.dorsadex.nlp.uima.util.UndersamplingPathsConfiguration;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters instances of the most frequent (negative) class for {@link InstanceList} using Editing approach.
 * It removes duplicates of that class, selects the samples close to the hyperplane using {@link HyperplaneBorderNeighborsFilter}
 * and re-balances them with {@link EditedLinearInverseNNDataBalancer}.
 */
public class IeUndersamplingFilter {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Fold count handed to EditedLinearInverseNNDataBalancer.
     */
    private final int foldCount;
    private final UndersamplingPathsConfiguration pathsConfiguration;
    /**
     * Cost passed to HyperplaneBorderNeighborsFilter together with the class weights; it feeds
     * only that filter.
     */
    private final double searchModelCost;
    /**
     * Used only to tag log lines, so runs over several input files can be told apart.
     */
    private final String inputDataFile;

    public IeUndersamplingFilter(UndersamplingPathsConfiguration pathsConfiguration, String inputDataFile, double searchModelCost, int foldCount) {
        this.pathsConfiguration = pathsConfiguration;
        this.inputDataFile = inputDataFile;
        this.searchModelCost = searchModelCost;
        this.foldCount = foldCount;
    }

    /**
     * targetCounts must hold at least one class, or findMostFrequentClass throws SdkException
     * before the list is touched; the same counts later drive the rebalance.
     */
    public void filter(InstanceList instanceList, Multiset<String> targetCounts) {
        int sizeBeforeSampling = instanceList.size();
        logger.info("Count instances before re-sampling={} for inputDataFile={}", sizeBeforeSampling, inputDataFile);
        String mostFrequentClass = findMostFrequentClass(targetCounts);

        // Works on a shallow clone, so the filter never receives the caller's list itself,
        // although the instance objects are shared.
        InstanceList withoutDuplicates = new DuplicateRemovalFilter(mostFrequentClass).filter(instanceList.shallowClone());
        logger.info("Count instances after negative duplicate removal={} for inputDataFile={}", withoutDuplicates.size(), inputDataFile);

        FeatureNodeToWeightMapper nodeToWeightMapper = new FeatureNodeToWeightMapper(pathsConfiguration);
        InstanceList softMarginSamples = new HyperplaneBorderNeighborsFilter(nodeToWeightMapper.getFeatureNodeToClassWeightsMapping(),
                searchModelCost)
                .filter(withoutDuplicates);
        logger.info("Count soft margin samples={} for inputDataFile={}", softMarginSamples.size(), inputDataFile);


        // Only the border samples are rebalanced; instances farther from the boundary pass through
        // unchanged.
        InstanceList reSampledResult = new EditedLinearInverseNNDataBalancer(softMarginSamples, foldCount).balance(targetCounts);


        logger.info("Count samples after under-sampling={} and re-balance delta={} for inputDataFile={}",
                reSampledResult.size(), softMarginSamples.size() - reSampledResult.size(), inputDataFile);

        // Result is the deduplicated list minus the border samples plus the rebalanced border
        // samples. For example, 1000 deduplicated instances with 200 border samples, of which the
        // balancer keeps 120, give 1000 - 200 + 120 = 920 instances.
        withoutDuplicates.removeAll(softMarginSamples);
        withoutDuplicates.addAll(reSampledResult);
        // The result goes back into the caller's list, which the callers write. removeIf, not
        // clear(): mallet's InstanceList.clear() fails while it holds no instance weights.
        instanceList.removeIf(i -> true);
        instanceList.addAll(withoutDuplicates);


        // The total delta counts both duplicate removal and rebalancing against the original size.
        logger.info("Count samples as result of re-sampling={} and total delta={} for inputDataFile={}",
                withoutDuplicates.size(), sizeBeforeSampling - withoutDuplicates.size(), inputDataFile);
    }

    /**
     * Removes duplicate samples of the most frequent (negative) class.
     */
    private InstanceList removeNegativeDuplicates(InstanceList instanceList, Multiset<String> targetCounts) {
        String mostFrequentClass = findMostFrequentClass(targetCounts);
        InstanceList withoutDuplicates = new DuplicateRemovalFilter(mostFrequentClass).filter(instanceList.shallowClone());
        logger.info("Count instances after negative duplicate removal={} for inputDataFile={}", withoutDuplicates.size(), inputDataFile);
        return withoutDuplicates;
    }

    /**
     * Same border selection as in filter; it builds a new FeatureNodeToWeightMapper and so rereads
     * the encoders and the weight file on each call.
     */
    private InstanceList removeSoftMarginSamples(InstanceList instanceList) {
        FeatureNodeToWeightMapper nodeToWeightMapper = new FeatureNodeToWeightMapper(pathsConfiguration);
        InstanceList resultSoftMarginsSampling = new HyperplaneBorderNeighborsFilter(nodeToWeightMapper.getFeatureNodeToClassWeightsMapping(),
                searchModelCost)
                .filter(instanceList);

        logger.info("Count soft margin samples={} for inputDataFile={}", resultSoftMarginsSampling.size(), inputDataFile);
        return resultSoftMarginsSampling;
    }

    private InstanceList undersample(Multiset<String> targetCounts, InstanceList withoutSoftMargins, int FOLDS) {
        InstanceList reSampledResult = new EditedLinearInverseNNDataBalancer(withoutSoftMargins, FOLDS).balance(targetCounts);
        logger.info("Count samples after under-sampling={} and re-balance delta={} for inputDataFile={}", reSampledResult.size(), withoutSoftMargins.size() - reSampledResult.size(), inputDataFile);
        return reSampledResult;
    }

    /**
     * Picks the class with the highest count, so {neg=90, pos=10} yields neg. On a tie Stream.max
     * keeps the entry met first in entrySet order, and an empty multiset throws SdkException.
     */
    private static String findMostFrequentClass(Multiset<String> targetClassCounts) {
        return targetClassCounts.entrySet().stream()
                .max(Ordering.natural().onResultOf(Multiset.Entry::getCount))
                .orElseThrow(() -> new SdkException("There is no max class"))
                .getElement();
    }
}
