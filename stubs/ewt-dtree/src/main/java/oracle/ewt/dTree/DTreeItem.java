/*
 * Stand-in for an item of Oracle EWT's DTree (see DTree.java); test and example use only.
 * Positions are inside the tree, without its border insets.
 */
package oracle.ewt.dTree;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

/**
 * A labelled item with child items; always expanded.
 */
public class DTreeItem {

    private final String label;
    private final List<DTreeItem> items = new ArrayList<>();
    private DTree tree;
    private DTreeItem parent;
    private int level;

    public DTreeItem(String label, DTreeItem... children) {
        this.label = label;
        for (DTreeItem child : children) {
            items.add(child);
        }
    }

    void attach(DTree owner, DTreeItem parentItem, int itemLevel) {
        this.tree = owner;
        this.parent = parentItem;
        this.level = itemLevel;
        for (DTreeItem child : items) {
            child.attach(owner, this, itemLevel + 1);
        }
    }

    boolean find(DTreeItem target, int[] row) {
        if (this == target) {
            return true;
        }
        for (DTreeItem child : items) {
            row[0]++;
            if (child.find(target, row)) {
                return true;
            }
        }
        return false;
    }

    void paint(Graphics g, FontMetrics fm, Insets insets) {
        g.drawString(label, insets.left + getX(), insets.top + getY() + fm.getAscent());
        for (DTreeItem child : items) {
            child.paint(g, fm, insets);
        }
    }

    public DTreeItem getParent() {
        return parent;
    }

    public boolean isExpanded() {
        return true;
    }

    public int getItemCount() {
        return items.size();
    }

    public DTreeItem getItem(int index) {
        return items.get(index);
    }

    public int getIndex() {
        return parent == null ? 0 : parent.items.indexOf(this);
    }

    public String getLabel() {
        return label;
    }

    public Dimension getSize() {
        return new Dimension(tree.getFontMetrics(tree.getFont()).stringWidth(label), DTree.ROW_HEIGHT);
    }

    public int getX() {
        return level * DTree.INDENT;
    }

    public int getY() {
        return tree.rowOf(this) * DTree.ROW_HEIGHT;
    }

    @Override
    public String toString() {
        return label;
    }
}
