package com.dorsadex.rpa.jvmagentlegacy.builder;

import com.dorsadex.mfw.modellegacy.dto.ComponentDTO;
import com.dorsadex.mfw.modellegacy.dto.PaneTabDTO;
import com.dorsadex.mfw.modellegacy.dto.TableCellDTO;
import com.dorsadex.mfw.modellegacy.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagentlegacy.search.CellInfo;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlDTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTabbedPaneSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTableSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.TabInfo;
import com.dorsadex.rpa.jvmagentlegacy.util.Assert;
import com.dorsadex.rpa.jvmagentlegacy.util.EwtUtils;
import com.dorsadex.rpa.jvmagentlegacy.util.RPAUtils;
import com.dorsadex.rpa.jvmagentlegacy.util.SwingUtils;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * The base class for building {@link ComponentDTO} object from {@link Component} as AWT-wrappers inheritors.
 * {@link #build()} should be invoked - this is the starting point of building.
 */
public class ComponentDTOAwtBuilder extends ContainerDTOAwtBuilder {

    /**
     * A zero-length array has no slots to change, so one instance is shared by every caller.
     */
    private final static ComponentDTO[] EMPTY = new ComponentDTO[0];

    private final Component component;
    private final boolean includeChildren;

    private String text;
    private int instance;
    private boolean selected;

    /**
     * Instantiates the builder.
     *
     * @param component       the base class instance to be converted
     * @param includeChildren the flag indicates children components should be included in the result
     */
    public ComponentDTOAwtBuilder(Component component, boolean includeChildren) {
        // The base class keeps private copies of the component and flag, so this class stores its
        // own as well.
        super(component, includeChildren);
        this.component = Assert.notNull(component);
        this.includeChildren = includeChildren;
    }

    /**
     * Instantiates the builder. Adapter base logic to include children components:
     * child components are added to the {@link ComponentDTO} object.
     *
     * @param component the base class instance to be converted
     */
    public ComponentDTOAwtBuilder(Component component) {
        this(component, true);
    }

    /**
     * Returns the result of child containers extraction from the AWT component.
     * <p>Note: the result will be returned only if {@link #includeChildren} attribute
     * is set {@code true}.</p>
     *
     * @param excludeContainer {@code true} will exclude children of {@code component} from the result;
     *                         {@code false} will include them
     * @return child containers
     * @see #getJTreeNodes(JTree)
     * @see #getJTableCells(JTable)
     * @see #getJTabbedPaneElements(JTabbedPane)
     */
    @Override
    public ComponentDTO[] getChildContainers(boolean excludeContainer) {
        // The base build() calls getChildContainers(false), which dispatches here, so this
        // override decides the children of every ComponentDTO.
        if (!includeChildren) {
            return EMPTY;
        }
        ComponentDTO[] mimicComponents = EMPTY;
        // Trees and tables return only their nodes or cells, never their Swing child components.
        if (component instanceof JTree) {
            return getJTreeNodes((JTree) component);
        } else if (component instanceof JTable) {
            return getJTableCells((JTable) component);
        } else if (component instanceof JTabbedPane) {
            // Tabs are collected first; with excludeContainer they are the whole result, otherwise
            // they are placed ahead of the child components.
            mimicComponents = getJTabbedPaneElements((JTabbedPane) component);
            if (excludeContainer) {
                return mimicComponents;
            }
        }
        if (EwtUtils.isDTree(component)) {
            return getDTreeNodes(component);
        }
        if (!excludeContainer && component instanceof Container) {
            return getChildComponents((Container) component, mimicComponents);
        }
        return EMPTY;
    }

    /**
     * The first shift slots hold the tabs and the components follow. For example, 2 tabs and 3
     * components give an array of 5, with tabs at 0-1 and components at 2-4.
     */
    private ComponentDTO[] getChildComponents(final Container container, final ComponentDTO[] mimicComponents) {
        int shift = mimicComponents.length;
        final Component[] components = container.getComponents();
        final ComponentDTO[] componentsArray = new ComponentDTO[components.length + shift];
        System.arraycopy(mimicComponents, 0, componentsArray, 0, shift);
        for (int i = 0; i < components.length; i++) {
            // Each child builder includes children, so building recurses through the whole
            // component hierarchy.
            ComponentDTOAwtBuilder builder = new ComponentDTOAwtBuilder(components[i]);
            componentsArray[i + shift] = builder.build();
        }
        return componentsArray;
    }

    /**
     * Returns array consisting of the single {@link TreeNodeDTO} element mapped from the specified
     * JTree {@code tree}, including all its subtree nodes. Returns empty array in case the root node
     * doesn't exist.
     *
     * @param tree the JTree instance
     * @return the array consisting of single {@link TreeNodeDTO} object
     * @see #convertToDTO(JTree)
     */
    private ComponentDTO[] getJTreeNodes(final JTree tree) {
        TreeNodeDTO treeNode = convertToDTO(tree);
        if (treeNode != null) {
            return new TreeNodeDTO[]{treeNode};
        }
        return EMPTY;
    }

    /**
     * The model root must implement TreeNode, or the cast throws ClassCastException.
     */
    private TreeNodeDTO convertToDTO(final JTree tree) {
        if (tree != null && tree.getModel() != null && tree.getModel().getRoot() != null) {
            TreeNode rootNode = (TreeNode) tree.getModel().getRoot();
            return new TreeNodeDTOAwtBuilder(tree, rootNode).build();
        }
        return null;
    }

    private ComponentDTO[] getDTreeNodes(final Component component) {
        TreeNodeDTO treeNode = ControlDTreeSearcher.convertDTreeToDTO(component);
        if (treeNode != null) {
            return new TreeNodeDTO[]{treeNode};
        }
        return EMPTY;
    }

    /**
     * Returns array containing {@link TableCellDTO} objects extracted from the specified JTable {@code table}.
     *
     * @param table the JTable object
     * @return array consisting of table cell objects
     */
    private ComponentDTO[] getJTableCells(final JTable table) {

        final List<CellInfo> cellInfoList = ControlTableSearcher.getAllCellInfo(table);
        final TableCellDTO[] tableCellArray = new TableCellDTO[cellInfoList.size()];

        for (int i = 0; i < cellInfoList.size(); i++) {
            final CellInfo cellInfo = cellInfoList.get(i);
            tableCellArray[i] = new TableCellDTOAwtBuilder(table, cellInfo).build();
        }
        return tableCellArray;
    }

    private ComponentDTO[] getJTabbedPaneElements(final JTabbedPane pane) {
        final List<TabInfo> tabs = ControlTabbedPaneSearcher.getTabs(pane);
        final PaneTabDTO[] tabsArray = new PaneTabDTO[tabs.size()];

        for (int i = 0; i < tabs.size(); i++) {
            final TabInfo tabInfo = tabs.get(i);
            tabsArray[i] = new PaneTabDTOAwtBuilder(pane, tabInfo).build();
        }
        return tabsArray;
    }

    private void readComponentData() {
        // getText is looked up by name, so any component with a no-argument getText supplies text.
        // A null result leaves the text null.
        Object methodResult = RPAUtils.callMethodWithoutParams(component, "getText");
        text = methodResult != null ? RPAUtils.paramToString(methodResult) : null;
        instance = SwingUtils.getIndexComponent(component);
        // For other components the selected flag keeps whatever a subclass set through setSelected
        // before calling build().
        if (component instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) component;
            selected = button.isSelected();
        }
    }

    /**
     * Builds and returns {@link ComponentDTO} instance from internal {@linkplain Component}.
     *
     * @return the instance of {@link ComponentDTO}
     */
    @Override
    public ComponentDTO build() {
        // Component data is read before super.build(), which runs the full container read,
        // including the recursive child build.
        readComponentData();
        // The cast holds because createComponent returns a ComponentDTO or a subclass DTO.
        ComponentDTO component = (ComponentDTO) super.build();
        component.setText(text);
        component.setInstance(instance);
        component.setSelected(selected);
        return component;
    }

    /**
     * Subclasses override this to return their own DTO type; the casts in their build() methods
     * depend on it.
     */
    @Override
    protected ComponentDTO createComponent() {
        return new ComponentDTO();
    }

    /**
     * Subclasses call this before build(). Only an AbstractButton component overwrites the value
     * afterwards.
     */
    protected void setSelected(boolean selected) {
        this.selected = selected;
    }
}
