package com.dorsadex.rpa.jvmagent.builder;

import com.dorsadex.mfw.model.dto.ContainerDTO;
import com.dorsadex.mfw.model.dto.WindowDTO;
import com.dorsadex.rpa.jvmagent.awt.AwtWindowClassMapper;
import com.dorsadex.rpa.jvmagent.awt.AwtWindowHWnd;
import com.dorsadex.rpa.jvmagent.util.jvm.JvmProcessInfo;

import java.awt.Window;

/**
 * Builds {@link WindowDTO} object.
 * Should be created and used according to the builder design pattern. First,
 * {@link #WindowDTOAwtBuilder(java.awt.Window, boolean)} constructor should be
 * called to provide mandatory parameters. Then, {@link #build()} can be called
 * to obtain created {@link WindowDTO} object.
 */
public final class WindowDTOAwtBuilder extends ContainerDTOAwtBuilder {

    /**
     * This is read once per class load. Every window built here lives in this JVM, so all of them
     * share this pid.
     */
    private static final int CURRENT_JVM_PID = new JvmProcessInfo().getPid();

    private final long hWnd;

    /**
     * Creates new WindowDTO builder.
     *
     * @param window          a AWT Window.
     * @param includeChildren a flag whether it is necessary to scan window for child containers.
     */
    public WindowDTOAwtBuilder(final Window window, final boolean includeChildren) {
        super(window, includeChildren);
        // The native window handle is read at construction time, not at build().
        this.hWnd = new AwtWindowHWnd(window).get();
    }

    /**
     * This package-private constructor takes the handle as given and skips the AwtWindowHWnd
     * lookup.
     */
    WindowDTOAwtBuilder(final Window window, final boolean includeChildren, final long hWnd) {
        super(window, includeChildren);
        this.hWnd = hWnd;
    }

    /**
     * Builds a WindowDTO object, filling it with the values obtained from the window.
     *
     * @return WindowDTO object.
     * @see #WindowDTOAwtBuilder(java.awt.Window, boolean)
     */
    @Override
    public WindowDTO build() {
        // This cast holds only while createComponent below returns a WindowDTO.
        final WindowDTO window = (WindowDTO) super.build();
        // These values are set after super.build(), so they are the ones that end up in the DTO.
        window.setClassName(className());
        window.setFullClassName(fullClassName());
        window.setHWnd(hWnd);
        window.setPid(CURRENT_JVM_PID);
        return window;
    }

    @Override
    protected ContainerDTO createComponent() {
        return new WindowDTO();
    }

    private String className() {
        final AwtWindowClassMapper mapper = new AwtWindowClassMapper();
        // The short class name goes through the mapper, while fullClassName keeps the raw class
        // name.
        return mapper.mappedClassName(componentReader.getComponentClass());
    }

    private String fullClassName() {
        return componentReader.getComponentClass().getName();
    }

}
