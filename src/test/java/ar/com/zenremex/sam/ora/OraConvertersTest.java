/*
 * Checks the Oracle type converters through a ConverterManagerImpl with the NUMBER, CHAR and DATE
 * converters registered. It covers both round trips and the errors each converter raises.
 */
package ar.com.zenremex.sam.ora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ar.com.zenremex.sam.converter.ConverterManagerImpl;
import ar.com.zenremex.sam.converter.ConvertionException;
import ar.com.zenremex.sam.ora.converters.CHARConverter;
import ar.com.zenremex.sam.ora.converters.DATEConverter;
import ar.com.zenremex.sam.ora.converters.NUMBERConverter;
import java.math.BigDecimal;
import oracle.sql.CHAR;
import oracle.sql.DATE;
import oracle.sql.NUMBER;
import org.junit.Test;

public class OraConvertersTest {

	private ConverterManagerImpl manager() {
		ConverterManagerImpl m = new ConverterManagerImpl();
		m.registerConverter(new NUMBERConverter());
		m.registerConverter(new CHARConverter());
		m.registerConverter(new DATEConverter());
		return m;
	}

	@Test
	public void convertToAndFromOracleTypes() throws Exception {
		ConverterManagerImpl m = manager();
		NUMBER n = (NUMBER) m.convert(NUMBER.class, "12.5");
		assertEquals(new BigDecimal("12.5"), m.convert(BigDecimal.class, n));
		// The NUMBER 12.5 becomes the Integer 12, so the fraction is dropped. An empty string
		// becomes a NUMBER that reads back as "0".
		assertEquals(new Integer(12), m.convert(Integer.class, n));
		assertEquals("0", m.convert(String.class, m.convert(NUMBER.class, "")));
		CHAR c = (CHAR) m.convert(CHAR.class, new Integer(7));
		assertEquals("7", m.convert(String.class, c));
		// A java.sql.Date survives the trip to DATE and back unchanged.
		DATE d = (DATE) m.convert(DATE.class, java.sql.Date.valueOf("2026-12-17"));
		assertEquals(java.sql.Date.valueOf("2026-12-17"), m.convert(java.sql.Date.class, d));
	}

	@Test
	public void refuseWhatTheyCannotConvert() throws Exception {
		ConverterManagerImpl m = manager();
		try {
			// Text that is not a number fails through the manager, with a message naming the
			// input.
			m.convert(NUMBER.class, "abc");
			fail();
		} catch (ConvertionException e) {
			assertEquals("Error while converting: abc", e.getMessage());
		}
		try {
			// Asked directly for an unsupported target, NUMBERConverter fails with a
			// ConvertionException. The CHAR and DATE converters below fail with
			// IllegalArgumentException instead, with the same kind of message.
			new NUMBERConverter().convert(Character.class, new NUMBER(1));
			fail();
		} catch (ConvertionException e) {
			assertEquals("Cannot convert NUMBER to: class java.lang.Character", e.getMessage());
		}
		try {
			new CHARConverter().convert(Integer.class, new CHAR("1", null));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Cannot convert CHAR to: class java.lang.Integer", e.getMessage());
		}
		try {
			new DATEConverter().convert(Long.class, new DATE());
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Cannot convert DATE to: class java.lang.Long", e.getMessage());
		}
	}
}
