/*
 * Runs a task while holding a lock named by a string key. The in-process per-key lock from
 * KeyLockManager is always taken first. When the cluster reports REMOTE execution, a ZooKeeper
 * InterProcessMutex under a hashed path is also held around the task; otherwise the task runs
 * directly. Exceptions thrown inside the lock are wrapped to leave the lambda, then unwrapped
 * again before they reach the caller.
 */
package com.dorsadex.nlp.uima.util;

import com.dorsadex.nlp.uima.util.zk.ZookeeperClient;
import com.dorsadex.spa.core.workflow.execution.ExecutionType;
import com.dorsadex.vds.util.cluster.ClusterUtil;

import de.jkeylockmanager.manager.KeyLockManager;
import de.jkeylockmanager.manager.KeyLockManagers;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.DigestUtils;

/**
 * An util class for organizing locks from ZK by Key Lock Manager
 *
 */
@SuppressWarnings("OptionalUsedAsFieldOrParameterType")
public class LockUtils {
    
    private final static Logger logger = LoggerFactory.getLogger(LockUtils.class);
    private final static String LOCKS_PREFIX = "/vds/locks/";
    private final static String LOCK_TYPE_RESOURCE = "res";
    /**
     * Read once at class load; an empty Optional makes every REMOTE call fail in runWithZkLock.
     */
    private static Optional<CuratorFramework> zkClient = ZookeeperClient.getZkClient();
    private static final KeyLockManager lockManager = KeyLockManagers.newLock();
    
    private LockUtils() {
    }
    
    public static void acquireLockAndExecute(String key, Runnable runnable) throws Exception {
        ExecutionType executionType = ClusterUtil.getExecutionType();
        logger.debug("Acquiring lock {}", key);
        try {
            lockManager.executeLocked(key, () -> {
                try {
                    if (executionType == ExecutionType.REMOTE) {
                        runWithZkLock(key, runnable);
                    } else {
                        runLocally(key, runnable);
                    }
                } catch (Exception e) {
                    throw new ExecutionInLockException(e);
                }
            });
        } catch (ExecutionInLockException e) {
            // Wrappers added here and by the lock manager are stripped, so the caller sees the
            // first exception that is not a plain wrapper.
            throw unwrapException(e);
        }
        logger.debug("Released lock {}", key);
    }
    
    /**
     * Keylockmanager internally wraps exceptions to RuntimeException to extract them from lambda expression
     * We need to extract the original exception from these wrappers
     */
    private static Exception unwrapException(Exception e) {
        // Only the exact RuntimeException and ExecutionInLockException classes are peeled, and
        // subclasses stop the loop. For example,
        // RuntimeException(ExecutionInLockException(IOException)) returns the IOException.
        while ((e.getClass() == RuntimeException.class || e.getClass() == ExecutionInLockException.class)
                && e.getCause() != e && e.getCause() instanceof Exception) {
            e = (Exception) e.getCause();
        }
        return e;
    }
    
    private static void runLocally(String key, Runnable runnable) {
        logger.debug("Local execution - no shared lock is required for {}", key);
        runnable.run();
    }
    
    private static void runWithZkLock(String key, Runnable runnable) throws Exception {
        if (zkClient.isPresent()) {
            CuratorFramework curatorFramework = zkClient.get();
            String lockPath = getLockPath(key);
            InterProcessMutex lock = new InterProcessMutex(curatorFramework, lockPath);
            try {
                // Blocks with no timeout while another holder has the same ZooKeeper path, so
                // processes using the same key and EVAL_EGID run the task one at a time.
                lock.acquire();
                runnable.run();
            } finally {
                try {
                    lock.release();
                    // The lock node is deleted after release; a failure here is only logged, so
                    // the task's own result or exception is kept.
                    curatorFramework.delete().forPath(lockPath);
                } catch (Exception e) {
                    logger.error("Error during releasing shared lock", e);
                }
            }
        } else {
            throw new IllegalStateException("zkClient was not initialized");
        }
    }
    
    private static String getEgid() {
        return System.getenv().getOrDefault("EVAL_EGID", "default");
    }
    
    private static String getLockPath(String key) {
        // Example: with EVAL_EGID unset, this gives /vds/locks/default/res/ followed by the hashed
        // key path.
        return LOCKS_PREFIX + getEgid() + "/" + LOCK_TYPE_RESOURCE + "/" + getHashedKeyPath(key);
    }
    
    private static String getHashedKeyPath(String key) {
        String hash = DigestUtils.md5DigestAsHex(key.getBytes(StandardCharsets.UTF_8));
        // The 32-character MD5 hex digest is split after two characters, so a digest starting 3f
        // becomes 3f/ plus the remaining 30 characters, spreading keys over up to 256 parent
        // nodes.
        return hash.substring(0, 2) + "/" + hash.substring(2, hash.length());
    }
}
