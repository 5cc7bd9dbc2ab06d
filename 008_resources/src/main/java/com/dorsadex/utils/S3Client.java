/*
 * Names the S3 calls the file store makes: download to a file, upload, delete and listing by key
 * prefix. Being Closeable, an implementation can be used in try-with-resources to release its
 * connection when done.
 */
package com.dorsadex.utils;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.Closeable;
import java.io.File;
import java.util.List;

/**
 * The S3 operations the file store uses.
 */
public interface S3Client extends Closeable {

    /**
     * Writes the object into target and returns its metadata.
     */
    ObjectMetadata getObject(GetObjectRequest request, File target);

    /**
     * Uploads the object described by the request and returns the upload result.
     */
    PutObjectResult storeObject(PutObjectRequest request);

    /**
     * Removes one object by bucket and exact key.
     */
    void deleteObject(String bucket, String key);

    /**
     * @param recursive false lists only the level below prefix ("/" as delimiter)
     * @return every object whose key starts with prefix, over all listing pages
     */
    List<S3ObjectSummary> listFilesByPrefix(String bucket, String prefix, boolean recursive);
}
