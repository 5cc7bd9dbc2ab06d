package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * The href is read and written as an attribute of link, not as a child element.
 */
@XStreamAlias("link")
public class TestLink {
	@XStreamAsAttribute
	@XStreamAlias("href")
	private String href;

	public String getHref() {
		return normalizeUnicode(href);
	}

	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * Decodes only these two numeric references: "a&#61;1&#37;20" becomes "a=1%20"; all other text
	 * is left as is.
	 */
	private String normalizeUnicode(String link) {
		link = link.replaceAll("&#61;","=");
		link = link.replaceAll("&#37;","%");
		return link;
	}

	
	
}
