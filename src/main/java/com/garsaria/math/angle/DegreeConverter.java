/*
 * Converts Decimal values between degrees and radians, and returns any other Number type
 * unchanged.
 */
package com.garsaria.math.angle;

import com.garsaria.math.datatype.Decimal;
import com.garsaria.math.datatype.Number;

public class DegreeConverter implements AngleConverter {
	@Override
	public Number toRadian(Number n) {
		if(n instanceof Decimal){
			double r = ((Decimal) n).x;
			return new Decimal(r * Math.PI/180);
		}else{
			return n;
		}
	}
	@Override
	public Number radianToMe(Number n) {
		if(n instanceof Decimal){
			double r = ((Decimal) n).x;
			// Radians become degrees and are wrapped as a Degree, so Math.PI yields a Degree of
			// about 180.
			return new Decimal(r * 180/Math.PI).toDegree();
		}else{
			return n;
		}
	}
}
