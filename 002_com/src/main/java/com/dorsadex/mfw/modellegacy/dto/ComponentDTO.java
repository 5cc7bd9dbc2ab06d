package com.dorsadex.mfw.modellegacy.dto;

/**
 * Component description built by the legacy descriptor search.
 */
public class ComponentDTO extends ContainerDTO {

    private String text;
    private int instance;
    private boolean selected;

    public void setText(String text) {
        this.text = text;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
