package com.dorsadex.vds.model.utils;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Utility methods for models.
 */
public class ModelUtil {


    public static final String MODEL_JAR_FILE = "model.jar";
    private static final String PIPELINE_FILE = "pipeline-AE.xml";

    /***
     * Calculates context path relative to model run folder
     * @param genPath path, which subcontext we need to obtain
     * @return subcontext string
     */
    public static String getModelRelativeSubcontext(Path genPath) {
        Path modelClassParent = genPath;

        // Climbs while the folder holds pipeline-AE.xml; if only /run/a/b holds it, the result is
        // "/b", and without it at genPath the result is "/".
        while (modelClassParent.resolve(PIPELINE_FILE).toFile().exists())
            modelClassParent = modelClassParent.getParent();

        return new StringBuilder("/").append(modelClassParent.relativize(genPath).toString()).toString();
    }

    /**
     * Splits the input list size into consecutive 1-based ranges of at most threshold elements each.
     * @param testSet input set to split
     * @param threshold size threshold
     * @return subsets
     */
    public static List<ModelSubset> splitToSubsetByFixedLimit(List<String> testSet, int threshold) {
        final int size = testSet.size();
        // Number of chunks, rounded up: 25 items at threshold 10 give 3 inclusive ranges, 1-10,
        // 11-20 and 21-25; an empty list gives none.
        final int factor = (int) Math.ceil(((double) size) / ((double) threshold));

        return IntStream.range(0, factor)
                .mapToObj(y -> new ModelSubset(1 + y * threshold, (y + 1) * threshold > size ? size : (y + 1) * threshold))
                .collect(Collectors.toList());
    }

}
