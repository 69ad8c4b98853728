/*
 * Holds an angle in degrees and cycles its text among degree-minute-second, decimal degrees and
 * radians. sin, cos and tan convert to radians and reuse Decimal, so sin and cos also snap to
 * exact zero. The display mode is per-instance state: translateNext advances it and toString reads
 * it.
 */
package com.garsaria.math.datatype;

import com.garsaria.base.util.MathUtil;
import com.garsaria.math.MathException;

public class Degree extends Number {
	/**
	 * The angle in degrees; toArc derives radians from it on each call.
	 */
	public double degree;
	public Degree(){}
	public Degree(double d)
	{
		this.degree = d;
	}
	public Degree(Degree deg){
		this(deg.degree);
	}
	@Override
	public Number add(Number b) throws MathException {
		return Number.add(this, b);
	}
	@Override
	public Number sub(Number b) throws MathException {
		return Number.sub(this, b);
	}
	@Override
	public Number mul(Number b) throws MathException {
		return Number.mul(this, b);
	}
	@Override
	public Number div(Number b) throws MathException {
		return Number.div(this, b);
	}
	@Override
	public Number abs() throws MathException {
		return new Degree(Math.abs(degree));
	}
	@Override 
	public Number sin() throws MathException {
		// For example, 180° becomes PI, which Decimal.sin snaps to 0.
		Decimal d = new Decimal(this.toArc());
		return d.sin();
	}
	@Override
	public Number cos() throws MathException {
		Decimal d = new Decimal(this.toArc());
		return d.cos();
	}
	@Override
	public Number tan() throws MathException {
		Decimal d = new Decimal(this.toArc());
		return d.tan();
	}
	@Override
	public Degree toDegree() throws MathException {
		// Returns this same instance, so changes made through the result show up in the original.
		return this;
	}
	@Override
	public Number negative() throws MathException {
		return new Degree(-degree);
	}
	@Override
	public boolean isNaN() {
		return Double.isNaN(degree);
	}
	@Override
	public boolean isInfinite() {
		return Double.isInfinite(degree);
	}
	@Override
	public void scale(double x) {
				
	}
	public double toArc()
	{
		return degree * Math.PI /180;
	}
	public static final int TYPE_DMS = 0;
	public static final int TYPE_DU = 1;
	public static final int TYPE_ARC = 2;
	/**
	 * Starts as degree-minute-second and changes only through translateNext.
	 */
	private int mDisplayType = TYPE_DMS;
	@Override
	public String toString()
	{
		String s = "";
		switch(mDisplayType)
		{
		case TYPE_DMS:
			s += toStringAsDms();
			break;
		case TYPE_DU:
			s += toStringAsDu();
			break;
		case TYPE_ARC:
			s += toStringAsArc();
			break;
			default:
				s += "没有这种显示类型";
				break;
		}
		
		return s;
	}
	/*以度分秒表示**/
	public String toStringAsDms()
	{
		return MathUtil.toDms(degree);
	}
	/*以度表示**/
	public String toStringAsDu()
	{
		return new StringBuilder()
		.append(MathUtil.numCut(degree, 10))
		.append("°").toString();
	}
	/*以弧度为单位表示*/
	public String toStringAsArc()
	{
		return new StringBuilder()
		.append(MathUtil.numCut(toArc(), 10))
		.append("弧度").toString();
	}
	@Override
	protected String displayAt(int c)
	{
		// The counter picks a form. Remainder 0 uses the current mode through toString, 1 gives
		// decimal degrees and 2 gives radians. So calls with 1, 2 and 3 give degrees, then
		// radians, then the mode's form.
		return c%3 == 0 ? toString() : 
						c%3 == 1 ? toStringAsDu() : toStringAsArc();
	}
	@Override
	public Number translateNext()
	{
		// Advances DMS to DU to ARC and back to DMS, changing this instance in place.
		if(mDisplayType == TYPE_DMS)
			mDisplayType = TYPE_DU;
		else if(mDisplayType == TYPE_DU)
			mDisplayType = TYPE_ARC;
		else if(mDisplayType == TYPE_ARC)
			mDisplayType = TYPE_DMS;
		return this;
	}
}
