package com.dorsadex.mfw.modellegacy.descriptor;

import java.io.Serializable;

/**
 * One named criterion of a legacy {@link Descriptor}.
 */
public class Criteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private final CriteriaName name;
    private final String value;

    public Criteria(CriteriaName name, String value) {
        this.name = name;
        this.value = value;
    }

    public CriteriaName getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
