/*
 * Selects instances whose linear decision value for at least one class lies in the band from -1 to
 * 1. filter first finds the number of class columns as the longest weight list, then computes each
 * instance's decision values from its sparse features. An instance is kept as soon as one column
 * falls inside the band. No bias term is added to the sums.
 */
package com.dorsadex.nlp.uima.api.balancing.filter;

import cc.mallet.types.FeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;

import java.util.List;
import java.util.Map;

/**
 * Keeps the instances that lie near a linear model's hyperplanes: those whose decision value
 * sum(value_i * weight_i[c]) is within the margin (absolute value at most 1) for some class column
 * c. The weights come per feature index, one column per class of the model.
 */
public class HyperplaneBorderNeighborsFilter {

    /**
     * Inclusive bound: a decision value of exactly 1 or -1 counts as inside.
     */
    private static final double MARGIN = 1.0;

    /**
     * Maps feature index to its weight per class column. Indices missing from the map contribute
     * nothing.
     */
    private final Map<Integer, List<Double>> indexToClassWeights;

    /**
     * searchModelCost is the cost the weights were trained with; the margin band is 1 whatever the
     * cost.
     */
    public HyperplaneBorderNeighborsFilter(Map<Integer, List<Double>> indexToClassWeights, double searchModelCost) {
        this.indexToClassWeights = indexToClassWeights;
    }

    /**
     * Returns the same instance objects, in list order.
     */
    public InstanceList filter(InstanceList instanceList) {
        // Null weight lists are ignored. With no weights at all, columns is 0, every decision
        // array is empty, and no instance is kept.
        int columns = indexToClassWeights.values().stream()
                .filter(w -> w != null)
                .mapToInt(List::size)
                .max()
                .orElse(0);
        // Instances are added in list order; none is copied.
        InstanceList result = instanceList.cloneEmpty();
        for (Instance instance : instanceList) {
            double[] decision = decisionValues((FeatureVector) instance.getData(), columns);
            for (double value : decision) {
                if (Math.abs(value) <= MARGIN) {
                    result.add(instance);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Example: index 4 with value 2.0 and weights [0.3, -0.5], and index 9 with value 1.0 and
     * weights [0.1, 2.0], give [0.7, 1.0]; both columns are in the band. An instance with no
     * mapped features gets all zeros and is kept when columns > 0.
     */
    private double[] decisionValues(FeatureVector vector, int columns) {
        double[] decision = new double[columns];
        int[] indices = vector.getIndices();
        double[] values = vector.getValues();
        for (int location = 0; location < vector.numLocations(); location++) {
            List<Double> weights = indexToClassWeights.get(indices[location]);
            if (weights == null) {
                continue;
            }
            // A vector without a values array is binary, so each present index counts as 1.0.
            double value = values == null ? 1.0 : values[location];
            // A weight list shorter than columns leaves the remaining columns unchanged; longer
            // lists cannot occur, because columns is their maximum.
            for (int c = 0; c < weights.size() && c < columns; c++) {
                decision[c] += value * weights.get(c);
            }
        }
        return decision;
    }
}
