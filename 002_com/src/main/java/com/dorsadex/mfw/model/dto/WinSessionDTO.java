package com.dorsadex.mfw.model.dto;

/**
 * SessionDTO.
 */
public final class WinSessionDTO {

    /** A user is logged on to the WinStation. */
    public static final int WTS_ACTIVE = 0;

    /** The WinStation is connected to the client. */
    public static final int WTS_CONNECTED = 1;

    /** The WinStation is in the process of connecting to the client. */
    public static final int WTS_CONNECT_QUERY = 2;

    /** The WinStation is shadowing another WinStation. */
    public static final int WTS_SHADOW = 3;

    /** The WinStation is active but the client is disconnected. */
    public static final int WTS_DISCONNECTED = 4;

    /** The WinStation is waiting for a client to connect. */
    public static final int WTS_IDLE = 5;

    /** The WinStation is listening for a connection. */
    public static final int WTS_LISTEN = 6;

    /** The WinStation is being reset. */
    public static final int WTS_RESET = 7;

    /** The WinStation is down due to an error. */
    public static final int WTS_DOWN = 8;

    /** The WinStation is initializing. */
    public static final int WTS_INIT = 9;

    //@formatter:off
    private final int sessionId;
    private final int sessionState;
    private final String winStationName;
    private final String userName;
    private final String domainName;
    //@formatter:on

    public WinSessionDTO() {
        //@formatter:off
        this.sessionId = 0;
        this.sessionState = 0;
        this.winStationName = null;
        this.userName = null;
        this.domainName = null;
        //@formatter:on
    }

    public int getSessionId() {
        // The default state 0 is the same value as WTS_ACTIVE, so a default instance reads as an
        // active session.
        return this.sessionId;
    }

    public int getSessionState() {
        return this.sessionState;
    }

    public String getWinStationName() {
        return this.winStationName;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getDomainName() {
        return this.domainName;
    }

    /**
     * Joins domain and user with a backslash, e.g. domain "DOM" and user "bob" give "DOM\bob".
     * With no domain only the user name is returned. A null user with a non-null domain gives
     * "DOM\null".
     */
    public String getFullUserName() {
        return this.domainName != null
                ? this.domainName + "\\" + this.userName
                : this.userName;
    }
}
