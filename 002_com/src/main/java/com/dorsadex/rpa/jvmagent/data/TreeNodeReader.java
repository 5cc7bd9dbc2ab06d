/*
 * Wraps a Swing TreeNode and exposes its structure as lazy SafeReaders that query the node when
 * orElse runs: leaf flag, child count, level, parent, child index, children and the path from the
 * root. getPath builds the path itself by walking getParent to the top, so it works for any
 * TreeNode implementation. getLevel depends on DefaultMutableTreeNode and otherwise answers -1.
 */
package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Provides method to get field of {@link TreeNode}<br>
 * Not null.
 */
public final class TreeNodeReader {

    private final TreeNode node;

    public TreeNodeReader(TreeNode node) {
        this.node = Assert.notNull(node);
    }

    public SafeReader<Boolean> isLeaf() {
        return SafeReader.of(
                new Producer<Boolean>() {
                    @Override
                    public Boolean get() {
                        return node.isLeaf();
                    }
                }
        );
    }

    public SafeReader<Integer> getChildCount() {
        return SafeReader.of(
                new Producer<Integer>() {
                    @Override
                    public Integer get() {
                        return node.getChildCount();
                    }
                }
        );
    }

    public SafeReader<Integer> getLevel() {
        return SafeReader.of(
                new Producer<Integer>() {
                    @Override
                    public Integer get() {
                        // -1 means the level is unknown for TreeNode types other than
                        // DefaultMutableTreeNode. It is a real value, not the caller's default, so
                        // callers see -1 instead of their fallback.
                        return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getLevel() : -1;
                    }
                }
        );
    }

    public SafeReader<TreeNode> getParent() {
        return SafeReader.of(
                new Producer<TreeNode>() {
                    @Override
                    public TreeNode get() {
                        return node.getParent();
                    }
                }
        );
    }

    public SafeReader<Integer> getIndex(final TreeNode targetNode) {
        return SafeReader.of(
                new Producer<Integer>() {
                    @Override
                    public Integer get() {
                        // TreeNode.getIndex returns -1 when targetNode is not a child of this
                        // node.
                        return node.getIndex(targetNode);
                    }
                }
        );
    }

    public SafeReader<Boolean> getAllowsChildren() {
        return SafeReader.of(
                new Producer<Boolean>() {
                    @Override
                    public Boolean get() {
                        return node.getAllowsChildren();
                    }
                }
        );
    }

    /**
     * The Enumeration belongs to the node and is walked later by the caller, outside the
     * SafeReader, so exceptions thrown during iteration are not caught here.
     */
    public SafeReader<Enumeration> children() {
        return SafeReader.of(
                new Producer<Enumeration>() {
                    @Override
                    public Enumeration get() {
                        return node.children();
                    }
                }
        );
    }

    public SafeReader<TreePath> getPath() {
        return SafeReader.of(
                new Producer<TreePath>() {
                    @Override
                    public TreePath get() {
                        // Each parent is pushed to the front so the array runs from the root down:
                        // for root R with child A holding node N, the path is [R, A, N].
                        LinkedList<TreeNode> pathNodes = new LinkedList<>();
                        pathNodes.add(node);
                        for (TreeNode parentNode = node.getParent(); parentNode != null; parentNode = parentNode.getParent()) {
                            pathNodes.addFirst(parentNode);
                        }
                        return new TreePath(pathNodes.toArray());
                    }
                }
        );
    }
}
