/*
 * Holds shared, preconfigured Gson instances and reflected generic types for use across the
 * program. The TYPE_ constants carry full generic type information that a plain Class cannot, for
 * passing to fromJson. CUSTOM_GSON round-trips a Multimap through a JSON object of arrays, adds
 * instance creators for Multiset and SortedSet, and pretty-prints.
 */
package com.dorsadex.nlp.uima.util;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class GsonUtils {
	public static final String EMPTY_MAP_JSON = "{}";

	/**
	 * Lets Gson build a field declared as the Multiset interface, which it cannot instantiate by
	 * itself; every such field becomes a HashMultiset.
	 */
	private static class MultisetInstanceCreator implements InstanceCreator<Multiset<?>> {
		@Override
		public Multiset<?> createInstance(Type aType) {
			return HashMultiset.create();
		}
	}

	/**
	 * Fields declared as SortedSet become TreeSets in natural order that sort null before any
	 * other element.
	 */
	private static class SortedSetInstanceCreator implements InstanceCreator<SortedSet<?>> {
		@Override
		public SortedSet<?> createInstance(Type aType) {
			return new TreeSet<>(Ordering.natural().nullsFirst());
		}
	}

	private GsonUtils() {}

	/**
	 * Anonymous TypeToken subclasses keep the generic arguments, such as List<String> rather than
	 * raw List, at runtime.
	 */
	public static final Type TYPE_LIST_STRING = new TypeToken<List<String>>() {
	}.getType();
	public static final Type TYPE_LIST_LONG = new TypeToken<List<Long>>() {
	}.getType();
	public static final Type TYPE_SET_STRING = new TypeToken<Set<String>>() {
	}.getType();
	public static final Type TYPE_LIST_MAP_STRING_STRING = new TypeToken<List<Map<String, String>>>() {
	}.getType();
	public static final Type TYPE_MAP_STRING_STRING = new TypeToken<Map<String, String>>() {
	}.getType();
	public static final Type TYPE_TREE_MAP_STRING_STRING = new TypeToken<TreeMap<String, String>>() {
	}.getType();
	public static final Type TYPE_MAP_STRING_LONG = new TypeToken<Map<String, Long>>() {
	}.getType();
	public static final Type TYPE_MAP_STRING_OBJECT = new TypeToken<Map<String, Object>>() {
	}.getType();
	public static final Type TYPE_LINKED_MAP_STRING_STRING = new TypeToken<LinkedHashMap<String, String>>() {
	}.getType();
	public static final Type TYPE_MAP_OF_MAPS = new TypeToken<Map<String, Map<String, String>>>() {
	}.getType();

	public static final Gson GSON = new Gson();
	public static final Gson GSON_WITH_NULLS = new GsonBuilder().serializeNulls().create();
	public static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

	public static final Gson GSON_WITHOUT_HTML_ESCAPING = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * registerTypeAdapter binds to the exact Multimap type, not to implementing classes;
	 * serialization writes the asMap view, so key a with values x and y becomes {"a":["x","y"]}.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static final Gson CUSTOM_GSON = new GsonBuilder()
			.registerTypeAdapter(Multimap.class,
					(JsonSerializer<Multimap>) (source, type, context) -> context.serialize(source.asMap()))
			.registerTypeAdapter(Multimap.class, (JsonDeserializer<Multimap>) (json, type, context) -> {
        		// Rebuilds as a HashMap-backed multimap with HashSet values, so
        		// {"a":["x","x","y"]} reads back as a mapped to {x, y} with no order; the input
        		// must be an object whose values are arrays.
        		final SetMultimap<Object, Object> multimap = Multimaps
        				.newSetMultimap(new HashMap<>(), Sets::newHashSet);
				JsonObject jsonObject = (JsonObject) json;
				for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
					for (JsonElement element : ((JsonArray) entry.getValue())) {
						// Every element is taken as a string, so numbers in the arrays come back
						// as their text.
						multimap.get(entry.getKey()).add(element.getAsString());
					}
				}
				return multimap;
			})
			.registerTypeAdapter(Multiset.class, new MultisetInstanceCreator())
			.registerTypeAdapter(SortedSet.class, new SortedSetInstanceCreator())
			.setPrettyPrinting().create();
}
