package com.dorsadex.rpa.jvmagentlegacy.builder;

import com.dorsadex.mfw.modellegacy.dto.ComponentDTO;
import com.dorsadex.mfw.modellegacy.dto.PaneTabDTO;
import com.dorsadex.rpa.jvmagent.meta.JPaneTabMetaIdGenerator;
import com.dorsadex.rpa.jvmagentlegacy.search.TabInfo;
import com.dorsadex.rpa.jvmagentlegacy.util.Assert;

import javax.swing.JTabbedPane;

/** The class for building {@link PaneTabDTO} instance from {@link java.awt.Component} as AWT-wrapper.
 *{@link #build()} should be invoked - this is the starting point of building.
 */
public class PaneTabDTOAwtBuilder extends ComponentDTOAwtBuilder {

    private final JTabbedPane pane;
    private final TabInfo tabInfo;

    private String tabMetaId;

    private String text;
    private int index;
    private ComponentDTO parentPane;

    public PaneTabDTOAwtBuilder(JTabbedPane pane, TabInfo tabInfo) {
        // The base reads geometry and visibility from the whole pane, not from the tab.
        super(pane, false);
        this.pane = Assert.notNull(pane);
        this.tabInfo = Assert.notNull(tabInfo);
    }

    private void readPaneData() {
        parentPane = new ComponentDTOAwtBuilder(pane, false).build();
        text = tabInfo.getLabel();
        index = tabInfo.getTabIndex();
        // getSelectedIndex is -1 when no tab is selected, so no tab is then marked selected.
        setSelected(tabInfo.getTabIndex() == pane.getSelectedIndex());
        // The id combines the pane, the tab label and the tab index.
        tabMetaId = new JPaneTabMetaIdGenerator(pane, text, index).generate();
    }

    /**
     * Builds and returns {@link PaneTabDTO} instance from internal {@linkplain java.awt.Component}.
     *
     * @return the instance of {@link PaneTabDTO}
     */
    @Override
    public PaneTabDTO build() {
        readPaneData();
        final PaneTabDTO paneTab = (PaneTabDTO) super.build();
        // This replaces the pane's meta id from the base build with the tab-specific one.
        paneTab.setMetaId(tabMetaId);
        paneTab.setText(text);
        paneTab.setIndex(index);
        paneTab.setParentPane(parentPane);
        return paneTab;
    }

    @Override
    protected ComponentDTO createComponent() {
        return new PaneTabDTO();
    }
}
