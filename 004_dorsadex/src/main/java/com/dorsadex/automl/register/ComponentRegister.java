/*
 * Stores components as JSON files in a root directory and reads them back. Each file name comes
 * from an id built from the component's class and a hash of its JSON.
 */
package com.dorsadex.automl.register;

import com.dorsadex.nlp.uima.util.JsonSerializationUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

public class ComponentRegister {

    private Path path;

    public ComponentRegister(Path rootPath) {
        this.path = rootPath;
    }

    /**
     * Adds the component and returns component id.
     */
    public String add(Object component) {
        try {
            String json = JsonSerializationUtil.writeObjectToString(component);

            // The id is derived from the serialized JSON, so two components that serialize
            // identically share one id and one file.
            String id = ComponentRegisterUtils.generateId(component, json);
            Path jsonFile = path.resolve(ComponentRegisterUtils.createFileName(id));
            // skip writing when the component is already registered
            if (!jsonFile.toFile().exists()) {
                Files.write(jsonFile, json.getBytes(StandardCharsets.UTF_8));
            }
            return id;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Finds a component by id.
     */
    public <T> Optional<T> find(String id) {
        Path jsonFile = path.resolve(ComponentRegisterUtils.createFileName(id));
        // An absent file yields an empty Optional; a present file that cannot be read raises
        // UncheckedIOException.
        if (!jsonFile.toFile().exists()) {
            return Optional.empty();
        } else {
            try {
                return Optional.of(JsonSerializationUtil.readObject(jsonFile.toFile()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }


}
