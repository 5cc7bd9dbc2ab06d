/*
 * Turns a Selenium-IDE HTML test into objects. parse swaps the named HTML entities that XML lacks
 * for numeric references, and XStream maps the markup onto the annotated html classes. getBaseUrl
 * and getCommands then read the base link and the tbody rows from that tree, so parse must run
 * first. Missing parts give null or an empty list instead of failing.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser;

import com.zallero.crowdcontrol.webharvest.selenium.parser.html.Command;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TdContentConverter;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestBody;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestHead;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestHtml;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestLink;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestTable;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestTbody;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestTd;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestThead;
import com.zallero.crowdcontrol.webharvest.selenium.parser.html.TestTr;
import com.thoughtworks.xstream.XStream;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a Selenium-IDE HTML test (well-formed XHTML) into its base URL and commands.
 */
public class SeleniumIdeCommandsParser {

	/**
	 * XML knows only its five predefined entities, so these names would make parsing fail. Every
	 * XML parser reads numeric references; for example, &nbsp; becomes a no-break space.
	 */
	private static final Map<String, String> HTML_ENTITIES = Map.of(
			"&nbsp;", "&#160;",
			"&copy;", "&#169;",
			"&laquo;", "&#171;",
			"&raquo;", "&#187;",
			"&ndash;", "&#8211;",
			"&mdash;", "&#8212;");

	private final XStream xstream;

	public SeleniumIdeCommandsParser() {
		xstream = new XStream();
		// Permits XStream to create the classes of the html package from the markup.
		xstream.allowTypesByWildcard(new String[]{"com.zallero.crowdcontrol.webharvest.selenium.parser.html.*"});
		xstream.processAnnotations(new Class[]{TestHtml.class, TestHead.class, TestLink.class, TestBody.class, TestTable.class,
				TestThead.class, TestTbody.class, TestTr.class, TestTd.class});
		xstream.registerConverter(new TdContentConverter());
		// Elements without a mapped field, such as meta, are skipped instead of raising an error.
		xstream.ignoreUnknownElements();
	}

	public TestHtml parse(String html) {
		String xml = html;
		// The order of replacement does not matter, since no numeric reference contains any of the
		// entity names.
		for (Map.Entry<String, String> entity : HTML_ENTITIES.entrySet()) {
			xml = xml.replace(entity.getKey(), entity.getValue());
		}
		return (TestHtml) xstream.fromXML(xml);
	}

	public String getBaseUrl(TestHtml testHtml) throws UnsupportedEncodingException {
		if (testHtml.getHead() == null || testHtml.getHead().getLink() == null) {
			return null;
		}
		return testHtml.getHead().getLink().getHref();
	}

	public List<Command> getCommands(TestHtml testHtml) throws UnsupportedEncodingException {
		List<Command> commands = new ArrayList<>();
		TestBody body = testHtml.getBody();
		// A missing level anywhere from body down to the row list yields an empty list.
		if (body == null || body.getTable() == null || body.getTable().getTbody() == null
				|| body.getTable().getTbody().getTrs() == null) {
			return commands;
		}
		for (TestTr tr : body.getTable().getTbody().getTrs()) {
			List<TestTd> tds = tr.getTds() == null ? List.of() : tr.getTds();
			// A row with fewer than three cells gets empty strings for the missing ones; for
			// example, a two-cell click row has an empty value.
			commands.add(new Command(td(tds, 0), td(tds, 1), td(tds, 2)));
		}
		return commands;
	}

	private static String td(List<TestTd> tds, int index) {
		if (index >= tds.size() || tds.get(index) == null || tds.get(index).getContent() == null) {
			return "";
		}
		return tds.get(index).getContent();
	}
}
