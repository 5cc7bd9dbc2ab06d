package com.dorsadex.rpa.jvmagent.builder;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PaneTabDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.rpa.jvmagent.data.JTabbedPaneReader;
import com.dorsadex.rpa.jvmagent.meta.JPaneTabMetaIdGenerator;
import com.dorsadex.rpa.jvmagent.search.TabInfo;
import com.dorsadex.rpa.jvmagent.util.Assert;

import java.awt.Rectangle;

import javax.swing.JTabbedPane;

/**
 * Builds {@link PaneTabDTO} object from {@link JTabbedPane} and {@link TabInfo} objects.
 * <p>
 * Should be created and used according to the builder design pattern. First,
 * {@link #PaneTabDTOAwtBuilder(JTabbedPane, ComponentDTO, TabInfo)} constructor should be called to provide
 * mandatory parameters. Then, {@link #build()} can be called to obtain created {@link PaneTabDTO} object.
 */
public final class PaneTabDTOAwtBuilder {

    private final JTabbedPane pane;
    private final ComponentDTO paneDto;
    private final TabInfo tabInfo;

    private final JTabbedPaneReader paneReader;
    private final Rectangle tabRect;

    /**
     * Creates a new TabDTO builder.
     *
     * @param pane    a pane of the tab.
     * @param paneDto a pane component dto.
     * @param tabInfo a tab info.
     */
    public PaneTabDTOAwtBuilder(final JTabbedPane pane, final ComponentDTO paneDto, final TabInfo tabInfo) {
        this.pane = Assert.notNull(pane);
        this.paneDto = Assert.notNull(paneDto);
        this.tabInfo = Assert.notNull(tabInfo);

        this.paneReader = new JTabbedPaneReader(pane);
        // The tab bounds are read once, here. If they cannot be read, an empty Rectangle is used,
        // so size() gives 0x0 and location() gives 0,0.
        this.tabRect = paneReader.getBoundsAt(index()).orElse(new Rectangle());
    }

    /**
     * Builds a TabDTO object, filling it with the values obtained from the tab parent pane.
     *
     * @return TabDTO object.
     * @see #PaneTabDTOAwtBuilder(javax.swing.JTabbedPane, ComponentDTO, TabInfo)
     */
    public PaneTabDTO build() {
        final PaneTabDTO paneTab = new PaneTabDTO();

        // The meta id is derived from the pane, the tab label and the tab index, so two tabs with
        // the same label still get different ids through their index.
        paneTab.setMetaId(metaId());
        paneTab.setText(text());
        paneTab.setIndex(index());
        paneTab.setSelected(selected());
        paneTab.setSize(size());
        paneTab.setLocation(location());
        paneTab.setLocationOnScreen(locationOnScreen());

        // The name, title, class, visibility, tooltip, instance and enabled state all come from
        // the parent pane's DTO, so a tab reports the same values as its pane.
        paneTab.setName(paneDto.getName());
        paneTab.setTitle(paneDto.getTitle());
        paneTab.setClassName(paneDto.getClassName());
        paneTab.setFullClassName(paneDto.getFullClassName());
        paneTab.setVisible(paneDto.isVisible());
        paneTab.setTooltip(paneDto.getTooltip());
        paneTab.setInstance(paneDto.getInstance());
        paneTab.setEnabled(paneDto.isEnabled());

        return paneTab;
    }

    private String metaId() {
        return new JPaneTabMetaIdGenerator(pane, text(), index()).generate();
    }

    private String text() {
        return tabInfo.getLabel();
    }

    private int index() {
        return tabInfo.getTabIndex();
    }

    private boolean selected() {
        // If no selected index can be read, -1 is compared instead, so a non-negative tab index
        // never counts as selected.
        return index() == paneReader.getSelectedIndex().orElse(-1);
    }

    private DimensionDTO size() {
        if (tabRect != null) {
            final int width = (int) tabRect.getWidth();
            final int height = (int) tabRect.getHeight();
            // If either side is negative, both are replaced, so a 40 by -1 rectangle becomes 0x0.
            if (width >= 0 && height >= 0) {
                return new DimensionDTO(width, height);
            }
        }
        return new DimensionDTO(0, 0);
    }

    private PointDTO location() {
        if (tabRect != null) {
            return new PointDTO(tabRect.x, tabRect.y);
        }
        // Integer.MIN_VALUE in both coordinates marks an unknown location.
        return new PointDTO(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private PointDTO locationOnScreen() {
        // The screen point is the pane's screen origin plus the tab offset inside the pane. For
        // example, a pane at (100,200) and a tab at (5,0) give (105,200). A hidden pane yields the
        // MIN_VALUE pair.
        if (tabRect != null && paneDto.isVisible()) {
            final PointDTO paneLocation = paneDto.getLocationOnScreen();
            return new PointDTO(
                    paneLocation.getX() + tabRect.x,
                    paneLocation.getY() + tabRect.y
            );
        }
        return new PointDTO(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
}
