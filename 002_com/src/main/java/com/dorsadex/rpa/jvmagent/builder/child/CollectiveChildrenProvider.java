/*
 * Turns one AWT component into the array of child DTOs that sit under it. A JTree, a JTable or a
 * DTree gets its children from a dedicated provider. A JTabbedPane gets both its tab DTOs and its
 * ordinary child components. Any other Container gets one DTO per direct child, and a plain
 * Component gets none. One BuilderContext is shared by every builder this class creates.
 */
package com.dorsadex.rpa.jvmagent.builder.child;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.ContainerDTO;
import com.dorsadex.rpa.jvmagent.builder.BuilderContext;
import com.dorsadex.rpa.jvmagent.builder.ComponentDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.util.ArrayUtils;
import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.EwtUtils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;

public final class CollectiveChildrenProvider implements ChildrenProvider {
	private final Component component;
	private final BuilderContext context;

	/**
	 * Both arguments are checked through Assert.notNull before they are stored.
	 */
	public CollectiveChildrenProvider(Component component, BuilderContext context) {
		this.component = Assert.notNull(component);
		this.context = Assert.notNull(context);
	}

	/**
	 * Builds a new BuilderContext rooted at the component itself.
	 */
	public CollectiveChildrenProvider(Component component) {
		this(component, new BuilderContext(component));
	}

	/**
	 * The Swing checks come before the generic Container test because JTree, JTable and
	 * JTabbedPane are all Containers and would otherwise fall into containerChildren.
	 */
	@Override
	public ContainerDTO[] children() {
		if (component instanceof JTree) {
			return jTreeChildren();
		}
		if (component instanceof JTable) {
			return jTableChildren();
		}
		if (component instanceof JTabbedPane) {
			// The result lists the tab DTOs first and then one DTO for each component held by the
			// pane.
			return ArrayUtils.addAll(jTabbedPaneChildren(), containerChildren());
		}
		if (EwtUtils.isDTree(component)) {
			return dTreeChildren();
		}

		if (component instanceof Container) {
			return containerChildren();
		}

		// A Component that is not a Container has no children, so the shared empty array is
		// returned.
		return ContainerDTO.EMPTY_CONTAINERS_ARRAY;
	}

	private ContainerDTO[] jTreeChildren() {
		JTree tree = (JTree) component;

		// Builds the tree's own DTO with false as the flag, to serve as the parent handed to the
		// tree provider.
		ComponentDTO treeDto = new ComponentDTOAwtBuilder(tree, context, false).build();
		return new JTreeChildrenProvider(tree, treeDto).children();
	}

	private ContainerDTO[] dTreeChildren() {
		ComponentDTO treeDto = new ComponentDTOAwtBuilder(component, context, false).build();
		return new DTreeChildrenProvider(component, treeDto).children();
	}

	private ContainerDTO[] jTableChildren() {
		JTable table = (JTable) component;

		ComponentDTO tableDto = new ComponentDTOAwtBuilder(table, context, false).build();
		return new JTableChildrenProvider(table, tableDto).children();
	}

	public ContainerDTO[] jTabbedPaneChildren() {
		JTabbedPane pane = (JTabbedPane) component;

		ComponentDTO paneDto = new ComponentDTOAwtBuilder(pane, context, false).build();
		return new JTabbedPaneChildrenProvider(pane, paneDto).children();
	}

	/**
	 * Builds one DTO per direct child in getComponents order, passing true as the flag and reusing
	 * the shared context; a container with no children yields an empty array.
	 */
	private ContainerDTO[] containerChildren() {
		Container container = (Container) component;

		Component[] components = container.getComponents();
		ContainerDTO[] children = new ContainerDTO[components.length];
		for (int i = 0; i < components.length; i++) {
			children[i] = new ComponentDTOAwtBuilder(components[i], context, true).build();
		}
		return children;
	}

}
