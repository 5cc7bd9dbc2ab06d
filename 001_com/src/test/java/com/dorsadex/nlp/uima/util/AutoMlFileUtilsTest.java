/*
 * Tests AutoMlFileUtils listing, writing, copying, renaming and deletion against a fresh temporary
 * directory. Each test resets RandomSeed afterwards, because the tests show that fixing the seed
 * changes ordering. With a fixed seed, listings come back sorted. Without one, only membership is
 * checked, while a written list keeps the given order. createFiles writes each file with its own
 * name as content and returns the absolute paths in sorted order for comparison.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.nlp.uima.util.random.RandomSeed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.filefilter.TrueFileFilter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoMlFileUtilsTest {

    @TempDir
    Path dir;

    @AfterEach
    void unfixSeed() {
        // Clears any seed a test fixed, so the order seen by the next test does not depend on
        // which test ran before it.
        RandomSeed.reset();
    }

    private List<String> createFiles(String... names) throws IOException {
        for (String name : names) {
            Files.write(dir.resolve(name), name.getBytes(StandardCharsets.UTF_8));
        }
        // Sorting here gives the expected order for the fixed-seed assertions, whatever order the
        // names were passed in.
        return Arrays.stream(names).sorted().map(name -> dir.resolve(name).toAbsolutePath().toString())
                .collect(Collectors.toList());
    }

    @Test
    void fixedSeedGivesSortedListings() throws IOException {
        List<String> sorted = createFiles("d.txt", "b.txt", "a.txt", "c.txt");
        // The subdirectory is absent from the expected lists, so listFilePaths must skip
        // directories.
        Files.createDirectory(dir.resolve("sub"));
        RandomSeed.set(42L);

        assertEquals(sorted, AutoMlFileUtils.listFilePaths(dir.toString()));
        Collection<File> files = AutoMlFileUtils.listFiles(dir.toFile(), TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
        assertEquals(sorted, files.stream().map(File::getAbsolutePath).collect(Collectors.toList()));
        // The stream is closed by try-with-resources; with the seed fixed, its first entry is the
        // smallest name.
        try (Stream<Path> paths = AutoMlFileUtils.listFiles(dir)) {
            assertEquals(dir.resolve("a.txt"), paths.findFirst().get());
        }

        File list = dir.resolve("sub/files.txt").toFile();
        // The parent "sub" already exists. The paths are written out of order, and reading them
        // back with a fixed seed returns them sorted.
        AutoMlFileUtils.writeFilePaths(list, Arrays.asList(sorted.get(3), sorted.get(0)));
        assertEquals(Arrays.asList(sorted.get(0), sorted.get(3)), AutoMlFileUtils.listFilePaths(list.getPath()));
    }

    @Test
    void unfixedSeedKeepsTheGivenOrder() throws IOException {
        List<String> sorted = createFiles("b.txt", "a.txt");
        RandomSeed.reset();
        // With no seed, the listing order is not fixed, so only the set of paths is compared.
        assertEquals(new HashSet<>(sorted), new HashSet<>(AutoMlFileUtils.listFilePaths(dir.toString())));

        File list = dir.resolve("files.txt").toFile();
        AutoMlFileUtils.writeFilePaths(list, Arrays.asList(sorted.get(1), sorted.get(0)));
        // Read back with plain file reading, the written file keeps the order it was given, with
        // the larger name first.
        assertEquals(Arrays.asList(sorted.get(1), sorted.get(0)), Files.readAllLines(list.toPath()));
    }

    @Test
    void missingListFallsBackToAllFile() throws IOException {
        Files.write(dir.resolve("_all"), Arrays.asList("/data/x.json"));
        // fold-3 does not exist, so the listing falls back to the "_all" file in the same
        // directory.
        assertEquals(Arrays.asList("/data/x.json"), AutoMlFileUtils.listFilePaths(dir.resolve("fold-3").toString()));
        Files.delete(dir.resolve("_all"));
        // With neither the list nor "_all" present, the call must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> AutoMlFileUtils.listFilePaths(dir.resolve("fold-3").toString()));
    }

    @Test
    void copyPrefixAndDelete() throws IOException {
        createFiles("a.txt", "b.txt");
        Path target = Files.createDirectory(dir.resolve("out"));
        Files.createDirectory(target.resolve("nested"));
        // The source that does not exist sits between the two real files and must not stop b.txt
        // from being copied.
        AutoMlFileUtils.copyFilesToDirectory(Arrays.asList(dir.resolve("a.txt").toFile(), dir.resolve("missing").toFile(),
                dir.resolve("b.txt").toFile()), target.resolve("nested").toFile());
        assertTrue(Files.exists(target.resolve("nested/b.txt")));

        AutoMlFileUtils.prefixFilesInFolder("fold1_", target.toString());
        // Running the prefixing twice must be idempotent: names that already carry the prefix are
        // left alone, so no fold1_fold1_ names appear.
        AutoMlFileUtils.prefixFilesInFolder("fold1_", target.toString());
        assertTrue(Files.exists(target.resolve("fold1_a.txt")));
        assertTrue(Files.exists(target.resolve("fold1_b.txt")));
        assertFalse(Files.exists(target.resolve("fold1_fold1_a.txt")));

        AutoMlFileUtils.deleteFileIfExists(target.resolve("fold1_a.txt").toFile());
        assertFalse(Files.exists(target.resolve("fold1_a.txt")));
        // Deletes the folder together with its nested contents.
        AutoMlFileUtils.deleteFolderIfExists(target.toFile());
        assertFalse(Files.exists(target));
        // Spaces and hyphens both become underscores.
        assertEquals("my_data_set_v2", AutoMlFileUtils.escapeFolderName("my data-set v2"));
    }
}
