/*
 * Turns each titled tab of a JTabbedPane into a DTO parented to the pane's DTO. The tabs are first
 * collected as TabInfo records from JTabbedPaneReader, and each record is then passed to
 * PaneTabDTOAwtBuilder. The reader is created once per provider.
 */
package com.dorsadex.rpa.jvmagent.builder.child;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.ContainerDTO;
import com.dorsadex.mfw.model.util.StringUtils;
import com.dorsadex.rpa.jvmagent.builder.PaneTabDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.data.JTabbedPaneReader;
import com.dorsadex.rpa.jvmagent.search.TabInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

final class JTabbedPaneChildrenProvider implements ChildrenProvider {
	private final JTabbedPane pane;
	private final JTabbedPaneReader paneReader;
	private final ComponentDTO paneDto;

	JTabbedPaneChildrenProvider(JTabbedPane pane, ComponentDTO paneDto) {
		this.pane = pane;
		this.paneReader = new JTabbedPaneReader(pane);
		this.paneDto = paneDto;
	}

	@Override
	public ContainerDTO[] children() {
		List<TabInfo> tabsInfo = retrieveTabsInfo();
		ContainerDTO[] children = new ContainerDTO[tabsInfo.size()];
		for (int i = 0; i < tabsInfo.size(); i++) {
			TabInfo tabInfo = tabsInfo.get(i);
			// Each entry keeps the tab's position in the pane rather than its position in this
			// array, so the two can differ.
			children[i] = new PaneTabDTOAwtBuilder(pane, paneDto, tabInfo).build();
		}
		return children;
	}

	private List<TabInfo> retrieveTabsInfo() {
		// When the reader gives no count, it is treated as zero, so the result is an empty list.
		int tabCount = paneReader.getTabCount().orElse(0);
		List<TabInfo> tabs = new ArrayList<>(tabCount);
		for (int i = 0; i < tabCount; i++) {
			// tabs without a title are skipped
			String title = paneReader.getTitleAt(i).orElseNull();
			if (StringUtils.isNotEmpty(title)) {
				// Stores the real tab index. For example, with three tabs where tab 1 has no
				// title, the list holds indices 0 and 2 and the returned array has length 2.
				tabs.add(new TabInfo(i, title));
			}
		}
		return tabs;
	}

}
