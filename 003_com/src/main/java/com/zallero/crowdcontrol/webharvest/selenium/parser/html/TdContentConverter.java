/*
 * Lets XStream write a TestTd as just its content text and read plain text back into a new TestTd
 * holding that text.
 */
package com.zallero.crowdcontrol.webharvest.selenium.parser.html;

import com.thoughtworks.xstream.converters.SingleValueConverter;

public class TdContentConverter implements SingleValueConverter{

	@Override
	public boolean canConvert(Class clazz) {
		return clazz.equals(TestTd.class);
	}

	@Override
	public String toString(Object obj) {
		return ((TestTd)obj).getContent();
	}

	@Override
	public Object fromString(String str) {
		TestTd td = new TestTd();
		td.setContent(str);
		return td;
	}

}
