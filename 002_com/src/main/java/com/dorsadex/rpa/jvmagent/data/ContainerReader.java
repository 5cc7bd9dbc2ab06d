/*
 * Reads the child components of one AWT Container, either one level deep through a SafeReader or
 * flattened over the whole subtree. getAllChildren builds on getComponents and recurses with a
 * fresh ContainerReader for each child that is itself a Container.
 */
package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides method to get field of {@link Container}<br>
 * Not null.
 */
public final class ContainerReader {

    private static final Component[] EMPTY_COMPONENTS = new Component[0];

    private final Container container;

    public ContainerReader(Container container) {
        this.container = Assert.notNull(container);
    }

    public SafeReader<Component[]> getComponents() {
        return SafeReader.of(
                new Producer<Component[]>() {
                    @Override
                    public Component[] get() {
                        return container.getComponents();
                    }
                }
        );
    }

    public List<Component> getAllChildren() {
        // A failed read falls back to the shared empty array, so a container whose children cannot
        // be read adds nothing instead of stopping the walk.
        Component[] children = getComponents().orElse(EMPTY_COMPONENTS);
        List<Component> allChildren = new ArrayList<>(children.length);

        for (Component child : children) {
            // The order is depth-first pre-order: for children A (holding A1) and B, the list is
            // A, A1, B.
            allChildren.add(child);
            if (child instanceof Container) {
                Container childContainer = (Container) child;
                List<Component> childComponents = new ContainerReader(childContainer).getAllChildren();
                allChildren.addAll(childComponents);
            }
        }

        return allChildren;
    }

}
