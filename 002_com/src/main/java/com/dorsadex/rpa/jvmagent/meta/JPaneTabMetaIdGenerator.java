/*
 * Extends a JTabbedPane's component meta-id with one tab's identity: the PaneTabDTO class name,
 * the tab text and its index, written after the component keys.
 */
package com.dorsadex.rpa.jvmagent.meta;

import com.dorsadex.mfw.model.dto.PaneTabDTO;

import java.util.Map;

import javax.swing.JTabbedPane;

public class JPaneTabMetaIdGenerator extends ComponentMetaIdGenerator implements MetaIdGenerator {

    private final String text;
    private final int index;

    public JPaneTabMetaIdGenerator(JTabbedPane tabbedPane, String text, int index) {
        super(tabbedPane);
        // Text and index are stored as given, without a null check or a range check against the
        // pane's tab count.
        this.text = text;
        this.index = index;
    }

    @Override
    protected Map<String, String> getMetaParts() {
        Map<String, String> metaParts = super.getMetaParts();

        metaParts.put(MetaIdKeysConstant.PANE_TAB_CLASS, PaneTabDTO.class.getName());
        metaParts.put(MetaIdKeysConstant.PANE_TAB_TEXT, text);
        metaParts.put(MetaIdKeysConstant.PANE_TAB_INDEX, String.valueOf(index));

        return metaParts;
    }
}
