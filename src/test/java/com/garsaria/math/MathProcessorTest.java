package com.garsaria.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garsaria.base.Element;
import com.garsaria.math.angle.AngleConverterFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MathProcessorTest {

	/** "ins_sin char_3" and so on, as the keypads type them */
	private static List<Element> exp(String tags) {
		List<Element> es = new ArrayList<Element>();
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
		assertEquals("14", eval("DegreeConverter", "char_2 ins_+ char_3 ins_× char_4"));
		assertEquals("20", eval("DegreeConverter", "ins_( char_2 ins_+ char_3 ins_) ins_× char_4"));
		assertEquals("-8", eval("DegreeConverter", "ins_- char_2 ins_^ char_3"));
		assertEquals("6", eval("DegreeConverter", "char_2 ins_( char_3 ins_)"));
		assertEquals("0.001", eval("DegreeConverter", "char_1 char_E ins_- char_3"));
		assertEquals("10", eval("DegreeConverter", "ins_C ins_( char_5 ins_, char_2 ins_)"));
	}

	@Test
	public void functionsFollowTheAngleUnit() throws MathException {
		assertEquals("0.5", eval("DegreeConverter", "ins_sin char_3 char_0"));
		assertEquals("0", eval("RadianConverter", "ins_sin constant_π"));
		assertEquals("45°", eval("DegreeConverter", "ins_atan char_1"));
		assertEquals("0.7853981634", eval("RadianConverter", "ins_atan char_1"));
	}

	@Test
	public void errorsCarryTheirType() {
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
}
