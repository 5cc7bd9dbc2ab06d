/*
 * Wraps a Vowpal Wabbit learner and turns one prediction into a map from outcome to score. The
 * learner's runtime type picks the path taken. Float learners give a sign and a magnitude. Array
 * learners give a fixed placeholder. Int learners are scored by re-reading the last line that
 * prediction appended to a result file. For int learners, predict must therefore write to
 * resultFile before that line is read back.
 */
package com.dorsadex.nlp.uima.vowpal;

import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vw.learner.VWFloatArrayLearner;
import vw.learner.VWFloatLearner;
import vw.learner.VWIntArrayLearner;
import vw.learner.VWIntLearner;
import vw.learner.VWLearner;

public class VowpalWabbitClassifier {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private static final Pattern scoresSeparatorPattern = Pattern.compile("\\s");
    private static final Pattern outcomeAndScoreSeparatorPattern = Pattern.compile(":");

    private final File resultFile;
    private final VWLearner predictor;

    /**
     * resultFile is read only on the VWIntLearner path.
     */
    public VowpalWabbitClassifier(VWLearner predictor, File resultFile) {
        this.resultFile = resultFile;
        this.predictor = predictor;
    }

    public Map<Integer, Double> score(String example) {
        Map<Integer, Double> scores = new HashMap<>();

        logger.info("VW example to predict={}", example);

        if (predictor instanceof VWFloatLearner) {
            final float prediction = ((VWFloatLearner) predictor).predict(example);
            // A positive prediction maps to outcome 1 and any other value, zero included, to -1;
            // for example, -0.7 gives {-1: 0.7}.
            final int outcome = prediction > 0 ? 1 : -1;
            final double score = Math.abs(prediction);
            scores.put(outcome, score);
        } else if (predictor instanceof VWFloatArrayLearner) {
            ((VWFloatArrayLearner) predictor).predict(example);
            // The array prediction is discarded and a fixed {1: 0.0} is returned.
            scores.put(1, 0d);
        } else if (predictor instanceof VWIntLearner) {
            scores.putAll(predictScores(example));
        } else if (predictor instanceof VWIntArrayLearner) {
            ((VWIntArrayLearner) predictor).predict(example);
            scores.put(1, 0d);
        } else {
            // Any other learner type throws NotImplementedException.
            throw new NotImplementedException(predictor.getClass().getName());
        }
        return scores;
    }

    private Map<Integer, Double> predictScores(String example) {
        ((VWIntLearner) predictor).predict(example);

        String scores = null;
        // Reading in reverse yields the file's last line first, so only the newest prediction is
        // parsed, however large the file has grown.
        try (ReversedLinesFileReader reader = new ReversedLinesFileReader(resultFile, 4096, StandardCharsets.UTF_8)) {
            scores = reader.readLine();
            logger.info("VW predicted score line={}", scores);
            // An empty file gives a null line, and parseScores then fails; that failure and any
            // parse error are logged together with the example and rethrown as SdkException.
            return parseScores(scores);
        } catch (Exception e) {
            logger.error("Error during prediction. Instance: {}, scores {}, predictions file path {}", example, scores,
                    resultFile.getAbsolutePath());
            throw new SdkException(e);
        }
    }

    private static Map<Integer, Double> parseScores(String line) {
        HashMap<Integer, Double> result = new HashMap<>();

        // Tokens are split on whitespace and kept only if a ':' appears after the first character;
        // for example, "1:0.25 2:0.75" gives {1: 0.25, 2: 0.75}.
        Arrays.stream(scoresSeparatorPattern.split(line)) //
                .filter(e -> e.indexOf(':') > 0) //
                .forEach(e -> {
                    final String[] split = outcomeAndScoreSeparatorPattern.split(e);
                    // VW writes "nan", which Double.parseDouble rejects, so it is rewritten as
                    // "NaN"; a token such as "3:0.4,0.1" keeps only 0.4.
                    String scoreStr = split[1].replace("nan", "NaN");
                    int comma = scoreStr.indexOf(',');
                    if (comma != -1) {
                        // take only the part until the first comma
                        scoreStr = scoreStr.substring(0, comma);
                    }
                    // If an outcome appears twice, the later score overwrites the earlier one.
                    result.put(Integer.parseInt(split[0]), Double.parseDouble(scoreStr));
                });

        return result;
    }

}
