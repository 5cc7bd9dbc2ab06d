/*
 * Stand-in for vw-jni 8.1.0's vw.learner.VWLearner (Vowpal Wabbit over JNI); pure Java, no native code.
 */
package vw.learner;

import java.io.Closeable;

/**
 * A Vowpal Wabbit learner. Closing it saves the model when the command named a final regressor.
 */
public interface VWLearner extends Closeable {

    @Override
    void close();
}
