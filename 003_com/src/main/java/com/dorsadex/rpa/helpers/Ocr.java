/*
 * Sends an image to an OCR service through a Groovy script run by the desktop driver and returns
 * the recognized text as a String. Each full overload builds an OcrBuilder on the base URL and
 * adds the JWT secret and issuer only when they are non-blank. It then either recognizes the given
 * bytes or first captures a screen rectangle. The shorter overloads pass null for both JWT values.
 */
package com.dorsadex.rpa.helpers;

import com.dorsadex.rpa.helpers.utils.ApiUtils;

import org.apache.commons.lang3.StringUtils;

public class Ocr {
	
	/** Recognize image with OCR, using jwt when given */
	public static String proccessImage(String jwtSecret, String jwtIssue, String apiBaseUrl, byte[] image) {
		
		// The script text and the parameter map are built in step: every ${...} placeholder added
		// to the script needs a matching ScriptParams entry, while image is read in the script as
		// a bound variable rather than a placeholder.
		String script = "\n" + 
				"import org.apache.commons.codec.binary.Base64;\n" +
				"import com.dorsadex.desktop.driver.ocr.OcrBuilder;\n" +
				"import com.dorsadex.desktop.driver.ocr.Ocr;\n" +
				"\n" +
				"OcrBuilder builder = new OcrBuilder(\"${apiBaseUrl}\");\n";
		
		// A null or blank secret leaves the builder call and its parameter out entirely, so no
		// empty value reaches the builder.
		if (StringUtils.isNotBlank(jwtSecret)) {
			script += "builder.withJwtSecret(\"${jwtSecret}\");\n";
		}
		
		if (StringUtils.isNotBlank(jwtIssue)) {
			script += "builder.withJwtIssue(\"${jwtIssue}\");";
		}
		
		script += "Ocr ocr = builder.build();\n" +
				"return ocr.proccessImage(image)";
		
		ScriptParams scriptParams = ScriptParams.create("apiBaseUrl", apiBaseUrl)
				.add("image", image);
		
		if (StringUtils.isNotBlank(jwtSecret)) {
			scriptParams.add("jwtSecret", jwtSecret);
		}
		
		if (StringUtils.isNotBlank(jwtIssue)) {
			scriptParams.add("jwtIssue", jwtIssue);
		}
		
		return (String) ApiUtils.desktopDriver().executeScript(
				script,
				"GROOVY",
				scriptParams.toMap());
	}
	
	/** Recognize image with OCR */
	public static String proccessImage(String apiBaseUrl, byte[] image) {
		return proccessImage(null, null, apiBaseUrl, image);
	}
	
	/** Recognize screen rectangle with OCR */
	public static String proccessImage(String apiBaseUrl, int x, int y, int width, int height) {
		return proccessImage(null, null, apiBaseUrl, x, y, width, height);
	}
	
	/**
	 * Here the capture happens inside the script: x, y, width and height are bound as variables
	 * and passed to getScreenRectangle, whose bytes are then recognized.
	 */
	public static String proccessImage(String jwtSecret, String jwtIssue, String apiBaseUrl, int x, int y, int width, int height) {
		String script = "\n" + 
				"import com.dorsadex.desktop.driver.ocr.OcrBuilder;\n" +
				"import com.dorsadex.desktop.driver.ocr.Ocr;\n" +
				"\n" +
				"OcrBuilder builder = new OcrBuilder(\"${apiBaseUrl}\");\n";
		
		if (StringUtils.isNotBlank(jwtSecret)) {
			script += "builder.withJwtSecret(\"${jwtSecret}\");\n";
		}
		
		if (StringUtils.isNotBlank(jwtIssue)) {
			script += "builder.withJwtIssue(\"${jwtIssue}\");";
		}
		
		script += "Ocr ocr = builder.build();\n" +
				"byte[] data = ocr.getScreenRectangle(x,y,width,height)\n" +
				"return ocr.proccessImage(data)";
		
		// Unlike the byte overload, no image is bound here; the four rectangle values replace it.
		ScriptParams scriptParams = ScriptParams.create("apiBaseUrl", apiBaseUrl)
				.add("x", x)
				.add("y", y)
				.add("width", width)
				.add("height", height);

		if (StringUtils.isNotBlank(jwtSecret)) {
			scriptParams.add("jwtSecret", jwtSecret);
		}
		
		if (StringUtils.isNotBlank(jwtIssue)) {
			scriptParams.add("jwtIssue", jwtIssue);
		}
		
		return (String) ApiUtils.desktopDriver().executeScript(
				script,
				"GROOVY",
				scriptParams.toMap());
	}
}
