package com.dorsadex.rpa.helpers.resources;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Optional;

/**
 * Filter is an object that lets filtering resources (files and folders) by the following conditions:
 * - type of a resource (files, folders, files+folders)
 * - name pattern (regular expression)
 * - size filter: include only custom size range
 * - modification period filter
 * - resource processing rules like searching in subfolders
 */
@SuppressWarnings("unused")
public class Filter {

	private final boolean includeFiles;
	private final boolean includeFolders;
	private final boolean includeSubFolders;
	private final Optional<String> regexp;
	private final Optional<FilterPeriod> period;
	private final Optional<Long> sizeNotLessThan;
	private final Optional<Long> sizeNoMoreThan;

	/**
	 * Every field is copied once from the builder. The values are primitives or Optionals, so
	 * later builder changes do not alter this filter.
	 */
	Filter(FilterBuilder filterBuilder) {
		includeFiles = filterBuilder.includeFiles;
		includeFolders = filterBuilder.includeFolders;
		includeSubFolders = filterBuilder.includeSubFolders;
		regexp = filterBuilder.regexp;
		period = filterBuilder.period;
		sizeNotLessThan = filterBuilder.sizeNotLessThan;
		sizeNoMoreThan = filterBuilder.sizeNoMoreThan;
	}

	/**
	 * Three JSON keys differ from the field names: searchInSubFolders, minimalSize and
	 * maximalSize. Empty optionals are left out entirely rather than written as null, while the
	 * three booleans are always present.
	 */
	public String asJsonString() {
		var object = new JsonObject();
		object.addProperty("includeFiles", includeFiles);
		object.addProperty("includeFolders", includeFolders);
		object.addProperty("searchInSubFolders", includeSubFolders);
		regexp.ifPresent(regexpString -> object.addProperty("regexp", regexpString));
		sizeNotLessThan.ifPresent(size -> object.addProperty("minimalSize", size));
		sizeNoMoreThan.ifPresent(size -> object.addProperty("maximalSize", size));
		period.ifPresent(periodFilter -> object.add("period", periodFilter.asJson()));
		// The JSON is produced by Gson's default settings.
		return new Gson().toJson(object);
	}

	/**
	 * Creates filter builder that targets only files
	 *
	 * @return filter builder
	 */
	public static FilterBuilder files() {
		return new FilterBuilder(true, false);
	}

	/**
	 * Creates filter builder that targets only folders
	 *
	 * @return filter builder
	 */
	public static FilterBuilder folders() {
		return new FilterBuilder(false, true);
	}

	/**
	 * Creates filter builder that targets files and folders
	 *
	 * @return filter builder
	 */
	public static FilterBuilder filesAndFolders() {
		return new FilterBuilder(true, true);
	}

	boolean isIncludeFiles() {
		return includeFiles;
	}

	boolean isIncludeFolders() {
		return includeFolders;
	}

	boolean isIncludeSubFolders() {
		return includeSubFolders;
	}

	Optional<String> getRegexp() {
		return regexp;
	}

	Optional<FilterPeriod> getPeriod() {
		return period;
	}

	Optional<Long> getSizeNotLessThan() {
		return sizeNotLessThan;
	}

	Optional<Long> getSizeNoMoreThan() {
		return sizeNoMoreThan;
	}

	/**
	 * This compares the same seven fields that hashCode uses, which keeps the two consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		var filter = (Filter) o;
		if (includeFiles != filter.includeFiles) return false;
		if (includeFolders != filter.includeFolders) return false;
		if (includeSubFolders != filter.includeSubFolders) return false;
		if (!regexp.equals(filter.regexp)) return false;
		if (!period.equals(filter.period)) return false;
		if (!sizeNotLessThan.equals(filter.sizeNotLessThan)) return false;
		return sizeNoMoreThan.equals(filter.sizeNoMoreThan);
	}

	@Override
	public int hashCode() {
		var result = (includeFiles ? 1 : 0);
		result = 31 * result + (includeFolders ? 1 : 0);
		result = 31 * result + (includeSubFolders ? 1 : 0);
		// An absent Optional contributes 0 at its position in the 31-based combination.
		result = 31 * result + regexp.map(String::hashCode).orElse(0);
		result = 31 * result + period.map(FilterPeriod::hashCode).orElse(0);
		result = 31 * result + sizeNotLessThan.map(size -> size.hashCode()).orElse(0);
		result = 31 * result + sizeNoMoreThan.map(size -> size.hashCode()).orElse(0);
		return result;
	}
}
