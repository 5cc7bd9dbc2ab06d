/*
 * Labels an annotation as GOLD (a true positive) or OUTSIDE (a false positive).
 */
package com.dorsadex.automl.search.heuristic.ie;

public enum TargetAnnotationType {

    GOLD,
    OUTSIDE

}
