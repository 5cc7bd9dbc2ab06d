/*
 * Choices for what an upload does when its target key already exists.
 */
package com.dorsadex.rpa.internal.resources.s3;

public enum OverwriteStrategy {
    OVERWRITE,
    SKIP,
    FAIL;
}
