package com.dorsadex.rpa.jvmagent.builder;

import com.dorsadex.mfw.model.dto.ContainerDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.rpa.jvmagent.builder.child.ChildrenProvider;
import com.dorsadex.rpa.jvmagent.builder.child.CollectiveChildrenProvider;
import com.dorsadex.rpa.jvmagent.data.ComponentReader;
import com.dorsadex.rpa.jvmagent.data.JComponentReader;
import com.dorsadex.rpa.jvmagent.meta.ComponentMetaIdGenerator;
import com.dorsadex.rpa.jvmagent.meta.MetaIdGenerator;
import com.dorsadex.rpa.jvmagent.util.Assert;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;

/**
 * Unifies common logic for all JavaSwing components.
 */
abstract class ContainerDTOAwtBuilder {

    /** The component itself which will be transformed. */
    protected final Component component;
    /** Provider of global information about hierarchy. */
    protected final BuilderContext context;
    /** The child components of the {@link #component} will be built if true. */
    protected final boolean includeChildren;
    protected final ComponentReader componentReader;
    protected final MetaIdGenerator metaGenerator;
    /** Take care about the selection of the proper children provider according to {@link #component} and {@link #includeChildren}. */
    protected final ChildrenProvider childrenProvider;

    /**
     * Constructs the Component builder. ContainerDto for the component and its children will be built. The count of built values can
     * be changed using {@link #includeChildren} property.
     *
     * @param component the component.
     * @param context provide additional information about whole hierarchy.
     * @param includeChildren if true then children will be built.
     */
    ContainerDTOAwtBuilder(Component component, BuilderContext context, boolean includeChildren) {
        this.component = Assert.notNull(component);
        this.context = Assert.notNull(context);
        this.includeChildren = includeChildren;
        componentReader = new ComponentReader(component);
        metaGenerator = new ComponentMetaIdGenerator(component);
        // Created even when includeChildren is false. It shares this context, so the children get
        // instance and zIndex values from the same hierarchy.
        childrenProvider = new CollectiveChildrenProvider(component, context);
    }

    /**
     * Constructs the Component builder and built its context automatically. If the provided component doesn't have any parent it
     * internal context will be built only for this component. It's useful when you need to build only single components. Otherwise
     * use {@link #ContainerDTOAwtBuilder(Component, BuilderContext, boolean)} to omit of the extra work for context building.
     *
     * @param component the component.
     * @param includeChildren if true then children will be built.
     */
    ContainerDTOAwtBuilder(Component component, boolean includeChildren) {
        // Builds a context from the component's root on every call. Builders for many components
        // of one tree should share a single context instead.
        this(component, new BuilderContext(component), includeChildren);
    }

    ContainerDTO build() {
        ContainerDTO component = createComponent();
        component.setMetaId(metaId());
        component.setName(name());
        component.setTitle(title());
        component.setClassName(className());
        component.setFullClassName(fullClassName());
        component.setLocation(location());
        component.setLocationOnScreen(locationOnScreen());
        component.setSize(size());
        component.setVisible(visible());
        component.setTooltip(tooltip());
        component.setZIndex(zIndex());
        // Children are set before each gets its parent back-link, so every child points at this
        // DTO.
        if (includeChildren) {
            ContainerDTO[] children = childrenProvider.children();
            component.setContainers(children);
            for (ContainerDTO child : children) {
                child.setParent(component);
            }
        }
        return component;
    }

    /**
     * It's necessary to use unified parent class for both {@link ComponentDTO} and {@link ContainerDTO} for build logic
     * simplification. But it's convenient to have distinct return type for both builders. Thus this method uses in the builders to
     * create necessary object.
     *
     * @return new component.
     */
    protected abstract ContainerDTO createComponent();

    private String metaId() {
        return metaGenerator.generate();
    }

    private String name() {
        // Falls back to toString when the reader has no name, so the name is never null.
        return componentReader.getName().orElse(component.toString());
    }

    private String title() {
        return componentReader.getTitle().orElseNull();
    }

    private String className() {
        return componentReader.getComponentClass().getSimpleName();
    }

    private String fullClassName() {
        return componentReader.getComponentClass().getName();
    }

    private PointDTO location() {
        // Integer.MIN_VALUE on both axes marks an unknown location.
        Point defaultLocation = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
        Point location = componentReader.getLocation().orElse(defaultLocation);
        return PointDTO.of(location);
    }

    private PointDTO locationOnScreen() {
        Point defaultLocation = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // The screen location is read only while the component is showing, since AWT throws
        // IllegalComponentStateException for one that is not. Hidden components get the MIN_VALUE
        // marker.
        return visible()
                ? PointDTO.of(componentReader.getLocationOnScreen().orElse(defaultLocation))
                : PointDTO.of(defaultLocation);
    }

    private DimensionDTO size() {
        // A missing size gives 0x0. A negative width or height collapses both to 0x0, not just the
        // negative one.
        Dimension size = componentReader.getSize().orElse(new Dimension());
        if (size.width < 0 || size.height < 0) {
            return new DimensionDTO(0, 0);
        }
        return DimensionDTO.of(size);
    }

    /**
     * Returns zOrder(zIndex). zIndex of the component could be compared upon others only if they all inside the same hierarchy.
     * Otherwise component will have zIndex 0 for other hierarchies.
     *
     * @return component zIndex or 0 for other hierarchies.
     */
    private int zIndex() {
        return context.getZIndex(component);
    }

    private boolean visible() {
        // isShowing requires the component and all its ancestors to be visible and on screen. That
        // is stricter than isVisible.
        return componentReader.isShowing().orElse(false);
    }

    private String tooltip() {
        // Only Swing components carry tooltips, so plain AWT components always get null.
        if (component instanceof JComponent) {
            JComponentReader reader = new JComponentReader((JComponent) component);
            return reader.getToolTipText().orElseNull();
        }
        return null;
    }
}
