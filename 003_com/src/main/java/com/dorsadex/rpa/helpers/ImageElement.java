/*
 * Adapts an on-screen picture match to Selenium's WebElement so image targets can be clicked and
 * queried like page elements. The constructor splits the given path into folder and file name and
 * escapes both. Every query then sends a Groovy script through the desktop driver that adds the
 * folder to the Sikuli image path, searches the current screen and removes the folder again.
 * Nothing is cached, so each call to getCoordinates, getRect, getLocation, getSize, isEnabled or
 * isDisplayed searches the screen anew. Members with no image meaning throw
 * UnsupportedOperationException.
 */
package com.dorsadex.rpa.helpers;

import com.google.common.collect.ImmutableMap;
import com.dorsadex.common.utils.GsonUtils;
import com.dorsadex.rpa.helpers.utils.ApiUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.internal.Coordinates;
import org.openqa.selenium.internal.Locatable;

/**
 * Element search by it's image. 
 */
public class ImageElement implements WebElement, Locatable {
	
	/** Path to image */
	private String imageUrl;
	/** Folder with image file */
	private String imagePath;
	/** File name */
	private String imageName;
	/** X offset from center of image to point */
	private int offsetX;
	/** Y offset from center of image to point */
	private int offsetY;
			
	/**
	 * A blank path is refused at once; the offsets may be zero or negative and are added to the
	 * match target on each click.
	 */
	public ImageElement(String imageUrl, int offsetX, int offsetY) {
		if (StringUtils.isBlank(imageUrl)) {
			throw new IllegalArgumentException("Image path should be defined.");
		}
		
		this.imageUrl = imageUrl;
		File fPath = new File(imageUrl);
		
		// Absolute paths and paths without a colon go through File, so a relative "img/btn.png"
		// gives the working directory plus "/img" as folder and "btn.png" as name; a non-absolute
		// path that holds a colon is split as plain text by FilenameUtils instead.
		if (fPath.isAbsolute() || !imageUrl.contains(":")) {
			imagePath = fPath.getAbsoluteFile().getParentFile().getAbsolutePath();
			imageName = fPath.getName();
		} else {
			imagePath = FilenameUtils.getFullPath(imageUrl);
			imageName = FilenameUtils.getName(imageUrl);
		}
		
		// Both values are pasted between double quotes inside the Groovy scripts, so backslashes
		// and quotes must be escaped; a folder C:\imgs becomes C:\\imgs, which the script reads
		// back as C:\imgs.
		imagePath = StringEscapeUtils.escapeJava(imagePath);
		imageName = StringEscapeUtils.escapeJava(imageName);
		
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	/**
	 * Click at image center shifted by the offsets.
	 */
	public void click() {
		// The search runs at the moment of the click; if the image is absent the script raises
		// NoSuchElementException and no click is made.
		Coordinates coordinates = getCoordinates();
		RPA.mouse().click(coordinates);
	}
	
	/**
	 * This element coordinates
	 */
	@Override
	public Coordinates getCoordinates() {
		Point center = findImageCoordinates();
		// Example: a match target at (100, 200) with offsets (5, -3) gives the point (105, 197).
		return new PointedCoordinates(center.moveBy(offsetX, offsetY));
	}

	@Override
	public Point getLocation() {
		// Location and size each run their own full search, so the two can disagree if the screen
		// changes between calls.
		return getRect().getPoint();
	}

	/**
	 * @return image size
	 */
	@Override
	public Dimension getSize() {
		return getRect().getDimension();
	}
	
	/**
	 * @return image rectangle
	 */
	@Override
	public Rectangle getRect() {
		return findImageRectangle();
	}
		
	/**
	 * @return true if image exists
	 */
	@Override
	public boolean isEnabled() {
		// Unlike the find methods, exists answers false for a missing image instead of throwing,
		// so isEnabled and isDisplayed can probe without a try block.
		return exists();
	}

	/**
	 * @return true if image exists
	 */
	@Override
	public boolean isDisplayed() {
		return exists();
	}

	@Override
	public void submit() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendKeys(CharSequence... keysToSend) {
		throw new UnsupportedOperationException();		
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();		
	}

	@Override
	public String getTagName() {
		throw new UnsupportedOperationException();		
	}

	@Override
	public String getAttribute(String name) {
		throw new UnsupportedOperationException();		
	}

	@Override
	public boolean isSelected() {
		throw new UnsupportedOperationException();		
	}

	@Override
	public String getText() {
		throw new UnsupportedOperationException();		
	}

	@Override
	public List<WebElement> findElements(By by) {
		throw new UnsupportedOperationException();		
	}

	@Override
	public WebElement findElement(By by) {
		throw new UnsupportedOperationException();		
	}

	@Override
	public String getCssValue(String propertyName) {
		throw new UnsupportedOperationException();		
	}

	@Override
	public <X> X getScreenshotAs(OutputType<X> target) {
		throw new UnsupportedOperationException();		
	}	
	
	/**
	 * Get target point of image by path and name using GROOVY API
	 * Throws NoSuchElementException if image not found
	 */
	private Point findImageCoordinates() {

		// The map supplies the values for the ${imagePath} and ${imageName} placeholders. The
		// folder is removed in finally, so it does not stay on the image path after a match or a
		// failure. Checking exists first makes a missing image end in NoSuchElementException
		// naming the file. The target point comes back as JSON {x, y} for Gson to read into a
		// Point.
		String json = (String) ApiUtils.desktopDriver().executeScript(
				"" +
				"import org.sikuli.script.*;\n" +           
				"import java.util.concurrent.Callable;\n" +
				"import com.dorsadex.common.utils.SynchUtils;\n" +
				"\n" +
				"return SynchUtils.withFocusLock(new Callable<String>() {\n" +
				"    @Override\n" +
				"    public String call() throws Exception {\n" +
				"        try {\n" +
				"            ImagePath.add(\"${imagePath}\");\n" +
				"            Screen screen = new Screen();\n" +
				"            if (screen.exists((String)\"${imageName}\") == null) {\n" +
                "                throw new NoSuchElementException(\"Image not found : ${imageName}\"); " +
                "            }\n" +
				"            Match match = screen.find((String)\"${imageName}\");\n" +
				"            return groovy.json.JsonOutput.toJson([" +
	            "x: match.getTarget().getX(), " + 
				"y: match.getTarget().getY()]);\n" +
				"        } finally {\n" +
                "            ImagePath.remove(\"${imagePath}\");\n" +
                "        }\n" +
                "    }\n" +
                "}, false);",
                "GROOVY",
				ImmutableMap.of(
                        "imagePath", imagePath, 
                        "imageName", imageName));
		
		// JSON string to Java object
		return GsonUtils.GSON.fromJson(json, Point.class);	
	}
	
	/**
	 * Get image rectangle by path and name using GROOVY API
	 * Throws NoSuchElementException if image not found
	 */
	private Rectangle findImageRectangle() {

		// Same search as findImageCoordinates, but it returns the match rectangle's corner, width
		// and height, under JSON names matching the fields Gson fills in Rectangle.
		String json = (String) ApiUtils.desktopDriver().executeScript(
				"" +
				"import org.sikuli.script.*;\n" +           
				"import java.util.concurrent.Callable;\n" +
				"import com.dorsadex.common.utils.SynchUtils;\n" +
				"\n" +
				"return SynchUtils.withFocusLock(new Callable<String>() {\n" +
				"    @Override\n" +
				"    public String call() throws Exception {\n" +
				"        try {\n" +
				"            ImagePath.add(\"${imagePath}\");\n" +
				"            Screen screen = new Screen();\n" +
				"            if (screen.exists((String)\"${imageName}\") == null) {\n" +
                "                throw new NoSuchElementException(\"Image not found : ${imageName}\"); " +
                "            }\n" +
				"            Match match = screen.find((String)\"${imageName}\");\n" +
				"            return groovy.json.JsonOutput.toJson([" +
	            "                x: match.getRect().getX()," + 
				"                y: match.getRect().getY()," + 
	            "                width: match.getRect().getWidth(), " + 
				"                height: match.getRect().getHeight()]);\n" +
				"        } finally {\n" +
                "            ImagePath.remove(\"${imagePath}\");\n" +
                "        }\n" +
                "    }\n" +
                "}, false);",
                "GROOVY",
				ImmutableMap.of(
                        "imagePath", imagePath, 
                        "imageName", imageName));
		
		// JSON string to Java object
		return GsonUtils.GSON.fromJson(json, Rectangle.class);	
	}
	
	/**
	 * Find image by path and name using GROOVY API
	 * @return false if image not found
	 */
	private Boolean exists() {
		// Runs only the exists check under the same add-and-remove of the image path and returns
		// the script's Boolean directly, with no JSON step.
		return (Boolean) ApiUtils.desktopDriver().executeScript(
				"" +
				"import org.sikuli.script.*;\n" +           
				"import java.util.concurrent.Callable;\n" +
				"import com.dorsadex.common.utils.SynchUtils;\n" +
				"\n" +
				"return SynchUtils.withFocusLock(new Callable<Boolean>() {\n" +
				"    @Override\n" +
				"    public Boolean call() throws Exception {\n" +
				"        try {\n" +
				"            ImagePath.add(\"${imagePath}\");\n" +
				"            Screen screen = new Screen();\n" +
				"            return screen.exists((String)\"${imageName}\") != null;\n" +
                "        } finally {\n" +
                "            ImagePath.remove(\"${imagePath}\");\n" +
                "        }\n" +
                "    }\n" +
                "}, false);",
                "GROOVY",
				ImmutableMap.of(
                        "imagePath", imagePath, 
                        "imageName", imageName));
	}
	
	/**
	 * Throws NoSuchElementException if image not found
	 */
	public void throwIfNotExists() {
		// The message shows the path as given to the constructor, not the escaped folder and name.
		if (!exists()) {
			throw new NoSuchElementException(String.format("Image '%s' not found.", this.imageUrl));
		}
	}
}
