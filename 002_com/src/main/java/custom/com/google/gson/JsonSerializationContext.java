/*
 * Lets a serializer turn nested objects into JSON, optionally with an explicit type.
 */
package custom.com.google.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {

    public JsonElement serialize(Object src);

    public JsonElement serialize(Object src, Type typeOfSrc);
}
