package com.garsaria.math.angle;

/**
 * Gives the converter stored by name in the config: "RadianConverter" or "DegreeConverter".
 */
public class AngleConverterFactory {
	public static AngleConverter getAngleConverter(String name) {
		if ("RadianConverter".equals(name)) {
			return new RadianConverter();
		}
		// Any other name, null included, falls back to degrees.
		return new DegreeConverter();
	}
}
