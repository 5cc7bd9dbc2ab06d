package custom.com.google.gson.internal;

/**
 * Basically a {@link custom.com.google.gson.InstanceCreator} without any parameters
 *
 */
public interface ObjectConstructor<T> {
    /**
     * Builds a new instance, taking no type argument.
     */
    public T construct();
}
