package com.dorsadex.mfw.model.dto;

/**
 * Snapshot of one titled tab of a JTabbedPane.
 */
public class PaneTabDTO extends ComponentDTO {

    private static final long serialVersionUID = 1L;

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
