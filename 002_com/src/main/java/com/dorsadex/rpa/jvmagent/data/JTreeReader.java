/*
 * Wraps a Swing JTree and exposes its root, path bounds, node text, path selection and path
 * visibility as lazy SafeReaders that read the tree when orElse runs. For a DefaultMutableTreeNode
 * that holds a user object, node text comes from the tree's own convertValueToText. Every other
 * case falls back to the node's toString.
 */
package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Provides method to get field of {@link JTree}<br>
 * Not null.
 */
public final class JTreeReader {

    private final JTree tree;

    public JTreeReader(JTree tree) {
        this.tree = Assert.notNull(tree);
    }

    public SafeReader<Object> getRoot() {
        return SafeReader.of(
                new Producer<Object>() {
                    @Override
                    public Object get() {
                        // A tree without a model yields null through the reader rather than the
                        // caller's default, because orElse substitutes the default only when an
                        // exception occurs.
                        TreeModel model = tree.getModel();
                        if (model != null) {
                            return model.getRoot();
                        }
                        return null;

                    }
                }
        );
    }

    public SafeReader<Rectangle> getPathBounds(final TreePath path) {
        return SafeReader.of(
                new Producer<Rectangle>() {
                    @Override
                    public Rectangle get() {
                        return tree.getPathBounds(path);
                    }
                }
        );
    }

    public SafeReader<String> getNodeText(final TreeNode node) {
        return SafeReader.of(
                new Producer<String>() {
                    @Override
                    public String get() {
                        if (node instanceof DefaultMutableTreeNode) {
                            Object userObject = ((DefaultMutableTreeNode) node).getUserObject();
                            if (userObject != null) {
                                // The node is passed as an unselected, collapsed, unfocused row 0
                                // with its own leaf flag. JTree's default returns the value's
                                // toString, so a JTree subclass that overrides the method decides
                                // the text.
                                return tree.convertValueToText(node, false, false, node.isLeaf(), 0, false);
                            }
                        }
                        // Other TreeNode types, and a DefaultMutableTreeNode with a null user
                        // object, use node.toString(). A null node throws here, and the reader
                        // returns the default.
                        return node.toString();
                    }
                }
        );
    }

    public SafeReader<Boolean> isPathSelected(final TreePath path) {
        return SafeReader.of(
                new Producer<Boolean>() {
                    @Override
                    public Boolean get() {
                        return tree.isPathSelected(path);
                    }
                }
        );
    }

    public SafeReader<Boolean> isVisible(final TreePath path) {
        return SafeReader.of(
                new Producer<Boolean>() {
                    @Override
                    public Boolean get() {
                        return tree.isVisible(path);
                    }
                }
        );
    }
}
