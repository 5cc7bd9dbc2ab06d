/*
 * Static helpers for file and directory work done on the desktop driver's side. Each method builds
 * a short Groovy script that calls a resource API there and runs it through executeScript, passing
 * a map whose keys match the ${...} placeholders in the script. No state is shared, and each call
 * fetches the driver again from ApiUtils.desktopDriver(). Values returned by the script arrive as
 * Object and are cast to boolean, String or List<String>, while write, copy and move calls return
 * nothing to the caller. The create, copy and move variants differ only in the ResourceType and
 * ResourceActionStrategy constants written into the script.
 */
package com.dorsadex.rpa.helpers;

import com.google.common.collect.ImmutableMap;
import com.dorsadex.rpa.helpers.resources.Filter;
import com.dorsadex.rpa.helpers.utils.ApiUtils;

import java.util.List;

public class Resource {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Resource() {
    }

    /**
     * Returns the Boolean from the remote exist call, and the cast unboxes it, so the script must
     * yield a boolean value.
     */
    public static boolean exist(String path) {
        String script = ""
            + "\nreturn com.dorsadex.desktop.driver.resource.Resource.exist(\"${path}\");";
        // "GROOVY" names the script language, and the key "path" has to match ${path} in the
        // script text.
        return (boolean) ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path));
    }

    public static boolean delete(String path) {
        String script = ""
            + "\nreturn com.dorsadex.desktop.driver.resource.Resource.delete(\"${path}\");";
        return (boolean) ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path));
    }

    /**
     * Asks the remote create for a FILE with the OVERWRITE strategy. createFileSkip and
     * createFileFail send the same call with SKIP or FAIL, and each returns the boolean the remote
     * call gives back.
     */
    public static boolean createFileOverwrite(String path) {
        String script = ""
            + "\nreturn com.dorsadex.desktop.driver.resource.Resource.create(\"${path}\", com.dorsadex.desktop.driver.resource.ResourceType.FILE,"
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.OVERWRITE);";
        return (boolean) ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path));
    }

    public static boolean createFileSkip(String path) {
        String script = ""
            + "\nreturn com.dorsadex.desktop.driver.resource.Resource.create(\"${path}\", com.dorsadex.desktop.driver.resource.ResourceType.FILE,"
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.SKIP);";
        return (boolean) ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path));
    }

    public static boolean createFileFail(String path) {
        String script = ""
            + "\nreturn com.dorsadex.desktop.driver.resource.Resource.create(\"${path}\", com.dorsadex.desktop.driver.resource.ResourceType.FILE,"
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.FAIL);";
        return (boolean) ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path));
    }

    /**
     * Uses the filter built by Filter.files() when the caller gives none.
     */
    public static List<String> listFolder(String path) {
        return listFolder(path, Filter.files().get());
    }

    public static List<String> listFolder(String path, Filter filter) {
        // The filter becomes JSON text here because the script receives it as a quoted string
        // literal, "${jsonFilter}", which is the second argument of the remote listFolder.
        String jsonFilter = filter.asJsonString();
        String script = ""
            + "\nreturn com.dorsadex.desktop.driver.resource.Resource.listFolder(\"${path}\", \"${jsonFilter}\");";
        // Unchecked cast: the element types of the returned list are not verified here, so a
        // non-String element would only fail when it is read as a String.
        return (List<String>) ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path, "jsonFilter", jsonFilter));
    }

    /**
     * Same as the file variants but with ResourceType.DIRECTORY. createDirectorySkip and
     * createDirectoryFail swap in SKIP or FAIL.
     */
    public static boolean createDirectoryOverwrite(String path) {
        String script = ""
            + "\nreturn com.dorsadex.desktop.driver.resource.Resource.create(\"${path}\", com.dorsadex.desktop.driver.resource.ResourceType.DIRECTORY,"
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.OVERWRITE);";
        return (boolean) ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path));
    }


    public static boolean createDirectorySkip(String path) {
        String script = ""
            + "\nreturn com.dorsadex.desktop.driver.resource.Resource.create(\"${path}\", com.dorsadex.desktop.driver.resource.ResourceType.DIRECTORY,"
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.SKIP);";
        return (boolean) ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path));
    }

    public static boolean createDirectoryFail(String path) {
        String script = ""
            + "\nreturn com.dorsadex.desktop.driver.resource.Resource.create(\"${path}\", com.dorsadex.desktop.driver.resource.ResourceType.DIRECTORY,"
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.FAIL);";
        return (boolean) ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path));
    }

    /**
     * The encoding is sent as text, such as "UTF-8", and the remote read returns the content as
     * one String.
     */
    public static String read(String path, String encoding) {
        String script = "return com.dorsadex.desktop.driver.resource.Resource.read(\"${path}\", \"${encoding}\");";
        return (String) ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path, "encoding", encoding));
    }

    /**
     * TRUNCATE_EXISTING makes the write replace any existing content. The three values go in under
     * the path, value and encoding keys, and nothing is returned.
     */
    public static void overwrite(String path, String value, String encoding) {
        String script = ""
            + "com.dorsadex.desktop.driver.resource.Resource.write("
            + "\"${path}\", "
            + "\"${value}\", "
            + "\"${encoding}\", "
            + "java.nio.file.StandardOpenOption.TRUNCATE_EXISTING);";
        ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path, "value", value, "encoding", encoding));
    }

    /**
     * With StandardOpenOption.APPEND the value is written after the existing content, so "ab"
     * added to a file holding "xy" leaves "xyab".
     */
    public static void append(String path, String value, String encoding) {
        String script = ""
            + "com.dorsadex.desktop.driver.resource.Resource.write("
            + "\"${path}\", "
            + "\"${value}\", "
            + "\"${encoding}\", "
            + "java.nio.file.StandardOpenOption.APPEND);";
        ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("path", path, "value", value, "encoding", encoding));
    }

    /**
     * Copies resourceFrom to pathTo with the OVERWRITE strategy. copySkip and copyFail differ only
     * in SKIP or FAIL, and the script has no return, so no outcome reaches the caller.
     */
    public static void copyOverwrite(String resourceFrom, String pathTo) {
        String script = ""
            + "com.dorsadex.desktop.driver.resource.Resource.copy("
            + "\"${resourceFrom}\", "
            + "\"${pathTo}\", "
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.OVERWRITE)";
        ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("resourceFrom", resourceFrom, "pathTo", pathTo));
    }

    public static void copySkip(String resourceFrom, String pathTo) {
        String script = ""
            + "com.dorsadex.desktop.driver.resource.Resource.copy("
            + "\"${resourceFrom}\", "
            + "\"${pathTo}\", "
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.SKIP)";
        ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("resourceFrom", resourceFrom, "pathTo", pathTo));
    }

    public static void copyFail(String resourceFrom, String pathTo) {
        String script = ""
            + "com.dorsadex.desktop.driver.resource.Resource.copy("
            + "\"${resourceFrom}\", "
            + "\"${pathTo}\", "
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.FAIL)";
        ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("resourceFrom", resourceFrom, "pathTo", pathTo));
    }

    /**
     * Same shape as the copy methods but calls the remote move. moveSkip and moveFail swap in SKIP
     * or FAIL.
     */
    public static void moveOverwrite(String resourceFrom, String pathTo) {
        String script = ""
            + "com.dorsadex.desktop.driver.resource.Resource.move("
            + "\"${resourceFrom}\", "
            + "\"${pathTo}\", "
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.OVERWRITE)";
        ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("resourceFrom", resourceFrom, "pathTo", pathTo));
    }

    public static void moveSkip(String resourceFrom, String pathTo) {
        String script = ""
            + "com.dorsadex.desktop.driver.resource.Resource.move("
            + "\"${resourceFrom}\", "
            + "\"${pathTo}\", "
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.SKIP)";
        ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("resourceFrom", resourceFrom, "pathTo", pathTo));
    }

    public static void moveFail(String resourceFrom, String pathTo) {
        String script = ""
            + "com.dorsadex.desktop.driver.resource.Resource.move("
            + "\"${resourceFrom}\", "
            + "\"${pathTo}\", "
            + "com.dorsadex.desktop.driver.resource.ResourceActionStrategy.FAIL)";
        ApiUtils.desktopDriver()
            .executeScript(script, "GROOVY", ImmutableMap.of("resourceFrom", resourceFrom, "pathTo", pathTo));
    }
}
