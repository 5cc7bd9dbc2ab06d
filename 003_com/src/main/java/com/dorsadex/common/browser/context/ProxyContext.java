/*
 * Immutable proxy host, port and credentials. DefaultBrowser turns host and port into one
 * host:port used for every protocol and sends the credentials only as SOCKS login when both are
 * non-blank.
 */
package com.dorsadex.common.browser.context;

/**
 * The proxy a browser goes through.
 */
public class ProxyContext {

    private final String host;
    private final int port;
    private final String username;
    private final String password;

    public ProxyContext(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
