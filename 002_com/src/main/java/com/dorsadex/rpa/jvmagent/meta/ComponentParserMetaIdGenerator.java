/*
 * Rebuilds only the component part of a meta-id from an already parsed one. The class, name and
 * hash code are read back through MetaIdParser, and the same four keys as ComponentMetaIdGenerator
 * are written, so a tab, cell or tree-node id can be cut down to its component's id.
 * MetaIdParser.extractComponentMeta drives this.
 */
package com.dorsadex.rpa.jvmagent.meta;

import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.COMPONENT_CLASS;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.COMPONENT_HASH_CODE;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.COMPONENT_NAME;
import static com.dorsadex.rpa.jvmagent.meta.MetaIdKeysConstant.LEGACY;

import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.GsonConverter;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComponentParserMetaIdGenerator implements MetaIdGenerator {
    private final MetaIdParser parser;

    public ComponentParserMetaIdGenerator(MetaIdParser parser) {
        this.parser = Assert.notNull(parser);
    }

    @Override
    public String generate() {
        return new GsonConverter().toJson(getMetaParts());
    }

    /**
     * Collect common component data
     */
    protected Map<String, String> getMetaParts() {
        Map<String, String> metaParts = new LinkedHashMap<>();
        metaParts.put(COMPONENT_CLASS, parser.getComponentClass());
        metaParts.put(COMPONENT_NAME, parser.getComponentName());
        // A missing hash-code key gives a null Integer here, which String.valueOf writes as the
        // text "null"; a non-numeric value makes the parser throw NumberFormatException.
        metaParts.put(COMPONENT_HASH_CODE, String.valueOf(parser.getComponentHashCode()));
        // The legacy flag is reset to "false" whatever the source meta-id held.
        metaParts.put(LEGACY, String.valueOf(false));
        return metaParts;
    }
}
