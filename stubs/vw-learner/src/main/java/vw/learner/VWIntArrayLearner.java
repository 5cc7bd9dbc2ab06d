/*
 * Stand-in for vw-jni 8.1.0's vw.learner.VWIntArrayLearner (Vowpal Wabbit over JNI); pure Java, no native code.
 */
package vw.learner;

/**
 * A multiclass learner whose prediction is an array; here it holds the predicted class (1 to N).
 */
public final class VWIntArrayLearner implements VWTypedLearner<int[]> {

    private final OnlineLinearLearner engine;

    VWIntArrayLearner(OnlineLinearLearner engine) {
        this.engine = engine;
    }

    @Override
    public synchronized int[] learn(String example) {
        return new int[] { engine.predictedClass(engine.multiclass(example, true)) };
    }

    @Override
    public synchronized int[] predict(String example) {
        return new int[] { engine.predictedClass(engine.multiclass(example, false)) };
    }

    @Override
    public synchronized void close() {
        engine.close();
    }
}
