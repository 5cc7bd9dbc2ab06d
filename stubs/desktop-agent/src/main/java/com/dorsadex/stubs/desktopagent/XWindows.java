// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.stubs.desktopagent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.WebDriverException;

/**
 * The desktop agent's X windows, through xdotool and xwininfo, with or without a window manager (Xvfb has
 * none).
 */
final class XWindows {

    private static final Pattern ROOT = Pattern.compile("Root window id: (0x[0-9a-f]+)");
    private static final Pattern PARENT = Pattern.compile("Parent window id: (0x[0-9a-f]+)");
    private static final Pattern FOCUS_PROXY = Pattern.compile("(0x[0-9a-f]+) \"FocusProxy\"");

    private XWindows() {
    }

    /**
     * The first visible top-level window whose title matches the pattern (as xdotool's --name takes it), or
     * null.
     */
    static String find(String title) {
        String ids = run("xdotool", "search", "--maxdepth", "1", "--onlyvisible", "--name", title);
        return ids == null || ids.isEmpty() ? null : ids.split("\\s+")[0];
    }

    /**
     * Gives the window the input focus. A Java window takes it through its focus proxy child, which a window
     * manager would hand it on WM_TAKE_FOCUS.
     */
    static void focus(String window) {
        Matcher proxy = FOCUS_PROXY.matcher(String.valueOf(run("xwininfo", "-children", "-id", window)));
        run("xdotool", "windowfocus", proxy.find() ? proxy.group(1) : window);
    }

    /**
     * The top-level window (a child of the root) that holds the window, or null.
     */
    static String topLevel(String window) {
        while (window != null) {
            String info = run("xwininfo", "-children", "-id", window);
            Matcher root = ROOT.matcher(String.valueOf(info));
            Matcher parent = PARENT.matcher(String.valueOf(info));
            if (!root.find() || !parent.find()) {
                return null;
            }
            if (parent.group(1).equals(root.group(1))) {
                return window;
            }
            window = parent.group(1);
        }
        return null;
    }

    /**
     * Runs the command and returns its trimmed output, or null when it fails.
     */
    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return process.waitFor() == 0 ? out : null;
        } catch (IOException e) {
            throw new WebDriverException("Can't run " + command[0], e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new WebDriverException(e);
        }
    }
}
