/*
 * Shows a frame of seeded coloured blocks at (400,300) and a black-on-white label at (100,600),
 * then checks image matching and OCR against them. The image test captures the on-screen blocks as
 * its pattern, so a match is certain, and it expects the click at (470,345). The seed 2 pattern is
 * never shown, so it must not be found. The OCR test reads a drawn image, then the screen
 * rectangle that holds the label.
 */
package com.dorsadex.stubs.desktopagent;

import static org.junit.jupiter.api.Assertions.*;

import com.dorsadex.rpa.helpers.ImageElement;
import com.dorsadex.rpa.helpers.Ocr;
import com.dorsadex.rpa.helpers.utils.ApiUtils;
import com.dorsadex.rpa.helpers.utils.DriverContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;

/**
 * Image element (SikuliX 2.0.5: Linux x86_64 only) and OCR with tesseract through 003_com's
 * ImageElement and Ocr on the desktop stand-in, under Xvfb.
 */
class ImageAndOcrJobTest {

    private static final String OCR_API = "http://127.0.0.1:9/ocr";

    private static final List<java.awt.Point> clicks = new CopyOnWriteArrayList<>();
    private static JFrame pattern;
    private static JFrame text;

    @TempDir
    static Path dir;

    @BeforeAll
    static void desktop() throws Exception {
        DesktopFixture.display();
        DesktopAgent agent = new DesktopAgent();
        ApiUtils.setDriverContext(new DriverContext(new DesktopDriverView(agent), agent));
        SwingUtilities.invokeAndWait(() -> {
            pattern = new JFrame("pattern");
            pattern.setContentPane(new JLabel(new javax.swing.ImageIcon(pattern(1))));
            pattern.getContentPane().addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    clicks.add(e.getLocationOnScreen());
                }
            });
            pattern.setSize(120, 80);
            text = new JFrame("text");
            JLabel label = new JLabel("OCR WORKS 2026");
            label.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
            JPanel panel = new JPanel();
            panel.setBackground(Color.WHITE);
            label.setForeground(Color.BLACK);
            panel.add(label);
            text.setContentPane(panel);
            text.setSize(500, 80);
        });
        DesktopFixture.show(pattern, 400, 300);
        DesktopFixture.show(text, 100, 600);
    }

    @AfterAll
    static void close() throws Exception {
        DesktopFixture.dispose(pattern);
        DesktopFixture.dispose(text);
        ApiUtils.setDriverContext(null);
    }

    /** Coloured blocks, different for each seed. */
    private static BufferedImage pattern(int seed) {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        java.util.Random random = new java.util.Random(seed);
        for (int x = 0; x < 120; x += 10) {
            for (int y = 0; y < 80; y += 10) {
                g.setColor(new Color(64 + random.nextInt(192), 64 + random.nextInt(192), 64 + random.nextInt(192)));
                g.fillRect(x, y, 10, 10);
            }
        }
        g.dispose();
        return image;
    }

    @Test
    @EnabledIfSystemProperty(named = "os.arch", matches = "amd64|x86_64", disabledReason = "SikuliX 2.0.5 has natives for x86_64 only")
    void findsAndClicksImageOnScreen() throws Exception {
        Path shown = dir.resolve("shown.png");
        ImageIO.write(new Robot().createScreenCapture(new Rectangle(400, 300, 120, 80)), "png", shown.toFile());
        ImageElement element = new ImageElement(shown.toString(), 10, 5);
        assertTrue(element.isDisplayed());
        assertEquals(new org.openqa.selenium.Rectangle(400, 300, 80, 120), element.getRect());
        assertEquals(new Point(400, 300), element.getLocation());
        assertEquals(new Dimension(120, 80), element.getSize());
        assertEquals(new Point(470, 345), element.getCoordinates().onScreen());
        element.click();
        for (int i = 0; i < 30 && clicks.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of(new java.awt.Point(470, 345)), clicks);
        element.throwIfNotExists();

        Path missing = dir.resolve("missing.png");
        ImageIO.write(pattern(2), "png", missing.toFile());
        ImageElement absent = new ImageElement(missing.toString(), 0, 0);
        assertFalse(absent.isDisplayed());
        assertThrows(java.util.NoSuchElementException.class, absent::click);
        assertThrows(java.util.NoSuchElementException.class, absent::getRect);
        assertThrows(org.openqa.selenium.NoSuchElementException.class, absent::throwIfNotExists);
    }

    @Test
    void recognisesTextOfImageAndScreenRectangle() throws Exception {
        BufferedImage image = new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 100);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        g.drawString("HELLO TESSERACT", 20, 70);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        assertEquals("HELLO TESSERACT", Ocr.proccessImage(OCR_API, png.toByteArray()));
        assertEquals("HELLO TESSERACT", Ocr.proccessImage("secret", "issuer", OCR_API, png.toByteArray()));
        assertEquals("OCR WORKS 2026", Ocr.proccessImage(OCR_API, 100, 600, 500, 80));
        assertEquals("OCR WORKS 2026", Ocr.proccessImage("secret", "issuer", OCR_API, 100, 600, 500, 80));
    }
}
