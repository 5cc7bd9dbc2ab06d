/*
 * Maps a reflected Java field to the name it has in JSON.
 */
package custom.com.google.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {

    String translateName(Field field);
}
