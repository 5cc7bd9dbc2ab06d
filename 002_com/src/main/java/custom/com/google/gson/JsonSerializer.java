/*
 * Converts a T to a JSON element and hands nested values to the context.
 */
package custom.com.google.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
