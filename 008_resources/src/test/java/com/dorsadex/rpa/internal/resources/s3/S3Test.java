/*
 * Tests S3 against a live s3proxy started once for the class. Setup creates the bucket through a
 * plain SDK client that uses the same credentials, then builds the S3 under test with S3Builder.
 * All tests share that bucket and the temp directory, so each keeps to its own key prefix.
 * Listings arrive as JSON, are decoded with GsonUtils into maps, and keys() sorts them so
 * assertions do not depend on server order.
 */
package com.dorsadex.rpa.internal.resources.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.dorsadex.rpa.internal.util.GsonUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class S3Test {
    private static final String BUCKET = "files";

    @TempDir
    static Path dir;
    private static S3ProxyProcess s3proxy;
    private static S3 s3;

    @BeforeAll
    static void startS3Proxy() throws Exception {
        s3proxy = new S3ProxyProcess(dir);
        AmazonS3 admin = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(s3proxy.endpoint(), "us-east-1"))
                .withPathStyleAccessEnabled(true)
                .withCredentials(new AWSStaticCredentialsProvider(
                        new BasicAWSCredentials(S3ProxyProcess.IDENTITY, S3ProxyProcess.CREDENTIAL)))
                .build();
        // The bucket must exist before any test uses S3; the admin client is then shut down
        // because only S3 is used afterwards.
        admin.createBucket(BUCKET);
        admin.shutdown();
        s3 = new S3Builder().withS3EndpointUrl(s3proxy.endpoint())
                .withAccessKey(S3ProxyProcess.IDENTITY).withSecretKey(S3ProxyProcess.CREDENTIAL)
                .withBucket(BUCKET).build();
    }

    @AfterAll
    static void stopS3Proxy() {
        // Stays null when the proxy failed to start; the check avoids a NullPointerException
        // during cleanup.
        if (s3proxy != null) {
            s3proxy.close();
        }
    }

    private static List<String> keys(String prefix) {
        // Decodes the listing JSON and keeps only each summary's key, sorted.
        List<Map<String, Object>> summaries = GsonUtils.GSON.fromJson(s3.directoryList(prefix),
                GsonUtils.TYPE_LIST_MAP_STRING_OBJECT);
        return summaries.stream().map(summary -> (String) summary.get("key")).sorted().collect(Collectors.toList());
    }

    @Test
    void storesListsDownloadsAndDeletesFiles() throws IOException {
        Path local = Files.writeString(dir.resolve("report.txt"), "quarterly figures");

        assertEquals(s3proxy.endpoint() + "/files/docs/report.txt",
                s3.uploadFile("docs/report.txt", local.toString(), OverwriteStrategy.OVERWRITE));
        // createFolder stores a key ending in "/", which then lists like any other object.
        assertEquals(s3proxy.endpoint() + "/files/docs/archive/", s3.createFolder("docs/archive"));
        assertEquals(List.of("docs/archive/", "docs/report.txt"), keys("docs/"));

        String downloaded = s3.downloadFile("docs/report.txt", dir.resolve("copy.txt").toString());
        // downloadFile returns the absolute path of the written file.
        assertEquals(dir.resolve("copy.txt").toAbsolutePath().toString(), downloaded);
        assertEquals("quarterly figures", Files.readString(Path.of(downloaded)));

        // Deleting the file leaves the folder key in place.
        s3.deleteFolderFile("docs/report.txt");
        assertEquals(List.of("docs/archive/"), keys("docs/"));
    }

    @Test
    void eachS3UsesItsOwnCredentials() {
        S3 wrongKey = new S3Builder().withS3EndpointUrl(s3proxy.endpoint())
                .withAccessKey(S3ProxyProcess.IDENTITY).withSecretKey("not-the-secret")
                .withBucket(BUCKET).build();
        // With the wrong secret s3proxy refuses the request with 403.
        AmazonS3Exception refused = assertThrows(AmazonS3Exception.class, () -> wrongKey.directoryList(""));
        assertEquals(403, refused.getStatusCode());
        // The shared s3 still works afterwards, so each S3 keeps its own credentials.
        assertEquals(List.of(), keys("none/"));
    }

    @Test
    void overwriteStrategyDecidesAboutAnExistingKey() throws IOException {
        Path first = Files.writeString(dir.resolve("v1.txt"), "version 1");
        Path second = Files.writeString(dir.resolve("v2.txt"), "version 2");
        Path copy = dir.resolve("strategy.txt");
        // FAIL only stops an upload when the key already exists; here it does not yet.
        s3.uploadFile("strategy/data.txt", first.toString(), OverwriteStrategy.FAIL);

        // SKIP leaves the existing object alone, as the download of "version 1" below shows.
        s3.uploadFile("strategy/data.txt", second.toString(), OverwriteStrategy.SKIP);
        assertEquals("version 1", Files.readString(Path.of(s3.downloadFile("strategy/data.txt", copy.toString()))));

        S3Exception failed = assertThrows(S3Exception.class,
                () -> s3.uploadFile("strategy/data.txt", second.toString(), OverwriteStrategy.FAIL));
        // The failure message contains the object's link.
        assertTrue(failed.getMessage().contains("/files/strategy/data.txt"));

        s3.uploadFile("strategy/data.txt", second.toString(), OverwriteStrategy.OVERWRITE);
        assertEquals("version 2", Files.readString(Path.of(s3.downloadFile("strategy/data.txt", copy.toString()))));

        // "strategy/data" is a different key from "strategy/data.txt", so FAIL does not trigger:
        // existence is checked per exact key, not per prefix.
        s3.uploadFile("strategy/data", first.toString(), OverwriteStrategy.FAIL);
        assertEquals(List.of("strategy/data", "strategy/data.txt"), keys("strategy/"));
    }
}
