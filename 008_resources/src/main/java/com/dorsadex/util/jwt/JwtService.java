/*
 * Issues compact JWS tokens signed with HMAC SHA-256. The header is fixed JSON, the claims go into
 * an insertion-ordered map that Gson serializes, and both are base64url-encoded without padding.
 * The signature covers "header.claims" as UTF-8 bytes under the secret's UTF-8 bytes, and its
 * encoding is appended after a third dot.
 */
package com.dorsadex.util.jwt;

import com.dorsadex.rpa.internal.util.GsonUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Issues HS256-signed JSON Web Tokens from a shared secret. A token carries sub, iss, iat and exp
 * (epoch seconds); a token is valid for one hour.
 */
public class JwtService {

    private static final Duration LIFETIME = Duration.ofHours(1);

    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final String HEADER = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";
    private static final Base64.Encoder BASE64_URL = Base64.getUrlEncoder().withoutPadding();

    private final byte[] secret;
    private final String issuer;

    public JwtService(String secret, String issuer) {
        // The string secret is turned into key bytes once here; a null secret throws
        // NullPointerException.
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
        this.issuer = issuer;
    }

    /**
     * @param subject the sub claim
     * @return compact JWS: base64url(header).base64url(claims).base64url(signature)
     */
    public String generateToken(String subject) {
        // Whole epoch seconds; milliseconds are truncated.
        long issuedAt = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", subject);
        // With a null issuer the iss claim is left out of the token.
        if (issuer != null) {
            claims.put("iss", issuer);
        }
        claims.put("iat", issuedAt);
        // exp is iat plus 3600, so an iat of 1000 gives an exp of 4600.
        claims.put("exp", issuedAt + LIFETIME.getSeconds());
        // The claim order sub, iss, iat, exp follows the LinkedHashMap insertion order.
        String signingInput = encode(HEADER.getBytes(StandardCharsets.UTF_8)) + "."
                + encode(GsonUtils.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        return signingInput + "." + encode(sign(signingInput));
    }

    private byte[] sign(String signingInput) {
        try {
            // A new Mac per call, so calls share no Mac state.
            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(new SecretKeySpec(secret, HMAC_SHA256));
            return mac.doFinal(signingInput.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Checked crypto errors are rethrown unchecked, keeping generateToken free of a throws
            // clause.
            throw new IllegalStateException("cannot sign JWT", e);
        }
    }

    private static String encode(byte[] bytes) {
        return BASE64_URL.encodeToString(bytes);
    }
}
