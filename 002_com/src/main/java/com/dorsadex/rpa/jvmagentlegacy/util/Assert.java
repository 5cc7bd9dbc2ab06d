package com.dorsadex.rpa.jvmagentlegacy.util;

/**
 * Argument checks of the legacy search; see {@link com.dorsadex.rpa.jvmagent.util.Assert}.
 */
public final class Assert {

    private Assert() {
    }

    public static <T> T notNull(T value) {
        return com.dorsadex.rpa.jvmagent.util.Assert.notNull(value);
    }
}
