/*
 * Tests the data source factory extension in two ways. One reads the global factory "ext" that the
 * test bank's SAM builds, checks its settings, and checks that creating a data source raises its
 * connection count. The other parses data source XML files with SAMXDsDigesterFactory and checks
 * the parsed list and the GeneralException messages for a malformed file and a missing file.
 */
package ar.com.rensatec.samx.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.Bank;
import ar.com.zenremex.sam.ds.IDataSource;
import java.util.Properties;
import java.util.Vector;
import org.junit.Test;

public class SAMXDsDigesterFactoryTest {

	@Test
	public void aFactoryTakesItsSettingsFromPropertiesFiles() throws Exception {
		// Resets the test bank first, which creates the in-memory schema that the pool's
		// connections use.
		Bank.reset();
		DBCPDriverConnectionPoolFactoryExt ext = (DBCPDriverConnectionPoolFactoryExt)
				Bank.sam().getDataSourceFactoryManager().getGlobalDataSourceFactory("ext");
		assertEquals("jdbc:hsqldb:mem:bank", ext.getUrl());
		assertEquals("", ext.getPassword());
		assertEquals(3, ext.getMaxActive());
		assertTrue(ext.getTestOnBorrow());
		// Counts are compared relative to the value before, so data sources made by earlier tests
		// do not matter.
		int before = ext.getCantConexiones();
		IDataSource ds = ext.createDataSource(new Properties());
		assertEquals(before + 1, ext.getCantConexiones());
		// Borrows and returns one connection to show the pool works, then destroys the data
		// source.
		ds.returnObject(ds.borrowObject());
		ds.destroy();
	}

	@Test
	public void readsAFileOfDataSourceConfigurations() throws Exception {
		Vector configs = new SAMXDsDigesterFactory().create("src/test/resources/samx/ds.xml");
		assertEquals(2, configs.size());
		DBCPDriverConnectionPoolFactoryExt ext = (DBCPDriverConnectionPoolFactoryExt) configs.get(0);
		assertEquals("ext", ext.getName());
		assertEquals("WHEN_EXHAUSTED_FAIL", ext.getWhenExhaustedAction());
		assertEquals(1, ((DBCPDriverConnectionPoolFactoryExt) configs.get(1)).getMaxActive());

		assertCreateFails("src/test/resources/samx/bad-ds.xml", "Error while parsing XML configuration file: src/test/resources/samx/bad-ds.xml");
		assertCreateFails("none.xml", "Error archivo de configuracion no encontrado: none.xml");
	}

	/**
	 * Passes only if create throws a GeneralException with exactly this message; returning
	 * normally fails the test.
	 */
	private void assertCreateFails(String file, String message) {
		try {
			new SAMXDsDigesterFactory().create(file);
			fail();
		} catch (GeneralException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
