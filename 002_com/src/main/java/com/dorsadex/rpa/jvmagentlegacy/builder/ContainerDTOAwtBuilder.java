package com.dorsadex.rpa.jvmagentlegacy.builder;

import com.dorsadex.mfw.modellegacy.dto.ComponentDTO;
import com.dorsadex.mfw.modellegacy.dto.ContainerDTO;
import com.dorsadex.mfw.modellegacy.dto.DimensionDTO;
import com.dorsadex.mfw.modellegacy.dto.PaneTabDTO;
import com.dorsadex.mfw.modellegacy.dto.PointDTO;
import com.dorsadex.mfw.modellegacy.dto.TableCellDTO;
import com.dorsadex.mfw.modellegacy.dto.TreeNodeDTO;
import com.dorsadex.rpa.jvmagent.meta.ComponentMetaIdGenerator;
import com.dorsadex.rpa.jvmagent.meta.MetaIdGenerator;
import com.dorsadex.rpa.jvmagentlegacy.criteria.TooltipDescriptorMatcher;
import com.dorsadex.rpa.jvmagentlegacy.search.CellInfo;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlDTreeSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTabbedPaneSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlTableSearcher;
import com.dorsadex.rpa.jvmagentlegacy.search.TabInfo;
import com.dorsadex.rpa.jvmagentlegacy.util.Assert;
import com.dorsadex.rpa.jvmagentlegacy.util.AwtUtils;
import com.dorsadex.rpa.jvmagentlegacy.util.EwtUtils;
import com.dorsadex.rpa.jvmagentlegacy.util.RPAUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * The base class for building {@link ContainerDTO} inheritors from {@link Component} as AWT-wrappers inheritors.
 * {@link #build()} should be invoked - this is the starting point of building.
 */
public abstract class ContainerDTOAwtBuilder {

    /**
     * A zero-length array has no slots to change, so one instance is shared.
     */
    private final static ContainerDTO[] EMPTY = new ContainerDTO[0];

    private final Component component;
    private final boolean includeChildren;

    private final MetaIdGenerator metaGenerator;

    private String metaId;

    private String name;
    private String title;
    private String className;
    private String fullClassName;

    private PointDTO location;
    private PointDTO locationOnScreen;
    private DimensionDTO size;

    private String tooltip;
    private boolean visible;

    private ContainerDTO[] containers;

    /**
     * Instantiates the builder.
     *
     * @param component       the base class instance to be converted
     * @param includeChildren the flag indicates children components should be included in the result
     */
    public ContainerDTOAwtBuilder(Component component, boolean includeChildren) {
        this.component = Assert.notNull(component);
        this.includeChildren = includeChildren;
        // The generator is bound to the component here; the id itself is produced on each build().
        metaGenerator = new ComponentMetaIdGenerator(component);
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
    public ContainerDTO[] getChildContainers(boolean excludeContainer) {
        // Dispatch order matters. JTree and JTable take precedence, a JTabbedPane contributes its
        // tabs, and a DTree returns only its node tree.
        if (!includeChildren) {
            return EMPTY;
        }
        ContainerDTO[] mimicComponents = EMPTY;
        if (component instanceof JTree) {
            return getJTreeNodes((JTree) component);
        } else if (component instanceof JTable) {
            // ComponentDTO[] is returned where ContainerDTO[] is declared, which relies on
            // ComponentDTO being a ContainerDTO subtype and on array covariance.
            return getJTableCells((JTable) component);
        } else if (component instanceof JTabbedPane) {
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
     * The tabs fill the first shift slots and the components follow. For example, 1 tab and 4
     * components give 5 entries, with the tab at index 0.
     */
    private ContainerDTO[] getChildComponents(final Container container, final ContainerDTO[] mimicComponents) {
        int shift = mimicComponents.length;
        final Component[] components = container.getComponents();
        final ContainerDTO[] componentsArray = new ContainerDTO[components.length + shift];
        System.arraycopy(mimicComponents, 0, componentsArray, 0, shift);
        for (int i = 0; i < components.length; i++) {
            // Children are built as ComponentDTO with children included, so the recursion reaches
            // every descendant.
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
    private ContainerDTO[] getJTreeNodes(final JTree tree) {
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

    private ContainerDTO[] getDTreeNodes(final Component component) {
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

    /**
     * getChildContainers is overridable, so a subclass override decides the children collected
     * here.
     */
    private void readContainerData() {
        metaId = metaGenerator.generate();
        containers = getChildContainers(false);
        name = component.getName();
        className = AwtUtils.getComponentClassName(component);
        fullClassName = AwtUtils.getComponentFullClassName(component);
        // getTitle is looked up by name, so only components that declare it, such as Frame or
        // Dialog, get a title. Otherwise the title is null.
        Object methodResult = RPAUtils.callMethodWithoutParams(component, "getTitle");
        title = methodResult != null ? RPAUtils.paramToString(methodResult) : null;
        // getLocation is relative to the parent container.
        Point location = component.getLocation();
        this.location = new PointDTO(location.x, location.y);
        visible = component.isShowing();
        // getLocationOnScreen throws IllegalComponentStateException for a component that is not
        // showing, so hidden components keep a null screen location.
        if (visible) {
            Point locationOnScreen = component.getLocationOnScreen();
            this.locationOnScreen = new PointDTO(locationOnScreen.x, locationOnScreen.y);
        }
        Dimension size = component.getSize();
        this.size = new DimensionDTO(size.width, size.height);
        tooltip = TooltipDescriptorMatcher.getToolTipText(component);
    }

    /**
     * Data is read first, then the subclass-specific DTO from createComponent is filled.
     * Subclasses set their extra fields after this returns.
     */
    public ContainerDTO build() {
        readContainerData();
        ContainerDTO component = createComponent();
        component.setMetaId(metaId);
        component.setName(name);
        component.setTitle(title);
        component.setClassName(className);
        component.setFullClassName(fullClassName);
        component.setLocation(location);
        component.setLocationOnScreen(locationOnScreen);
        component.setSize(size);
        component.setTooltip(tooltip);
        component.setVisible(visible);
        component.setContainers(containers);
        return component;
    }

    protected abstract ContainerDTO createComponent();
}
