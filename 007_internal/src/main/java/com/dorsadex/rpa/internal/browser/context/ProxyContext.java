/*
 * Holds host, port and optional credentials for a proxy. Only the full constructor sets fields and
 * there are no setters. The empty constructor leaves port 0 and the strings null.
 */
package com.dorsadex.rpa.internal.browser.context;

/**
 * Proxy settings of a CapabilityContext. The field names are also its JSON names.
 */
public class ProxyContext {

    private String host;

    private int port;

    private String username;

    private String password;

    public ProxyContext() {
    }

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
