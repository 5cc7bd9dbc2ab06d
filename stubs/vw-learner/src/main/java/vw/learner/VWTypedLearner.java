/*
 * Stand-in for vw-jni 8.1.0's vw.learner.VWTypedLearner (Vowpal Wabbit over JNI); pure Java, no native code.
 */
package vw.learner;

/**
 * A learner whose predictions are objects.
 */
public interface VWTypedLearner<T> extends VWLearner {

    T learn(String example);

    T predict(String example);
}
