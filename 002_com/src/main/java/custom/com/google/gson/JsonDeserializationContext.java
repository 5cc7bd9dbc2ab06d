/*
 * Lets a deserializer convert a nested JSON element into a given type.
 */
package custom.com.google.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {
    public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
