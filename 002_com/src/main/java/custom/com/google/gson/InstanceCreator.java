/*
 * Supplies a new object of type T for the requested reflective Type.
 */
package custom.com.google.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {

    T createInstance(Type type);
}
