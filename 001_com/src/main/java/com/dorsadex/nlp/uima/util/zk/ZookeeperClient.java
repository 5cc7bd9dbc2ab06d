/*
 * Builds one shared Curator client when the class is first loaded, using a connect string taken
 * from the environment variable or, when that is unset, the JVM system property of the same name.
 * With neither set, zkClient stays null and getZkClient returns an empty Optional; exceptions from
 * creating or starting the client are logged, not thrown.
 */
package com.dorsadex.nlp.uima.util.zk;

import java.util.Optional;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZookeeperClient {
  private static final Logger logger = LoggerFactory.getLogger(ZookeeperClient.class);

  private static final String PARAM_ZK_CONNECT_STRING = "ZOOKEEPER_CONNECT_STRING";

  /**
   * 10*60*1000 ms is 600000 ms, ten minutes, used for both the session and the connection timeout.
   */
  private static final int ZK_SESSION_TIMEOUT = 10*60*1000;
  private static final int ZK_CONNECTION_TIMEOUT = 10*60*1000;
  private static final int ZK_CONNECT_RETRY_LIMIT = 10;
  private static final int ZK_CONNECT_RETRY_INTERVAL = 10*1000;
  private static final int ZK_CONNECT_RETRY_MAX_INTERVAL = 5*60*1000;


  private static CuratorFramework zkClient = null;

  static {
    initZkClient();
  }

  private ZookeeperClient() {
  }

  public static Optional<CuratorFramework> getZkClient() {
    return Optional.ofNullable(zkClient);
  }

  private static void initZkClient() {
    String zkConnectionString = getConnectString();

    if (zkConnectionString != null) {
      try {
        logger.info("Initializing zk client, connectionString={}", zkConnectionString);

        // The backoff starts from a 10000 ms base sleep, retries up to 10 times, and caps each
        // sleep at 300000 ms, five minutes.
        zkClient = CuratorFrameworkFactory.newClient(zkConnectionString, ZK_SESSION_TIMEOUT, ZK_CONNECTION_TIMEOUT, new ExponentialBackoffRetry(ZK_CONNECT_RETRY_INTERVAL, ZK_CONNECT_RETRY_LIMIT, ZK_CONNECT_RETRY_MAX_INTERVAL));
        zkClient.start();
      } catch (Exception e) {
        logger.error("Error connecting to zookeeper", e);
      }
    }
  }

  private static String getConnectString() {
    if (System.getenv(PARAM_ZK_CONNECT_STRING) != null) {
      return System.getenv(PARAM_ZK_CONNECT_STRING);
    } else if (System.getProperty(PARAM_ZK_CONNECT_STRING) != null) {
      return System.getProperty(PARAM_ZK_CONNECT_STRING);
    } else {
      return null;
    }
  }
}
