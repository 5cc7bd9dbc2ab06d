package com.dorsadex.rpa.jvmagentlegacy.awt;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.LinkedHashMap;
import java.util.Map;

import sun.awt.EmbeddedFrame;

/**
 * Legacy class mapper for Swing and AWT top-level containers.
 */
public final class AwtWindowClassMapper {

    public static final String DIALOG_CLASS_NAME = "SunAwtDialog";
    public static final String CANVAS_CLASS_NAME = "SunAwtCanvas";
    public static final String FRAME_CLASS_NAME = "SunAwtFrame";

    /**
     * Iteration follows insertion order and the first assignable key wins, so EmbeddedFrame, a
     * Frame subclass, must stay ahead of Frame or embedded frames would map to the frame name.
     */
    private static final Map<Class, String> WINDOW_CLASS_MAPPING = new LinkedHashMap<>();

    static {
        WINDOW_CLASS_MAPPING.put(Dialog.class, DIALOG_CLASS_NAME);
        WINDOW_CLASS_MAPPING.put(EmbeddedFrame.class, CANVAS_CLASS_NAME);
        WINDOW_CLASS_MAPPING.put(Frame.class, FRAME_CLASS_NAME);
    }

    /**
     * Returns mapped class name for the specified {@code type}. Mapping is performed for
     * top-level containers such as {@link Frame}, {@link Dialog}.
     *
     * @param type the class
     * @return the mapped class name
     */
    public String mappedClassName(Class<?> type) {
        // A null type maps to null.
        if (type == null) {
            return null;
        }
        for (Class<?> windowClass : WINDOW_CLASS_MAPPING.keySet()) {
            if (windowClass.isAssignableFrom(type)) {
                return WINDOW_CLASS_MAPPING.get(windowClass);
            }
        }
        // Types that are neither a Dialog nor a Frame fall back to their simple class name.
        return type.getSimpleName();
    }

}
