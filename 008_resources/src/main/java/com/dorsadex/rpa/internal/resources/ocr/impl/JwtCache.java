/*
 * Hands out a JWT for one fixed subject. It issues the token on the first getToken call and issues
 * a new one only after reusePeriodMs has passed since the last issue.
 */
package com.dorsadex.rpa.internal.resources.ocr.impl;

import com.dorsadex.util.jwt.JwtService;

public class JwtCache {
    private final JwtService jwtService;
    private final int reusePeriodMs;
    private final String username;

    private String token;
    private long issuedAt;

    public JwtCache(JwtService jwtService, int reusePeriodMs, String username) {
        this.jwtService = jwtService;
        this.reusePeriodMs = reusePeriodMs;
        this.username = username;
    }

    public String getToken() {
        if (!isValid()) {
            issuedAt = System.currentTimeMillis();
            token = jwtService.generateToken(username);
        }
        return token;
    }

    private boolean isValid() {
        // The bound is inclusive: a token issued at time t with a 300000 ms period is still reused
        // at exactly t + 300000.
        return token != null && System.currentTimeMillis() <= (issuedAt + reusePeriodMs);
    }
}
