/*
 * Accepts one instance per write call, as the non-sequence counterpart of SequenceDataWriter.
 */
package com.dorsadex.mlbridge.ml;

import com.dorsadex.mlbridge.instance.Instance;

/**
 * Writes training instances; finish completes the output.
 */
public interface DataWriter<O> {

    void write(Instance<O> instance);

    void finish();
}
