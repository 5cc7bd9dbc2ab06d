/*
 * Stand-in for vw-jni 8.1.0's vw.learner.VWIntLearner (Vowpal Wabbit over JNI); pure Java, no native code.
 */
package vw.learner;

/**
 * A multiclass learner: returns the predicted class, 1 to N.
 */
public final class VWIntLearner implements VWLearner {

    private final OnlineLinearLearner engine;

    VWIntLearner(OnlineLinearLearner engine) {
        this.engine = engine;
    }

    public synchronized int learn(String example) {
        return engine.predictedClass(engine.multiclass(example, true));
    }

    public synchronized int predict(String example) {
        return engine.predictedClass(engine.multiclass(example, false));
    }

    @Override
    public synchronized void close() {
        engine.close();
    }
}
