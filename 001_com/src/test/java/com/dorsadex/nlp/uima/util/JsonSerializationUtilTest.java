/*
 * Round-trips objects through JsonSerializationUtil by file path, File, byte stream and string,
 * and checks the preset Gson instances in GsonUtils. The read methods are given no target class,
 * so the written JSON must carry type information. A type name that cannot be loaded therefore
 * makes reading fail, as the third test shows. The fixture classes hold Pattern, File and Guava
 * multimap and multiset fields, so their equality after reading shows that the serializer covers
 * those types.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.dorsadex.automl.statistics.pr.model.EvaluationFieldResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonSerializationUtilTest {

    /** A configuration object as the pipeline components store it. */
    static class Settings {
        /**
         * These fields have no accessors, so the round trip relies on the fields themselves being
         * written and read.
         */
        String name;
        List<String> features = new ArrayList<>();
        Pattern tokenPattern;
        File modelFile;
        ArrayListMultimap<String, String> synonyms = ArrayListMultimap.create();
    }

    @Test
    void objectsRoundTripThroughFilesStreamsAndStrings(@TempDir Path dir) throws IOException {
        Settings settings = new Settings();
        settings.name = "iban";
        settings.features.addAll(Arrays.asList("prefix", "suffix"));
        settings.tokenPattern = Pattern.compile("\\w+");
        settings.modelFile = new File("models/model.jar");
        settings.synonyms.putAll("bank", Arrays.asList("institution", "lender"));
        settings.synonyms.put("account", "acct");

        File file = dir.resolve("settings.json").toFile();
        JsonSerializationUtil.writeObject(file.getPath(), settings);
        JsonSerializationUtil.writeObject(file, settings);
        Settings read = JsonSerializationUtil.readObject(file.getPath());

        assertEquals("iban", read.name);
        assertEquals(settings.features, read.features);
        // Pattern does not override equals, so the compiled pattern is compared by its source and
        // by a sample match.
        assertEquals("\\w+", read.tokenPattern.pattern());
        assertTrue(read.tokenPattern.matcher("word").matches());
        // File equality compares the abstract path, so the relative path must come back exactly as
        // written.
        assertEquals(settings.modelFile, read.modelFile);
        assertEquals(settings.synonyms, read.synonyms);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonSerializationUtil.writeObject(out, settings);
        Settings fromStream = JsonSerializationUtil.readObject(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(settings.synonyms, fromStream.synonyms);
    }

    @Test
    void multimapRoundTripsAlsoInsideAMap() {
        Multimap<String, String> multimap = ArrayListMultimap.create();
        multimap.putAll("DE", Arrays.asList("Berlin", "Bonn"));
        Map<String, Object> holder = new HashMap<>();
        holder.put("cities", multimap);
        holder.put("limit", 10L);

        // The multimap keeps its type even as an Object value inside a map, and 10L comes back
        // equal to a Long, so the number type also survives the trip.
        Map<String, Object> read = JsonSerializationUtil.readObjectFromString(JsonSerializationUtil.writeObjectToString(holder));
        assertEquals(multimap, read.get("cities"));
        assertEquals(10L, read.get("limit"));
    }

    @Test
    void unknownTypeFailsToRead() {
        String json = "{\"@type\":\"com.example.Missing\",\"x\":1}";
        assertThrows(RuntimeException.class, () -> JsonSerializationUtil.readObjectFromString(json));
        // A file that cannot be opened surfaces as IOException, not as a runtime error.
        assertThrows(IOException.class, () -> JsonSerializationUtil.readObject(new File("/nonexistent/settings.json")));
    }

    @Test
    void gsonPresetsWriteFieldResultsAndGuavaCollections() {
        List<EvaluationFieldResult> results = Arrays.asList(new EvaluationFieldResult().setName("f").setFoldName("1")
                .setExtracted("X").setExtractedValue("v").setGold("X").setGoldValue("v").setScores("X", 0.93));
        // The expected string fixes both the key order and the nesting of scores as an object
        // keyed by tag.
        assertEquals("[{\"name\":\"f\",\"foldName\":\"1\",\"extracted\":\"X\",\"extractedValue\":\"v\",\"gold\":\"X\","
                + "\"goldValue\":\"v\",\"scores\":{\"X\":0.93}}]", GsonUtils.GSON.toJson(results));
        EvaluationFieldResult back = GsonUtils.GSON.fromJson("{\"extracted\":\"X\",\"gold\":\"O\",\"scores\":{\"X\":0.5}}",
                EvaluationFieldResult.class);
        // The extracted score is looked up in scores under the extracted tag, X here, which gives
        // 0.5.
        assertEquals(0.5, back.getExtractedScore());

        Multimap<String, String> multimap = ArrayListMultimap.create();
        multimap.putAll("k", Arrays.asList("a", "b"));
        String json = GsonUtils.CUSTOM_GSON.toJson(multimap, Multimap.class);
        @SuppressWarnings("unchecked")
        Multimap<String, String> parsed = GsonUtils.CUSTOM_GSON.fromJson(json, Multimap.class);
        // The values are compared as sets, which leaves open the order and the concrete multimap
        // class that CUSTOM_GSON builds from the raw Multimap type.
        assertEquals(new HashSet<>(multimap.values()), new HashSet<>(parsed.get("k")));

        // CUSTOM_GSON fills the Multiset with duplicate counts kept and fills the SortedSet in
        // natural order, although the input lists b before a.
        Holder holder = GsonUtils.CUSTOM_GSON.fromJson("{\"counts\":[\"a\",\"a\"],\"sorted\":[\"b\",\"a\"]}", Holder.class);
        assertEquals(2, holder.counts.count("a"));
        assertEquals(new TreeSet<>(Arrays.asList("a", "b")), holder.sorted);
        assertEquals(Arrays.asList("x"), GsonUtils.GSON.fromJson("[\"x\"]", GsonUtils.TYPE_LIST_STRING));
        // GSON_WITH_NULLS writes the null map value as an explicit null, and
        // GSON_WITHOUT_HTML_ESCAPING writes < and > literally.
        assertEquals("{\"a\":null}", GsonUtils.GSON_WITH_NULLS.toJson(new HashMap<>(java.util.Collections.singletonMap("a", null))));
        assertEquals("\"<b>\"", GsonUtils.GSON_WITHOUT_HTML_ESCAPING.toJson("<b>"));
    }

    /**
     * A fixture for the collection adapters: counts starts empty and sorted starts null, so both
     * hold only what the JSON supplies.
     */
    static class Holder {
        Multiset<String> counts = HashMultiset.create();
        SortedSet<String> sorted;
    }
}
