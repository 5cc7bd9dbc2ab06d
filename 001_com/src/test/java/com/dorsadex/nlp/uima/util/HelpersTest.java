/*
 * Tests four small helpers: placeholder substitution from a parameter map, splitting a list into
 * numbered ranges, finding a model's relative subcontext from marker files, classpath resource
 * loading, and recovering the file path behind wrapped input streams. Each test builds its own
 * inputs, using a JUnit temporary directory where files are needed. No state is shared between
 * tests, so they can run in any order.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.vds.model.utils.ModelSubset;
import com.dorsadex.vds.model.utils.ModelUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpersTest {

    @Test
    void parametersAreSubstituted() {
        // The map holds an Integer and a String, so the assertions can tell whole-value resolution
        // apart from text substitution.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("limit", 10);
        parameters.put("field", "iban");

        // A string that is only one placeholder resolves to the mapped object itself, so the
        // Integer 10 comes back rather than the text "10".
        assertEquals(Integer.valueOf(10), ParameterResolver.resolveParameter("${limit}", parameters));
        assertEquals("top 10 iban", ParameterResolver.resolveParameter("top ${limit} ${field}", parameters));
        // Unknown placeholders are left as written, even when another placeholder in the same
        // string resolves, as the next line expects.
        assertEquals("${missing}", ParameterResolver.resolveParameter("${missing}", parameters));
        assertEquals("${missing} 10", ParameterResolver.resolveParameter("${missing} ${limit}", parameters));
        // A value that is not a string passes through unchanged.
        assertEquals(Long.valueOf(5), ParameterResolver.resolveParameter(5L, parameters));

        // resolveParameters applies the same rule to every value of a map, so "${field}" becomes
        // "iban".
        Map<String, Object> resolved = ParameterResolver.resolveParameters(Collections.singletonMap("k", "${field}"), parameters);
        assertEquals(Collections.singletonMap("k", "iban"), resolved);
        // A null value is expected to throw rather than resolve to null.
        assertThrows(NullPointerException.class, () -> ParameterResolver.resolveParameter(null, parameters));
    }

    @Test
    void modelSubsetsAndSubcontext(@TempDir Path dir) throws IOException {
        List<String> items = IntStream.range(0, 25).mapToObj(String::valueOf).collect(Collectors.toList());
        // Twenty-five items ("0" to "24") split with a limit of 10.
        List<ModelSubset> subsets = ModelUtil.splitToSubsetByFixedLimit(items, 10);
        // Ranges are 1-based and inclusive, and the last one is short: 25 items give 1-10, 11-20
        // and 21-25.
        assertEquals("1-10 11-20 21-25", subsets.stream().map(s -> s.getFrom() + "-" + s.getTo()).collect(Collectors.joining(" ")));
        // An empty list gives no subsets at all.
        assertEquals(0, ModelUtil.splitToSubsetByFixedLimit(Collections.emptyList(), 10).size());

        // The marker file pipeline-AE.xml exists only in b, so the expected subcontext is "/b".
        Path nested = Files.createDirectories(dir.resolve("run/a/b"));
        Files.createFile(nested.resolve("pipeline-AE.xml"));
        assertEquals("/b", ModelUtil.getModelRelativeSubcontext(nested));
        // Adding the marker in the parent a makes the expected result "/a/b", so the subcontext
        // grows with each marked ancestor.
        Files.createFile(dir.resolve("run/a/pipeline-AE.xml"));
        assertEquals("/a/b", ModelUtil.getModelRelativeSubcontext(nested));
        // A directory with no marker of its own gives "/".
        assertEquals("/", ModelUtil.getModelRelativeSubcontext(dir));
    }

    @Test
    void resourcesAreReadFromTheClasspath() throws IOException {
        // Names are looked up from the classpath root without a leading slash; the same name with
        // a slash gives null.
        assertNotNull(ResourceUtils.getResource("BBANinfo.csv"));
        assertNull(ResourceUtils.getResource("/BBANinfo.csv"));
        // readResource returns the whole file as one string, and its first line is the CSV header.
        assertEquals("Country,BBANregexp,BBANlength", ResourceUtils.readResource("BBANinfo.csv").split("\n")[0]);
        try (Reader reader = ResourceUtils.getResourceReader("dictionary/countries.csv")) {
            assertEquals("Aruba,AW,ABW", new BufferedReader(reader).readLine());
        }
        // A missing resource makes getResourceReader throw instead of returning a null reader.
        assertThrows(NullPointerException.class, () -> ResourceUtils.getResourceReader("missing.csv"));
    }

    @Test
    void filePathIsFoundBehindWrappedStreams(@TempDir Path dir) throws Exception {
        File file = dir.resolve("model.bin").toFile();
        // One serialized object is written so that the ObjectInputStream opened later can read a
        // valid stream header.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject("weights");
        }
        // The path is expected to be found through a BufferedInputStream wrapper, a bare
        // FileInputStream and an ObjectInputStream alike.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            assertEquals(file.getPath(), StreamUtils.extractFilePathFromStream(in));
        }
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(file.getPath(), StreamUtils.extractFilePathFromStream(in));
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            assertEquals(file.getPath(), StreamUtils.extractFilePathFromStream(in));
        }
        // A wrapper with nothing underneath gives null.
        assertNull(StreamUtils.extractFilePathFromStream(new BufferedInputStream(null)));
        // A wrapper over a stream that is not backed by a file is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> StreamUtils.extractFilePathFromStream(new BufferedInputStream(new ByteArrayInputStream(new byte[1]))));
    }
}
