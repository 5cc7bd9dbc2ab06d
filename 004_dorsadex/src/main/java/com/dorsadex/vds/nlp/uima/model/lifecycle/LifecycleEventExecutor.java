/*
 * Calls a component's lifecycle hooks by reflection. It finds the annotated methods of the class
 * hierarchy once per class and event and caches them in the shared instance. It fills each
 * parameter from the caller's arguments by type. A call visits every given component and, for a
 * composite feature extractor, its children recursively, sharing one identity set so an instance
 * is handled once per call. It also reads the Indexes, Produces and DependsOn annotations for
 * callers that build caches and order annotators.
 */
package com.dorsadex.vds.nlp.uima.model.lifecycle;

import com.dorsadex.vds.nlp.fe.CompositeFeatureExtractor;
import com.dorsadex.vds.nlp.uima.model.cache.DefaultCacheBuilder;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDestroy;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.annotation.Produces;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Index;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.Indexes;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the lifecycle hooks of components ({@link OnInit}, {@link OnDocumentStart}, {@link OnDocumentComplete},
 * {@link OnDestroy}).
 * <ul>
 * <li>Hooks are found on the class and all its superclasses, also where an override drops the annotation; each
 * method runs once, virtually, superclass hooks before subclass hooks.</li>
 * <li>Each hook parameter gets the first argument of its type, else null.</li>
 * <li>The children of a {@link CompositeFeatureExtractor} get the same event after their parent; an instance
 * runs at most once per call.</li>
 * </ul>
 */
public final class LifecycleEventExecutor {

    private static final LifecycleEventExecutor INSTANCE = new LifecycleEventExecutor();

    /**
     * Maps class, then event, to its ordered hooks; entries are never removed, so the map grows
     * with the number of component classes seen.
     */
    private final Map<Class<?>, Map<Class<? extends Annotation>, List<Method>>> hooks = new ConcurrentHashMap<>();

    private LifecycleEventExecutor() {
    }

    public static LifecycleEventExecutor getInstance() {
        return INSTANCE;
    }

    public void executeInit(Object component, Object... args) {
        execute(OnInit.class, component, args);
    }

    public void executeInit(Collection<?> components, Object... args) {
        execute(OnInit.class, components, args);
    }

    public void executeOnDocumentStart(Object component, Object... args) {
        execute(OnDocumentStart.class, component, args);
    }

    public void executeOnDocumentComplete(Object component, Object... args) {
        execute(OnDocumentComplete.class, component, args);
    }

    public void executeOnDocumentComplete(Collection<?> components, Object... args) {
        execute(OnDocumentComplete.class, components, args);
    }

    public void executeDestroy(Object component, Object... args) {
        execute(OnDestroy.class, component, args);
    }

    public void executeDestroy(Collection<?> components, Object... args) {
        execute(OnDestroy.class, components, args);
    }

    /**
     * The indexes declared with {@link Indexes} on a component class and its superclasses.
     *
     * @param componentOrClass a component or its class
     * @return a set of {@link DefaultCacheBuilder.IndexData}
     */
    public Set findIndexes(Object componentOrClass) {
        // A Class is used as is; any other object gives its runtime class, and null throws
        // NullPointerException.
        Class<?> type = componentOrClass instanceof Class ? (Class<?>) componentOrClass : componentOrClass.getClass();
        Set<DefaultCacheBuilder.IndexData> result = new LinkedHashSet<>();
        // getDeclaredAnnotation sees only each level's own Indexes, so the loop climbs to just
        // below Object, subclass entries first.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Indexes container = c.getDeclaredAnnotation(Indexes.class);
            if (container != null) {
                for (Index index : container.value()) {
                    // Equal triples from several levels collapse, since IndexData defines equals
                    // and hashCode.
                    result.add(new DefaultCacheBuilder.IndexData(index.covered(), index.covering(), index.type()));
                }
            }
        }
        return result;
    }

    public Set<Class<? extends Element>> getProducesElementTypes(Class<?> type) {
        Produces produces = type.getAnnotation(Produces.class);
        // Produces is Inherited, so getAnnotation also finds it on a superclass; the nearest
        // declaration wins and is not merged. A missing annotation gives an immutable empty set,
        // otherwise a modifiable copy.
        return produces == null ? Collections.emptySet() : new LinkedHashSet<>(Arrays.asList(produces.value()));
    }

    public Set<Class<? extends Element>> getDependsOnElementTypes(Class<?> type) {
        DependsOn dependsOn = type.getAnnotation(DependsOn.class);
        // Same inheritance and result rules as getProducesElementTypes.
        return dependsOn == null ? Collections.emptySet() : new LinkedHashSet<>(Arrays.asList(dependsOn.value()));
    }

    private void execute(Class<? extends Annotation> event, Collection<?> components, Object[] args) {
        // A null collection does nothing; the shared set lets a component listed twice, or also
        // reachable as a child, run once.
        if (components == null) {
            return;
        }
        Set<Object> done = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object component : components) {
            execute(event, component, args, done);
        }
    }

    private void execute(Class<? extends Annotation> event, Object component, Object[] args) {
        // A fresh set per single-component call, so each call runs the hooks again.
        execute(event, component, args, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private void execute(Class<? extends Annotation> event, Object component, Object[] args, Set<Object> done) {
        // Marking before running the hooks also ends recursion if a composite is among its own
        // descendants; identity, not equals, decides.
        if (component == null || !done.add(component)) {
            return;
        }
        // The component's hooks finish before any child is visited, so every event, destroy
        // included, runs parent first.
        for (Method method : hooksOf(component.getClass(), event)) {
            invoke(component, method, args);
        }
        if (component instanceof CompositeFeatureExtractor) {
            Collection<?> children = ((CompositeFeatureExtractor<?, ?>) component).getChildrenFeatureExtractors();
            if (children != null) {
                for (Object child : children) {
                    execute(event, child, args, done);
                }
            }
        }
    }

    private static void invoke(Object component, Method method, Object[] args) {
        Class<?>[] parameterTypes = method.getParameterTypes();
        Object[] values = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            // Each parameter gets the first non-null argument of a matching type; with args
            // (document, context) a parameter of type Object always receives document, and one
            // with no match gets null.
            values[i] = bind(parameterTypes[i], args);
        }
        try {
            method.invoke(component, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                // RuntimeExceptions from a hook are rethrown unchanged; checked exceptions and
                // errors are wrapped with the hook and class names. Either way the remaining hooks
                // and components of this call do not run.
                throw (RuntimeException) cause;
            }
            throw new SdkException(String.format("Lifecycle hook %s of %s failed", method.getName(),
                    component.getClass().getName()), cause);
        } catch (IllegalAccessException e) {
            throw new SdkException(e);
        }
    }

    private static Object bind(Class<?> parameterType, Object[] args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg != null && parameterType.isInstance(arg)) {
                    return arg;
                }
            }
        }
        return null;
    }

    private List<Method> hooksOf(Class<?> type, Class<? extends Annotation> event) {
        // computeIfAbsent runs findHooks at most once per class and event; the cached list is
        // shared between calls, so it is only iterated.
        return hooks.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).computeIfAbsent(event, e -> findHooks(type, e));
    }

    /**
     * Hook methods of the hierarchy, superclasses first, one per signature (the topmost declaration, which
     * dispatches to the most derived override).
     */
    private static List<Method> findHooks(Class<?> type, Class<? extends Annotation> event) {
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            // Inserting at the front puts the topmost class first and the given type last.
            hierarchy.add(0, c);
        }
        Map<String, Method> bySignature = new LinkedHashMap<>();
        for (Class<?> c : hierarchy) {
            for (Method method : c.getDeclaredMethods()) {
                // Bridge methods are skipped so a generic override is not found twice, once with
                // erased parameter types.
                if (method.isAnnotationPresent(event) && !method.isBridge()) {
                    // E.g. init(Document) gives "init[interface
                    // com.dorsadex.vds.sdk.api.nlp.model.Document]".
                    String signature = method.getName() + Arrays.toString(method.getParameterTypes());
                    // Only the topmost declaration is kept; invoking it still dispatches to the
                    // most derived override, so an annotated override adds no second call.
                    if (!bySignature.containsKey(signature)) {
                        // Lets private and package-private hooks be invoked.
                        method.setAccessible(true);
                        bySignature.put(signature, method);
                    }
                }
            }
        }
        // Superclass hooks come first; within one class the order is that of getDeclaredMethods,
        // which is unspecified.
        return new ArrayList<>(bySignature.values());
    }
}
