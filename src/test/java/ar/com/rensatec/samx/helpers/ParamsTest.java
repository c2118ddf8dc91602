/*
 * Checks the fixed-width helpers of Params and the dump of ParamsDumpUtils. Parsing takes a field
 * at an offset and width from a record, trims it if asked, and converts it to the named class with
 * an implied number of decimals. Formatting pads or cuts a value to a width with a fill character
 * on the given side, and refuses a number whose digits exceed the width. The dump walks maps,
 * lists, DynaBeans and XML documents, indenting two spaces per level.
 */
package ar.com.rensatec.samx.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ar.com.zenremex.GeneralException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.dom4j.dom.DOMDocument;
import org.junit.Test;

public class ParamsTest {

	/**
	 * Field layout: name at 0 with width 5 ("ANN  "), amount at 5 with width 7 ("0012345"), one
	 * space, then age at 13 with width 2 ("42").
	 */
	private static final String RECORD = "ANN  0012345 42";

	@Test
	public void parsesFixedWidthFields() throws Exception {
		assertEquals("ANN", Params.processFFParameter(RECORD, "name", "java.lang.String", 0, 5, 0, true));
		assertEquals("ANN  ", Params.processFFParameter(RECORD, "name", "java.lang.String", 0, 5, 0, false));
		// The seven digits 0012345 with two implied decimals give 00123.45; equals on BigDecimal
		// also compares scale, which is 2 on both sides.
		assertEquals(new BigDecimal("00123.45"), Params.processFFParameter(RECORD, "amount", "java.math.BigDecimal", 5, 7, 2, true));
		assertEquals(new Integer(42), Params.processFFParameter(RECORD, "age", "java.lang.Integer", 13, 2, 0, true));
		try {
			// Letters cannot become an Integer, so a GeneralException is expected.
			Params.processFFParameter(RECORD, "name", "java.lang.Integer", 0, 5, 0, true);
			fail();
		} catch (GeneralException e) {
			assertEquals("No es posible asignar ANN   a name la clase java.lang.Integer", e.getMessage());
		}
		Map params = new HashMap();
		Params.asignParameter(params, "age", new Integer(42));
		assertEquals(new Integer(42), params.get("age"));
	}

	@Test
	public void formatsFixedWidthFields() throws Exception {
		// 12.5 with two decimals becomes the digits 1250, padded on the left with 0 to width 6,
		// giving 001250.
		assertEquals("001250", Params.formatFFParameter(new BigDecimal("12.5"), "amount", 0, 6, 2, "0", "right"));
		// The minus sign takes the first place and the fill goes between it and the digits, giving
		// -01250.
		assertEquals("-01250", Params.formatFFParameter(new BigDecimal("-12.5"), "amount", 0, 6, 2, "0", "right"));
		// 12345678 scaled by two decimals gives ten digits, exactly the width, so no padding is
		// added.
		assertEquals("1234567800", Params.formatFFParameter(new Double(12345678), "amount", 0, 10, 2, "0", "right"));
		assertEquals("AB   ", Params.formatFFParameter("AB", "name", 0, 5, 0, " ", "left"));
		assertEquals("   AB", Params.formatFFParameter("AB", "name", 0, 5, 0, " ", "right"));
		// A value longer than the width is cut to its first five characters.
		assertEquals("ABCDE", Params.formatFFParameter("ABCDEFG", "name", 0, 5, 0, " ", "left"));
		try {
			// 12345.5 scaled by two decimals gives 1234550, seven digits against a width of six,
			// so it is refused.
			Params.formatFFParameter(new Double(12345.5), "amount", 0, 6, 2, "0", "right");
			fail();
		} catch (GeneralException e) {
			assertEquals("Valor decimal fuera del rango esperado para el campo: amount", e.getMessage());
		}
	}

	@Test
	public void dumpsNestedParameters() throws Exception {
		String nl = ParamsDumpUtils.NEWLINE;
		DynaBean bean = new BasicDynaClass("b", null, new DynaProperty[] {new DynaProperty("x", String.class)}).newInstance();
		bean.set("x", "1");
		ArrayList list = new ArrayList();
		list.add(bean);
		DOMDocument doc = new DOMDocument();
		doc.addElement("d");
		// A LinkedHashMap keeps list before doc, which fixes the order of the dumped lines.
		Map map = new LinkedHashMap();
		map.put("list", list);
		map.put("doc", doc);
		assertEquals(nl + "T - COMIENZO" + nl
				+ "Mapa " + nl
				+ "  Lista list" + nl
				+ "    DynaBean Elem 1" + nl
				+ "      x = [1]" + nl
				+ "  doc = [<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + nl + "<d/>]" + nl
				+ "T - FIN" + nl, ParamsDumpUtils.dump("T", map));
	}
}
