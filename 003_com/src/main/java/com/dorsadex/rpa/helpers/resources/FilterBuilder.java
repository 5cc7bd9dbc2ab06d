/*
 * Collects the options for listing a folder on the agent through chained setters, then passes
 * itself to the Filter constructor in get. Files and folders are chosen at construction, which
 * only same-package code can call. Every other option starts unset or false.
 */
package com.dorsadex.rpa.helpers.resources;

import java.time.LocalDateTime;
import java.time.temporal.TemporalUnit;
import java.util.Optional;

/**
 * Builds a {@link Filter} for listing a folder on the agent.
 */
public class FilterBuilder {

	boolean includeFiles;
	boolean includeFolders;
	boolean includeSubFolders = false;
	Optional<String> regexp = Optional.empty();
	Optional<FilterPeriod> period = Optional.empty();
	Optional<Long> sizeNotLessThan = Optional.empty();
	Optional<Long> sizeNoMoreThan = Optional.empty();

	FilterBuilder(boolean includeFiles, boolean includeFolders) {
		this.includeFiles = includeFiles;
		this.includeFolders = includeFolders;
	}

	public FilterBuilder includeSubFolders() {
		this.includeSubFolders = true;
		return this;
	}

	public FilterBuilder regexp(String regexp) {
		// Optional.of throws NullPointerException for a null pattern, so a null fails here, at the
		// call.
		this.regexp = Optional.of(regexp);
		return this;
	}

	public FilterBuilder sizeNotLessThan(long size) {
		this.sizeNotLessThan = Optional.of(size);
		return this;
	}

	public FilterBuilder sizeNoMoreThan(long size) {
		this.sizeNoMoreThan = Optional.of(size);
		return this;
	}

	/**
	 * Each period call replaces any earlier one, fixed or relative, and every other setter
	 * likewise keeps only its last value.
	 */
	public FilterBuilder period(LocalDateTime from, LocalDateTime to) {
		this.period = FilterPeriod.fixedPeriod(from, to);
		return this;
	}

	public FilterBuilder period(int amount, TemporalUnit unit) {
		this.period = FilterPeriod.relativePeriod(amount, unit);
		return this;
	}

	/**
	 * Filter reads these package-private fields directly, so fields set after get do not change a
	 * Filter already built.
	 */
	public Filter get() {
		return new Filter(this);
	}
}
