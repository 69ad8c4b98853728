/*
 * Abstract base of the calculator's values; most operations get a default that throws
 * MathException, so subclasses override only what they support. Instance arithmetic and comparison
 * forward to static helpers that branch on the pair of runtime types. Most same-type pairs keep
 * their type, a Fraction mixed with a Decimal falls back to double arithmetic, and a Degree
 * combines with a Decimal only by multiplying or dividing the angle. Text enters through
 * parseNumber, which tries a double, then degree marks, then a slash fraction. Display switching
 * keeps a per-instance counter, and translateNext lets subclasses change their display mode in
 * place.
 */
package com.garsaria.math.datatype;

import com.garsaria.math.MathException;

/**
 * This is the base of the calculator's value types. Unsupported operations throw MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER).
 * The static helpers throw MathException(MathException.ME_INCOMPATIBLE_NUM) for operand type pairs they do not handle.
 */
public abstract class Number {

	public Number add(Number b) throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	}
	public Number sub(Number b) throws MathException {
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number mul(Number b) throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	}
	public Number div(Number b) throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number pow(Number b) throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number abs() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number sin() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number cos() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number tan() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	/* 反三角函数 */
	public Number asin() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number acos() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number atan() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	/* 双曲函数 */
	public Number sinh() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number cosh() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number tanh() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number exp() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number ln() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number lg() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number sqrt() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number cbrt() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	public Number jiechen() throws MathException{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	
	/**
	 * 是否大于b,仅仅对decimal有效
	 */
	public boolean isBigger(Number b) throws MathException
	{
		return Number.isBigger(this, b);
	};
	/**是否等于b,仅对同类型的数字有效
	 */
	public boolean isEqual(Number b) throws MathException
	{
		return Number.isEqual(this, b);
	};
	/**
	 * Both halves call static helpers. isBigger throws
	 * MathException(MathException.ME_INCOMPATIBLE_NUM) unless both operands are Decimal, so this
	 * method and the two below work only on Decimal pairs. isEqual runs only when isBigger is
	 * false.
	 */
	public boolean isBiggerOrEqual(Number b) throws MathException
	{
		return isBigger(b) || isEqual(b);
	};
	public boolean isLitter(Number b) throws MathException
	{
		// With a NaN on either side both tests are false, so this returns true.
		return !isBiggerOrEqual(b);
	}
	public boolean isLitterOrEqual(Number b) throws MathException
	{
		return !isBigger(b);
	}
	public Number  reverse() throws MathException
	{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	};
	
	public abstract Number negative() throws MathException;
	/**判断变量是否为非法数字（NAN）**/
	public abstract boolean isNaN();
	/**判断变量是否为无穷数**/
	public abstract boolean isInfinite();
	/**根据x值改变数值大小**/
	public abstract void scale(double x);
	/**
	 * Decimal and Degree override this; Fraction keeps the throwing default.
	 */
	public Degree toDegree() throws MathException{
		throw new MathException(MathException.ME_NUM_CANNOT_TRANS_TODU);
	}
	public void selfAdd(Number b) throws MathException
	{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	}
	public void selfSub(Number b) throws MathException
	{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	}
	public void selfMul(Number b) throws MathException
	{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	}
	public void selfDiv(Number b) throws MathException
	{
		throw new MathException(MathException.ME_INS_UNDEFINE_FOR_NUMBER);
	}
	/* 重要函数，用于负责字符串和数据之间的转换
	 * 
	 * **/
	//返回正确的类型
	public static Number parseNumber(String s) throws MathException
	{
		// Parsing tries a plain double first, then degree text, then fraction text. Anything else
		// throws MathException(MathException.ME_NUM_FORMAT_ERROR).
		if(s == null || s.length() == 0) throw new MathException(MathException.ME_NUM_FORMAT_ERROR);
		Number number = null;
		try{
			// Double.parseDouble also accepts forms such as "1e3", "Infinity" and "NaN", so these
			// become a Decimal before the degree or fraction parsers are tried.
			double v = Double.parseDouble(s);
			number = new Decimal(v);//看看是否是十进制数
		}catch(NumberFormatException e){
			// parseDegree and parseFraction report failure by returning null rather than throwing,
			// which lets parsing fall from one to the next.
			number = Number.parseDegree(s);
			if(number == null){		
				number = Number.parseFraction(s);
				if(number == null) 
					throw new MathException(MathException.ME_NUM_FORMAT_ERROR);
			}//看看是否为角度或分数
			
		}
		return number;
	}
	/*解析角度，返回值只会有两种，一种是度分秒表示，一种是度表示
	 * 
	 * */
	public static Degree parseDegree(String s)
	{
		Degree degree = null;
		// indexOf finds the first occurrence of each mark. Each mark is optional, but the last one
		// found must end the string, so text with no marks returns null.
		int d_i = s.indexOf('°');//度的位置
		int d = 0;
		if(d_i > 0){
			// A degree mark at the end means decimal degrees, so "30.5°" gives 30.5. With text
			// after the mark, the degree part must be a whole number, as in "30°15′".
			if(d_i == s.length()-1)
			{
				try{
					double du = Double.parseDouble(s.substring(0, d_i));
					degree = new Degree(du);
				}catch(NumberFormatException e){
					return null;
				}
				return degree;//只有一个度数
			}else{
				try{
					d = Integer.parseInt(s.substring(0, d_i));			
				}catch(NumberFormatException e)
				{
					return null;
				}
			}
		}
		int f = 0;
		int f_i = s.indexOf('′');//分的位置
		if(f_i > 0){
			try{
				// Minutes must be a whole number. With no degree mark, d_i is -1 and the text
				// starts at index 0, so "15′" gives 0.25°.
				f = Integer.parseInt(s.substring(d_i+1, f_i));	
			}catch(NumberFormatException e)
			{
				return null;
			}
		}
		float m = 0;
		int m_i = s.indexOf('″');
		if(m_i > 0){
			try{
				// Seconds may be fractional and start after whichever of the degree or minute mark
				// comes later.
				m = Float.parseFloat(s.substring(
						d_i > f_i ? d_i+1 : f_i + 1, m_i));
			}catch(NumberFormatException e)
			{
				return null;
			}
		}
		
		// The last mark must be the final character, so "30°x" returns null. "30°15′20″" passes
		// and gives about 30.2556.
		int l = Math.max(d_i, f_i);l = Math.max(l, m_i);
		if(l != s.length()-1)//有多余的完全是非法字符串
			degree = null;
		else
		{
			// A leading minus sign negates the whole angle, minutes and seconds included.
			double v = Math.abs(d) + Math.abs(f)/60.0 + Math.abs(m)/3600.0;
			// Using startsWith instead of the sign of d keeps "-0°30′" negative, so it gives -0.5.
			degree = new Degree(s.startsWith("-") ? -v : v);
		}
		return degree;
	}
	/*解析分数**/
	public static Fraction parseFraction(String s)
	{
		Fraction fraction = null;
		if(s == null || s.length() == 0) return fraction; 
		int t = s.indexOf('/');
		if(t == -1) return fraction;
		// Text before the slash is the numerator b and text after it the denominator a, each
		// parsed as an int. So "3/4" gives a=4 and b=3, and a missing or non-numeric side returns
		// null.
		try{
			int a = Integer.parseInt(s.substring(t+1));
			int b = Integer.parseInt(s.substring(0,t));
			fraction = new Fraction(a, b);
		}catch(NumberFormatException ex)
		{ 
			return null;
		}
		return fraction;
	}
	/*下面这些函数要满足数字之间的转化，必须要进行类型判断*/
	/**加法**/
	public static Number add(Number a, Number b) throws MathException
	{
		Number number = null;
		if(a instanceof Decimal && b instanceof Decimal)
			number = new Decimal(((Decimal) a).x + ((Decimal) b).x);
		else if(a instanceof Degree && b instanceof Degree)
		{
			Degree x = (Degree) a;
			Degree y = (Degree)b;
			number = new Degree(x.degree + y.degree);
		}
		else if(a instanceof Fraction && b instanceof Fraction)
		{
			Fraction fa = (Fraction) a;
			Fraction fb = (Fraction) b;
			Fraction fraction = new Fraction();
			number = fraction;
			// Throws MathException(MathException.ME_OVER_FLOW) when the denominator product wraps negative.
			if(Math.abs(fa.a) * Math.abs(fb.a) < 0)
				throw new MathException(MathException.ME_OVER_FLOW);
			// Denominators multiply and numerators cross-multiply with no reduction: 1/2 + 1/3
			// gives a=6 and b=1*3+2*1=5, that is 5/6.
			fraction.a = fa.a * fb.a;
			fraction.b = fa.b * fb.a + fa.a * fb.b;
		}else if(a instanceof Fraction && b instanceof Decimal){
			Fraction fa = (Fraction) a;
			// Mixed with a Decimal, the fraction becomes a double, so the result is a Decimal.
			number = Number.add(fa.toDecimal(), b);
		}else if(b instanceof Fraction && a instanceof Decimal){
			// Addition commutes, so the swapped call reuses the Fraction-first branch.
			number = Number.add(b, a);
		}
		else throw new MathException(MathException.ME_INCOMPATIBLE_NUM);
		return number;
	};
	/**减法**/
	public static Number sub(Number a, Number b) throws MathException
	{
		Number number = null;
		if(a instanceof Decimal && b instanceof Decimal)
			number = new Decimal(((Decimal) a).x - ((Decimal) b).x);
		else if(a instanceof Degree && b instanceof Degree)
		{
			Degree x = (Degree) a;
			Degree y = (Degree)b;
			number = new Degree(x.degree - y.degree);
		}
		else if(a instanceof Fraction && b instanceof Fraction)
		{
			Fraction fa = (Fraction) a;
			Fraction fb = (Fraction) b;
			Fraction fraction = new Fraction();
			number = fraction;
			// Same scheme as addition with the cross term subtracted: 1/2 - 1/3 gives a=6 and
			// b=3-2=1, that is 1/6.
			fraction.a = fa.a * fb.a;
			fraction.b = fa.b * fb.a - fa.a * fb.b;
		}else if(a instanceof Fraction && b instanceof Decimal){
			Fraction fa = (Fraction) a;
			number = Number.sub(fa.toDecimal(), b);
		}else if(b instanceof Fraction && a instanceof Decimal){
			Fraction fb = (Fraction) b;
			// Subtraction does not commute, so unlike add this converts b where it stands instead
			// of swapping the arguments.
			number = Number.sub(a, fb.toDecimal());
		}
		else throw new MathException(MathException.ME_INCOMPATIBLE_NUM);
		return number;
	};
	/**乘法**/
	public static Number mul(Number a, Number b) throws MathException
	{
		Number number = null;
		if(a instanceof Decimal && b instanceof Decimal)
			number = new Decimal(((Decimal) a).x * ((Decimal) b).x);
		else if(a instanceof Degree && b instanceof Decimal)
		{
			Degree x = (Degree) a;
			Decimal y = (Decimal) b;
			// A Degree times a Decimal scales the angle. Degree times Degree falls through to
			// MathException(MathException.ME_INCOMPATIBLE_NUM).
			number = new Degree(x.degree * y.x);
		}
		else if(b instanceof Degree && a instanceof Decimal)
		{
			Degree x = (Degree) b;
			Decimal y = (Decimal) a;
			number = new Degree(x.degree * y.x);
		}
		else if(a instanceof Fraction && b instanceof Fraction)
		{
			Fraction fa = (Fraction) a;
			Fraction fb = (Fraction) b;
			Fraction fraction = new Fraction();
			number = fraction;
			// Both fields multiply straight across: 2/3 * 3/4 gives a=12 and b=6, which prints as
			// 1/2 after gcd reduction.
			fraction.a = fa.a * fb.a;
			fraction.b = fa.b * fb.b;
		}else if(a instanceof Fraction && b instanceof Decimal)
		{
			Fraction fa = (Fraction) a;
			number = Number.mul(fa.toDecimal(), b);
		}else if(b instanceof Fraction && a instanceof Decimal)
		{
			number = Number.mul(b, a);
		}
		else throw new MathException(MathException.ME_INCOMPATIBLE_NUM);
		return number;
	};
	/**除法**/
	public static Number div(Number a, Number b) throws MathException
	{
		Number number = null;
		if(a instanceof Decimal && b instanceof Decimal)
			number = new Decimal(((Decimal) a).x / ((Decimal) b).x);
		else if(a instanceof Degree && b instanceof Degree)
		{
			Degree x = (Degree) a;
			Degree y = (Degree)b;
			// Dividing two angles cancels the unit, so 90° / 30° gives the Decimal 3.
			number = new Decimal(x.degree / y.degree);
		}
		else if(a instanceof Degree && b instanceof Decimal)
		{
			Degree x = (Degree) a;
			Decimal y = (Decimal)b;
			// Only an angle divided by a number is handled; a Decimal divided by a Degree reaches
			// the final throw.
			number = new Degree(x.degree / y.x);
		}
		else if(a instanceof Fraction && b instanceof Fraction)
		{
			Fraction fa = (Fraction) a;
			Fraction fb = (Fraction) b;
			Fraction fraction = new Fraction();
			number = fraction;
			// Multiplies by the inverse of b: 1/2 ÷ 3/4 gives a=2*3=6 and b=1*4=4, that is 4/6,
			// which prints as 2/3.
			fraction.a = fa.a * fb.b;
			fraction.b = fa.b * fb.a;
		}else if(a instanceof Fraction && b instanceof Decimal)
		{
			Fraction fa = (Fraction) a;
			number = Number.div(fa.toDecimal(), b);
		}else if(b instanceof Fraction && a instanceof Decimal)
		{
			Fraction fb = (Fraction) b;
			number = Number.div(a, fb.toDecimal());
		}
		else throw new MathException(MathException.ME_INCOMPATIBLE_NUM);
		return number;
	};
	/**指数**/
	public static Number pow(Number a, Number b) throws MathException
	{
		Number number = null;
		// Degree operands match no branch here and reach the final throw.
		if(a instanceof Decimal && b instanceof Decimal)
			number = new Decimal(Math.pow(((Decimal) a).x, ((Decimal) b).x));
		else if(a instanceof Decimal && b instanceof Fraction)
		{
			Fraction fb  = (Fraction) b;
			number = Number.pow(a, fb.toDecimal());
		}
		else if(a instanceof Fraction && b instanceof Fraction)
		{
			Fraction fa = (Fraction) a;
			Fraction fb = (Fraction) b;
			number = Number.pow(fa.toDecimal(), fb.toDecimal());
		}
		else if(a instanceof Fraction && b instanceof Decimal)
		{
			Fraction fa = (Fraction)a;
			Decimal db = (Decimal) b;
			// Only a whole-number exponent keeps the result a Fraction; any other exponent goes
			// through double pow.
			if(Math.abs(db.x - (int)db.x) < 0.000000000000001)
			{//为整数时,负数把它转为正数
				// A negative exponent raises to its magnitude and then swaps the fields. (2/3)^-2
				// gives a=9 and b=4, which swap to a=4 and b=9, that is 9/4.
				int r = (int)db.x;boolean dao = false;
				if(r < 0)
				{
					r = -r;
					dao = true;
				}
				Fraction fraction = new Fraction();
				fraction.a = (long)Math.pow(fa.a, r);
				fraction.b = (long)Math.pow(fa.b, r);
				if(dao)
				{
					long t = fraction.a;
					fraction.a = fraction.b;
					fraction.b = t;
				}
				number = fraction;
			}else
			{
				number = Number.pow(fa.toDecimal(), b);
			}
		}
		else throw new MathException(MathException.ME_INCOMPATIBLE_NUM);
		return number;
	};
	/**是否大于b**/
	public static boolean isBigger(Number a, Number b) throws MathException
	{
		boolean isbig = false;
		// Ordering is defined only between two Decimals.
		if(a instanceof Decimal && b instanceof Decimal)
		{
			 isbig = ((Decimal) a).x > ((Decimal) b).x;
		}
		else throw new MathException(MathException.ME_INCOMPATIBLE_NUM);
		
		return isbig;
	};
	/**是否等于b**/
	public static boolean isEqual(Number a, Number b) throws MathException
	{
		boolean iseq = false;
		if(a instanceof Decimal && b instanceof Decimal)
		{
			 // Decimals compare with ==, so NaN never equals itself.
			 iseq = ((Decimal) a).x == ((Decimal) b).x;
		}
		else if(a instanceof Degree && b instanceof Degree){
			iseq = ((Degree) a).degree == ((Degree) b).degree;
		}
		else if(a instanceof Fraction && b instanceof Fraction){
			Fraction fa = (Fraction)a;
			Fraction fb = (Fraction)b;
			// Fractions compare stored fields without reducing, so 2/4 and 1/2 are unequal.
			if(fa.a == fb.a && fa.b == fb.b)
				iseq = true;
		}
		else throw new MathException(MathException.ME_INCOMPATIBLE_NUM);
		
		return iseq;
	};
	/**
	 * 每次调用切换到下一种显示方式
	 */
	private int switchCount = 0;
	/**
	 * switchCount belongs to each instance and starts at 0, so the first call passes 1. The base
	 * displayAt ignores it and returns toString, while Degree maps it to a form.
	 */
	public String displaySwitch()
    {
		switchCount++;
		return displayAt(switchCount);
    }
	protected String displayAt(int c)
	{
		return toString();
	}
	/**
	 * The default leaves the value unchanged. Degree and Fraction override this to change their
	 * display mode in place and return this.
	 */
	public Number translateNext()
	{
		return this;
	}
}
