/*
 * Holds a modification time window for resource filters, built from fixed endpoints or relative to
 * the current time, and serializes it to JSON with both endpoints in one pattern. The Clock
 * overload computes the relative window against a supplied clock.
 */
package com.dorsadex.rpa.helpers.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalUnit;
import java.util.Optional;

/**
 * An object that holds modification period (from and to)
 */
@SuppressWarnings("unused")
class FilterPeriod {

	/**
	 * Written into the JSON under "format" next to the endpoints it formats.
	 */
	static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	final LocalDateTime from;
	final LocalDateTime to;

	FilterPeriod(LocalDateTime from, LocalDateTime to) {
		this.from = from;
		this.to = to;
	}

	public JsonElement asJson() {
		var object = new JsonObject();
		object.addProperty("format", FORMAT);
		object.addProperty("from", from.format(DateTimeFormatter.ofPattern(FORMAT)));
		object.addProperty("to", to.format(DateTimeFormatter.ofPattern(FORMAT)));
		return object;
	}

	static Optional<FilterPeriod> fixedPeriod(LocalDateTime dateFrom, LocalDateTime dateTo) {
		return Optional.of(new FilterPeriod(dateFrom, dateTo));
	}

	/**
	 * From is now minus amount units and to is now; for example, 2 HOURS at 14:37:25 gives
	 * 12:37:00 to 14:37:00.
	 */
	static Optional<FilterPeriod> relativePeriod(int amount, TemporalUnit type) {
		return Optional.of(new FilterPeriod(nowWithShift(amount, type, Optional.empty()), now(Optional.empty())));
	}

	static Optional<FilterPeriod> relativePeriod(int amount, TemporalUnit type, Clock clock) {
		return Optional.of(new FilterPeriod(nowWithShift(amount, type, Optional.of(clock)), now(Optional.of(clock))));
	}

	LocalDateTime getFrom() {
		return from;
	}

	LocalDateTime getTo() {
		return to;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		var that = (FilterPeriod) o;
		if (!from.equals(that.from)) return false;
		return to.equals(that.to);
	}

	@Override
	public int hashCode() {
		var result = from.hashCode();
		result = 31 * result + to.hashCode();
		return result;
	}

	private static LocalDateTime nowWithShift(int amount, TemporalUnit unit, Optional<Clock> clock) {
		return now(clock).minus(amount, unit);
	}

	private static LocalDateTime now(Optional<Clock> clock) {
		// Zeroing seconds and nanos truncates both endpoints to the minute.
		return clock.map(LocalDateTime::now).orElse(LocalDateTime.now()).withNano(0).withSecond(0);
	}
}
