/*
 * Maps an XML table element for XStream, where only the tbody child is read or written.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

@XStreamAlias("table")
public class TestTable implements Serializable{
	
	private static final long serialVersionUID = -8333553222779437405L;
	/**
	 * XStreamOmitField makes XStream skip thead in both directions, so getThead() stays null after
	 * parsing unless setThead() is called.
	 */
	@XStreamOmitField
	private TestThead thead;
	private TestTbody tbody;
	
	public TestTbody getTbody() {
		return tbody;
	}
	public void setTbody(TestTbody tbody) {
		this.tbody = tbody;
	}
	public TestThead getThead() {
		return thead;
	}
	public void setThead(TestThead thead) {
		this.thead = thead;
	}

	
}
