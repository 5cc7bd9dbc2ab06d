/*
 * Reads and drives a tree widget of unknown type through reflection: its border insets, root node,
 * selection state and focused item. The getters return SafeReaders whose Producers call the
 * widget's methods by name when orElse runs. setFocusedItem makes its call at once through
 * SafeInvoker, which logs and swallows any exception.
 */
package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.ReflectionUtils;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

public final class DTreeReader {

    private final Object tree;

    public DTreeReader(Object tree) {
        this.tree = Assert.notNull(tree);
    }

    public SafeReader<Insets> getBorderInsets() {
        return SafeReader.of(
                new Producer<Insets>() {
                    @Override
                    public Insets get() {
                        // A null getBorderInsets result maps to the shared zero Insets. Otherwise
                        // the top and left fields are read by name, and the Insets constructor
                        // turns a null field value into 0.
                        Object borderInsets = ReflectionUtils.invokeMethod(tree, "getBorderInsets", Object.class);
                        if (borderInsets == null) {
                            return Insets.empty();
                        }
                        Integer top = ReflectionUtils.getFieldValue(borderInsets, "top", Integer.class);
                        Integer left = ReflectionUtils.getFieldValue(borderInsets, "left", Integer.class);
                        return new Insets(top, left);
                    }
                }
        );
    }

    public SafeReader<Object> getRoot() {
        return SafeReader.of(
                new Producer<Object>() {
                    @Override
                    public Object get() {
                        return ReflectionUtils.invokeMethod(tree, "getRoot", Object.class);
                    }
                }
        );
    }

    public void setFocusedItem(final Object node) {
        SafeInvoker.of(
                new Runnable() {
                    @Override
                    public void run() {
                        ReflectionUtils.invokeMethod(tree, "setFocusedItem", Object.class, node);
                    }
                }
        ).invoke();
    }

    public SafeReader<Boolean> isSelected(final Object dNode) {
        return SafeReader.of(
                new Producer<Boolean>() {
                    @Override
                    public Boolean get() {
                        // A null selection object and a null answer both count as not selected, so
                        // in those cases the reader yields false rather than the caller's default.
                        // Only an exception reaches the default.
                        Object selection = ReflectionUtils.invokeMethod(tree, "getSelection", Object.class);
                        if (selection != null) {
                            Boolean selected = ReflectionUtils.invokeMethod(selection, "isSelected", Boolean.class, dNode);
                            if (selected != null) {
                                return selected;
                            }
                        }
                        return false;
                    }
                }
        );
    }
}
