/*
 * Each write call takes a whole sequence as one ordered list of instances, unlike DataWriter,
 * which takes them singly.
 */
package com.dorsadex.mlbridge.ml;

import com.dorsadex.mlbridge.instance.Instance;

import java.util.List;

/**
 * Writes training instances one sequence at a time; finish completes the output.
 */
public interface SequenceDataWriter<O> {

    void write(List<Instance<O>> instances);

    void finish();
}
