/*
 * Immutable holder for a proxy's host, port and credentials that checks nothing. Empty hosts, port
 * 0 and null or blank credentials are stored as given; the tests show the capability builder
 * leaves out the socks credentials when the password is blank.
 */
package com.zallero.crowdcontrol.webharvest.util;

/**
 * A proxy server and its credentials.
 */
public class ProxyInfo {

    private final String host;
    private final int port;
    private final String username;
    private final String password;

    public ProxyInfo(String host, int port, String username, String password) {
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
