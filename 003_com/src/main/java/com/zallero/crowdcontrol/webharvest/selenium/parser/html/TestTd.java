/*
 * Bean for one table cell. Its content stays null when no text was set, and the parser's td helper
 * turns that null into an empty string.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

import java.io.Serializable;

/**
 * A cell of a Selenium-IDE table.
 */
public class TestTd implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public TestTd() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
