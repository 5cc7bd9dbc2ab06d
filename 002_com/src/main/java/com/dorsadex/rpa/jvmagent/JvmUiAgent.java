/*
 * Serves UI automation requests against the AWT and Swing windows of the running JVM. Each request
 * names a window by a numeric handle and a control by a meta string; findWindow matches the handle
 * against the visible windows, AwtUtils resolves the control, and getControlOrThrowException turns
 * a miss into an IllegalStateException. The control is then handled by type: JTable, JTabbedPane,
 * JTree, a DTree recognised by EwtUtils, or any other component. The meta can also name an item
 * inside the control (a cell, tab or node), and when no item matches, the code falls back to the
 * whole control. The legacy methods do the same with a Descriptor and the legacy searchers and
 * builders, and return meta id strings.
 */
package com.dorsadex.rpa.jvmagent;

import com.dorsadex.mfw.model.ReturnType;
import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.WindowDTO;
import com.dorsadex.mfw.modellegacy.descriptor.Descriptor;
import com.dorsadex.rpa.jvmagent.awt.AwtWindowHWnd;
import com.dorsadex.rpa.jvmagent.awt.AwtWindowProvider;
import com.dorsadex.rpa.jvmagent.builder.ComponentDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.builder.WindowDTOAwtBuilder;
import com.dorsadex.rpa.jvmagent.builder.convert.AggregateComponentBuilder;
import com.dorsadex.rpa.jvmagent.data.ComponentReader;
import com.dorsadex.rpa.jvmagent.data.DTreeNodeReader;
import com.dorsadex.rpa.jvmagent.data.DTreeReader;
import com.dorsadex.rpa.jvmagent.logging.LogLevel;
import com.dorsadex.rpa.jvmagent.logging.LogLevelManager;
import com.dorsadex.rpa.jvmagent.logging.LogMessage;
import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.logging.LoggingContext;
import com.dorsadex.rpa.jvmagent.logging.LogsKeeper;
import com.dorsadex.rpa.jvmagent.meta.MetaIdParser;
import com.dorsadex.rpa.jvmagent.search.CellInfo;
import com.dorsadex.rpa.jvmagent.search.ControlDTreeSearcher;
import com.dorsadex.rpa.jvmagent.search.ControlTabbedPaneSearcher;
import com.dorsadex.rpa.jvmagent.search.ControlTableSearcher;
import com.dorsadex.rpa.jvmagent.search.ControlTreeSearcher;
import com.dorsadex.rpa.jvmagent.search.TabInfo;
import com.dorsadex.rpa.jvmagent.search.TreeNodeInfo;
import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.AwtUtils;
import com.dorsadex.rpa.jvmagent.util.EwtUtils;
import com.dorsadex.rpa.jvmagent.util.ReturnTypeConverter;
import com.dorsadex.rpa.jvmagentlegacy.builder.DTreeNodeDTOAwtBuilder;
import com.dorsadex.rpa.jvmagentlegacy.builder.PaneTabDTOAwtBuilder;
import com.dorsadex.rpa.jvmagentlegacy.builder.TableCellDTOAwtBuilder;
import com.dorsadex.rpa.jvmagentlegacy.builder.TreeNodeDTOAwtBuilder;
import com.dorsadex.rpa.jvmagentlegacy.search.ControlSearcher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;

import sun.swing.SwingUtilities2;

/**
 * Holds no per-request state. Each call finds the window and control again, so every result
 * reflects the UI at the moment of the call.
 */
public class JvmUiAgent implements JvmUiAgentMBean {

    private static final Logger logger = LoggerFactory.getLogger();
    /**
     * Supplies the visible windows that findWindow scans. It is the only instance field.
     */
    private final AwtWindowProvider windowProvider = new AwtWindowProvider();

    @Override
    public String heartbeat(String msg) {
        // Echoes the message with " pong" appended, so "ping" becomes "ping pong". A null msg
        // gives "null pong", because StringBuilder.append(String) writes null as text.
        logger.debug("Executing 'heartbeat' for {}", msg);
        return new StringBuilder().append(msg)
            .append(" ")
            .append("pong")
            .toString();
    }

    @Override
    public void setLogLevel(LogLevel level) {
        // Sets the level on the shared logging context's level manager, not on this class's logger
        // alone.
        LoggingContext context = LoggerFactory.getContext();
        LogLevelManager levelManager = context.getLevelManager();
        levelManager.setLogLevel(level);
    }

    @Override
    public List<LogMessage> retrieveMessages(long timeout) throws InterruptedException {
        // Delegates to the context's logs keeper with the caller's timeout. An
        // InterruptedException from the keeper reaches the caller unchanged.
        LoggingContext context = LoggerFactory.getContext();
        LogsKeeper keeper = context.getLogsKeeper();
        return keeper.retrieveMessages(timeout);
    }

    @Override
    public boolean requestFocus(final long hWnd, String meta) {
        // Focuses the control, and when meta also names an item, moves selection or focus to that
        // item: a table cell is selected and opened for editing, a tab's content gets focus, a
        // tree path is selected, or a DTree item becomes the focused item. Returns true whenever
        // the control is found; a missing control throws IllegalStateException.
        logger.debug("Executing 'requestFocus' for hWnd={}, meta={}", hWnd, meta);
        Component control = getControlOrThrowException(hWnd, meta);
        // focus is requested several times in a row
        control.requestFocus();
        control.requestFocus();
        control.requestFocus();

        if (control instanceof JTable) {
            logger.debug("Target control is instanceof JTable, meta={}", meta);
            JTable table = (JTable) control;
            // clear selection by default
            table.getSelectionModel().clearSelection();
            // An editor that is already open is stopped before the target cell is chosen, so the
            // later editCellAt does not start while another cell is still being edited.
            TableCellEditor cellEditor = table.getCellEditor();
            // close cellEditor if it is opened
            if (null != cellEditor) {
                logger.info("Stopping CellEditing, meta={}", meta);
                cellEditor.stopCellEditing();
            }

            // If meta names no cell, the table keeps focus with its selection cleared and no new
            // editor opened.
            CellInfo info = ControlTableSearcher.findTableCellByMeta(table, meta);
            if (null != info) {
                // start editing
                table.changeSelection(info.getRowNum(), info.getColumnNum(), false, false);
                // do not throw exception if edit is not supported
                table.editCellAt(info.getRowNum(), info.getColumnNum());

                // The editor is looked up for the target cell by row and column rather than
                // through getCellEditor(), so the caret step does not depend on whether editCellAt
                // returned true.
                TableCellEditor targetCellEditor = table.getCellEditor(info.getRowNum(), info.getColumnNum());

                // Only a DefaultCellEditor that wraps a JTextField gets caret handling. For
                // example, the text "abc" puts the caret at 3, after the last character.
                if (targetCellEditor instanceof DefaultCellEditor) {
                    if (((DefaultCellEditor) targetCellEditor).getComponent() instanceof JTextField) {
                        JTextField textField = (JTextField) ((DefaultCellEditor) targetCellEditor).getComponent();
                        // set cursor to the last symbol
                        String text = textField.getText();
                        if (text != null) {
                            logger.info("Setting CaretPosition at {}, meta={}", text.length(), meta);
                            textField.setCaretPosition(text.length());
                        }
                    }
                }
            }
        } else if (control instanceof JTabbedPane) {
            logger.debug("Target control is instanceof JTabbedPane, meta={}", meta);
            JTabbedPane pane = (JTabbedPane) control;
            // A tab meta that does not resolve leaves only the pane itself focused. A match hands
            // focus to the content component at that tab's index through SwingUtilities2.
            TabInfo tabInfo = getTabInfoByMeta(pane, meta);
            if (tabInfo != null) {
                logger.info("Changing focus to tab pane index {}, meta={}", tabInfo.getTabIndex(), meta);
                SwingUtilities2.tabbedPaneChangeFocusTo(pane.getComponentAt(tabInfo.getTabIndex()));
            }
        } else if (control instanceof JTree) {
            logger.debug("Target control is instanceof JTree, meta={}", meta);
            JTree tree = (JTree) control;
            // TreeNodeInfo.getFullPath turns the found node into a TreePath for this tree. Both
            // the selection below and the size and position methods rely on that path.
            TreeNodeInfo treeNodeInfo = ControlTreeSearcher.getTreeNodeByMeta(tree, meta);
            if (treeNodeInfo != null) {
                logger.info("Changing focus to treeNodeInfo {}, meta={}", treeNodeInfo, meta);
                // select
                tree.setSelectionPath(TreeNodeInfo.getFullPath(tree, treeNodeInfo));
                // focus
                tree.requestFocusInWindow();
            }
        } else if (EwtUtils.isDTree(control)) {
            // The DTree test uses EwtUtils instead of instanceof and runs after the Swing checks,
            // so a component that is also one of those Swing types takes the Swing branch. Its
            // node items are plain Objects handled through the DTree readers.
            logger.debug("Target control is DTree, meta={}", meta);
            Object nodeItem = ControlDTreeSearcher.findDTreeNodeItemByMeta(control, meta);
            if (null != nodeItem) {
                logger.info("Changing focus to DTree nodeItem {}, meta={}", nodeItem, meta);
                new DTreeReader(control).setFocusedItem(nodeItem);
            }
        }
        return true;
    }

    @Override
    public boolean isElementExists(long hWnd, String meta) {
        // Calls findControlByMeta directly, so a control that is not found gives false instead of
        // the IllegalStateException the other queries throw.
        logger.debug("Executing 'isElementExists' for hWnd={}, meta={}", hWnd, meta);
        boolean result = findControlByMeta(hWnd, meta) != null;
        logger.info("Control hWnd={}, meta={} is exist: {}.", hWnd, meta, result);
        return result;
    }

    @Override
    public String getElementText(long hWnd, String meta) {
        logger.debug("Executing 'getElementText' for hWnd={}, meta={}", hWnd, meta);
        // Item branches return a cell, node or tab label. The table, tree and DTree branches
        // return their lookup's result as is, which may be null. A tab meta that matches no tab
        // falls through to the pane's own text.
        Component control = getControlOrThrowException(hWnd, meta);

        if (control instanceof JTable) {
            logger.debug("Target control is instanceof JTable, meta={}", meta);
            return ControlTableSearcher.getTableCellTextByMeta((JTable) control, meta);
        } else if (control instanceof JTree) {
            logger.debug("Target control is instanceof JTree, meta={}", meta);
            return getTreeNodeText((JTree) control, meta);
        } else if (control instanceof JTabbedPane) {
            logger.debug("Target control is instanceof JTabbedPane, meta={}", meta);
            TabInfo tab = ControlTabbedPaneSearcher.findTabByMeta((JTabbedPane) control, meta);
            if (null != tab) {
                return tab.getLabel();
            }
        } else if (EwtUtils.isDTree(control)) {
            logger.debug("Target control is DTree, meta={}", meta);
            return getDTreeNodeText(control, meta);
        }

        // orElseNull turns an absent text into null for the caller.
        return new ComponentReader(control).getText().orElseNull();
    }

    @Override
    public boolean isElementDisplayed(long hWnd, String meta) {
        logger.debug("Executing 'isElementDisplayed' for hWnd={}, meta={}", hWnd, meta);
        // isShowing is true only when the control and all its ancestors are visible inside a
        // displayed hierarchy, which is stricter than isVisible.
        Component control = getControlOrThrowException(hWnd, meta);

        boolean result = control.isShowing();
        logger.info("Control hWnd={}, meta={} is displayed: {}.", hWnd, meta, result);
        return result;
    }

    @Override
    public boolean isElementEnabled(long hWnd, String meta) {
        logger.debug("Executing 'isElementEnabled' for hWnd={}, meta={}", hWnd, meta);
        // Reports only the control's own enabled flag, read through Component.isEnabled.
        Component control = getControlOrThrowException(hWnd, meta);

        boolean result = control.isEnabled();
        logger.info("Control hWnd={}, meta={} is enabled: {}.", hWnd, meta, result);
        return result;
    }

    @Override
    public boolean isElementSelected(long hWnd, String meta) {
        logger.debug("Executing 'isElementSelected' for hWnd={}, meta={}", hWnd, meta);
        // Buttons report their own selected state. For tables, tabs, trees and DTrees, the meta
        // must resolve to an item, otherwise the method falls through to false. Any other
        // component type is never reported as selected.
        Component control = getControlOrThrowException(hWnd, meta);

        if (control instanceof AbstractButton) {
            logger.debug("Target control is instanceof AbstractButton, meta={}", meta);
            return ((AbstractButton) control).isSelected();
        } else if (control instanceof JTable) {
            logger.debug("Target control is instanceof JTable, meta={}", meta);
            JTable table = (JTable) control;
            CellInfo info = ControlTableSearcher.findTableCellByMeta(table, meta);
            if (null != info) {
                return table.isCellSelected(info.getRowNum(), info.getColumnNum());
            }
        } else if (control instanceof JTabbedPane) {
            logger.debug("Target control is instanceof JTabbedPane, meta={}", meta);
            JTabbedPane pane = (JTabbedPane) control;
            TabInfo tabInfo = getTabInfoByMeta(pane, meta);
            if (tabInfo != null) {
                // A tab counts as selected when its index equals the pane's selected index. For
                // example, tab 2 with selected index 2 gives true.
                return tabInfo.getTabIndex() == pane.getSelectedIndex();
            }
        } else if (control instanceof JTree) {
            logger.debug("Target control is instanceof JTree, meta={}", meta);
            JTree tree = (JTree) control;
            TreeNodeInfo treeNode = ControlTreeSearcher.getTreeNodeByMeta(tree, meta);
            if (treeNode != null) {
                return tree.isPathSelected(TreeNodeInfo.getFullPath(tree, treeNode));
            }
        } else if (EwtUtils.isDTree(control)) {
            logger.debug("Target control is DTree, meta={}", meta);
            Object node = ControlDTreeSearcher.findDTreeNodeItemByMeta(control, meta);
            if (node != null) {
                // When the reader cannot tell whether the node is selected, the node counts as not
                // selected.
                return new DTreeReader(control).isSelected(node).orElse(false);
            }
        }

        return false;
    }

    @Override
    public String getElementAttribute(long hWnd, String meta, String attr, ReturnType returnType) {
        logger.debug("Executing 'getElementAttribute' for hWnd={}, meta={}, returnType={}", hWnd, meta, returnType);
        // Tables, trees and DTrees first try attributes of the item meta names. Tabbed panes, all
        // other controls, and names those helpers do not answer are read from the component by
        // ComponentReader. Every value then goes through convertReturn for the requested
        // ReturnType.
        Component control = getControlOrThrowException(hWnd, meta);

        if (control instanceof JTable) {
            logger.debug("Target control is instanceof JTable, meta={}", meta);
            return getTableAttribute((JTable) control, attr, meta, returnType);
        } else if (control instanceof JTree) {
            logger.debug("Target control is instanceof JTree, meta={}", meta);
            return getTreeAttribute((JTree) control, attr, meta, returnType);
        } else if (EwtUtils.isDTree(control)) {
            logger.debug("Target control is DTree, meta={}", meta);
            return getDTreeAttribute(control, attr, meta, returnType);
        }
        return getComponentAttribute(control, attr, returnType);
    }

    @Override
    public String getElementClassName(long hWnd, String meta) {
        logger.debug("Executing 'getElementClassName' for hWnd={}, meta={}", hWnd, meta);
        // The value comes from Component.getName(), the component's name, not its Java class name.
        Component control = getControlOrThrowException(hWnd, meta);

        String result = control.getName();
        logger.info("Control hWnd={}, meta={} has className: {}.", hWnd, meta, result);
        return result;
    }

    @Override
    public boolean setText(long hWnd, String meta, String txt) {
        logger.debug("Executing 'setText' for hWnd={}, meta={}", hWnd, meta);
        // Returns true only when text was actually written. A table returns the cell setter's
        // result, an editable JTextComponent is overwritten and repainted, and every other case
        // returns false, including read-only text components.
        Component control = getControlOrThrowException(hWnd, meta);

        if (control instanceof JTable) {
            logger.debug("Target control is instanceof JTable, meta={}", meta);
            return ControlTableSearcher.setTableCellText((JTable) control, meta, txt);
        } else if (control instanceof JTextComponent) {
            logger.debug("Target control is instanceof JTextComponent, meta={}", meta);
            JTextComponent textComponent = (JTextComponent) control;
            if (textComponent.isEditable()) {
                logger.debug("Target control is Editable, meta={}", meta);
                textComponent.setText(txt);
                textComponent.repaint();
                return true;
            }
        }
        return false;
    }

    @Override
    public DimensionDTO getElementSize(long hWnd, String meta) {
        logger.debug("Executing 'getElementSize' for hWnd={}, meta={}", hWnd, meta);
        // Uses an item's size when meta names one, and otherwise falls back by type. A table with
        // no matching cell gives its visible rectangle, a pane with no matching tab gives its full
        // bounds, and trees, DTrees and other controls give the component's own width and height.
        Component control = getControlOrThrowException(hWnd, meta);

        if (control instanceof JTable) {
            logger.debug("Target control is instanceof JTable, meta={}", meta);
            JTable table = (JTable) control;
            CellInfo info = ControlTableSearcher.findTableCellByMeta(table, meta);
            if (info == null) {
                logger.debug("CellInfo is not detected.");
                Rectangle rectangle = table.getVisibleRect();
                return new DimensionDTO(rectangle.width, rectangle.height);
            } else {
                logger.debug("CellInfo is {}.", info);
                // getCellRect with includeSpacing true includes the intercell spacing, so the size
                // covers the cell's full slot in the grid.
                Rectangle rectangle = table.getCellRect(info.getRowNum(), info.getColumnNum(), true);
                return new DimensionDTO(rectangle.width, rectangle.height);
            }
        } else if (control instanceof JTabbedPane) {
            logger.debug("Target control is instanceof JTabbedPane, meta={}", meta);
            JTabbedPane pane = (JTabbedPane) control;
            TabInfo tabInfo = getTabInfoByMeta(pane, meta);
            if (tabInfo == null) {
                logger.debug("TabInfo is not detected.");
                Rectangle tabBounds = pane.getBounds();
                return new DimensionDTO(tabBounds.width, tabBounds.height);
            } else {
                logger.debug("TabInfo is {}.", tabInfo);
                Rectangle tabBounds = pane.getBoundsAt(tabInfo.getTabIndex());
                return new DimensionDTO(tabBounds.width, tabBounds.height);
            }
        } else if (control instanceof JTree) {
            logger.debug("Target control is instanceof JTree, meta={}", meta);
            JTree tree = (JTree) control;
            TreeNodeInfo treeNodeInfo = ControlTreeSearcher.getTreeNodeByMeta(tree, meta);
            if (treeNodeInfo != null) {
                // getPathBounds returns null when the path is not viewable, for example a node
                // under a collapsed parent. In that case the method falls back to the tree's own
                // size.
                Rectangle pathBounds = tree.getPathBounds(TreeNodeInfo.getFullPath(tree, treeNodeInfo));
                if (pathBounds != null) {
                    return new DimensionDTO(pathBounds.width, pathBounds.height);
                }
            }
        } else if (EwtUtils.isDTree(control)) {
            logger.debug("Target control is DTree, meta={}", meta);
            Object nodeItem = ControlDTreeSearcher.findDTreeNodeItemByMeta(control, meta);
            if (nodeItem != null) {
                logger.debug("NodeItem is {}.", nodeItem);
                Dimension size = new DTreeNodeReader(nodeItem).getSize().orElseNull();
                if (size != null) {
                    return new DimensionDTO(size.width, size.height);
                }
            }
        }

        return new DimensionDTO(control.getWidth(), control.getHeight());
    }

    @Override
    public PointDTO getElementPos(long hWnd, String meta) {
        logger.debug("Executing 'getElementPos' for hWnd={}, meta={}", hWnd, meta);
        // Positions are relative to the control's parent: the control's getX/getY plus the item's
        // offset inside the control. For example, a table at (10, 20) whose matched cell rectangle
        // starts at (0, 32) gives (10, 52).
        Component control = getControlOrThrowException(hWnd, meta);

        if (control instanceof JTable) {
            logger.debug("Target control is instanceof JTable, meta={}", meta);
            JTable table = (JTable) control;
            CellInfo info = ControlTableSearcher.findTableCellByMeta(table, meta);
            if (info == null) {
                // Without a matching cell, the visible rectangle's origin is used. That origin is
                // non-zero when the table is scrolled inside a viewport.
                Rectangle rectangle = table.getVisibleRect();
                return new PointDTO(control.getX() + rectangle.x, control.getY() + rectangle.y);
            } else {
                Rectangle rectangle = table.getCellRect(info.getRowNum(), info.getColumnNum(), true);
                return new PointDTO(control.getX() + rectangle.x, control.getY() + rectangle.y);
            }
        } else if (control instanceof JTabbedPane) {
            logger.debug("Target control is instanceof JTabbedPane, meta={}", meta);
            JTabbedPane pane = (JTabbedPane) control;
            TabInfo tabInfo = getTabInfoByMeta(pane, meta);
            if (tabInfo == null) {
                logger.debug("TabInfo is not detected.");
                // A tab meta that matches nothing gives the pane's own position, with no tab
                // offset.
                return new PointDTO(control.getX(), control.getY());
            } else {
                logger.debug("TabInfo is {}.", tabInfo);
                Rectangle tabBounds = pane.getBoundsAt(tabInfo.getTabIndex());
                return new PointDTO(control.getX() + tabBounds.x, control.getY() + tabBounds.y);
            }
        } else if (control instanceof JTree) {
            logger.debug("Target control is instanceof JTree, meta={}", meta);
            JTree tree = (JTree) control;
            TreeNodeInfo treeNodeInfo = ControlTreeSearcher.getTreeNodeByMeta(tree, meta);
            if (treeNodeInfo != null) {
                logger.debug("TreeNodeInfo is {}.", treeNodeInfo);
                Rectangle pathBounds = tree.getPathBounds(TreeNodeInfo.getFullPath(tree, treeNodeInfo));
                if (pathBounds != null) {
                    return new PointDTO(control.getX() + pathBounds.x, control.getY() + pathBounds.y);
                }
            }
        } else if (EwtUtils.isDTree(control)) {
            logger.debug("Target control is DTree, meta={}", meta);
            Object nodeItem = ControlDTreeSearcher.findDTreeNodeItemByMeta(control, meta);
            if (nodeItem != null) {
                logger.debug("NodeItem is {}.", nodeItem);
                // The DTree node position is added to the control's location in the same way as
                // the Swing item offsets.
                Point pointNode = ControlDTreeSearcher.getDNodePosition(control, nodeItem);
                return new PointDTO(control.getX() + pointNode.x, control.getY() + pointNode.y);
            }
        }
        return new PointDTO(control.getX(), control.getY());
    }

    @Override
    public PointDTO getElementPosOnScreen(long hWnd, String meta) {
        logger.debug("Executing 'getElementPosOnScreen' for hWnd={}, meta={}", hWnd, meta);
        // Applies the same item offsets as getElementPos, but adds them to the control's screen
        // location. Component.getLocationOnScreen throws IllegalComponentStateException when the
        // control is not showing, so callers can get that exception as well as the
        // IllegalStateException below.
        Component control = getControlOrThrowException(hWnd, meta);

        final Point point = control.getLocationOnScreen();
        if (null == point) {
            throw new IllegalStateException("Can't detect position on screen of control " + meta);
        }

        if (control instanceof JTable) {
            logger.debug("Target control is instanceof JTable, meta={}", meta);
            JTable table = (JTable) control;
            CellInfo info = ControlTableSearcher.findTableCellByMeta(table, meta);
            if (info == null) {
                logger.debug("CellInfo is not detected.");
                Rectangle rectangle = table.getVisibleRect();
                // For example, a screen point of (100, 200) plus a visible rectangle starting at
                // (0, 48) gives (100, 248).
                return new PointDTO(point.x + rectangle.x, point.y + rectangle.y);
            } else {
                logger.debug("CellInfo is {}.", info);
                Rectangle rectangle = table.getCellRect(info.getRowNum(), info.getColumnNum(), true);
                return new PointDTO(point.x + rectangle.x, point.y + rectangle.y);
            }
        } else if (control instanceof JTabbedPane) {
            logger.debug("Target control is instanceof JTabbedPane, meta={}", meta);
            JTabbedPane pane = (JTabbedPane) control;
            TabInfo tabInfo = getTabInfoByMeta(pane, meta);
            if (tabInfo == null) {
                logger.debug("TabInfo is not detected.");
                return new PointDTO(point.x, point.y);
            } else {
                logger.debug("TabInfo is {}.", tabInfo);
                Rectangle tabBounds = pane.getBoundsAt(tabInfo.getTabIndex());
                return new PointDTO(point.x + tabBounds.x, point.y + tabBounds.y);
            }

        } else if (control instanceof JTree) {
            logger.debug("Target control is instanceof JTree, meta={}", meta);
            JTree tree = (JTree) control;
            TreeNodeInfo treeNodeInfo = ControlTreeSearcher.getTreeNodeByMeta(tree, meta);
            if (treeNodeInfo != null) {
                logger.debug("TreeNodeInfo is {}.", treeNodeInfo);
                Rectangle pathBounds = tree.getPathBounds(TreeNodeInfo.getFullPath(tree, treeNodeInfo));
                if (pathBounds != null) {
                    return new PointDTO(point.x + pathBounds.x, point.y + pathBounds.y);
                }
            }
        } else if (EwtUtils.isDTree(control)) {
            logger.debug("Target control is DTree, meta={}", meta);
            Object nodeItem = ControlDTreeSearcher.findDTreeNodeItemByMeta(control, meta);
            if (nodeItem != null) {
                logger.debug("NodeItem is {}.", nodeItem);
                Point pointNode = ControlDTreeSearcher.getDNodePosition(control, nodeItem);
                return new PointDTO(point.x + pointNode.x, point.y + pointNode.y);
            }
        }
        return new PointDTO(point.x, point.y);
    }

    @Override
    public WindowDTO getWindow(long hWnd, boolean includeChildren) {
        logger.debug("Executing 'getWindow' for hWnd={}, includeChildren={}", hWnd, includeChildren);
        // Returns null instead of throwing when no visible window has the handle. includeChildren
        // goes to WindowDTOAwtBuilder unchanged.
        Window window = findWindow(hWnd);
        if (window == null) {
            return null;
        }
        return new WindowDTOAwtBuilder(window, includeChildren).build();
    }

    @Override
    public ComponentDTO getFocusedElement(long hWnd) {
        logger.debug("Executing 'getFocusedElement' for hWnd={}", hWnd);
        Window window = findWindow(hWnd);
        if (window != null) {
            // getMostRecentFocusOwner names the child that has or will receive focus when the
            // window is focused, so it can return a component even if the window is not active.
            // The method returns null both for an unknown window and for a window with no such
            // child, and the DTO is built without children.
            final Component component = window.getMostRecentFocusOwner();
            if (null != component) {
                return new ComponentDTOAwtBuilder(component, false).build();
            }
            logger.info("FocusedElement is not found at window hWnd={}", hWnd);
        }
        return null;
    }

    @Override
    public ComponentDTO getElementByPoint(long hWnd, int screenX, int screenY) {
        logger.debug("Executing 'getElementByPoint' for hWnd={}, screenX={}, screenY={}", hWnd, screenX, screenY);
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public ComponentDTO findElementByMeta(long hWnd, String meta) {
        logger.debug("Executing 'findElementByMeta' for hWnd={}, meta={}", hWnd, meta);
        // Shorthand for the three-argument overload with includeChildren set to false.
        return findElementByMeta(hWnd, meta, false);
    }

    @Override
    public ComponentDTO findElementByMeta(long hWnd, String meta, boolean includeChildren) {
        logger.debug("Executing 'findElementByMeta' for hWnd={}, meta={}, includeChildren={}", hWnd, meta, includeChildren);
        // A missing window or control throws IllegalStateException here, unlike getWindow. The
        // meta is used for the lookup and is passed to build as well.
        Component component = getControlOrThrowException(hWnd, meta);
        return new AggregateComponentBuilder(component, includeChildren).build(meta);
    }
    
    private Window findWindow(final long hWnd) {
        // A linear scan over the windows the provider reports as visible. It computes each
        // window's handle with AwtWindowHWnd on every call and returns the first match, or null
        // when none matches; nothing is cached between calls.
        for (Window window : windowProvider.getVisibleWindows()) {
            long currentHWnd = new AwtWindowHWnd(window).get();
            if (hWnd == currentHWnd) {
                logger.debug("Window hWnd={} is found.", hWnd);
                return window;
            }
        }
        logger.info("Window hWnd={} is not found.", hWnd);
        return null;
    }

    private Component findControlByMeta(long hWnd, String meta) {
        // Passes findWindow's result straight to AwtUtils, including null for an unknown handle.
        return AwtUtils.findComponentByMeta(findWindow(hWnd), meta);
    }

    private Component getControlOrThrowException(long hWnd, String meta) {
        // The central lookup for every operation that needs an existing control. A miss becomes an
        // IllegalStateException whose message carries the meta.
        Component c = findControlByMeta(hWnd, meta);
        if (c != null) {
            logger.trace("Control hWnd={}, meta={} is found: ", hWnd, meta, c);
            return c;
        }
        throw new IllegalStateException("NoSuchElementException, meta: " + meta);
    }

    private String getTreeAttribute(JTree tree, String attribute, String meta, ReturnType returnType) {
        logger.debug("Executing 'getTreeAttribute' {} for control meta={}, returnType={}.", attribute, meta, returnType);
        
        // Only "level", compared case-insensitively, is answered from the tree node. Every other
        // name, and any meta that matches no node, is read from the JTree itself.
        TreeNodeInfo treeNode = ControlTreeSearcher.getTreeNodeByMeta(tree, meta);
        if (treeNode == null) {
            logger.debug("TreeNodeInfo is not found.");
            return getComponentAttribute(tree, attribute, returnType);
        }
        logger.debug("TreeNodeInfo is {}.", treeNode);

        if ("level".equalsIgnoreCase(attribute)) {
            return convertReturn(String.valueOf(treeNode.getLevel()), returnType);
        } else {
            return getComponentAttribute(tree, attribute, returnType);
        }
    }

    private String getTableAttribute(JTable table, String attrName, String meta, ReturnType returnType) {
        logger.debug("Executing 'getTableAttribute' {} for control meta={}, returnType={}.", attrName, meta, returnType);

        // The names CELL_ROW_NUM and CELL_COLUMN_NUM are matched case-sensitively, unlike the
        // tree's "level". They return the matched cell's indices as strings before conversion; for
        // example, row 3 becomes "3".
        CellInfo cell = ControlTableSearcher.findTableCellByMeta(table, meta);
        if (cell == null) {
            logger.debug("CellInfo is not found.");
            return getComponentAttribute(table, attrName, returnType);
        }
        logger.debug("CellInfo is {}.", cell);
        
        if ("CELL_ROW_NUM".equals(attrName)) {
            return convertReturn(String.valueOf(cell.getRowNum()), returnType);
        } else if ("CELL_COLUMN_NUM".equals(attrName)) {
            return convertReturn(String.valueOf(cell.getColumnNum()), returnType);
        } else {
            return getComponentAttribute(table, attrName, returnType);
        }
    }

    private String getComponentAttribute(Component control, String attrName, ReturnType returnType) {
        logger.debug("Executing 'getComponentAttribute' {} for control {}, returnType={}.", attrName, control.getClass().getName(), returnType);

        // An attribute the reader does not return becomes null, which still goes through the
        // converter.
        Object result = new ComponentReader(control).getAttr(attrName).orElseNull();
        
        return convertReturn(result, returnType);
    }

    private TabInfo getTabInfoByMeta(JTabbedPane pane, String meta) {
        // A thin wrapper shared by the focus, selection, size and position code.
        return ControlTabbedPaneSearcher.findTabByMeta(pane, meta);
    }

    private String getTreeNodeText(JTree tree, String meta) {
        logger.debug("Executing 'getTreeNodeText' for control meta={}.", meta);

        // Returns the label of the node meta names, or null. It never falls back to the tree's own
        // text.
        TreeNodeInfo treeNode = ControlTreeSearcher.getTreeNodeByMeta(tree, meta);
        if (treeNode != null) {
            return treeNode.getLabel();
        }
        logger.debug("TreeNodeInfo is not found.");
        return null;
    }

    private String getDTreeNodeText(Component dTree, String meta) {
        logger.debug("Executing 'getDTreeNodeText' for control meta={}.", meta);

        // The DTree counterpart of getTreeNodeText. It reads the label through DTreeNodeReader and
        // gives null when no node matches or the reader has no label.
        Object dNode = ControlDTreeSearcher.findDTreeNodeItemByMeta(dTree, meta);
        if (null != dNode) {
            return new DTreeNodeReader(dNode).getLabel().orElseNull();
        }
        logger.debug("Node is not found.");
        return null;
    }

    private String getDTreeAttribute(Component c, String attrName, String meta, ReturnType returnType) {
        logger.debug("Executing 'getDTreeAttribute' {} for control meta={}, returnType={}.", attrName, meta, returnType);

        // Unlike the JTree version, a found node answers any attribute name through
        // DTreeNodeReader, with "level" handled separately. Only a missing node falls back to the
        // component.
        Object node = ControlDTreeSearcher.findDTreeNodeItemByMeta(c, meta);
        if (null == node) {
            logger.debug("Node is not found.");
            return getComponentAttribute(c, attrName, returnType);
        }
        logger.debug("Node is {}.", node);

        if ("level".equalsIgnoreCase(attrName)) {
            int level = new DTreeNodeReader(node).getLevel();
            return convertReturn(String.valueOf(level), returnType);
        }

        Object result = new DTreeNodeReader(node).getAttr(attrName).orElseNull();
        return convertReturn(result, returnType);
    }
    
    private String convertReturn(Object source, ReturnType returnType) {
        // Every attribute result passes through here, so ReturnTypeConverter alone decides the
        // string form for each ReturnType.
        return ReturnTypeConverter.get(returnType).convert(source);
    }

    @Override
    public String findElementLegacy(long hWndPeer, Descriptor descriptor) {
        // Legacy lookup by Descriptor instead of meta; shorthand with includeChildren set to
        // false.
        return findElementLegacy(hWndPeer, descriptor, false);
    }

    @Override
    public String findElementLegacy(long hWndPeer, Descriptor descriptor, boolean includeChildren) {
        // Returns null when the window or control is missing. Otherwise it returns the meta id of
        // the first matching item, rendered as a string by MetaIdParser.buildWithLegacyTrue.
        Component control = findControlLegacy(hWndPeer, descriptor);
        if (null == control) {
            return null;
        }

        return new MetaIdParser(convertComponentToDTOFirstLegacy(control, descriptor, includeChildren).getMetaId())
        .buildWithLegacyTrue();
    }

    private Component findControlLegacy(long hWndPeer, Descriptor descriptor) {
        // Uses the same findWindow scan as the meta-based methods, then the legacy ControlSearcher
        // to find the control.
        Window window = findWindow(hWndPeer);
        if (window == null) {
            return null;
        }
        return ControlSearcher.findControl(window, descriptor);
    }

    private static com.dorsadex.mfw.modellegacy.dto.ComponentDTO convertComponentToDTOFirstLegacy(Component control,
            Descriptor descriptor, boolean includeChildren) {
        // Uses the same type dispatch as the meta-based methods, but with the legacy searchers and
        // builders. The first matching cell, node or tab becomes the DTO. A control with no
        // matching item, or of any other type, is described as a plain component. The caller must
        // pass a non-null control.
        Assert.notNull(control);
        if (control instanceof JTable) {
            JTable table = (JTable) control;
            com.dorsadex.rpa.jvmagentlegacy.search.CellInfo cell =
                    com.dorsadex.rpa.jvmagentlegacy.search.ControlTableSearcher.findTableCell(table, descriptor);
            if (cell != null) {
                return new TableCellDTOAwtBuilder(table, cell).build();
            }
        } else if (control instanceof JTree) {
            JTree tree = (JTree) control;
            TreeNode treeNode = com.dorsadex.rpa.jvmagentlegacy.search.ControlTreeSearcher.findTreeNodeItem(tree, descriptor);
            if (null != treeNode) {
                return new TreeNodeDTOAwtBuilder(tree, treeNode, includeChildren).build();
            }
        } else if (control instanceof JTabbedPane) {
            JTabbedPane pane = (JTabbedPane) control;
            com.dorsadex.rpa.jvmagentlegacy.search.TabInfo tab =
                    com.dorsadex.rpa.jvmagentlegacy.search.ControlTabbedPaneSearcher.findTabByDescriptor(pane, descriptor);
            if (null != tab) {
                return new PaneTabDTOAwtBuilder(pane, tab).build();
            }
        } else if (EwtUtils.isDTree(control)) {
            Object treeNode = com.dorsadex.rpa.jvmagentlegacy.search.ControlDTreeSearcher.findDTreeNodeItem(control, descriptor);
            if (null != treeNode) {
                return new DTreeNodeDTOAwtBuilder(control, treeNode, null, includeChildren).build();
            }
        }

        return new com.dorsadex.rpa.jvmagentlegacy.builder.ComponentDTOAwtBuilder(control, includeChildren).build();
    }

    @Override
    public List<String> findElementsLegacy(long hWndPeer, Descriptor descriptor) {
        return findElementsLegacy(hWndPeer, descriptor, false);
    }

    @Override
    public List<String> findElementsLegacy(long hWndPeer, Descriptor descriptor, boolean includeChildren) {
        // Flattens every match: each found control adds one meta id per matching item, or one for
        // itself when it has none. For example, a table with two matching cells plus a plain
        // button gives three strings.
        List<Component> controls = findControlsLegacy(hWndPeer, descriptor);
        // The capacity is only a starting size. The result grows past controls.size() when a
        // control expands into several items.
        List<String> res = new ArrayList<>(controls.size());
        for (Component component : controls) {
            List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> componentDTOs =
                    convertComponentToDTOAllLegacy(component, descriptor, includeChildren);
            for (com.dorsadex.mfw.modellegacy.dto.ComponentDTO componentDTO : componentDTOs) {
                res.add(new MetaIdParser(componentDTO.getMetaId()).buildWithLegacyTrue());
            }
        }
        return res;
    }

    private static List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> convertComponentToDTOAllLegacy(
        Component control,
        Descriptor descriptor,
        boolean includeChildren)
    {
        // A null control adds nothing to the caller's list.
        if (null == control) {
            return Collections.emptyList();
        }
        List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> res = new ArrayList<>();
        // ---------------------------------------------- Table
        if (control instanceof JTable) {
            res.addAll(getTableChildren((JTable) control, descriptor));
        }
        // ---------------------------------------------- Tree
        else if (control instanceof JTree) {
            res.addAll(getTreeChildren((JTree) control, descriptor, includeChildren));
        }
        // ---------------------------------------------- Pane
        else if (control instanceof JTabbedPane) {
            res.addAll(getTabbedPaneChildren((JTabbedPane) control, descriptor));
        } else if (EwtUtils.isDTree(control)) {
            res.addAll(getEwtTreeChildren(control, descriptor, includeChildren));
        }
        // The plain-component DTO is added only when no item matched, so a control never
        // contributes both its items and itself.
        if (!res.isEmpty()) {
            return res;
        }

        res.add(new com.dorsadex.rpa.jvmagentlegacy.builder.ComponentDTOAwtBuilder(control, includeChildren).build());
        return res;
    }

    private static List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> getTableChildren(JTable table,
            Descriptor descriptor) {
        // Builds one legacy DTO per cell the descriptor matches. An empty list lets the caller
        // fall back to the whole table.
        List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> res = new ArrayList<>();
        List<com.dorsadex.rpa.jvmagentlegacy.search.CellInfo> cells =
                com.dorsadex.rpa.jvmagentlegacy.search.ControlTableSearcher.findTableCells(table, descriptor);
        for (com.dorsadex.rpa.jvmagentlegacy.search.CellInfo cell : cells) {
            res.add(new TableCellDTOAwtBuilder(table, cell).build());
        }
        return res;
    }

    private static List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> getTreeChildren(JTree tree,
            Descriptor descriptor, boolean includeChildren) {
        // Builds one legacy DTO per matching tree node, passing includeChildren on to each node
        // builder.
        List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> res = new ArrayList<>();
        List<TreeNode> nodes = com.dorsadex.rpa.jvmagentlegacy.search.ControlTreeSearcher.findTreeNodeItems(tree, descriptor);
        for (TreeNode node : nodes) {
            res.add(new TreeNodeDTOAwtBuilder(tree, node, includeChildren).build());
        }
        return res;
    }

    private static List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> getTabbedPaneChildren(JTabbedPane pane,
            Descriptor descriptor) {
        // Builds one legacy DTO per tab the descriptor matches.
        List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> res = new ArrayList<>();
        List<com.dorsadex.rpa.jvmagentlegacy.search.TabInfo> tabs =
                com.dorsadex.rpa.jvmagentlegacy.search.ControlTabbedPaneSearcher.findTabsByDescriptor(pane, descriptor);
        for (com.dorsadex.rpa.jvmagentlegacy.search.TabInfo tab : tabs) {
            res.add(new PaneTabDTOAwtBuilder(pane, tab).build());
        }
        return res;
    }

    private static List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> getEwtTreeChildren(Component control,
            Descriptor descriptor, boolean includeChildren) {
        // Builds one legacy DTO per matching DTree node item. As with the other helpers, an empty
        // result makes the caller describe the whole control instead.
        List<com.dorsadex.mfw.modellegacy.dto.ComponentDTO> res = new ArrayList<>();
        List<Object> treeNodes = com.dorsadex.rpa.jvmagentlegacy.search.ControlDTreeSearcher.findDTreeNodeItems(control, descriptor);
        for (Object treeNode : treeNodes) {
            res.add(new DTreeNodeDTOAwtBuilder(control, treeNode, null, includeChildren).build());
        }
        return res;
    }

    private List<Component> findControlsLegacy(long hWndPeer, Descriptor descriptor) {
        Window window = findWindow(hWndPeer);
        // An unknown window gives an empty mutable list rather than null, so findElementsLegacy
        // can iterate without a check.
        if (window == null) {
            return new ArrayList<>(0);
        }
        return ControlSearcher.findControls(window, descriptor);
    }
}
