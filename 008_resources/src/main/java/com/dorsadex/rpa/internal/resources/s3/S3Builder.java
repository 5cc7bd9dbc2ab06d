/*
 * Collects the five settings an S3 instance needs through chainable setters and passes them to its
 * constructor in build(). Unset values stay null, except the signer type, which starts as
 * S3Utils.S3_SIGNER. Nothing is validated here; blank endpoint and signer are replaced later by
 * S3Utils when the client is made.
 */
package com.dorsadex.rpa.internal.resources.s3;

/**
 * Builder to create S3 objects.
 */
public class S3Builder {
    private String s3EndpointUrl;
    private String s3SignerType = S3Utils.S3_SIGNER;
    private String accessKey;
    private String secretKey;
    private String bucket;

    /**
     * @return S3Builder
     */
    public S3Builder withS3EndpointUrl(String s3EndpointUrl) {
        this.s3EndpointUrl = s3EndpointUrl;
        return this;
    }

    /**
     * @return S3Builder
     */
    public S3Builder withS3SignerType(String s3SignerType) {
        this.s3SignerType = s3SignerType;
        return this;
    }

    /**
     * @return S3Builder
     */
    public S3Builder withAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    /**
     * @return S3Builder
     */
    public S3Builder withSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    /**
     * @return S3Builder
     */
    public S3Builder withBucket(String bucket) {
        this.bucket = bucket;
        return this;
    }

    /**
     * @return S3
     */
    public S3 build() {
        // Each call returns a new S3 holding the current values, so one builder can produce
        // several instances.
        return new S3(s3EndpointUrl, s3SignerType, accessKey, secretKey, bucket);
    }
}
