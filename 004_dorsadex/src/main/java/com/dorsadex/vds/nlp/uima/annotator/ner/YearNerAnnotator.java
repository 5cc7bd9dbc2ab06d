/*
 * Marks standalone four-digit numbers from 1001 up to the year in which the annotator was created.
 * The base regex annotator finds the candidates with REGEXP, and createElement filters them before
 * handing them on.
 */
package com.dorsadex.vds.nlp.uima.annotator.ner;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseNerAnnotator;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.BaseRegexNerAnnotator;

import java.util.Calendar;

/**
 * Annotates four-digit years after 1000 and not later than the current year.
 *
 */
public class YearNerAnnotator extends BaseRegexNerAnnotator {
	/**
	 * The lookbehind and lookahead reject a digit on either side, so "12345" gives no match while
	 * "in 1999," gives "1999".
	 */
	public static final String REGEXP = "(?i)(?<!\\d)\\d{4}(?!\\d)";
	/**
	 * Read once per instance, so a long-lived annotator keeps the year in which it was built.
	 */
	private final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

	public YearNerAnnotator(String type) {
		super(type);
		this.regex = REGEXP;
		this.mandatorySearch = false;
	}

	@Override
	protected void createElement(Document document, BaseNerAnnotator.ElementDTO elementDTO, String elementText) {
		String matchingText = elementDTO.getText();
		try {
			// Text that doesn't parse as an int is dropped silently by the empty catch.
			int intValue = Integer.parseInt(matchingText);
			// The lower bound is strict, so 1000 is dropped and 1001 is kept; the current year is
			// kept and the next year is dropped.
			if (intValue > 1000 && intValue <= currentYear) {
				super.createElement(document, elementDTO, elementText);
			}
		} catch (NumberFormatException ignored) {
		}
	}

	@Override
	public YearNerAnnotator setUseWholeMatch(boolean useWholeMatch) {
		// These overrides only narrow the return type, so chained setter calls keep the
		// YearNerAnnotator type.
		return (YearNerAnnotator) super.setUseWholeMatch(useWholeMatch);
	}

	@Override
	public YearNerAnnotator setMandatorySearch(boolean mandatorySearch) {
		return (YearNerAnnotator) super.setMandatorySearch(mandatorySearch);
	}
}
