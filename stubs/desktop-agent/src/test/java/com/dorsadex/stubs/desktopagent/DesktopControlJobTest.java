/*
 * Drives one undecorated Swing frame at (100,100) through the RPA facade and checks the effects
 * that Swing itself records. The frame holds a text field above a 300x100 pad. The pad's listener
 * logs each click as "click<button>x<count>@<screenX>,<screenY>" and each wheel turn as
 * "wheel<rotation>". Before each test a fresh DriverContext is set on the shared agent, the field
 * is emptied and the log is cleared, so tests share the window but no state. The facade takes
 * screen coordinates, so a double click at X+50,Y+80 lands on the pad and is logged as
 * "click1x2@150,180".
 */
package com.dorsadex.stubs.desktopagent;

import static org.junit.jupiter.api.Assertions.*;

import com.dorsadex.rpa.helpers.RPA;
import com.dorsadex.rpa.helpers.ScreenClipboard;
import com.dorsadex.rpa.helpers.utils.ApiUtils;
import com.dorsadex.rpa.helpers.utils.DriverContext;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchWindowException;

/**
 * Desktop keyboard and mouse, desktop application control and clipboard through the RPA
 * facade on the desktop stand-in, under Xvfb.
 */
class DesktopControlJobTest {

    private static final int X = 100;
    private static final int Y = 100;

    private static DesktopAgent agent;
    private static JFrame frame;
    private static JTextField field;
    private static final List<String> mouseEvents = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void desktop() throws Exception {
        DesktopFixture.display();
        agent = new DesktopAgent();
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("rpa");
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            field = new JTextField(20);
            JPanel pad = new JPanel();
            pad.setPreferredSize(new java.awt.Dimension(300, 100));
            MouseAdapter recorder = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    mouseEvents.add("click" + e.getButton() + "x" + e.getClickCount() + "@" + e.getXOnScreen() + "," + e.getYOnScreen());
                }

                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    mouseEvents.add("wheel" + e.getWheelRotation());
                }
            };
            pad.addMouseListener(recorder);
            pad.addMouseWheelListener(recorder);
            panel.add(field);
            panel.add(pad);
            frame.setContentPane(panel);
            frame.setSize(300, 140);
        });
        DesktopFixture.show(frame, X, Y);
    }

    @AfterAll
    static void close() throws Exception {
        DesktopFixture.dispose(frame);
        ApiUtils.setDriverContext(null);
        agent.destroyStarted();
    }

    @BeforeEach
    void context() throws Exception {
        ApiUtils.setDriverContext(new DriverContext(new DesktopDriverView(agent), agent));
        SwingUtilities.invokeAndWait(() -> field.setText(""));
        mouseEvents.clear();
    }

    private void focusField() {
        RPA.mouse().click(X + 20, Y + 10);
    }

    @Test
    void keyboardAndMouseReachTheScreen() throws Exception {
        focusField();
        RPA.sendKeys("Hello, World!");
        RPA.keyboard().pressKey(Keys.SHIFT);
        RPA.keyboard().sendKeys("x");
        RPA.keyboard().releaseKey(Keys.SHIFT);
        RPA.sendKeys(Keys.HOME, "1");
        assertEquals("1Hello, World!X", field.getText());
        RPA.pressCtrlA();
        RPA.pressBackSpace();
        assertEquals("", field.getText());

        RPA.mouse().click(2, X + 50, Y + 80).contextClick(X + 60, Y + 80).mouseMove(X + 60, Y + 80);
        RPA.mouse().wheelDown(2);
        RPA.mouse().tripleClick(X + 70, Y + 80);
        Thread.sleep(300);
        assertTrue(mouseEvents.contains("click1x2@150,180"), mouseEvents.toString());
        assertTrue(mouseEvents.contains("click1x3@170,180"), mouseEvents.toString());
        assertTrue(mouseEvents.contains("click3x1@160,180"), mouseEvents.toString());
        assertTrue(mouseEvents.stream().anyMatch(e -> e.startsWith("wheel") && !e.equals("wheel0")), mouseEvents.toString());
    }

    @Test
    void desktopApplicationControl() throws Exception {
        Path program = Files.createTempFile("app-", ".sh");
        Files.writeString(program, "#!/bin/sh\nsleep 30\n");
        Files.setPosixFilePermissions(program, PosixFilePermissions.fromString("rwx------"));
        Integer pid = RPA.openAndFocus(program.toString(), 1000, 100);
        assertTrue(ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false));
        assertEquals("false", agent.manage().get("focusAfterGet"));
        assertEquals("250", agent.manage().get("focusAfterGetPolling"));

        RPA.setOption("autoFocus", true);
        assertTrue(RPA.isOptionEnabled("autoFocus"));
        assertFalse(RPA.isOptionEnabled("unset"));
        RPA.enableTypeOnScreen();
        assertEquals("true", agent.manage().get("typeOnScreen"));
        RPA.disableTypeOnScreen();
        assertFalse(RPA.isOptionEnabled("typeOnScreen"));
        RPA.setReturnTypeAsJSON();
        assertEquals("JSON", agent.manage().get("returnType"));
        RPA.setReturnTypeAsString();
        assertEquals("STRING", agent.manage().get("returnType"));
        assertSame(RPA.driver(), RPA.switchSendRawKeysMode(true));
        assertEquals("SEND_RAW_KEYS", agent.manage().ime().getActiveEngine());
        RPA.switchSendRawKeysMode(false);
        assertEquals("SEND_SPECIAL_KEYS", agent.manage().ime().getActiveEngine());

        assertThrows(IllegalStateException.class, RPA::getFocusedElement, "a web-only call on the desktop driver");
    }

    @Test
    void switchesToADesktopWindowByTitleAndMinimizesIt() throws Exception {
        JTextField otherField = new JTextField(20);
        JFrame other = new JFrame("other window");
        SwingUtilities.invokeAndWait(() -> {
            other.add(otherField);
            other.setSize(300, 40);
        });
        DesktopFixture.show(other, X, Y + 300);
        try {
            focusField();
            assertNotNull(RPA.window("other window"));
            RPA.sendKeys("there");
            RPA.switchToExistingWindow("rpa", 1000L);
            RPA.sendKeys("here");
            assertEquals("there", otherField.getText());
            assertEquals("here", field.getText());
            assertThrows(NoSuchWindowException.class, () -> RPA.switchToExistingWindow("absent window", 200L));

            RPA.switchToExistingWindow("other window");
            RPA.minimizeWindow();
            assertNull(XWindows.find("other window"));
        } finally {
            DesktopFixture.dispose(other);
        }
    }

    @Test
    void clipboardRoundTrips() throws Exception {
        RPA.setClipboardText("from script");
        assertEquals("from script", RPA.clipboardText());
        assertEquals("from script", new ScreenClipboard().clipboardText());
        RPA.cleanClipboard();
        assertEquals("", RPA.clipboardText());

        SwingUtilities.invokeAndWait(() -> field.setText("copy me"));
        focusField();
        assertEquals("copy me", RPA.selectAllTextAndCopy());
        SwingUtilities.invokeAndWait(() -> field.select(0, 4));
        assertEquals("copy", RPA.copySelectedText());
    }
}
