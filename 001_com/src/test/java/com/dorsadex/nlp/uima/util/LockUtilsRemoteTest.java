/*
 * Checks that LockUtils in REMOTE mode takes its per-key lock as a node in ZooKeeper and removes
 * it afterwards. It also checks that concurrent runs of one key are still excluded and that the
 * runnable's exceptions are rethrown. The last two checks reuse the static helpers of
 * LockUtilsTest.
 */
package com.dorsadex.nlp.uima.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.nlp.uima.util.zk.ZookeeperClient;
import com.dorsadex.spa.core.workflow.execution.ExecutionType;
import com.dorsadex.vds.util.cluster.ClusterUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.DigestUtils;

/**
 * REMOTE mode: Surefire runs this class in its own fork with MARATHON_APP_ID set, against an in-process
 * ZooKeeper on 127.0.0.1 whose address is handed in through the ZOOKEEPER_CONNECT_STRING system property
 * before LockUtils and ZookeeperClient load.
 */
class LockUtilsRemoteTest {

    private static TestingServer server;

    @BeforeAll
    static void startZooKeeper() throws Exception {
        server = new TestingServer(true);
        // Setting the property in BeforeAll puts it ahead of every call below that reaches
        // ZookeeperClient.
        System.setProperty("ZOOKEEPER_CONNECT_STRING", server.getConnectString());
    }

    @AfterAll
    static void stopZooKeeper() throws Exception {
        // The shared client is closed while the server is still up; the Optional is empty if no
        // test ever created a client.
        ZookeeperClient.getZkClient().ifPresent(CuratorFramework::close);
        server.close();
    }

    @Test
    void lockIsHeldInZooKeeperWhileTheRunnableRuns() throws Exception {
        assertEquals(ExecutionType.REMOTE, ClusterUtil.getExecutionType());
        assertTrue(server.getConnectString().startsWith("127.0.0.1:"), server.getConnectString());
        CuratorFramework client = ZookeeperClient.getZkClient().get();
        String hash = DigestUtils.md5DigestAsHex("model-a".getBytes(StandardCharsets.UTF_8));
        // The lock path splits the MD5 hex of the key: the first two characters form a directory
        // and the rest form the node name, under /vds/locks/default/res.
        String lockPath = "/vds/locks/default/res/" + hash.substring(0, 2) + "/" + hash.substring(2);

        AtomicReference<List<String>> holders = new AtomicReference<>();
        LockUtils.acquireLockAndExecute("model-a", () -> {
            try {
                holders.set(client.getChildren().forPath(lockPath));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // While the runnable runs, exactly one child, the caller's lock node, sits under the lock
        // path; after the call the lock path itself is gone while its parent remains.
        assertEquals(1, holders.get().size());
        assertNull(client.checkExists().forPath(lockPath));
        assertNotNull(client.checkExists().forPath("/vds/locks/default/res"));

        assertEquals(1, LockUtilsTest.maxConcurrentRuns("model-a", "model-a", "model-a"));
    }

    @Test
    void runnableExceptionsComeBackUnwrapped() {
        LockUtilsTest.assertOriginalExceptionsComeBack();
    }
}
