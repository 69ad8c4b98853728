/*
 * Evaluates tokenised expressions through the shared math processor and checks the printed values.
 * It covers operator precedence, implicit multiplication, exponent notation, angle units for
 * trigonometric functions, the error type each malformed input raises, and that removing constants
 * and user functions leaves the remaining ones intact. The exp helper turns a space-separated list
 * of key tags into elements. eval passes those elements to getSuffix together with a named angle
 * converter, and prints the resulting value.
 */
package com.garsaria.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garsaria.base.Element;
import com.garsaria.base.Express;
import com.garsaria.base.util.MathUtil;
import com.garsaria.math.angle.AngleConverterFactory;
import com.garsaria.math.datatype.Decimal;
import com.garsaria.math.datatype.Number;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MathProcessorTest {

	/** "ins_sin char_3" and so on, as the keypads type them */
	private static List<Element> exp(String tags) {
		List<Element> es = new ArrayList<Element>();
		// Tags are split on single spaces, so a tag must itself contain none.
		for (String tag : tags.split(" ")) {
			es.add(Element.getElementFromTag(tag));
		}
		return es;
	}

	private static String eval(String converter, String tags) throws MathException {
		return MathProcessor.getMathProcessor()
				.getSuffix(true, AngleConverterFactory.getAngleConverter(converter), exp(tags)).value.toString();
	}

	@Test
	public void precedenceAndMinus() throws MathException {
		// Multiplication binds first, so 2+3×4 = 2+12 = 14, while the brackets in the next case
		// give 5×4 = 20.
		assertEquals("14", eval("DegreeConverter", "char_2 ins_+ char_3 ins_× char_4"));
		assertEquals("20", eval("DegreeConverter", "ins_( char_2 ins_+ char_3 ins_) ins_× char_4"));
		assertEquals("-8", eval("DegreeConverter", "ins_- char_2 ins_^ char_3"));
		// A number followed by a bracket multiplies, so 2(3) = 6; 1E-3 reads as 0.001, and C(5,2)
		// gives 10.
		assertEquals("6", eval("DegreeConverter", "char_2 ins_( char_3 ins_)"));
		assertEquals("0.001", eval("DegreeConverter", "char_1 char_E ins_- char_3"));
		assertEquals("10", eval("DegreeConverter", "ins_C ins_( char_5 ins_, char_2 ins_)"));
	}

	@Test
	public void functionsFollowTheAngleUnit() throws MathException {
		assertEquals("0.5", eval("DegreeConverter", "ins_sin char_3 char_0"));
		// Under radians sin π must print exactly 0, and atan 1 prints π/4 to ten decimals; under
		// degrees it prints 45 with the degree sign.
		assertEquals("0", eval("RadianConverter", "ins_sin constant_π"));
		assertEquals("45°", eval("DegreeConverter", "ins_atan char_1"));
		assertEquals("0.7853981634", eval("RadianConverter", "ins_atan char_1"));
	}

	@Test
	public void errorsCarryTheirType() {
		// Each pair is an input and the error type it must raise; a missing closing bracket, a
		// stray one, a second decimal point and C with one argument all share type 2.
		String[][] cases = { { "ins_( char_2 ins_+ char_3", "2" }, { "char_2 ins_)", "2" },
				{ "char_1 ins_÷ char_0", "3" }, { "ins_√ ins_- char_1", "0" }, { "char_1 char_. char_2 char_.", "2" },
				{ "ins_C ins_( char_5 ins_)", "2" } };
		for (String[] c : cases) {
			try {
				eval("RadianConverter", c[0]);
				fail(c[0]);
			} catch (MathException e) {
				assertEquals(c[0], Integer.parseInt(c[1]), e.getErrorType());
			}
		}
	}

	@Test
	public void removedNamesFreeNoLiveSlot() throws MathException {
		MathProcessor mp = MathProcessor.getMathProcessor();
		// k3 is registered after k1 is removed, so if it took k2's storage the next evaluation
		// would read 3 instead of 2.
		mp.registerConstant("k1", new Decimal(1));
		mp.registerConstant("k2", new Decimal(2));
		mp.removeConstant("k1");
		mp.registerConstant("k3", new Decimal(3));
		assertEquals("2", eval("RadianConverter", "constant_k2"));
		mp.addUsrIns("g1", exp("ins_√ ins_( var_x ins_- char_1 ins_)"));
		// g1 fails on the sample x=0; the suffix is still built
		assertEquals(1, mp.addUsrIns("g2", exp("ins_√ ins_g1 var_x")));
		// g2(17) = √(g1(17)) = √(√(17−1)) = √4 = 2.
		assertEquals("2", eval("RadianConverter", "ins_g2 char_1 char_7"));
		// g2 still names g1, so once g1 is removed, evaluating g2 raises the undefined-function
		// error instead of running an old body.
		mp.removeUsrIns("g1");
		try {
			eval("RadianConverter", "ins_g2 char_1 char_7");
			fail();
		} catch (MathException e) {
			assertEquals(MathException.ME_UNDEF_INS, e.getErrorType());
		}
	}

	@Test
	public void numbersReadAndPrintAsWritten() throws MathException {
		assertEquals("-30°30′", Number.parseNumber("-30°30′").toString());
		// 30.99999999 rounds up to a whole 31 degrees with no minutes shown.
		assertEquals("31°", MathUtil.toDms(30.99999999));
		assertEquals("11/10", new Decimal(1.1).toFraction().toStringAsFraction());
		assertEquals("", Express.write(Express.read("")));
	}
}
