/*
 * Holds one changeable output encoding name, set at construction and replaceable later through the
 * setter.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

public class InfoContext {
    private String outputEncoding;

    public InfoContext(String outputEncoding) {
        this.outputEncoding = outputEncoding;
    }

    public String getOutputEncoding() {
        return outputEncoding;
    }

    public void setOutputEncoding(String outputEncoding) {
        this.outputEncoding = outputEncoding;
    }
}
