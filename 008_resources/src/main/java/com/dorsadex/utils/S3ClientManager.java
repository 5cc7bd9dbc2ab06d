/*
 * Declares how callers get an S3Client; the implementation decides how it is built and whether it
 * is shared.
 */
package com.dorsadex.utils;

/**
 * Gives out S3 clients.
 */
public interface S3ClientManager {

    S3Client getDefaultS3ClientInstance();
}
