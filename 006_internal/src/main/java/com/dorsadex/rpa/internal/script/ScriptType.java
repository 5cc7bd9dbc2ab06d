/*
 * The script kinds ArgumentProcessor can pick; AUTOIT is its fallback.
 */
package com.dorsadex.rpa.internal.script;

public enum ScriptType {
    GROOVY,
    AUTOIT,
    JAVA_SCRIPT;
}
