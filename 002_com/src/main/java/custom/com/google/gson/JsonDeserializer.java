/*
 * Converts a JSON element to T and hands nested values to the context.
 */
package custom.com.google.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException;
}
