/*
 * Serializes object graphs to and from json-io JSON, with file, stream and string entry points
 * that all funnel into one writer call and one reader call. Writing uses one shared argument map
 * that registers a custom writer for ArrayListMultimap; reading builds fresh arguments per call
 * that fail on unknown types and register the matching reader. The two custom classes agree on a
 * content field holding a map from key to value list, so a multimap survives a round trip.
 */
package com.dorsadex.nlp.uima.util;

import com.cedarsoftware.util.io.JsonObject;
import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;
import com.google.common.collect.ArrayListMultimap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Json Serialization Util class
 */
public class JsonSerializationUtil {

  /**
   * Built once and shared by every write; the empty field-specifier map leaves field selection at
   * the library default.
   */
  private static final Map<String, Object> ARGS = new HashMap<>();

  static {
    Map<String, String> fieldSpecifiers = new HashMap<>();
    ARGS.put("FIELD_SPECIFIERS", fieldSpecifiers);
    Map<Class<?>, JsonWriter.JsonClassWriterEx> customClassWriters = new HashMap<>();
      customClassWriters.put(ArrayListMultimap.class, new MultiMapWriter());
      ARGS.put("CUSTOM_WRITERS", customClassWriters);
  }

  /**
   * Private constructor
   */
  private JsonSerializationUtil() {
  }

  /**
   * Write object to file
   *
   * @param filePath File path
   * @param object   Object to write
   * @throws IOException IOException
   */
  public static void writeObject(final String filePath, final Object object) throws IOException {
    final File file = new File(filePath);
    writeObject(file, object);
  }

  /**
   * Write object to file
   *
   * @param file   File
   * @param object Object to write
   * @throws IOException IOException
   */
  public static void writeObject(final File file, final Object object) throws IOException {
    // An existing file is deleted first, and touch recreates it along with any missing parent
    // directories, so the stream always starts on an empty file.
    if (file.exists()) {
      FileUtils.forceDelete(file);
    }
    FileUtils.touch(file);
    try (OutputStream outputStream = new FileOutputStream(file);
        BufferedOutputStream out = new BufferedOutputStream(outputStream)) {
      writeObject(out, object);
    }
  }

  /**
   * Write object to output stream
   *
   * @param outputStream Output stream
   * @param object       Object to write
   */
  public static void writeObject(final OutputStream outputStream, final Object object) {
    try (JsonWriter jsonWriter = new JsonWriter(outputStream, ARGS)) {
      jsonWriter.write(object);
    }
  }

  /**
   * Write object to string
   *
   * @param object Object to write
   */
  public static String writeObjectToString(final Object object) {
    return JsonWriter.objectToJson(object, ARGS);
  }

  /**
   * Read object from file
   *
   * @param filePath File path
   * @return Deserialized object (POJO)
   */
  public static <T> T readObject(final String filePath) throws IOException {
    final File file = new File(filePath);
    return readObject(file);
  }

  /**
   * Read object from string
   */
  public static <T> T readObjectFromString(final String content) {
    // Encodes as UTF-8 so the text reaches the stream reader unchanged.
    return readObject(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * Read object from file
   *
   * @param file File
   * @return Deserialized object (POJO)
   */
  public static <T> T readObject(final File file) throws IOException {
    try (InputStream in = new FileInputStream(file);
        BufferedInputStream is = new BufferedInputStream(in)) {
      return readObject(is);
    }
  }

  /**
   * Read object from input stream
   *
   * @param inputStream Input stream
   * @return Deserialized object (POJO)
   */
  @SuppressWarnings("unchecked")
  public static <T> T readObject(final InputStream inputStream) {
      Map<String, Object> args = new HashMap<>();
      // With this flag, a class named in the JSON that cannot be loaded raises an error instead of
      // producing a map.
      args.put("FAIL_ON_UNKNOWN_TYPE", true);
      Map<Class<?>, JsonReader.JsonClassReaderEx> customClassReaders = new HashMap<>();
      customClassReaders.put(ArrayListMultimap.class, new MultiMapReader());
      args.put("CUSTOM_READERS", customClassReaders);
    try (JsonReader jsonReader = new JsonReader(inputStream, args)) {
      // The cast is unchecked; a type mismatch surfaces as ClassCastException where the caller
      // assigns the result.
      return (T) jsonReader.readObject();
    }
  }

  static class MultiMapWriter implements JsonWriter.JsonClassWriterEx {
    @Override
    public void write(Object o, boolean showType, Writer output, Map<String, Object> args) throws IOException {
      // Writes the field name, then the map as plain JSON text; each key's values are copied into
      // an ArrayList in their multimap order.
      final ArrayListMultimap multimap = (ArrayListMultimap) o;
      output.write("\"content\":");
      Map asMap = new HashMap<>();
      multimap.asMap().forEach((key, values) -> {
        if (asMap.containsKey(key)) {
          List existing = (List) asMap.get(key);
          existing.add(values);
          return;
        }
        asMap.put(key, new ArrayList((Collection) values));
      });
      output.write(JsonWriter.objectToJson(asMap));
    }
  }

  static class MultiMapReader implements JsonReader.JsonClassReaderEx {
    @Override
    public Object read(Object o, Deque<JsonObject<String, Object>> stack, Map<String, Object> args) {
      final JsonObject jsObj = (JsonObject) o;
      final JsonObject content = (JsonObject) jsObj.get("content");
      ArrayListMultimap multimap = ArrayListMultimap.create();
      // A missing content field gives an empty multimap.
      if (content != null) {
        // The content object is written back to text and read again to obtain a plain Map of
        // lists, which then fills the multimap, so {"a":["x","y"]} yields a mapped to x then y.
        String contentJson = writeObjectToString(content);
        Map<String, List<String>> map = (Map<String, List<String>>) readObjectFromString(contentJson);
        map.forEach(multimap::putAll);
      }
      return multimap;
    }
  }
}
