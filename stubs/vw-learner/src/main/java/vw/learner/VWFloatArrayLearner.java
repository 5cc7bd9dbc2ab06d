/*
 * Stand-in for vw-jni 8.1.0's vw.learner.VWFloatArrayLearner (Vowpal Wabbit over JNI); pure Java, no native code.
 */
package vw.learner;

/**
 * A multiclass learner whose prediction is the array of per-class scores (index k for class k + 1).
 */
public final class VWFloatArrayLearner implements VWTypedLearner<float[]> {

    private final OnlineLinearLearner engine;

    VWFloatArrayLearner(OnlineLinearLearner engine) {
        this.engine = engine;
    }

    @Override
    public synchronized float[] learn(String example) {
        return engine.multiclass(example, true);
    }

    @Override
    public synchronized float[] predict(String example) {
        return engine.multiclass(example, false);
    }

    @Override
    public synchronized void close() {
        engine.close();
    }
}
