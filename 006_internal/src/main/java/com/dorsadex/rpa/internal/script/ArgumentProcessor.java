/*
 * Reads a positional argument array for running a script. Element 0 may name the script type,
 * element 1 may hold a Long timeout, and element 1 or 2 may hold a string map of parameters. The
 * methods keep no state and each reads the same layout on its own; excludeJavaScriptArgument drops
 * a leading JavaScript marker so the remaining arguments can be passed on.
 */
package com.dorsadex.rpa.internal.script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;

public class ArgumentProcessor {
    /**
     * The type name is matched case-insensitively against the enum constant name, so "groovy"
     * gives GROOVY. An empty or null array, a null first element or any other text falls back to
     * AUTOIT.
     */
    public ScriptType getScriptType(Object[] args) {
        if (ArrayUtils.isEmpty(args)) {
            return ScriptType.AUTOIT;
        }
        Object firstArgument = args[0];
        if (firstArgument != null) {
            if (ScriptType.GROOVY.toString().equalsIgnoreCase(firstArgument.toString())) {
                return ScriptType.GROOVY;
            } else if (ScriptType.JAVA_SCRIPT.toString().equalsIgnoreCase(firstArgument.toString())) {
                return ScriptType.JAVA_SCRIPT;
            }
        }
        return ScriptType.AUTOIT;
    }

    /**
     * Only a boxed Long at index 1 is accepted; an Integer 30 there gives 0.
     */
    public long getScriptTimeout(Object[] args) {
        if ((args != null) && (args.length > 1) && (args[1] instanceof Long)) {
            return (Long) args[1];
        } else {
            return 0;
        }
    }

    /**
     * Index 1 is checked before index 2. The array must not be null, and the map's key and value
     * types are not checked by the cast.
     */
    public Map<String, String> getMapParams(Object[] args) {
        if ((args.length > 1) && (args[1] instanceof java.util.Map)) {
            return (Map<String, String>) args[1];
        } else if ((args.length > 2) && (args[2] instanceof java.util.Map)) {
            return (Map<String, String>) args[2];
        } else {
            return Collections.<String, String>emptyMap();
        }
    }

    /**
     * Returns a new array. Only index 0 is removed, and only when it reads as JAVA_SCRIPT.
     */
    public Object[] excludeJavaScriptArgument(Object[] args) {
        List<Object> list = new ArrayList<>(Arrays.asList(args));
        Optional<Object> first = list.stream().findFirst();
        if (first.isPresent() && ScriptType.JAVA_SCRIPT.toString().equalsIgnoreCase(first.get().toString())) {
            list.remove(0);
        }
        return list.toArray();
    }
}
