/*
 * Builds a single AWS SDK AmazonS3 from an S3ClientConfiguration and wraps it in the private
 * AmazonS3Client adapter, which is then the only S3Client this manager ever hands out. All setup
 * happens in the constructor, so every getDefaultS3ClientInstance call returns the same shared
 * object. The adapter passes get, put and delete straight to the SDK and adds only the paging and
 * delimiter logic for listings. Because the instance is shared, closing it shuts the SDK client
 * down for every holder.
 */
package com.dorsadex.utils.impl;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.dorsadex.utils.S3Client;
import com.dorsadex.utils.S3ClientConfiguration;
import com.dorsadex.utils.S3ClientManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds one AWS SDK client for the configured endpoint: path-style access (links are
 * endpoint/bucket/key), the configured signer and static credentials.
 */
public class S3ClientManagerImpl implements S3ClientManager {

    /**
     * The region only feeds the endpoint configuration used for signing; requests still go to the
     * configured endpoint URL.
     */
    private static final String REGION = "us-east-1";
    private static final String DELIMITER = "/";

    /**
     * Built once in the constructor; no further client is ever created, so all callers share this
     * one.
     */
    private final S3Client s3Client;

    public S3ClientManagerImpl(S3ClientConfiguration configuration) {
        AmazonS3 amazonS3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(configuration.getEndpointUrl(), REGION))
                .withPathStyleAccessEnabled(true)
                .withClientConfiguration(new ClientConfiguration().withSignerOverride(configuration.getSignatureType()))
                .withCredentials(new AWSStaticCredentialsProvider(
                        new BasicAWSCredentials(configuration.getAccessKey(), configuration.getSecretKey())))
                .build();
        this.s3Client = new AmazonS3Client(amazonS3);
    }

    @Override
    public S3Client getDefaultS3ClientInstance() {
        return s3Client;
    }

    /**
     * Adapter that gives callers the S3Client interface while the SDK client stays private to this
     * class.
     */
    private static class AmazonS3Client implements S3Client {
        private final AmazonS3 amazonS3;

        AmazonS3Client(AmazonS3 amazonS3) {
            this.amazonS3 = amazonS3;
        }

        @Override
        public ObjectMetadata getObject(GetObjectRequest request, File target) {
            return amazonS3.getObject(request, target);
        }

        @Override
        public PutObjectResult storeObject(PutObjectRequest request) {
            return amazonS3.putObject(request);
        }

        @Override
        public void deleteObject(String bucket, String key) {
            amazonS3.deleteObject(bucket, key);
        }

        @Override
        public List<S3ObjectSummary> listFilesByPrefix(String bucket, String prefix, boolean recursive) {
            // Without a delimiter S3 returns every key below the prefix at any depth.
            ListObjectsRequest request = new ListObjectsRequest().withBucketName(bucket).withPrefix(prefix);
            // With the "/" delimiter, deeper keys are folded into common prefixes, which this
            // method never adds. A non-recursive listing of "docs/" therefore holds "docs/a.txt"
            // but not "docs/sub/b.txt".
            if (!recursive) {
                request.setDelimiter(DELIMITER);
            }
            List<S3ObjectSummary> result = new ArrayList<>();
            // A single listObjects call returns only one page, so the loop below keeps fetching
            // the next batch while the listing is truncated. The result is every matching summary,
            // all held in memory at once.
            ObjectListing listing = amazonS3.listObjects(request);
            result.addAll(listing.getObjectSummaries());
            while (listing.isTruncated()) {
                listing = amazonS3.listNextBatchOfObjects(listing);
                result.addAll(listing.getObjectSummaries());
            }
            return result;
        }

        @Override
        public void close() {
            // Shuts down the shared SDK client, so the instance handed out by the manager can no
            // longer be used by any caller.
            amazonS3.shutdown();
        }
    }
}
