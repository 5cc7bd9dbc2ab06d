/*
 * Tests that a directory of instance files is read as one iterable of instances. Two files are
 * written through ParallelInstanceDataWriter, then two files holding no instances are added.
 * Iteration must yield exactly the two written instances. A directory with no files yields an
 * iterator with nothing to return.
 */
package com.dorsadex.nlp.uima.pipeline.parallel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorsadex.mlbridge.instance.Instance;
import com.dorsadex.nlp.uima.api.writer.ParallelInstanceDataWriter;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;

class MultiFileInstanceStreamTest {

    @TempDir
    Path dir;

    @Test
    void readsEveryInstanceFileOfADirectory() throws IOException {
        File instances = dir.resolve("instances").toFile();
        ParallelInstanceDataWriter writer = new ParallelInstanceDataWriter(instances);
        writer.write(new Instance<>("a", List.of(new Feature("token_a", 1))), "a.instances");
        writer.write(new Instance<>("b", List.of(new Feature("token_b", 2))), "b.instances");
        writer.finish();
        // files without instances are passed over wherever they stand in the listing
        for (String name : List.of("none1.instances", "none2.instances")) {
            // Creating an ObjectOutputStream writes only the stream header, so each of these files
            // is a valid object stream with no objects in it.
            new ObjectOutputStream(Files.newOutputStream(instances.toPath().resolve(name))).close();
        }

        List<String> read = new ArrayList<>();
        for (Instance<String> instance : MultiFileInstanceStream.<String>loadFromDirectory(instances)) {
            read.add(instance.getOutcome() + ":" + instance.getFeatures().get(0).getName());
        }
        // The order of files in a directory listing is not fixed, so the results are sorted in
        // natural order before comparing.
        read.sort(null);

        assertEquals(List.of("a:token_a", "b:token_b"), read);
        File empty = dir.resolve("empty").toFile();
        empty.mkdirs();
        assertFalse(MultiFileInstanceStream.loadFromDirectory(empty).iterator().hasNext());
    }
}
