/*
 * Stand-in for the Vowpal Wabbit engine behind vw-jni 8.1.0's learners: a pure-Java hashed linear
 * online learner (adaptive per-weight steps) reading VW's text example format. Its numbers need not
 * match real Vowpal Wabbit; its model file format is its own.
 */
package vw.learner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Options honoured: --oaa/--ect/--csoaa/--wap/--log_multi N (multiclass, one model per class),
 * --binary, --loss_function squared|logistic|hinge, -b bits, -l rate, -f/--final_regressor (saved on
 * close), -i/--initial_regressor (kind, classes, --binary, loss and bits come from the file),
 * -t/--testonly, -r/--raw_predictions (one line per example, flushed). Other options and stray
 * tokens are ignored.
 */
final class OnlineLinearLearner {

    enum Loss {
        SQUARED, LOGISTIC, HINGE;

        /**
         * Derivative of the loss by the prediction p for target y (+1/-1 or a real label).
         */
        double gradient(double p, double y) {
            switch (this) {
            case LOGISTIC:
                return -y / (1 + Math.exp(y * p));
            case HINGE:
                return y * p < 1 ? -y : 0;
            default:
                return p - y;
            }
        }
    }

    private static final String MODEL_MAGIC = "pure-java-vw-stand-in-model-1";
    private static final int DEFAULT_BITS = 18;
    private static final double DEFAULT_LEARNING_RATE = 0.5;
    private static final String CONSTANT_FEATURE = "Constant";
    private static final Set<String> MULTICLASS_OPTIONS = Set.of("oaa", "ect", "csoaa", "wap", "log_multi");
    private static final Set<String> VALUE_OPTIONS = Set.of("oaa", "ect", "csoaa", "wap", "log_multi",
            "loss_function", "b", "l", "f", "i", "r");
    private static final Map<String, String> ALIASES = Map.of("final_regressor", "f", "initial_regressor", "i",
            "testonly", "t", "learning_rate", "l", "bit_precision", "b", "raw_predictions", "r");

    private final boolean multiclass;
    private final int classes;
    private final boolean binary;
    private final Loss loss;
    private final int bits;
    private final float[][] weights;
    private final float[][] gradientSquares;

    private final double learningRate;
    private final boolean testOnly;
    private final File finalRegressor;
    private final PrintWriter rawPredictions;
    private boolean closed;

    private OnlineLinearLearner(boolean multiclass, int classes, boolean binary, Loss loss, int bits,
            Map<String, String> options) {
        if (bits < 1 || bits > 30) {
            throw new IllegalArgumentException("Unsupported bit precision " + bits);
        }
        this.multiclass = multiclass;
        this.classes = classes;
        this.binary = binary;
        this.loss = loss;
        this.bits = bits;
        this.weights = new float[classes][1 << bits];
        this.gradientSquares = new float[classes][1 << bits];
        this.learningRate = options.containsKey("l") ? Double.parseDouble(options.get("l")) : DEFAULT_LEARNING_RATE;
        this.testOnly = options.containsKey("t");
        this.finalRegressor = options.containsKey("f") ? new File(options.get("f")) : null;
        try {
            this.rawPredictions = options.containsKey("r")
                    ? new PrintWriter(options.get("r"), StandardCharsets.UTF_8)
                    : null;
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't open raw predictions file " + options.get("r"), e);
        }
    }

    static OnlineLinearLearner fromCommand(String command) {
        Map<String, String> options = parse(command);
        if (options.containsKey("i")) {
            return load(new File(options.get("i")), options);
        }
        int classes = 1;
        boolean multiclass = false;
        // Every multiclass option becomes one-against-all here, unlike Vowpal Wabbit, where --ect
        // builds an error-correcting tournament and --log_multi a tree; if several are given,
        // whichever the set yields last sets the class count.
        for (String option : MULTICLASS_OPTIONS) {
            if (options.containsKey(option)) {
                multiclass = true;
                classes = Integer.parseInt(options.get(option));
                if (classes < 1) {
                    throw new IllegalArgumentException("--" + option + " needs a positive class count");
                }
            }
        }
        // Only squared, logistic and hinge are known; another loss that Vowpal Wabbit accepts,
        // such as quantile, makes valueOf throw IllegalArgumentException here.
        Loss loss = options.containsKey("loss_function")
                ? Loss.valueOf(options.get("loss_function").toUpperCase(Locale.ROOT))
                : Loss.SQUARED;
        int bits = options.containsKey("b") ? Integer.parseInt(options.get("b")) : DEFAULT_BITS;
        return new OnlineLinearLearner(multiclass, classes, options.containsKey("binary"), loss, bits, options);
    }

    /**
     * Reads "--name value", "--name=value", "-x value" and "-xvalue"; options without a value map to
     * "". Names are mapped to their short form where one exists.
     */
    private static Map<String, String> parse(String command) {
        Map<String, String> options = new HashMap<>();
        String[] tokens = command == null ? new String[0] : command.trim().split("\\s+");
        for (int t = 0; t < tokens.length; t++) {
            String token = tokens[t];
            if (!token.startsWith("-") || token.length() < 2 || isNumber(token)) {
                continue;
            }
            String name;
            String value = null;
            if (token.startsWith("--")) {
                name = token.substring(2);
                int eq = name.indexOf('=');
                if (eq >= 0) {
                    value = name.substring(eq + 1);
                    name = name.substring(0, eq);
                }
                name = ALIASES.getOrDefault(name, name);
            } else {
                name = token.substring(1, 2);
                if (token.length() > 2) {
                    value = token.substring(2);
                }
            }
            if (VALUE_OPTIONS.contains(name)) {
                if (value == null) {
                    if (t + 1 >= tokens.length) {
                        throw new IllegalArgumentException("Option " + token + " needs a value");
                    }
                    value = tokens[++t];
                }
                options.put(name, value);
            } else {
                options.put(name, "");
            }
        }
        return options;
    }

    private static boolean isNumber(String token) {
        try {
            Double.parseDouble(token);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    boolean isMulticlass() {
        return multiclass;
    }

    /**
     * Scalar prediction of the example, made before any update: the raw value, or its sign with
     * --binary. With learn and a label, the weights are then updated (not with -t).
     */
    float scalar(String example, boolean learn) {
        checkOpen();
        if (multiclass) {
            throw new IllegalStateException("Multiclass learner asked for a scalar prediction");
        }
        Example parsed = Example.parse(example);
        double prediction = dot(0, parsed);
        writeRawPrediction(Double.toString(prediction));
        if (learn && !testOnly && parsed.label != null) {
            double label = Double.parseDouble(parsed.label);
            update(0, parsed, prediction, binary ? (label > 0 ? 1 : -1) : label);
        }
        if (binary) {
            return prediction > 0 ? 1f : -1f;
        }
        return (float) prediction;
    }

    /**
     * Per-class scores of the example, made before any update; with learn and a label (1 to N), each
     * class model is trained towards +1 for the label's class and -1 for the others (not with -t).
     */
    float[] multiclass(String example, boolean learn) {
        checkOpen();
        if (!multiclass) {
            throw new IllegalStateException("Scalar learner asked for a multiclass prediction");
        }
        Example parsed = Example.parse(example);
        int label = parsed.label == null ? 0 : classLabel(parsed.label);
        float[] scores = new float[classes];
        StringBuilder raw = new StringBuilder();
        for (int k = 0; k < classes; k++) {
            scores[k] = (float) dot(k, parsed);
            raw.append(k == 0 ? "" : " ").append(k + 1).append(':').append(scores[k]);
        }
        writeRawPrediction(raw.toString());
        if (learn && !testOnly && label > 0) {
            for (int k = 0; k < classes; k++) {
                update(k, parsed, scores[k], k + 1 == label ? 1 : -1);
            }
        }
        return scores;
    }

    /**
     * The class (1 to N) with the highest score; ties go to the lowest class.
     */
    int predictedClass(float[] scores) {
        int best = 0;
        for (int k = 1; k < scores.length; k++) {
            if (scores[k] > scores[best]) {
                best = k;
            }
        }
        return best + 1;
    }

    private int classLabel(String label) {
        // Only the class before a colon counts, so a csoaa label such as 2:0.5 trains as plain
        // class 2 and its cost is dropped, unlike Vowpal Wabbit's cost-sensitive training.
        int colon = label.indexOf(':');
        int value;
        try {
            value = Integer.parseInt(colon >= 0 ? label.substring(0, colon) : label);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Multiclass label must be a class number: " + label, e);
        }
        if (value < 1 || value > classes) {
            throw new IllegalArgumentException("Label " + value + " is outside 1.." + classes);
        }
        return value;
    }

    private double dot(int k, Example example) {
        double sum = 0;
        for (int j = 0; j < example.size(); j++) {
            sum += weights[k][slot(example.hashes.get(j))] * example.values.get(j);
        }
        return sum;
    }

    private void update(int k, Example example, double prediction, double target) {
        // Steps are only adaptive, each divided by the root of that slot's summed squared
        // gradients; Vowpal Wabbit's default update is also normalized by feature scale and
        // importance-invariant.
        double gradient = loss.gradient(prediction, target);
        if (gradient == 0) {
            return;
        }
        for (int j = 0; j < example.size(); j++) {
            int slot = slot(example.hashes.get(j));
            double g = gradient * example.values.get(j);
            if (g == 0) {
                continue;
            }
            gradientSquares[k][slot] += (float) (g * g);
            weights[k][slot] -= (float) (learningRate * g / Math.sqrt(gradientSquares[k][slot]));
        }
    }

    private int slot(int hash) {
        return hash & ((1 << bits) - 1);
    }

    private void writeRawPrediction(String line) {
        if (rawPredictions != null) {
            rawPredictions.println(line);
            rawPredictions.flush();
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Learner is closed");
        }
    }

    /**
     * Saves the model to the final regressor (if any) once; later calls do nothing.
     */
    void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (rawPredictions != null) {
            rawPredictions.close();
        }
        if (finalRegressor != null) {
            try {
                save(finalRegressor);
            } catch (IOException e) {
                throw new UncheckedIOException("Can't save model " + finalRegressor, e);
            }
        }
    }

    /**
     * Own format: header (kind, classes, binary, loss, bits), then per class the non-zero slots with
     * weight and adaptive sum.
     */
    private void save(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeUTF(MODEL_MAGIC);
            out.writeBoolean(multiclass);
            out.writeInt(classes);
            out.writeBoolean(binary);
            out.writeUTF(loss.name());
            out.writeInt(bits);
            for (int k = 0; k < classes; k++) {
                int count = 0;
                for (int s = 0; s < weights[k].length; s++) {
                    if (weights[k][s] != 0 || gradientSquares[k][s] != 0) {
                        count++;
                    }
                }
                out.writeInt(count);
                for (int s = 0; s < weights[k].length; s++) {
                    if (weights[k][s] != 0 || gradientSquares[k][s] != 0) {
                        out.writeInt(s);
                        out.writeFloat(weights[k][s]);
                        out.writeFloat(gradientSquares[k][s]);
                    }
                }
            }
        }
    }

    private static OnlineLinearLearner load(File file, Map<String, String> options) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (!MODEL_MAGIC.equals(in.readUTF())) {
                throw new IllegalArgumentException("Not a model file of this learner: " + file);
            }
            boolean multiclass = in.readBoolean();
            int classes = in.readInt();
            boolean binary = in.readBoolean();
            Loss loss = Loss.valueOf(in.readUTF());
            int bits = in.readInt();
            OnlineLinearLearner learner = new OnlineLinearLearner(multiclass, classes, binary, loss, bits, options);
            for (int k = 0; k < classes; k++) {
                int count = in.readInt();
                for (int c = 0; c < count; c++) {
                    int s = in.readInt();
                    learner.weights[k][s] = in.readFloat();
                    learner.gradientSquares[k][s] = in.readFloat();
                }
            }
            return learner;
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read model " + file, e);
        }
    }

    /**
     * One example line: "label | f[:v] f[:v] …" with optional namespaces ("|ns f …"); the text
     * before the first '|' holds the label (absent when blank). A constant feature is always added.
     */
    private static final class Example {
        private final String label;
        private final List<Integer> hashes = new ArrayList<>();
        private final List<Double> values = new ArrayList<>();

        private Example(String label) {
            this.label = label;
        }

        int size() {
            return hashes.size();
        }

        static Example parse(String line) {
            String text = line == null ? "" : line;
            int bar = text.indexOf('|');
            String labelPart = (bar < 0 ? text : text.substring(0, bar)).trim();
            // Only the first token before the bar is kept, so an importance weight or tag after
            // the label is ignored, whereas Vowpal Wabbit would scale the update by that weight.
            Example example = new Example(labelPart.isEmpty() ? null : labelPart.split("\\s+")[0]);
            if (bar >= 0) {
                for (String segment : text.substring(bar + 1).split("\\|", -1)) {
                    example.addNamespace(segment);
                }
            }
            example.add("", CONSTANT_FEATURE, 1);
            return example;
        }

        private void addNamespace(String segment) {
            String namespace = "";
            String[] tokens = segment.trim().split("\\s+");
            int first = 0;
            if (!segment.isEmpty() && !Character.isWhitespace(segment.charAt(0))) {
                namespace = tokens[0];
                // A namespace weight such as |ns:2 is cut off and never scales the features,
                // whereas Vowpal Wabbit multiplies that namespace's feature values by it.
                int colon = namespace.indexOf(':');
                namespace = colon >= 0 ? namespace.substring(0, colon) : namespace;
                first = 1;
            }
            for (int t = first; t < tokens.length; t++) {
                String token = tokens[t];
                if (token.isEmpty()) {
                    continue;
                }
                int colon = token.lastIndexOf(':');
                if (colon > 0) {
                    try {
                        add(namespace, token.substring(0, colon), Double.parseDouble(token.substring(colon + 1)));
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Bad feature value in " + token, e);
                    }
                } else {
                    add(namespace, token, 1);
                }
            }
        }

        private void add(String namespace, String name, double value) {
            // Slots come from Java's String hash of namespace^name, not from Vowpal Wabbit's
            // murmurhash of the name seeded by the namespace, so they do not match a real Vowpal
            // Wabbit model's slots.
            hashes.add(mix((namespace + '^' + name).hashCode()));
            values.add(value);
        }

        /**
         * Spreads the string hash over all bits (murmur3's 32-bit finalizer).
         */
        private static int mix(int h) {
            h ^= h >>> 16;
            h *= 0x85ebca6b;
            h ^= h >>> 13;
            h *= 0xc2b2ae35;
            h ^= h >>> 16;
            return h;
        }
    }
}
