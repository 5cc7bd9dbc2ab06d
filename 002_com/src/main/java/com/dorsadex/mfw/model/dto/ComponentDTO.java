/*
 * Adds a text, an instance number and selected and enabled flags to the container snapshot. Every
 * field is a plain property that keeps its Java default (null, 0 or false) until a setter runs.
 * Serialization writes them along with the inherited container fields.
 */
package com.dorsadex.mfw.model.dto;

/**
 * Snapshot of a component: a container with text, instance number and state.
 */
public class ComponentDTO extends ContainerDTO {

    private static final long serialVersionUID = 1L;

    private String text;
    /**
     * Stored exactly as given, with no range check.
     */
    private int instance;
    private boolean selected;
    private boolean enabled;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
