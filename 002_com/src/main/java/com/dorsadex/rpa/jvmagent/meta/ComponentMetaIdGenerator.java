/*
 * Builds a JSON meta-id for an AWT component by collecting class name, name, hash code and a
 * legacy flag into a map in getMetaParts, which generate then serializes. Subclasses override
 * getMetaParts, call super first and append their own keys to the returned map.
 */
package com.dorsadex.rpa.jvmagent.meta;

import com.dorsadex.rpa.jvmagent.data.ComponentReader;
import com.dorsadex.rpa.jvmagent.util.Assert;
import com.dorsadex.rpa.jvmagent.util.GsonConverter;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

public class ComponentMetaIdGenerator implements MetaIdGenerator {
    private final Component component;
    private final ComponentReader componentReader;

    public ComponentMetaIdGenerator(Component component) {
        this.component = Assert.notNull(component);
        this.componentReader = new ComponentReader(component);
    }

    @Override
    public String generate() {
        return new GsonConverter().toJson(getMetaParts());
    }

    /**
     * Collect common component data
     */
    protected Map<String, String> getMetaParts() {
        // A LinkedHashMap keeps the order of the puts, so component keys always come before any
        // keys a subclass appends.
        Map<String, String> metaParts = new LinkedHashMap<>();

        metaParts.put(MetaIdKeysConstant.COMPONENT_CLASS, componentReader.getComponentClass().getName());
        // When the reader yields no name, the component's toString text is stored instead, so this
        // key never depends on a name being set.
        metaParts.put(MetaIdKeysConstant.COMPONENT_NAME, this.componentReader.getName().orElse(component.toString()));
        metaParts.put(MetaIdKeysConstant.COMPONENT_HASH_CODE, String.valueOf(component.hashCode()));
        // Freshly generated ids carry "false"; MetaIdParser.buildWithLegacyTrue is what turns it
        // to "true".
        metaParts.put(MetaIdKeysConstant.LEGACY, String.valueOf(false));

        return metaParts;
    }
}
