/*
 * Reads the chromedriver log path from its system property and copies that file into a backup
 * directory next to it, adding a time stamp to the name. It returns whether a copy was made. It
 * never throws on I/O problems; those are logged as a warning and reported as false.
 */
package com.dorsadex.rpa.internal.universal.util.logs.backup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.openqa.selenium.chrome.ChromeDriverService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies the WebDriver log file (the one named by the system property webdriver.chrome.logfile) into a
 * "backup" folder beside it, under a name stamped with the current time.
 */
public class SeleniumWebDriverLogArchiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(SeleniumWebDriverLogArchiver.class);
    /**
     * Millisecond precision keeps two archives made within one second apart, and the names sort in
     * time order.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    /**
     * Returns true when a non-empty log file was copied.
     */
    public boolean archiveLogs() {
        String logFile = System.getProperty(ChromeDriverService.CHROME_DRIVER_LOG_PROPERTY);
        // An unset or blank property means there is nothing to archive.
        if (logFile == null || logFile.isBlank()) {
            return false;
        }
        // Making the path absolute gives resolveSibling a parent directory even when the property
        // names a bare file name.
        Path log = new File(logFile).getAbsoluteFile().toPath();
        try {
            // A missing, non-regular or empty log is not copied.
            if (!Files.isRegularFile(log) || Files.size(log) == 0) {
                return false;
            }
            Path backup = Files.createDirectories(log.resolveSibling("backup"));
            // Files.copy without options fails if the target already exists; the catch below turns
            // that into false.
            Files.copy(log, backup.resolve(log.getFileName() + "." + LocalDateTime.now().format(STAMP)));
            return true;
        } catch (IOException e) {
            LOGGER.warn("Can't archive the webdriver log {}: {}", log, e.getMessage(), e);
            return false;
        }
    }
}
