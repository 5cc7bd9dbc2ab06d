/*
 * Stand-in for vw-jni 8.1.0's vw.learner.VWFloatLearner (Vowpal Wabbit over JNI); pure Java, no native code.
 */
package vw.learner;

/**
 * A scalar learner: returns the raw prediction, or its sign (+1/-1) with --binary.
 */
public final class VWFloatLearner implements VWLearner {

    private final OnlineLinearLearner engine;

    VWFloatLearner(OnlineLinearLearner engine) {
        this.engine = engine;
    }

    public synchronized float learn(String example) {
        return engine.scalar(example, true);
    }

    public synchronized float predict(String example) {
        return engine.scalar(example, false);
    }

    @Override
    public synchronized void close() {
        engine.close();
    }
}
