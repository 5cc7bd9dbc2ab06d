/*
 * Tests the shared Gson instance and its type constants. File fields are written as path strings,
 * null fields are left out, and Long values beyond int range survive a round trip. The type
 * constants give List and Map values typed as Long, and a LinkedHashMap that keeps key order.
 */
package com.dorsadex.rpa.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GsonUtilsTest {

    static class Holder {
        File file;
        File missing;
        List<Long> ids;
    }

    @Test
    void roundTripsFilesAsPathsAndTypedCollections() {
        Holder holder = new Holder();
        holder.file = new File("dir", "report.txt");
        holder.ids = List.of(1L, 20000000000L);

        String json = GsonUtils.GSON.toJson(holder);
        // JSON escapes backslashes, so a Windows path separator appears doubled; the null field
        // missing is absent from the output.
        assertEquals("{\"file\":\"" + holder.file.getPath().replace("\\", "\\\\") + "\",\"ids\":[1,20000000000]}", json);

        // Replacing "}" works only because the serialized object has a single closing brace, at
        // its end.
        Holder back = GsonUtils.GSON.fromJson(json.replace("}", ",\"missing\":null}"), Holder.class);
        assertEquals(holder.file, back.file);
        assertNull(back.missing);
        assertEquals(holder.ids, back.ids);

        List<Long> longs = GsonUtils.GSON.fromJson("[3,4]", GsonUtils.TYPE_LIST_LONG);
        assertEquals(Long.valueOf(3), longs.get(0));
        Map<String, Long> counts = GsonUtils.GSON.fromJson("{\"a\":7}", GsonUtils.TYPE_MAP_STRING_LONG);
        assertEquals(Long.valueOf(7), counts.get("a"));
        Map<String, String> ordered = GsonUtils.GSON.fromJson("{\"z\":\"1\",\"a\":\"2\"}",
                GsonUtils.TYPE_LINKED_MAP_STRING_STRING);
        assertEquals(LinkedHashMap.class, ordered.getClass());
        assertEquals(List.of("z", "a"), List.copyOf(ordered.keySet()));
    }
}
