/*
 * Maps an XML tr element for XStream; the implicit list turns each td child into one TestTd, in
 * document order, with no list wrapper element.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.List;

@XStreamAlias("tr")
public class TestTr implements Serializable{

	private static final long serialVersionUID = 5909323723987858723L;
	
	@XStreamImplicit(itemFieldName = "td")
	private List<TestTd> tds;

	public List<TestTd> getTds() {
		return tds;
	}

	public void setTds(List<TestTd> tds) {
		this.tds = tds;
	}
	
	
}
