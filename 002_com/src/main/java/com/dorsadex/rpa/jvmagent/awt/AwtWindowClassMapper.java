/*
 * Maps an AWT window's class to a native window class name. It checks a fixed, ordered table of
 * base types and returns the name of the first one the class extends, or else the class's own
 * simple name.
 */
package com.dorsadex.rpa.jvmagent.awt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import sun.awt.EmbeddedFrame;

public final class AwtWindowClassMapper {

    public static final String DIALOG_CLASS_NAME = "SunAwtDialog";
    public static final String CANVAS_CLASS_NAME = "SunAwtCanvas";  // its for embedded swing frame
    public static final String FRAME_CLASS_NAME = "SunAwtFrame";

    /**
     * Insertion order matters because lookup returns the first assignable key. EmbeddedFrame is a
     * subclass of Frame, so it must be checked before Frame, or embedded frames would get the
     * frame name.
     */
    private final static Map<Class, String> WINDOW_CLASS_MAPPING = Collections.unmodifiableMap(new LinkedHashMap<Class, String>() {
        {
            put(Dialog.class, DIALOG_CLASS_NAME);
            put(EmbeddedFrame.class, CANVAS_CLASS_NAME);
            put(Frame.class, FRAME_CLASS_NAME);
        }
    });

    /**
     * Collection of all unique window classes.
     */
    public static final Collection<String> WINDOW_CLASSES = Collections.unmodifiableCollection(WINDOW_CLASS_MAPPING.values());

    public String mappedClassName(Class<?> type) {
        // A null type gives null rather than a name.
        if (type == null) {
            return null;
        }
        for (Map.Entry<Class, String> entry : WINDOW_CLASS_MAPPING.entrySet()) {
            Class<?> windowClass = entry.getKey();
            if (windowClass.isAssignableFrom(type)) {
                return entry.getValue();
            }
        }
        // Types matching no entry, such as a plain Window, fall back to their simple name, here
        // "Window".
        return type.getSimpleName();
    }
}
