/*
 * Radians are already the unit here, so both directions return the argument unchanged.
 */
package com.garsaria.math.angle;

import com.garsaria.math.datatype.Number;

public class RadianConverter implements AngleConverter {
	public Number toRadian(Number n) {
		return n;
	}
	public Number radianToMe(Number n) {
		return n;
	}
}
