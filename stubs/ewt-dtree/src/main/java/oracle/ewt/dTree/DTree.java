/*
 * Stand-in for Oracle EWT's oracle.ewt.dTree.DTree, which is proprietary and not on Maven Central.
 * Test and example use only; it never goes into the JVM UI agent jar. It holds just the members the
 * agent calls by reflection: getRoot, getBorderInsets, getSelection, setFocusedItem.
 */
package oracle.ewt.dTree;

import java.awt.Graphics;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * A tree painted as indented labels; every item is expanded and laid out one row each.
 */
public class DTree extends JComponent {

    static final int ROW_HEIGHT = 18;
    static final int INDENT = 16;

    private final DTreeItem root;
    private final Selection selection = new Selection();

    public DTree(DTreeItem root) {
        this.root = root;
        root.attach(this, null, 0);
        setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
    }

    public DTreeItem getRoot() {
        return root;
    }

    public Insets getBorderInsets() {
        return getInsets();
    }

    public Selection getSelection() {
        return selection;
    }

    /** Makes the item the single selected one. */
    public void setFocusedItem(DTreeItem item) {
        selection.items.clear();
        selection.items.add(item);
        repaint();
    }

    /** Row of the item in pre-order over the items, the root being row 0. */
    int rowOf(DTreeItem item) {
        int[] row = {0};
        return root.find(item, row) ? row[0] : -1;
    }

    @Override
    protected void paintComponent(Graphics g) {
        root.paint(g, getFontMetrics(getFont()), getInsets());
    }

    /** Which items are selected. */
    public static final class Selection {
        private final Set<DTreeItem> items = new HashSet<>();

        public boolean isSelected(DTreeItem item) {
            return items.contains(item);
        }
    }
}
