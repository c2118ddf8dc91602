/*
 * Checks how SAMReference builds a service access manager from its configuration files. It covers
 * the managers, data source factories, converters and transactions that get wired, a fresh build
 * after reset, and the error messages for bad configurations. Bank.reset() prepares the database
 * once for the class. Bad configurations are registered under the key "broken" and read with
 * getSAM("broken"), apart from the default SAM.
 */
package ar.com.zenremex.sam.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.Bank;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.converter.ConverterManagerImpl;
import ar.com.zenremex.sam.ds.DBCPDriverConnectionPoolFactory;
import ar.com.zenremex.sam.impl.ContextFactoryImpl;
import ar.com.zenremex.sam.impl.ContextManagerImpl;
import ar.com.zenremex.sam.impl.TransactionManagerImpl;
import ar.com.zenremex.sam.jdbc.GenericJDBCTransaction;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Properties;
import org.junit.BeforeClass;
import org.junit.Test;

public class SAMConfigTest {

	@BeforeClass
	public static void database() throws Exception {
		Bank.reset();
	}

	@Test
	public void buildsTheSamFromItsFiles() throws Exception {
		IServiceAccessManager sam = Bank.sam();
		ContextManagerImpl cm = (ContextManagerImpl) sam.getContextManager();
		assertSame(ContextFactoryImpl.class, cm.getContextFactory().getClass());

		DBCPDriverConnectionPoolFactory bank = (DBCPDriverConnectionPoolFactory)
				sam.getDataSourceFactoryManager().getGlobalDataSourceFactory("bank");
		// The pool settings come from the configuration: at most 2 active connections and a wait
		// limit of 100.
		assertEquals(2, bank.getMaxActive());
		assertEquals(100, bank.getMaxWait());
		assertEquals("org.hsqldb.jdbc.JDBCDriver", bank.getDriver());
		assertEquals("BANKDB", sam.getDataSourceFactoryManager().getUserDataSourceFactory("userbank").getInstance());

		TransactionManagerImpl tm = (TransactionManagerImpl) sam.getTransactionManager("BANK");
		// The timeout is kept as the String it was configured as.
		assertEquals("30", tm.getTimeout());
		assertSame(sam, tm.getServiceAccessManager());
		// The manager's convert turns the BigDecimal 1.5 into "1.5", with null as the third
		// argument.
		assertEquals("1.5", tm.convert(String.class, new BigDecimal("1.5"), null));
		assertSame(ConverterManagerImpl.class, tm.getConvertionManager().getClass());
		// The names are sorted so that the comparison does not depend on the order the manager
		// returns them in.
		String[] names = tm.getTransactionNames();
		Arrays.sort(names);
		// close, open and rename are imported from sam/trxs/plain.trx
		assertEquals(Arrays.asList("accounts", "byId", "close", "countAll", "deposit", "depositAccounts", "depositAgain",
				"depositAt", "depositEach", "depositList", "depositValues", "open", "owners", "rename", "split", "transfer"),
				Arrays.asList(names));
		assertSame(tm, tm.getTransaction("open").getTransactionManager());
		assertSame(GenericJDBCTransaction.class, tm.getTransaction("open").getClass());
		// Without a name, getTransactionManager returns the manager named DEFAULT.
		assertEquals("DEFAULT", sam.getTransactionManager().getName());
	}

	@Test
	public void resetBuildsAFreshSam() throws Exception {
		IServiceAccessManager first = Bank.sam();
		// reset drops the cached SAM, so the next getSAM builds a new one, and later calls keep
		// returning that same new one.
		SAMReference.reset();
		IServiceAccessManager second = SAMReference.getSAM();
		assertNotSame(first, second);
		assertSame(second, SAMReference.getSAM());
	}

	@Test
	public void failsOnABadConfiguration() throws Exception {
		// Each case fails at a different step: parsing the XML, reading the file, and creating the
		// factory class.
		assertCreationFails("filename", "sam/bad-sam.xml", "Error while parsing XML configuration file: sam/bad-sam.xml");
		assertCreationFails("filename", "sam/none.xml", "Error while reading file: sam/none.xml");
		assertCreationFails("classname", "no.such.Factory", "Error while creating factory instance");
		// a failing init in a chain fails its manager and the SAM, with the reference's error as cause
		Throwable e = assertCreationFails("filename", "sam/bad-ref-sam.xml", "Error while creating ServiceAccessManagerImpl.");
		assertEquals("Error on the initialization of TransactionManagerImpl.", e.getCause().getMessage());
		assertEquals("Error on the initialization of TransactionManagerChainImpl.", e.getCause().getCause().getMessage());
		assertEquals("There is no transaction manager registered with the name: NOPE", e.getCause().getCause().getCause().getMessage());
	}

	/**
	 * Registers a single property under "broken" and expects getSAM to throw a GeneralException
	 * with the given message. The exception is returned so callers can check its causes; fail()
	 * throws an AssertionError, which the catch does not take.
	 */
	private Throwable assertCreationFails(String key, String value, String message) {
		Properties props = new Properties();
		props.setProperty(key, value);
		SAMReference.setProperties("broken", props);
		try {
			SAMReference.getSAM("broken");
			fail();
		} catch (GeneralException e) {
			assertEquals(message, e.getMessage());
			return e;
		}
		return null;
	}
}
