/*
 * Stand-in for vw-jni 8.1.0's vw.learner.VWLearners (Vowpal Wabbit over JNI); pure Java, no native code.
 */
package vw.learner;

/**
 * Creates a learner from a Vowpal Wabbit command line.
 */
public final class VWLearners {

    private VWLearners() {
    }

    /**
     * Multiclass commands (--oaa N and the like, or a multiclass model loaded with -i) give a
     * {@link VWIntLearner}, all others a {@link VWFloatLearner}.
     *
     * @throws IllegalArgumentException for a command or model file the learner can't use
     */
    @SuppressWarnings("unchecked")
    public static <T extends VWLearner> T create(String command) {
        OnlineLinearLearner engine = OnlineLinearLearner.fromCommand(command);
        // Never returns the array learners, which vw-jni gives for array-valued prediction types.
        VWLearner learner = engine.isMulticlass() ? new VWIntLearner(engine) : new VWFloatLearner(engine);
        return (T) learner;
    }
}
