/*
 * Produces a TypeAdapter for a requested type, given the Gson instance.
 */
package custom.com.google.gson;

import custom.com.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory {

    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
