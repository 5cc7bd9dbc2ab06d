/*
 * Resamples a training file so its classes are closer in size, using the settings in its
 * ResampleConfiguration. balance loads the file into an empty MALLET list, resamples that list,
 * and writes the result out through the BaseBalancer hooks. Resampling is skipped when there is no
 * configuration, the mode is null, or fewer than two distinct targets were counted. UNDERSAMPLE
 * drops a seeded random surplus from each large class. Any other non-null mode adds seeded random
 * copies to each small class. Because the Random is seeded, the same input order and the same seed
 * always give the same output.
 */
package com.dorsadex.nlp.uima.api.balancing;

import cc.mallet.pipe.Noop;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Label;

import com.google.common.collect.Multiset;
import com.dorsadex.nlp.uima.api.balancing.resample.ResampleConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A balancer that resamples the training file as its {@link ResampleConfiguration} says; without
 * one the file is written back unchanged.
 */
public abstract class ConfiguredBaseBalancer extends BaseBalancer {

    /**
     * May be null; null means the file is passed through unresampled.
     */
    private final ResampleConfiguration configuration;

    protected ConfiguredBaseBalancer() {
        this(null);
    }

    protected ConfiguredBaseBalancer(ResampleConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void balance(String inputPath, String outputPath) throws IOException {
        // A Noop pipe means instances go into the list as loaded, with no further transformation.
        InstanceList instanceList = new InstanceList(new Noop());
        // The returned multiset is used only to count the distinct targets.
        Multiset<String> counts = loadInstances(inputPath, instanceList);
        writeBalancedFile(resample(instanceList, counts), outputPath);
    }

    private InstanceList resample(InstanceList instanceList, Multiset<String> counts) {
        // With fewer than two classes there is nothing to balance, so the input list itself is
        // returned.
        if (configuration == null || configuration.getMode() == null || counts.elementSet().size() < 2) {
            return instanceList;
        }
        // A LinkedHashMap keeps classes in order of first appearance, so the order of shuffles and
        // random draws, and therefore the output, is reproducible for a given seed.
        Map<String, List<Instance>> byTarget = new LinkedHashMap<>();
        for (Instance instance : instanceList) {
            byTarget.computeIfAbsent(target(instance), t -> new ArrayList<>()).add(instance);
        }
        int minority = byTarget.values().stream().mapToInt(List::size).min().orElse(0);
        int majority = byTarget.values().stream().mapToInt(List::size).max().orElse(0);
        // Ratios below 1 are raised to 1, so undersampling never cuts below the minority size and
        // oversampling never grows past the majority size.
        double ratio = configuration.getRatio() < 1 ? 1 : configuration.getRatio();
        Random random = new Random(configuration.getSeed());

        // cloneEmpty gives an empty list with the same pipe, so added instances share the original
        // alphabets.
        InstanceList result = instanceList.cloneEmpty();
        if (ResampleConfiguration.UNDERSAMPLE.equalsIgnoreCase(configuration.getMode())) {
            // Example: class sizes 10 and 3 with ratio 1.5 give limit ceil(4.5) = 5, so five
            // random members of the larger class are dropped and the class of 3 is untouched.
            int limit = (int) Math.ceil(ratio * minority);
            // Membership is by object identity, so two distinct instances that compare equal are
            // never confused.
            Set<Instance> dropped = Collections.newSetFromMap(new IdentityHashMap<>());
            for (List<Instance> group : byTarget.values()) {
                if (group.size() > limit) {
                    List<Instance> shuffled = new ArrayList<>(group);
                    Collections.shuffle(shuffled, random);
                    // Each instance after the first limit places of the shuffled copy is dropped;
                    // the group itself is not reordered.
                    dropped.addAll(shuffled.subList(limit, shuffled.size()));
                }
            }
            // Kept instances stay in file order.
            for (Instance instance : instanceList) {
                if (!dropped.contains(instance)) {
                    result.add(instance);
                }
            }
        } else {
            // Example: majority 10 with ratio 2 gives target ceil(5.0) = 5, so a class of 3 gets 2
            // extra entries and the class of 10 gets none.
            int target = (int) Math.ceil(majority / ratio);
            // All originals come first, in file order; copies are appended after them, grouped by
            // class.
            result.addAll(instanceList);
            for (List<Instance> group : byTarget.values()) {
                for (int i = group.size(); i < target; i++) {
                    // The draw is with replacement from the class's original members, and the same
                    // Instance object is added again rather than a copy.
                    result.add(group.get(random.nextInt(group.size())));
                }
            }
        }
        return result;
    }

    /**
     * Expects every instance to have a Label target; the key is the string form of the label
     * entry.
     */
    private static String target(Instance instance) {
        return String.valueOf(((Label) instance.getTarget()).getEntry());
    }
}
