/*
 * Root of the XStream mapping: an XML html element whose head and body children fill the TestHead
 * and TestBody fields, which in turn lead down to the table rows and cells.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

@XStreamAlias("html")
public class TestHtml implements Serializable{
	private static final long serialVersionUID = 6304392350558372451L;
	private TestHead head;
	private TestBody body;
	
	public TestHead getHead() {
		return head;
	}
	public void setHead(TestHead head) {
		this.head = head;
	}
	public TestBody getBody() {
		return body;
	}
	public void setBody(TestBody body) {
		this.body = body;
	}
	
}
