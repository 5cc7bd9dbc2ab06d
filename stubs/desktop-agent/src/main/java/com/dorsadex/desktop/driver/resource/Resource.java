// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.desktop.driver.resource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the desktop agent's file system access (called by 003_com's Resource scripts), on java.nio.
 * An existing target: OVERWRITE replaces it, SKIP leaves it (false), FAIL throws FileAlreadyExistsException.
 */
public final class Resource {

    private Resource() {
    }

    public static boolean exist(String path) {
        return Files.exists(Paths.get(path));
    }

    public static boolean delete(String path) throws IOException {
        Path p = Paths.get(path);
        if (!Files.exists(p)) {
            return false;
        }
        deleteTree(p);
        return true;
    }

    public static boolean create(String path, ResourceType type, ResourceActionStrategy strategy) throws IOException {
        Path p = Paths.get(path);
        if (Files.exists(p) && !prepareTarget(p, strategy)) {
            return false;
        }
        if (p.getParent() != null) {
            Files.createDirectories(p.getParent());
        }
        if (type == ResourceType.DIRECTORY) {
            Files.createDirectory(p);
        } else {
            Files.createFile(p);
        }
        return true;
    }

    /**
     * Lists the folder's entries (absolute paths) that pass the filter JSON of 003_com's Filter.
     */
    public static List<String> listFolder(String path, String jsonFilter) throws IOException {
        JsonObject filter = JsonParser.parseString(jsonFilter).getAsJsonObject();
        boolean files = filter.get("includeFiles").getAsBoolean();
        boolean folders = filter.get("includeFolders").getAsBoolean();
        boolean sub = filter.get("searchInSubFolders").getAsBoolean();
        Pattern regexp = filter.has("regexp") ? Pattern.compile(filter.get("regexp").getAsString()) : null;
        Long min = filter.has("minimalSize") ? filter.get("minimalSize").getAsLong() : null;
        Long max = filter.has("maximalSize") ? filter.get("maximalSize").getAsLong() : null;
        LocalDateTime from = null;
        LocalDateTime to = null;
        if (filter.has("period")) {
            JsonObject period = filter.getAsJsonObject("period");
            DateTimeFormatter format = DateTimeFormatter.ofPattern(period.get("format").getAsString());
            from = LocalDateTime.parse(period.get("from").getAsString(), format);
            to = LocalDateTime.parse(period.get("to").getAsString(), format);
        }
        Path root = Paths.get(path);
        List<String> result = new ArrayList<>();
        try (Stream<Path> stream = sub ? Files.walk(root) : Files.list(root)) {
            for (Path p : stream.filter(p -> !p.equals(root)).sorted().collect(Collectors.toList())) {
                BasicFileAttributes attributes = Files.readAttributes(p, BasicFileAttributes.class);
                if (attributes.isDirectory() ? !folders : !files) {
                    continue;
                }
                if (regexp != null && !regexp.matcher(p.getFileName().toString()).matches()) {
                    continue;
                }
                if (attributes.isRegularFile() && ((min != null && attributes.size() < min) || (max != null && attributes.size() > max))) {
                    continue;
                }
                if (from != null) {
                    LocalDateTime modified = LocalDateTime.ofInstant(attributes.lastModifiedTime().toInstant(), ZoneId.systemDefault());
                    if (modified.isBefore(from) || modified.isAfter(to)) {
                        continue;
                    }
                }
                result.add(p.toAbsolutePath().toString());
            }
        }
        return result;
    }

    public static String read(String path, String encoding) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), Charset.forName(encoding));
    }

    public static void write(String path, String value, String encoding, StandardOpenOption option) throws IOException {
        Files.write(Paths.get(path), value.getBytes(Charset.forName(encoding)),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE, option);
    }

    public static void copy(String from, String to, ResourceActionStrategy strategy) throws IOException {
        Path source = Paths.get(from);
        Path target = Paths.get(to);
        if (Files.exists(target) && !prepareTarget(target, strategy)) {
            return;
        }
        try (Stream<Path> stream = Files.walk(source)) {
            for (Path p : stream.collect(Collectors.toList())) {
                Files.copy(p, target.resolve(source.relativize(p).toString()));
            }
        }
    }

    public static void move(String from, String to, ResourceActionStrategy strategy) throws IOException {
        Path target = Paths.get(to);
        if (Files.exists(target) && !prepareTarget(target, strategy)) {
            return;
        }
        Files.move(Paths.get(from), target, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * @return true when the existing target was removed and may be written
     */
    private static boolean prepareTarget(Path target, ResourceActionStrategy strategy) throws IOException {
        switch (strategy) {
            case OVERWRITE:
                deleteTree(target);
                return true;
            case SKIP:
                return false;
            default:
                throw new FileAlreadyExistsException(target.toString());
        }
    }

    private static void deleteTree(Path path) throws IOException {
        try (Stream<Path> stream = Files.walk(path)) {
            for (Path p : stream.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
