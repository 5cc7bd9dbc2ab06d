package custom.com.google.gson.internal;

import custom.com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Gives internal code access to promoting a pending name of a {@link JsonReader} to a value.
 */
public abstract class JsonReaderInternalAccess {
    /**
     * Public and not final; it stays null until something assigns it.
     */
    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
