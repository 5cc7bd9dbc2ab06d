/*
 * Two constants, STRING and JSON, with no fields or behaviour.
 */
package com.dorsadex.mfw.model;

/**
 * How an element attribute value is returned to the client: as plain text or as JSON.
 */
public enum ReturnType {
    STRING,
    JSON
}
