package com.dorsadex.rpa.jvmagent.builder;

import com.dorsadex.mfw.model.dto.ComponentDTO;

import java.awt.Component;

/**
 * Builds {@link ComponentDTO} object for the {@link Component}.
 */
public final class ComponentDTOAwtBuilder extends ContainerDTOAwtBuilder {

    /**
     * Constructs the Component builder.
     *
     * @param component the component.
     * @param context provide additional information about whole hierarchy.
     * @param includeChildren if true then children will be built.
     */
    public ComponentDTOAwtBuilder(Component component, BuilderContext context, boolean includeChildren) {
        super(component, context, includeChildren);
    }

    /**
     * Constructs the Component builder and built its context automatically. If the provided component doesn't have any parent it
     * internal context will be built only for this component. It's useful when you need to build only single components. Otherwise
     * use {@link #ComponentDTOAwtBuilder(Component, BuilderContext, boolean)} to omit of the extra work for context building.
     *
     * @param component the component.
     * @param includeChildren if true then children will be built.
     */
    public ComponentDTOAwtBuilder(Component component, boolean includeChildren) {
        super(component, includeChildren);
    }

    @Override
    public ComponentDTO build() {
        // The cast holds because createComponent below returns a ComponentDTO. The common fields
        // are filled first, then the component-only ones.
        ComponentDTO component = (ComponentDTO) super.build();
        component.setText(text());
        // The instance is -1 when the component is not in the context's hierarchy.
        component.setInstance(instance());
        component.setSelected(selected());
        component.setEnabled(enabled());
        return component;
    }

    @Override
    protected ComponentDTO createComponent() {
        return new ComponentDTO();
    }

    private String text() {
        return componentReader.getText().orElseNull();
    }

    /**
     * Returns instance. Instance of a component in the existing hierarchy. The instances are counted from 1.
     *
     * @return component instance.
     */
    private int instance() {
        return context.getInstance(component);
    }

    /**
     * A missing value reads as not selected; enabled below defaults to false the same way.
     */
    private boolean selected() {
        return componentReader.isSelected().orElse(false);
    }

    private boolean enabled() {
        return componentReader.isEnabled().orElse(false);
    }
}
