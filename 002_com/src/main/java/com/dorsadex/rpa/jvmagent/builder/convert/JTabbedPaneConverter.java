/*
 * Finds the JTabbedPane tab matching a meta id and builds its DTO. The pane's own DTO is built
 * first, with the false flag, to act as its parent. It returns null when no tab matches, which
 * sends AggregateComponentBuilder to its fallback build.
 */
package com.dorsadex.rpa.jvmagent.builder.convert;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.rpa.jvmagent.builder.ComponentDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.builder.PaneTabDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.search.ControlTabbedPaneSearcher;
import com.dorsadex.rpa.jvmagent.search.TabInfo;

import java.awt.Component;

import javax.swing.JTabbedPane;

class JTabbedPaneConverter implements ComponentConverter<JTabbedPane> {

	@Override
	public boolean canConvert(Component component) {
		return component instanceof JTabbedPane;
	}

	@Override
	public ComponentDTO convert(JTabbedPane pane, String metaId) {
		TabInfo tab = ControlTabbedPaneSearcher.findTabByMeta(pane, metaId);
		if (tab != null) {
			ComponentDTO paneDto = new ComponentDTOAwtBuilder(pane, false).build();
			return new PaneTabDTOAwtBuilder(pane, paneDto, tab).build();
		}
		return null;
	}

}
