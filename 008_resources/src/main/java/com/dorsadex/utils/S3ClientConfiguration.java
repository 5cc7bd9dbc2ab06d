/*
 * Connection settings copied from a Builder at build time, so changes to the builder afterwards do
 * not reach a built configuration. Only builder() can make a Builder, because both constructors
 * are private. Nothing is checked at build time: a field never set stays null, and each with call
 * overwrites the last value, so the latest one wins.
 */
package com.dorsadex.utils;

/**
 * Immutable S3 connection settings; made with {@link #builder()}.
 */
public class S3ClientConfiguration {
    private final String endpointUrl;
    private final String accessKey;
    private final String secretKey;
    private final String signatureType;

    private S3ClientConfiguration(Builder builder) {
        this.endpointUrl = builder.endpointUrl;
        this.accessKey = builder.accessKey;
        this.secretKey = builder.secretKey;
        this.signatureType = builder.signatureType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * @return the AWS SDK signer name, e.g. "S3SignerType" or "AWSS3V4SignerType"
     */
    public String getSignatureType() {
        return signatureType;
    }

    /**
     * A Builder may be built more than once; each build yields a separate configuration holding
     * the values current at that moment.
     */
    public static class Builder {
        private String endpointUrl;
        private String accessKey;
        private String secretKey;
        private String signatureType;

        private Builder() {
        }

        public Builder withEndpointUrl(String endpointUrl) {
            this.endpointUrl = endpointUrl;
            return this;
        }

        public Builder withAccessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public Builder withSecretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public Builder withSignatureType(String signatureType) {
            this.signatureType = signatureType;
            return this;
        }

        public S3ClientConfiguration build() {
            // Copies the four fields as they stand; the builder stays usable afterwards.
            return new S3ClientConfiguration(this);
        }
    }
}
