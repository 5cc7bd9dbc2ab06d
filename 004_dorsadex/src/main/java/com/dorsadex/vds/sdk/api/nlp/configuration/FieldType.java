/*
 * The value kinds a configured field may declare through FieldInfo.
 */
package com.dorsadex.vds.sdk.api.nlp.configuration;

/**
 * Kind of value a field holds.
 */
public enum FieldType {
    TEXT,
    COMPANY_NAME,
    FULL_ADDRESS
}
