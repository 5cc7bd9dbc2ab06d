/*
 * Same row mapping as TestTbody for a thead element, though TestTable omits its thead field, so
 * XStream never reaches this class through TestTable.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.List;

@XStreamAlias("thead")
public class TestThead implements Serializable{
	private static final long serialVersionUID = 1L;
	@XStreamImplicit(itemFieldName = "tr")
	private List<TestTr> trs;
	
	public List<TestTr> getTrs() {
		return trs;
	}
	public void setTrs(List<TestTr> trs) {
		this.trs = trs;
	}
	
}
