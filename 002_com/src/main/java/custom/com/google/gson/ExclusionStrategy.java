/*
 * Callback that tells serialization which fields and classes to skip.
 */
package custom.com.google.gson;

public interface ExclusionStrategy {
    boolean shouldSkipField(FieldAttributes field);

    boolean shouldSkipClass(Class<?> clazz);
}
