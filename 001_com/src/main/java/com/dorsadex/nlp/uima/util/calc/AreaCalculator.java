/*
 * Computes the area of a trapezoid from its width and the heights of its two parallel sides.
 */
package com.dorsadex.nlp.uima.util.calc;

public class AreaCalculator {
	private AreaCalculator() {
		//utility class
	}
	
	public static double calculateTrapezoid(double width, double heightSide1, double heightSide2) {
		return width * (heightSide1 + heightSide2) / 2;
	}
}
