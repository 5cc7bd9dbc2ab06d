/*
 * Maps an XML tbody element for XStream; because the list is implicit, each tr child sits directly
 * under tbody and becomes one TestTr in order, with no wrapper element.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.List;

@XStreamAlias("tbody")
public class TestTbody implements Serializable{
	
	private static final long serialVersionUID = -6688273347359513186L;
	@XStreamImplicit(itemFieldName = "tr")
	private List<TestTr> trs;
	
	public List<TestTr> getTrs() {
		return trs;
	}
	public void setTrs(List<TestTr> trs) {
		this.trs = trs;
	}
	
}
