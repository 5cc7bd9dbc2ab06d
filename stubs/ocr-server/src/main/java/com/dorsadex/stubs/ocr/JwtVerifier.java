/*
 * Part of the stand-in for the OCR REST service: checks the client's bearer token, an HS256 JWT
 * signed with the secret the stand-in shares with the client.
 */
package com.dorsadex.stubs.ocr;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class JwtVerifier {

    private static final String BEARER = "Bearer ";
    private static final Pattern ALG = Pattern.compile("\"alg\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern EXP = Pattern.compile("\"exp\"\\s*:\\s*(\\d+)");
    private static final Pattern ISS = Pattern.compile("\"iss\"\\s*:\\s*\"([^\"]*)\"");

    private final byte[] secret;
    private final String issuer;

    JwtVerifier(String secret, String issuer) {
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
        this.issuer = issuer;
    }

    /**
     * @return null for a valid bearer token, else why it is refused
     */
    String check(String authorization) {
        if (authorization == null || !authorization.startsWith(BEARER)) {
            return "bearer token required";
        }
        String[] jws = authorization.substring(BEARER.length()).trim().split("\\.");
        if (jws.length != 3) {
            return "malformed token";
        }
        try {
            String header = decode(jws[0]);
            String claims = decode(jws[1]);
            if (!"HS256".equals(find(ALG, header))) {
                return "unsupported alg";
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            byte[] expected = mac.doFinal((jws[0] + "." + jws[1]).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(jws[2]))) {
                return "bad signature";
            }
            String exp = find(EXP, claims);
            if (exp == null || Long.parseLong(exp) < System.currentTimeMillis() / 1000) {
                return "token expired";
            }
            if (issuer != null && !issuer.equals(find(ISS, claims))) {
                return "wrong issuer";
            }
            return null;
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return "malformed token";
        }
    }

    private static String decode(String part) {
        return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
    }

    private static String find(Pattern pattern, String json) {
        Matcher matcher = pattern.matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }
}
