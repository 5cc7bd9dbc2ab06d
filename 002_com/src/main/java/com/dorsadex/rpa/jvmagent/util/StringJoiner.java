package com.dorsadex.rpa.jvmagent.util;

import java.util.Collection;

/**
 * Joins the items of a collection with a separator, e.g. [0, 2, 1] and ";" give "0;2;1".
 */
public final class StringJoiner {

    private final Collection<?> items;
    private final String separator;

    public StringJoiner(Collection<?> items, String separator) {
        this.items = Assert.notNull(items);
        this.separator = Assert.notNull(separator);
    }

    public String join() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }
}
