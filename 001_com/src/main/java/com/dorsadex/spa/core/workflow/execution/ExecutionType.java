/*
 * Names the two places where a workflow can run.
 */
package com.dorsadex.spa.core.workflow.execution;

/**
 * Where a workflow runs: in this JVM only, or in a cluster.
 */
public enum ExecutionType {
    LOCAL, REMOTE
}
