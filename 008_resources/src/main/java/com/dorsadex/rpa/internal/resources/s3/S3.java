/*
 * Wraps one bucket and one set of endpoint, signer and key settings, and offers download, upload,
 * folder creation, delete and prefix listing on it. Every operation calls s3Client(), which asks
 * S3Utils for the shared client matching these settings, so instances with differing settings
 * rebuild that shared client in turn. Uploads first look for an exact key match in a prefix
 * listing, then apply the OverwriteStrategy. Stored objects get a public-read ACL. Returned links
 * are assembled from the endpoint, bucket and key, not read back from S3.
 */
package com.dorsadex.rpa.internal.resources.s3;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.dorsadex.rpa.internal.util.GsonUtils;
import com.dorsadex.utils.S3Client;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides utility method to call AWS S3 operations.
 */
public class S3 {

    private static final Logger LOGGER = LoggerFactory.getLogger(S3.class);

    private final String s3EndpointUrl;
    private final String s3SignerType;
    private final String accessKey;
    private final String secretKey;
    private final String bucket;

    /**
     * Constructor.
     */
    public S3(String s3EndpointUrl,
              String s3SignerType,
              String accessKey,
              String secretKey,
              String bucket) {
        this.s3EndpointUrl = s3EndpointUrl;
        this.s3SignerType = s3SignerType;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucket = bucket;
    }

    /**
     * Downloads file from AWS S3 to the provided local file path.
     *
     * @param s3Key      key of the object to download
     * @param targetPath local file path to save the object into.
     * @return the absolute path of the saved file.
     */
    public String downloadFile(String s3Key, String targetPath) {
        File file = new File(targetPath);

        // The client writes the object straight into the file and returns only its metadata, whose
        // MD5 is logged.
        ObjectMetadata metadata = s3Client().getObject(new GetObjectRequest(bucket, s3Key), file);
        LOGGER.info("Download file : {} to file {} with md5 {}", s3Key, file.getAbsolutePath(), metadata.getContentMD5());
        return file.getAbsolutePath();
    }

    /**
     * @param s3Key             key of the object to upload
     * @param filename          the file containing data to be uploaded
     * @param overwriteStrategy strategy what to do if the file already exists
     * @return link to the uploaded file.
     */
    public String uploadFile(String s3Key, String filename, OverwriteStrategy overwriteStrategy) {
        // The link is built before the existence check so all three outcomes return it. It uses
        // the endpoint exactly as stored, not the default that S3Utils substitutes for a blank
        // one.
        String path = S3Utils.constructLinkToFile(bucket, s3Key, s3EndpointUrl);
        // fileExists runs first, so even OVERWRITE pays for a listing. An absent key uploads under
        // any strategy. For example, if "a/b.txt" exists under SKIP, nothing is stored and the
        // link is still returned.
        if (fileExists(bucket, s3Key) && OverwriteStrategy.OVERWRITE != overwriteStrategy) {
            if (OverwriteStrategy.SKIP == overwriteStrategy) {
                LOGGER.info("Upload file {} skipped. File {} already exist", s3Key, path);
            } else {
                LOGGER.info("Upload file {} failed. File {} already exist", s3Key, path);
                // S3Exception is unchecked, so callers are not forced to handle the FAIL case.
                throw new S3Exception("File " + path + " already exist.");
            }
        } else {
            File file = new File(filename);
            PutObjectRequest putRequest = new PutObjectRequest(bucket, s3Key, file);
            putRequest.setCannedAcl(CannedAccessControlList.PublicRead);
            PutObjectResult result = s3Client().storeObject(putRequest);
            LOGGER.info("Upload file {} . File {} with md5sum {}.", s3Key, path, result.getContentMd5());
        }
        return path;
    }

    /**
     * Creates a virtual folder as an empty object whose key ends with a slash.
     *
     * @param s3Key name of folder
     * @return the URL to access the resource.
     */
    public String createFolder(String s3Key) {
        ObjectMetadata metadata = new ObjectMetadata();
        // The length is declared up front to match the zero-byte stream below.
        metadata.setContentLength(0);
        InputStream emptyContent = new ByteArrayInputStream(new byte[0]);
        // "reports" becomes "reports/", while "reports/" is left unchanged.
        String s3KeyNorm = S3Utils.normalizeFolder(s3Key);
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, s3KeyNorm, emptyContent, metadata);
        putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);
        s3Client().storeObject(putObjectRequest);

        // The link points at the normalized key, trailing slash included.
        return S3Utils.constructLinkToFile(bucket, s3KeyNorm, s3EndpointUrl);
    }

    /**
     * Deletes a file in AWS S3
     *
     * @param s3Key name of file
     */
    public void deleteFolderFile(String s3Key) {
        // The key is used as given with no normalization, so removing a folder marker needs its
        // trailing slash.
        s3Client().deleteObject(bucket, s3Key);
    }

    /**
     * Returns JSON array of S3ObjectSummary elements for all objects whose keys start with the given prefix.
     *
     * @param s3Key key prefix to list objects for.
     */
    public String directoryList(String s3Key) {
        // This is a prefix match, so "a/b" also lists "a/bc". The result of toList() is
        // unmodifiable.
        List<S3ObjectSummary> files = s3Client().listFilesByPrefix(bucket, s3Key, true).stream()
                .toList();
        return GsonUtils.GSON.toJson(files);
    }


    /**
     * Called on every operation; it is cheap when settings are unchanged because S3Utils reuses
     * its client. Being protected, it can be overridden to supply another client.
     */
    protected S3Client s3Client() {
        return S3Utils.createClient(s3EndpointUrl, s3SignerType, accessKey, secretKey);
    }

    /**
     * Exact equality is required because the prefix listing also returns longer keys such as
     * "a/b.txt.bak".
     */
    private boolean fileExists(String bucket, String s3Path) {
        return s3Client().listFilesByPrefix(bucket, s3Path, true).stream()
                .map(S3ObjectSummary::getKey)
                .anyMatch(s3Path::equals);
    }
}
