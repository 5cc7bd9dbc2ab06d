/*
 * Caches one S3 client for the whole process and rebuilds it only when the endpoint, signer type,
 * access key or secret key passed in differ from those it was built with. createClient has
 * getS3ClientManager replace a blank endpoint or signer with the Amazon defaults, then publishes a
 * new holder instance through a volatile field. Each holder registers a JVM shutdown hook that
 * closes its own client.
 */
package com.dorsadex.rpa.internal.resources.s3;

import com.dorsadex.utils.S3Client;
import com.dorsadex.utils.S3ClientConfiguration;
import com.dorsadex.utils.S3ClientManager;
import com.dorsadex.utils.impl.S3ClientManagerImpl;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3Utils {

    private static final Logger LOGGER = LoggerFactory.getLogger(S3Utils.class);

    public static final String AMAZON_S3_URL = "http://s3.amazonaws.com";
    public static final String S3_SIGNER = "S3SignerType";
    public static final String FOLDER_SUFFIX = "/";

    private S3Client s3Client;

    private List<String> clientSettings;

    /**
     * Volatile so that a holder published inside the lock is seen fully built by threads that read
     * it outside the lock.
     */
    private static volatile S3Utils singleton;

    private S3Utils() {
        registerShutdownHook();
    }

    public static S3Client createClient(String s3EndpointUrl, String s3SignerType, String accessKey, String secretKey) {
        // Compared element by element with equals, so null entries match each other; the raw
        // arguments are kept, not the defaulted values.
        List<String> settings = Arrays.asList(s3EndpointUrl, s3SignerType, accessKey, secretKey);
        S3Utils current = singleton;
        if ((null == current) || !settings.equals(current.clientSettings)) {
            synchronized (S3Utils.class) {
                current = singleton;
                // Rechecked under the lock so that threads racing with the same new settings build
                // only one client.
                if ((null == current) || !settings.equals(current.clientSettings)) {
                    S3Utils tmpSingleton = new S3Utils();
                    S3ClientManager s3ClientManager = getS3ClientManager(s3EndpointUrl, s3SignerType, accessKey, secretKey);
                    tmpSingleton.s3Client = s3ClientManager.getDefaultS3ClientInstance();
                    tmpSingleton.clientSettings = settings;
                    singleton = tmpSingleton;
                    current = tmpSingleton;
                }
            }
        }
        return current.s3Client;
    }

    private static S3ClientManager getS3ClientManager(String s3EndpointUrl, String s3SignerType, String accessKey, String secretKey) {
        s3EndpointUrl = StringUtils.isBlank(s3EndpointUrl) ? AMAZON_S3_URL : s3EndpointUrl;
        s3SignerType = StringUtils.isBlank(s3SignerType) ? S3_SIGNER : s3SignerType;
        LOGGER.info("Overriding default Amazon S3 endpoint URL by {}", s3EndpointUrl);
        final S3ClientConfiguration s3ClientConfiguration = S3ClientConfiguration.builder()
                .withEndpointUrl(s3EndpointUrl)
                .withAccessKey(accessKey)
                .withSecretKey(secretKey)
                .withSignatureType(s3SignerType)
                .build();
        return new S3ClientManagerImpl(s3ClientConfiguration);
    }

    /**
     * The hook captures this instance, so it closes the client this holder owned even after the
     * singleton moves to a newer holder.
     */
    private void registerShutdownHook() {
        Runtime.getRuntime().addShutdownHook(
                new Thread(() -> {
                    LOGGER.error("JVM shutting down, closing S3 client...");
                    try {
                        if (null != s3Client) {
                            s3Client.close();
                        }
                    } catch (IOException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                })
        );
    }

    public static String constructLinkToFile(String bucket, String path, String endpointUrl) {
        return (StringUtils.isBlank(endpointUrl) ? AMAZON_S3_URL : endpointUrl) + "/" + bucket + "/" + path;
    }

    /**
     * "logs" becomes "logs/" while "logs/" stays as it is; a null folder gives the string "null/".
     */
    public static String normalizeFolder(String folder) {
        return StringUtils.endsWith(folder, FOLDER_SUFFIX) ? folder : folder + FOLDER_SUFFIX;
    }
}
