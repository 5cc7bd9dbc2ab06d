package com.dorsadex.mfw.modellegacy.descriptor;

/**
 * Names of the criteria a legacy {@link Descriptor} can hold.
 */
public enum CriteriaName {
    ID,
    HANDLE,
    NAME,
    REGEXPNAME,
    TITLE,
    REGEXPTITLE,
    CLASS,
    REGEXPCLASS,
    CLASSNN,
    TEXT,
    CSS,
    XPATH,
    INSTANCE,
    CELL,
    CELLTEXT,
    CELLREGEXP,
    TOOLTIP,
    LEVEL,
    PATH
}
