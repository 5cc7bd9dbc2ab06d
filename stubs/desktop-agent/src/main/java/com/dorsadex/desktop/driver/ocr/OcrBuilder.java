// Stand-in (stubs/desktop-agent) for the maker's desktop agent/driver in the Selenium-2.53 world; see the class comment.
package com.dorsadex.desktop.driver.ocr;

/**
 * Stand-in for the desktop agent's OCR client builder (imported by 003_com's OCR scripts). The OCR runs
 * locally with Debian's tesseract, so the service address and JWT values are kept but not used.
 */
public class OcrBuilder {

    private final String apiBaseUrl;
    private String jwtSecret;
    private String jwtIssue;

    public OcrBuilder(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public OcrBuilder withJwtSecret(String jwtSecret) {
        this.jwtSecret = jwtSecret;
        return this;
    }

    public OcrBuilder withJwtIssue(String jwtIssue) {
        this.jwtIssue = jwtIssue;
        return this;
    }

    public Ocr build() {
        return new Ocr();
    }
}
