/*
 * Stores a ratio of two longs without reducing it, and leaves binary arithmetic to Number's static
 * helpers. Reduction by gcd happens only when printing. translateNext flips the text between
 * fraction and decimal form.
 */
package com.garsaria.math.datatype;

import com.garsaria.math.MathException;

/**
 * 分数分子和分母均为long型的，这里限制其分子分母相加时和相乘时不能小于0
 * 否则必然会出现长整数溢出现象
 *
 */
public class Fraction extends Number {
	/**
	 * a is the denominator and b the numerator; parseFraction and Decimal.toFraction fill them in
	 * that order.
	 */
	public long a;
	public long b;
	public Fraction(long a,long b)
	{
		this.a = a;
		this.b = b;
	}
	public Fraction(Fraction f)
	{
		this.a = f.a;
		this.b = f.b;
	}
	public Fraction()
	{
		// A zero denominator makes isNaN true until the fields are set.
		this(0, 0);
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
	public Number pow(Number b) throws MathException {
		return Number.pow(this, b);
	}
	@Override
	public Number abs() throws MathException {
		Fraction f = new Fraction();
		f.a = Math.abs(a);
		f.b = Math.abs(b);
		return f;
	}
	@Override
	public void scale(double x) {
		
	}
	@Override
	public Number reverse() throws MathException {
		return new Fraction(b, a);
	}
	@Override
	public Number negative() throws MathException {
		// The minus goes on the denominator; toStringAsFraction reads the sign from either field.
		return new Fraction(-a, b);
	}
	@Override
	public boolean isNaN() {
		return a == 0;
	}
	@Override
	public boolean isInfinite() {
		return false;
	}
	/*求最大公约数**/
	public static long gcd(long x,long y)
	{
		// Euclid by repeated subtraction. For 12 and 18 the pairs step through (6,12), (6,6) and
		// (0,6), returning 6. If one input is zero, the other's magnitude is returned, and two
		// zeros give 0.
		long xx = Math.abs(x);
		long yy = Math.abs(y);
		long minxy = Math.min(xx, yy);
		long maxxy = Math.max(xx, yy);
		while(minxy != 0)
		{
			long h = maxxy - minxy;
			maxxy = Math.max(h, minxy);
			minxy = Math.min(h, minxy);
		}
		return maxxy;
	}
	public Decimal toDecimal()
	{
		// The cast makes this double division, so a=4 and b=1 give 0.25.
		return new Decimal((double)b / a);
	}
	@Override
	public String toString() 
	{
		return mShowAsFraction ? 
				toStringAsFraction() : toStringAsDecimal();
	}
	public String toStringAsFraction()
	{
		long g = Fraction.gcd(a, b);
		// gcd is 0 only for 0/0, and dividing by it would throw.
		if (g == 0) g = 1;
		StringBuilder sb = new StringBuilder();
		// A minus appears when exactly one field is negative, and the magnitudes then print
		// reduced, so a=-8 and b=6 give "-3/4".
		if((a > 0 && b < 0) || (a < 0 && b > 0))
			sb.append('-');
		 sb.append(Math.abs(b/g) + "/" +  Math.abs(a/g));
		return sb.toString();
	}
	public String toStringAsDecimal()
	{
		return toDecimal().toString();
	}	 
	private boolean mShowAsFraction = true;
	public Number translateNext()
	{
		mShowAsFraction = !mShowAsFraction;
		return this;
	}
}
