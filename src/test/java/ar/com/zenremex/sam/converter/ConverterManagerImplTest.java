/*
 * Checks that ConverterManagerImpl picks a converter by source and target class and reports the
 * pairs it cannot handle. Each test builds its own manager through manager(), which registers
 * BasicJavaTypesConverter before BigDecimalConverter, because a later registration for the same
 * pair replaces an earlier one.
 */
package ar.com.zenremex.sam.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import ar.com.zenremex.sam.jdbc.converters.BigDecimalConverter;
import ar.com.zenremex.sam.ws.converters.BasicJavaTypesConverter;
import java.math.BigDecimal;
import java.util.Date;
import org.junit.Test;

public class ConverterManagerImplTest {

	/**
	 * The registration order is part of the fixture: swapping the two calls would leave
	 * BasicJavaTypesConverter in charge of BigDecimal to String.
	 */
	private ConverterManagerImpl manager() {
		ConverterManagerImpl m = new ConverterManagerImpl();
		m.registerConverter(new BasicJavaTypesConverter());
		m.registerConverter(new BigDecimalConverter());
		return m;
	}

	@Test
	public void convertsThroughTheRegisteredConverters() throws Exception {
		ConverterManagerImpl m = manager();
		assertEquals(new Integer(42), m.convert(Integer.class, "42"));
		assertEquals(new BigDecimal("1250"), m.convert(BigDecimal.class, new Integer(1250)));
		// the later registration of BigDecimal to String replaces BasicJavaTypesConverter's
		assertSame(BigDecimalConverter.class, m.getConverter(BigDecimal.class, String.class).getClass());
		// The BigDecimal 3.9 becomes the Long 3, so the fraction is dropped rather than rounded.
		assertEquals(new Long(3), m.convert(Long.class, new BigDecimal("3.9")));
		// an Integer source finds the Object to BigDecimal mapping through its superclasses
		assertSame(BigDecimalConverter.class, m.getConverter(Integer.class, BigDecimal.class).getClass());
		// A null value comes back as null, even for a String target.
		assertEquals(null, m.convert(String.class, null));
	}

	@Test
	public void failsForAPairNoConverterHandles() throws Exception {
		try {
			manager().convert(Date.class, "2026-12-17");
			fail();
		} catch (ConvertionException e) {
			assertEquals("There is no converter to convert from: java.lang.String to java.util.Date", e.getMessage());
		}
		// String to Integer does have a converter, so here the conversion itself fails, and the
		// message carries the offending value.
		try {
			manager().convert(Integer.class, "x");
			fail();
		} catch (ConvertionException e) {
			assertEquals("Error while converting: x", e.getMessage());
		}
	}
}
