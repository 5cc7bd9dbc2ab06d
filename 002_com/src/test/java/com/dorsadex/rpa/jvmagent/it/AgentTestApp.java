package com.dorsadex.rpa.jvmagent.it;

import com.dorsadex.rpa.jvmagent.awt.AwtWindowHWnd;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.ewt.dTree.DTree;
import oracle.ewt.dTree.DTreeItem;

/**
 * Host Swing application for the agent's integration test. Prints PID, HWND and READY, and exits
 * by itself after the number of seconds given as its argument (default 300).
 */
public final class AgentTestApp {

    public static void main(String[] args) throws Exception {
        long lifetimeMs = 1000L * (args.length > 0 ? Integer.parseInt(args[0]) : 300);
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = createFrame());
        System.out.println("PID " + ProcessHandle.current().pid());
        System.out.println("HWND " + new AwtWindowHWnd(frame[0]).get());
        System.out.println("READY");
        System.out.flush();
        Thread.sleep(lifetimeMs);
        System.exit(0);
    }

    static JFrame createFrame() {
        JFrame frame = new JFrame("AgentTestApp");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel root = new JPanel(new GridLayout(2, 3));

        JPanel fields = new JPanel();
        JTextField field = new JTextField("Alice", 10);
        field.setName("nameField");
        field.setToolTipText("Your name");
        JButton button = new JButton("Go");
        button.setName("goButton");
        JCheckBox box = new JCheckBox("Agree");
        box.setName("agreeBox");
        fields.add(field);
        fields.add(button);
        fields.add(box);
        root.add(fields);

        JTable table = new JTable(new Object[][] {{"a0", "b0"}, {"a1", "b1"}, {"a2", "b2"}}, new Object[] {"A", "B"});
        table.setName("table");
        root.add(new JScrollPane(table));

        DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode("Root");
        DefaultMutableTreeNode nodeA = new DefaultMutableTreeNode("NodeA");
        nodeA.add(new DefaultMutableTreeNode("LeafA1"));
        treeRoot.add(nodeA);
        treeRoot.add(new DefaultMutableTreeNode("NodeB"));
        JTree tree = new JTree(treeRoot);
        tree.setName("tree");
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        root.add(new JScrollPane(tree));

        JTabbedPane tabs = new JTabbedPane();
        tabs.setName("tabs");
        JTextField first = new JTextField("first");
        first.setName("firstField");
        tabs.addTab("One", first);
        JTextField second = new JTextField("second");
        second.setName("secondField");
        tabs.addTab("Two", second);
        root.add(tabs);

        DTree dTree = new DTree(new DTreeItem("Top", new DTreeItem("Docs", new DTreeItem("Doc1")), new DTreeItem("Misc")));
        dTree.setName("dtree");
        dTree.setPreferredSize(new Dimension(150, 100));
        root.add(dTree);

        frame.setContentPane(root);
        frame.setSize(900, 400);
        frame.setLocation(20, 30);
        frame.setVisible(true);
        return frame;
    }
}
