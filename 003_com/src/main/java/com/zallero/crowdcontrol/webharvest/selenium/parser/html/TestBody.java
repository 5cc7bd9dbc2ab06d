/*
 * Maps an XML body element onto this class for XStream, with its table child read into and written
 * from one TestTable field.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

@XStreamAlias("body")
public class TestBody implements Serializable{

	private static final long serialVersionUID = 2085070614558732828L;
	private TestTable table;

	public TestTable getTable() {
		return table;
	}

	public void setTable(TestTable table) {
		this.table = table;
	}

	
}
