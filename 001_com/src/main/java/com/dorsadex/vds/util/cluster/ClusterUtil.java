/*
 * Decides whether the process runs locally or remotely from whether the MARATHON_APP_ID
 * environment variable is set; getExecutionType reads it through getMarathonAppId, and isCluster
 * builds on getExecutionType.
 */
package com.dorsadex.vds.util.cluster;

import com.dorsadex.spa.core.workflow.execution.ExecutionType;

import java.util.Optional;

public class ClusterUtil {

    private static final String ENV_VAR_MARATHON_APP_ID = "MARATHON_APP_ID";

    private ClusterUtil() {
    }

    public static ExecutionType getExecutionType() {
        if (getMarathonAppId().isPresent()) {
            return ExecutionType.REMOTE;
        }
        return ExecutionType.LOCAL;
    }

    public static boolean isCluster() {
        // getExecutionType only returns LOCAL or REMOTE, so this is true exactly when the variable
        // is set.
        return getExecutionType() != ExecutionType.LOCAL;
    }

    public static Optional<String> getMarathonAppId() {
        return Optional.ofNullable(System.getenv(ENV_VAR_MARATHON_APP_ID));
    }

}
