/*
 * Each test installs a DriverContext, built from a new DesktopAgent and a DesktopDriverView over
 * it, and clears it afterwards, so the static RPA and Resource calls reach that agent. The first
 * test round-trips text (non-ASCII, quotes, ${x}) and raw bytes through generated .txt and .data
 * files and through explicit paths, where a longer old file must be fully replaced. It then
 * deletes, downloads a DesktopFixture URL and expects IllegalArgumentException for null or blank
 * input. The second runs create, filtered listing, copy, move and delete in their fail, skip and
 * overwrite forms in a temporary folder, with backdated modification times for the period filters.
 */
package com.dorsadex.stubs.desktopagent;

import static org.junit.jupiter.api.Assertions.*;

import com.dorsadex.rpa.helpers.RPA;
import com.dorsadex.rpa.helpers.Resource;
import com.dorsadex.rpa.helpers.resources.Filter;
import com.dorsadex.rpa.helpers.utils.ApiUtils;
import com.dorsadex.rpa.helpers.utils.DriverContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Agent file transfer and agent file system through the RPA facade and Resource on the desktop
 * stand-in.
 */
class AgentFilesJobTest {

    @TempDir
    Path dir;

    @BeforeEach
    void context() {
        DesktopAgent agent = new DesktopAgent();
        ApiUtils.setDriverContext(new DriverContext(new DesktopDriverView(agent), agent));
    }

    @AfterEach
    void clear() {
        ApiUtils.setDriverContext(null);
    }

    @Test
    void transfersFilesToAndFromTheAgent() throws Exception {
        String text = RPA.sendToAgent("żółw \"quoted\" ${x}");
        assertTrue(Path.of(text).isAbsolute() && text.endsWith(".txt"), text);
        assertEquals("żółw \"quoted\" ${x}", RPA.downloadTextFileFromAgent(text));

        byte[] bytes = {0, 1, 2, (byte) 255};
        String data = RPA.sendToAgent(bytes);
        assertTrue(data.endsWith(".data"), data);
        assertArrayEquals(bytes, RPA.downloadFileFromAgent(data));
        Path nested = dir.resolve("a/b/c.bin");
        Files.createDirectories(nested.getParent());
        Files.writeString(nested, "old content that is longer");
        assertEquals(nested.toString(), RPA.sendToAgent(bytes, nested.toString()));
        assertArrayEquals(bytes, Files.readAllBytes(nested));
        assertEquals(dir.resolve("t.txt").toString(), RPA.sendToAgent("text", dir.resolve("t.txt").toString()));

        assertTrue(RPA.deleteFileOnAgent(text));
        assertFalse(Files.exists(Path.of(text)));
        assertFalse(RPA.deleteFileOnAgent(text));
        Files.delete(Path.of(data));

        String url = DesktopFixture.baseUrl() + "report.txt";
        String downloaded = RPA.downloadFileOnAgent(url);
        assertTrue(downloaded.endsWith(".txt"), downloaded);
        assertEquals("downloaded text", Files.readString(Path.of(downloaded)));
        Files.delete(Path.of(downloaded));
        Path target = dir.resolve("x/report.txt");
        assertEquals(target.toString(), RPA.downloadFileOnAgent(url, target.toString()));
        assertEquals("downloaded text", Files.readString(target));

        assertThrows(IllegalArgumentException.class, () -> RPA.sendToAgent((String) null));
        assertThrows(IllegalArgumentException.class, () -> RPA.downloadFileOnAgent(" "));
    }

    private static FileTime ago(int hours) {
        return FileTime.from(LocalDateTime.now().minusHours(hours).atZone(java.time.ZoneId.systemDefault()).toInstant());
    }

    @Test
    void agentFileSystem() throws Exception {
        String file = dir.resolve("f.txt").toString();
        String folder = dir.resolve("sub").toString();
        assertFalse(Resource.exist(file));
        assertTrue(Resource.createFileFail(file));
        assertTrue(Resource.exist(file));
        assertFalse(Resource.createFileSkip(file));
        assertThrows(FileAlreadyExistsException.class, () -> Resource.createFileFail(file));
        Resource.overwrite(file, "a \"b\"", "UTF-8");
        Resource.append(file, "-c", "UTF-8");
        assertEquals("a \"b\"-c", Resource.read(file, "UTF-8"));
        assertTrue(Resource.createFileOverwrite(file));
        assertEquals("", Resource.read(file, "UTF-8"));
        assertTrue(Resource.createDirectoryFail(folder));
        assertFalse(Resource.createDirectorySkip(folder));
        Files.writeString(Path.of(folder, "inner.log"), "0123456789");
        Files.writeString(Path.of(folder, "old.log"), "x");
        Files.setLastModifiedTime(Path.of(folder, "old.log"), ago(3 * 24));
        // a relative period ends at the start of the current minute
        Files.setLastModifiedTime(Path.of(folder, "inner.log"), ago(1));

        assertEquals(List.of(file), Resource.listFolder(dir.toString()));
        assertEquals(List.of(folder), Resource.listFolder(dir.toString(), Filter.folders().get()));
        assertEquals(4, Resource.listFolder(dir.toString(), Filter.filesAndFolders().includeSubFolders().get()).size());
        assertEquals(List.of(Path.of(folder, "inner.log").toString()),
                Resource.listFolder(dir.toString(), Filter.files().includeSubFolders().regexp("in.*\\.log").get()));
        assertEquals(List.of(Path.of(folder, "inner.log").toString()),
                Resource.listFolder(folder, Filter.files().sizeNotLessThan(5).sizeNoMoreThan(10).get()));
        assertEquals(List.of(Path.of(folder, "inner.log").toString()),
                Resource.listFolder(folder, Filter.files().period(1, ChronoUnit.DAYS).get()));
        assertEquals(List.of(Path.of(folder, "old.log").toString()), Resource.listFolder(folder, Filter.files()
                .period(LocalDateTime.now().minusDays(4), LocalDateTime.now().minusDays(2)).get()));

        String copy = dir.resolve("copy").toString();
        Resource.copyFail(folder, copy);
        assertEquals("0123456789", Resource.read(copy + "/inner.log", "UTF-8"));
        Resource.overwrite(copy + "/inner.log", "changed", "UTF-8");
        Resource.copySkip(folder, copy);
        assertEquals("changed", Resource.read(copy + "/inner.log", "UTF-8"));
        Resource.copyOverwrite(folder, copy);
        assertEquals("0123456789", Resource.read(copy + "/inner.log", "UTF-8"));
        assertThrows(FileAlreadyExistsException.class, () -> Resource.copyFail(folder, copy));

        String moved = dir.resolve("moved.txt").toString();
        Resource.moveFail(file, moved);
        assertFalse(Resource.exist(file) || !Resource.exist(moved));
        Resource.createFileFail(file);
        Resource.moveSkip(file, moved);
        assertTrue(Resource.exist(file));
        Resource.moveOverwrite(file, moved);
        assertFalse(Resource.exist(file));
        assertTrue(Resource.delete(copy));
        assertFalse(Resource.exist(copy));
        assertFalse(Resource.delete(copy));
        assertEquals("{\"includeFiles\":true,\"includeFolders\":false,\"searchInSubFolders\":false,\"regexp\":\"a\"}",
                Filter.files().regexp("a").get().asJsonString());
    }
}
