package com.dorsadex.mfw.modellegacy.descriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Criteria a client sends to the legacy search of the JVM UI agent; every criterion present must
 * match a component.
 */
public class Descriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<CriteriaName, Criteria> criteria = new EnumMap<>(CriteriaName.class);

    public void put(CriteriaName name, String value) {
        criteria.put(name, new Criteria(name, value));
    }

    public Criteria getCriteria(CriteriaName name) {
        return criteria.get(name);
    }

    public String getCriteriaValue(CriteriaName name) {
        Criteria c = criteria.get(name);
        return c == null ? null : c.getValue();
    }

    public boolean hasCriteria(CriteriaName name) {
        return criteria.containsKey(name);
    }

    public boolean isEmpty() {
        return criteria.isEmpty();
    }

    /** A fresh copy: callers remove items from it without changing the descriptor. */
    public Collection<Criteria> values() {
        return new ArrayList<>(criteria.values());
    }

    @Override
    public String toString() {
        return "Descriptor" + criteria.values();
    }
}
