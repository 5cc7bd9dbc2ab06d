package com.dorsadex.mfw.modellegacy.dto;

/**
 * JTabbedPane tab description built by the legacy descriptor search.
 */
public class PaneTabDTO extends ComponentDTO {

    private ComponentDTO parentPane;
    private int index;

    public void setParentPane(ComponentDTO parentPane) {
        this.parentPane = parentPane;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
