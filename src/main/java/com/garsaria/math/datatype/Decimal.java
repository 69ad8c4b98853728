/*
 * Wraps a double as a Number. Binary arithmetic goes through the static helpers in Number, which
 * choose the result type from both operand types. The unary functions compute with java.lang.Math
 * and return a new Decimal, leaving this one as it is; among the methods here only scale changes x
 * in place. It also converts to a Degree without any unit change, and to a Fraction through the
 * digits of its shortest decimal form.
 */
package com.garsaria.math.datatype;

import com.garsaria.base.util.MathUtil;
import com.garsaria.math.MathException;

import java.math.BigDecimal;

/**
 * 双精度浮点数。。。。。。。
 */
public class Decimal extends Number {
	public double x;
	
	/**
	 * These constants are shared instances, and scale multiplies x in place, so scaling one would
	 * change it for every user.
	 */
	public static final Decimal ZERO = new Decimal(0);
	public static final Decimal ONE = new Decimal(1);
	public static final Decimal TEN = new Decimal(10);
	public static final Decimal PI = new Decimal(Math.PI);
	public static final Decimal E = new Decimal(Math.E);
	public static final Decimal NEGATIVEONE = new Decimal(-1);
	public static final Decimal NAN = new Decimal(Double.NaN);
	public Decimal(double x)
	{
		this.x = x;
	}
	public static Decimal rand()
	{
		return new Decimal(Math.random());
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
	public Number div(Number b) throws MathException{
		return Number.div(this, b);
	}
	@Override
	public Number pow(Number b) throws MathException {
		return Number.pow(this, b);
	}
	@Override
	public Number abs() throws MathException {
		return new Decimal(Math.abs(x));
	}
	@Override
	public Number sin() throws MathException {
		// sin snaps to exactly 0 when x is within 1e-12 of a multiple of PI, on either side, so
		// sin(PI) prints 0 rather than about 1.2e-16.
		double n=Math.abs(x/Math.PI);
		return  Math.abs(n-Math.round(n)) < 0.000000000001 ? new Decimal(0) : new Decimal(Math.sin(x));
	}
	@Override
	public Number cos() throws MathException {
		// cos snaps to 0 only at odd multiples of PI/2. For x=PI/2, n=1 and m=1 is odd, so the
		// result is 0. For x=PI, m=2 is even, so Math.cos runs and gives -1.
		double n=Math.abs(2*x/Math.PI);
		long m = Math.round(n);
		return Math.abs(n-m) < 0.000000000001
								&& m%2==1 ? new Decimal(0) : new Decimal(Math.cos(x));
	}
	@Override
	public Number tan() throws MathException {
		return new Decimal(Math.tan(x));
	}
	/* 反三角函数**/
	@Override
	public Number asin() throws MathException {
		return new Decimal(Math.asin(x));
	}
	@Override
	public Number acos() throws MathException {
		return new Decimal(Math.acos(x));
	}
	@Override
	public Number atan() throws MathException {
		return new Decimal(Math.atan(x));
	}
	/*双曲函数**/
	@Override
	public Number sinh() throws MathException {
		return new Decimal(Math.sinh(x));
	}
	@Override
	public Number cosh() throws MathException {
		return new Decimal(Math.cosh(x));
	}
	@Override
	public Number tanh() throws MathException {
		return new Decimal(Math.tanh(x));
	}
	@Override
	public Number exp() throws MathException {
		return new Decimal(Math.exp(x));
	}
	@Override
	public Number ln() throws MathException {
		return new Decimal(Math.log(x));
	}
	@Override
	public Number lg() throws MathException {
		return new Decimal(Math.log10(x));
	}
	@Override
	public Number sqrt() throws MathException {
		return new Decimal(Math.sqrt(x));
	}
	@Override
	public Number cbrt() throws MathException {
		return new Decimal(Math.cbrt(x));
	}
	@Override
	public Number jiechen() throws MathException {
		// Factorial is defined only for non-negative whole numbers, so inputs such as -1 or 2.5
		// give NaN.
		if(x < 0 || (int)x != x) return new Decimal(Double.NaN);
		double y = 1;
		// The loop multiplies 2 through x, so 4 gives 1*2*3*4=24, while 0 and 1 skip the loop and
		// give 1.
		for(double i = 2; i <= (int)x; i++)
			y *= i;
		return new Decimal(y);
	}
	@Override
	public void selfAdd(Number b) {
		
	}
	@Override
	public Number reverse() throws MathException {
		// A zero x gives an infinite value under double division rather than an exception.
		return new Decimal(1/x);
	}
	@Override
	public Number negative() throws MathException {
		return new Decimal(-x);
	}
	@Override
	public boolean isNaN() {
		return Double.isNaN(x);
	}
	@Override
	public boolean isInfinite() {
		return Double.isInfinite(x);
	}
	@Override
	public void scale(double x) {
		this.x *= x;
	}
	@Override
	public String toString()
	{
		return MathUtil.numCut(x, 10);//保留十位有效数字,其它小数部分去掉
	}
	@Override
	public Degree toDegree()
	{
		// The value is taken as degrees as it stands, with no radian conversion, so 1.5 becomes
		// 1.5°.
		return new Degree(x);
	}
	/**小数转化成分数
	 * 如果是无限循环的小数那么计算结果会趋近无穷
	 * 例如1.333333333333那么就会转化为13333 3333 3333这样的结果
	 * 这里需要进一步转化,使之更接近分数的本质
	 */
	public Fraction toFraction()
	{
		Fraction f = new Fraction();	
		// A whole number such as 100 strips to scale -2, which the max clamps to 0, giving a=1.
		double absx = Math.abs(x);
		// bx counts the digits after the decimal point as x prints, so binary rounding adds none.
		int bx = Math.max(0, BigDecimal.valueOf(absx).stripTrailingZeros().scale());
		// Field a is the denominator and b is the numerator. For example, 0.25 gives bx=2, a=100
		// and b=25.
		f.a = (long)Math.pow(10, bx);
		// The sign stays on the numerator because b rounds the signed x: -1.5 gives bx=1, a=10 and
		// b=-15.
		f.b = Math.round(x * Math.pow(10, bx));
		return f;
	}
}
