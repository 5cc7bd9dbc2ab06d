/*
 * Bean that XStream fills from the head element. The link gives the base URL read by getBaseUrl,
 * which returns null when the link is absent; the title is kept as text.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * The head of a Selenium-IDE test: the base URL link and the title.
 */
@XStreamAlias("head")
public class TestHead implements Serializable {

	private static final long serialVersionUID = 1L;

	private TestLink link;
	private String title;

	public TestLink getLink() {
		return link;
	}

	public void setLink(TestLink link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
