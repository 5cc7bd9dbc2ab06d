/*
 * Adds nothing to Tag but its own type. The copy constructor accepts only a TagDTO and passes it
 * to the parent's copy constructor.
 */
package com.dorsadex.nlp.automl.docparser;

import com.dorsadex.nlp.uima.util.Tag;

import java.util.Map;

/**
 * A tag to be written into a document text: name, attributes and span.
 */
public class TagDTO extends Tag {

    public TagDTO(String name, Map<String, String> attributes) {
        super(name, attributes);
    }

    public TagDTO(TagDTO other) {
        super(other);
    }
}
