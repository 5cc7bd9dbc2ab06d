/*
 * Wraps one AWT Component and hands out lazy SafeReader values for its name, text, title,
 * position, size, state and parent, so callers can read a foreign UI without an exception reaching
 * them. Plain properties are read by anonymous Producers that call Component methods directly.
 * Text, title and arbitrary attributes go through methodReader, which looks up a no-argument
 * method by name on the component's runtime class. Nothing is read when a getter returns: each
 * Producer runs only when the caller invokes orElse or orElseNull on the reader, and it runs again
 * on every such call, so values reflect the component at that moment.
 */
package com.dorsadex.rpa.jvmagent.data;

import com.dorsadex.rpa.jvmagent.logging.Logger;
import com.dorsadex.rpa.jvmagent.logging.LoggerFactory;
import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.ReflectionUtils;
import com.dorsadex.rpa.jvmagent.util.function.Producer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;

/**
 * Provides method to get field of {@link Component}<br>
 * Not null.
 */
public final class ComponentReader {

    private static final Logger logger = LoggerFactory.getLogger();

    /**
     * The wrapped component; every Producer in this class closes over it, so values come from the
     * live object at orElse time rather than being captured here.
     */
    private final Component component;

    public ComponentReader(Component component) {
        this.component = Assert.notNull(component);
    }

    public SafeReader<String> getName() {
        return SafeReader.of(
                new Producer<String>() {
                    @Override
                    public String get() {
                        return component.getName();
                    }
                }
        );
    }

    /**
     * Component itself declares neither getText nor getTitle, so both are resolved by reflection;
     * for a class without the method the reader is empty, and orElse yields the caller's default.
     */
    public SafeReader<String> getText() {
        return methodReader("getText", String.class);
    }

    public SafeReader<String> getTitle() {
        return methodReader("getTitle", String.class);
    }

    public SafeReader<Point> getLocation() {
        return SafeReader.of(
                new Producer<Point>() {
                    @Override
                    public Point get() {
                        return component.getLocation();
                    }
                }
        );
    }

    /**
     * getLocationOnScreen throws when the component is not showing; the SafeReader turns that
     * exception into the caller's default value.
     */
    public SafeReader<Point> getLocationOnScreen() {
        return SafeReader.of(
                new Producer<Point>() {
                    @Override
                    public Point get() {
                        return component.getLocationOnScreen();
                    }
                }
        );
    }

    public SafeReader<Dimension> getSize() {
        return SafeReader.of(
                new Producer<Dimension>() {
                    @Override
                    public Dimension get() {
                        return component.getSize();
                    }
                }
        );
    }

    public SafeReader<Boolean> isShowing() {
        return SafeReader.of(
                new Producer<Boolean>() {
                    @Override
                    public Boolean get() {
                        return component.isShowing();
                    }
                }
        );
    }

    public SafeReader<Boolean> isSelected() {
        return SafeReader.of(
                new Producer<Boolean>() {
                    @Override
                    public Boolean get() {
                        // Components that are not buttons report false rather than failing, so
                        // callers can ask any component without checking its type first.
                        return component instanceof AbstractButton && ((AbstractButton) component).isSelected();
                    }
                }
        );
    }

    public SafeReader<Boolean> isEnabled() {
        return SafeReader.of(
                new Producer<Boolean>() {
                    @Override
                    public Boolean get() {
                        return component.isEnabled();
                    }
                }
        );
    }

    public SafeReader<Container> getParent() {
        return SafeReader.of(
                new Producer<Container>() {
                    @Override
                    public Container get() {
                        return component.getParent();
                    }
                }
        );
    }

    /**
     * An anonymous subclass is replaced by its direct superclass, so a component created as new
     * JButton() {...} reports JButton rather than the generated class.
     */
    public Class<?> getComponentClass() {
        Class<?> type = component.getClass();
        if (type.isAnonymousClass()) {
            type = type.getSuperclass();
        }
        return type;
    }

    /**
     * attrName is treated as a method name, not a field name: getAttr("getFoo") calls getFoo()
     * with no arguments, and the result is returned untyped as Object.
     */
    public SafeReader<Object> getAttr(String attrName) {
        return methodReader(attrName, Object.class);
    }

    private <T> SafeReader<T> methodReader(String methodName, final Class<T> returnType) {
        // The lookup happens once, when the reader is built. A missing method gives
        // SafeReader.empty() at once, while a method that is found is invoked only later inside
        // orElse, where any failure becomes the default.
        final Method targetMethod = ReflectionUtils.findMethod(component, methodName, ReflectionUtils.EMPTY_PARAMS_TYPES);
        if (targetMethod == null) {
            logger.trace("Method {} is not found by reflection in object {}", methodName, component);
            return SafeReader.empty();
        }
        return SafeReader.of(
                new Producer<T>() {
                    @Override
                    public T get() {
                        return ReflectionUtils.invokeMethod(targetMethod, component, ReflectionUtils.EMPTY_ARGS, returnType);
                    }
                }
        );
    }
}
