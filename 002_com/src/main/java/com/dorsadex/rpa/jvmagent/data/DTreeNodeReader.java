/*
 * Reads a tree node of unknown type purely by reflection, calling methods such as getSize, getX,
 * getLabel and getParent by name. Most getters go through methodReader, which resolves a
 * no-argument method once and defers the call to the returned SafeReader. isVisible and getItem
 * instead call ReflectionUtils.invokeMethod by name inside their Producers. getParentNodeReader
 * and getLevel walk the parent chain by wrapping each parent in a new reader.
 */
package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.ReflectionUtils;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

import java.awt.Dimension;
import java.lang.reflect.Method;

public class DTreeNodeReader {

    private static final Logger logger = LoggerFactory.getLogger();

    private final Object dNode;

    public DTreeNodeReader(Object dNode) {
        this.dNode = Assert.notNull(dNode);
    }

    public SafeReader<Dimension> getSize() {
        return methodReader("getSize", Dimension.class);
    }

    public SafeReader<Integer> getX() {
        return methodReader("getX", Integer.class);
    }

    public SafeReader<Integer> getY() {
        return methodReader("getY", Integer.class);
    }

    public SafeReader<Boolean> isVisible() {
        return SafeReader.of(
                new Producer<Boolean>() {
                    @Override
                    public Boolean get() {
                        // A node counts as visible when it has no parent, as a root does, or when
                        // its parent reports isExpanded. Only the immediate parent is checked, not
                        // ancestors further up.
                        Object parent = ReflectionUtils.invokeMethod(dNode, "getParent", Object.class);
                        if (parent == null) {
                            return true;
                        }
                        return ReflectionUtils.invokeMethod(parent, "isExpanded", Boolean.class);
                    }
                }
        );
    }

    public DTreeNodeReader getParentNodeReader() {
        // A missing getParent method or a failed call gives null, which makes this node look like
        // a root.
        Object parent = methodReader("getParent", Object.class).orElseNull();
        return parent == null ? null : new DTreeNodeReader(parent);
    }

    /**
     * Counts the parent hops up to the top: a root gives 0, its child 1 and a grandchild 2. Each
     * step builds a new reader and resolves getParent again by reflection.
     */
    public int getLevel() {
        int level = 0;

        for (DTreeNodeReader parent = getParentNodeReader(); parent != null; parent = parent.getParentNodeReader()) {
            level++;
        }

        return level;
    }

    public SafeReader<Integer> getItemCount() {
        return methodReader("getItemCount", Integer.class);
    }

    public SafeReader<Integer> getIndex() {
        return methodReader("getIndex", Integer.class);
    }

    public SafeReader<String> getLabel() {
        return methodReader("getLabel", String.class);
    }

    public SafeReader<Object> getItem(final int index) {
        return SafeReader.of(
                new Producer<Object>() {
                    @Override
                    public Object get() {
                        // index is passed as the single argument to the node's getItem; a bad
                        // index shows up only as the caller's default from orElse.
                        return ReflectionUtils.invokeMethod(dNode, "getItem", Object.class, index);
                    }
                }
        );
    }

    public SafeReader<Object> getAttr(String attrName) {
        return methodReader(attrName, Object.class);
    }

    private <T> SafeReader<T> methodReader(String methodName, final Class<T> returnType) {
        final Method targetMethod = ReflectionUtils.findMethod(dNode, methodName, ReflectionUtils.EMPTY_PARAMS_TYPES);
        if (targetMethod == null) {
            logger.trace("Method {} is not found by reflection in object {}", methodName, dNode);
            return SafeReader.empty();
        }
        return SafeReader.of(
                new Producer<T>() {
                    @Override
                    public T get() {
                        return ReflectionUtils.invokeMethod(targetMethod, dNode, ReflectionUtils.EMPTY_ARGS, returnType);
                    }
                }
        );
    }
}
