/*
 * Turns a format with {} placeholders and its arguments into text: each placeholder becomes the
 * matching argument in single quotes, and throwable arguments show their message inline, with
 * their full text appended at the end.
 */
package com.dorsadex.rpa.jvmagent.logging;

import com.dorsadex.mfw.model.util.StringUtils;
import com.dorsadex.rpa.jvmagent.util.Assert;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MessageFormatter {

    private static final Pattern BRACKETS_PATTERN = Pattern.compile("{}", Pattern.LITERAL);
    private static final String ARG_REPLACEMENT = Matcher.quoteReplacement("'%s'");

    private MessageFormatter() {
    }


    public static String format(String format, Object... args) {
        Assert.notNull(format);
        // Without arguments the format comes back untouched, so any {} stays as written.
        if (args == null || args.length == 0) {
            return format;
        }
        // Percent signs are doubled first so String.format keeps them literal, and then each {}
        // becomes '%s'; for "Took {} ms, 50%" with 12 this gives "Took '12' ms, 50%".
        String template = BRACKETS_PATTERN.matcher(format.replace("%", "%%")).replaceAll(ARG_REPLACEMENT);
        return String.format(template, makePrintableArgs(args)) + findStackTraces(args);
    }

    private static String findStackTraces(Object... args) {
        Assert.notNull(args);
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                sb.append("\n\n");
                sb.append(StringUtils.toString((Throwable) arg));
            }
        }
        return sb.toString();
    }

    private static Object[] makePrintableArgs(Object... args) {
        Assert.notNull(args);
        // The work is done on a copy, so the caller's array stays unchanged; a throwable with no
        // message is shown by its toString.
        Object[] result = Arrays.copyOf(args, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Throwable) {
                Throwable t = (Throwable) args[i];
                String msg = t.getMessage();
                result[i] = msg != null ? msg : t.toString();
            }
        }
        return result;
    }

}
