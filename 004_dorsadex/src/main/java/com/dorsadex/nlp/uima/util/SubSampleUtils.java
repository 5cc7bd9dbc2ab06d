package com.dorsadex.nlp.uima.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dorsadex.nlp.uima.util.random.RandomSeed;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class SubSampleUtils {

    private SubSampleUtils() {}

    /**
     * Method implement bootstrapping sub-samples algorithm for samples from input list.
     * For bootstraping we apply uniformly random distribution.
     *
     * @param range input samples; selected samples are removed from it
     * @param subSamplesCount count of sub-samples to build
     * @return List with sub-samples of specified size
     */
    public static List<List<String>> selectBlbSubSamples(List<String> range,
                                                         int subSamplesCount) {
        // See getSubSampleSize. For example, 10000 inputs give sub-samples of 251.
        int subSampleSize = getSubSampleSize(range.size());
        // If the requested sub-samples would together need all of the input or more, it falls back
        // to the even round-robin split.
        if (range.size() <= subSampleSize * subSamplesCount) {
            return selectEqualSubSamples(range, subSamplesCount);
        }

        List<List<String>> subSamples = Lists.newArrayListWithExpectedSize(subSamplesCount);
        Random rand = new Random(RandomSeed.get());
        // The seed from RandomSeed makes the shuffle and the draws repeatable. The caller's list
        // is shuffled and shrunk in place.
        Collections.shuffle(range, rand);
        for (int i = 0; i < subSamplesCount; i++) {
            Set<String> newSubSample = Sets.newLinkedHashSetWithExpectedSize(subSampleSize);
            for (int j = 0; j < subSampleSize; j++) {
                // Draws are with replacement. Repeats collapse in the LinkedHashSet, so a
                // sub-sample can be smaller than subSampleSize.
                newSubSample.add(range.get(rand.nextInt(range.size())));
            }
            subSamples.add(Lists.newArrayList(newSubSample));
            // Later sub-samples never reuse items from earlier ones. Each round removes at most
            // subSampleSize items, so the size check above keeps range non-empty for every draw.
            range.removeAll(newSubSample);
        }
        return subSamples;
    }

    /**
     * Method builds list with equal size sub sets of input list with specified count. The last ones may contain less elements.
     *
     * @param range input samples
     * @param subSamplesCount count of sub-samples to build
     * @return List with {@code subSamplesCount} sub sample
     */
    public static List<List<String>> selectEqualSubSamples(List<String> range, int subSamplesCount) {
        List<List<String>> subSamples = Lists.newArrayListWithExpectedSize(subSamplesCount);
        int subSampleSize = (int) Math.ceil((double) range.size() / subSamplesCount);
        for (int i = 0; i < subSamplesCount; i++) {
            subSamples.add(Lists.newArrayListWithExpectedSize(subSampleSize));
        }
        int subSampleIndex = 0;
        // Items are dealt round-robin. For example, 7 items into 3 sub-samples give sizes 3, 2 and
        // 2.
        for (String item : range) {
            if (subSampleIndex == subSamplesCount) {
                subSampleIndex = 0;
            }
            subSamples.get(subSampleIndex).add(item);
            subSampleIndex++;
        }
        return subSamples;
    }

    /**
     * Each item goes to a random sub-sample that still has room. Total capacity is count ×
     * ceil(size/count), which is at least size, so the retry loop always ends. For example, 7
     * items into 3 sub-samples can give 3, 3 and 1.
     */
    public static List<List<String>> selectRandomEqualSubSamples(List<String> range, int subSamplesCount) {
        List<List<String>> subSamples = Lists.newArrayListWithExpectedSize(subSamplesCount);
        int subSampleSize = (int) Math.ceil((double) range.size() / subSamplesCount);
        for (int i = 0; i < subSamplesCount; i++) {
            subSamples.add(Lists.newArrayListWithExpectedSize(subSampleSize));
        }
        Random rand = new Random(RandomSeed.get());
        for (String item : range) {
            while (true) {
                int index = rand.nextInt(subSamplesCount);
                if (subSamples.get(index).size() < subSampleSize) {
                    subSamples.get(index).add(item);
                    break;
                }
            }
        }
        return subSamples;
    }

    /**
     * The size is floor(size^exp), and the exponent shrinks in steps as size grows. For example,
     * 100 gives 100, 10000 gives 251 and 40000 gives 200.
     */
    public static int getSubSampleSize(int size) {
        double exp;
        if (size <= 100) {
            exp = 1D;
        } else if (size <= 500) {
            exp = 0.7D;
        } else if (size <= 1000) {
            exp = 0.65D;
        } else if (size <= 10000) {
            exp = 0.6D;
        } else {
            exp = 0.5D;
        }
        return (int) Math.floor(Math.pow(size, exp));
    }

}
