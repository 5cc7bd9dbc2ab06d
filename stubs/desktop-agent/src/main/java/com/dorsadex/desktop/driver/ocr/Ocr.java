// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.desktop.driver.ocr;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * Stand-in for the desktop agent's OCR client: recognises text with Debian's tesseract ("tesseract file
 * stdout") and cuts screen rectangles with java.awt.Robot.
 */
public class Ocr {

    Ocr() {
    }

    public String proccessImage(byte[] png) throws IOException, InterruptedException {
        Path image = Files.createTempFile("ocr-", ".png");
        try {
            Files.write(image, png);
            Process process = new ProcessBuilder("tesseract", image.toString(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            byte[] out = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed with exit code " + process.exitValue());
            }
            return new String(out, StandardCharsets.UTF_8).trim();
        } finally {
            Files.deleteIfExists(image);
        }
    }

    public byte[] getScreenRectangle(int x, int y, int width, int height) throws AWTException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new Robot().createScreenCapture(new Rectangle(x, y, width, height)), "png", out);
        return out.toByteArray();
    }
}
