/*
 * Checks the data sources a context gets. Global ones are shared by all contexts, while user ones
 * are made for each context with the context's own user and password. It also checks how that
 * password is found and how a pool reports its connection limit. setUp resets the database and the
 * SAM before each test.
 */
package ar.com.zenremex.sam.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ar.com.zenremex.sam.Bank;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.ds.IDataSource;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.dbcp.PoolableConnection;
import org.junit.Before;
import org.junit.Test;

public class DataSourcesTest {

	private IServiceAccessManager sam;

	@Before
	public void setUp() throws Exception {
		Bank.reset();
		sam = Bank.sam();
	}

	@Test
	public void aGlobalDataSourceIsSharedAndDecryptsItsPassword() throws Exception {
		IContext ann = Bank.context("ann", null);
		IContext bob = Bank.context("bob", null);
		// Contexts of two different users get the same global "bank" instance.
		assertSame(ann.getDataSource("bank"), bob.getDataSource("bank"));
		// "clerk" connects as CLERK with the cipher's decryption of its configured password
		Map params = new HashMap();
		params.put("id", "2");
		params.put("owner", "Bo");
		sam.execute("BANK.rename", ann, params);
		assertEquals("Bo", Bank.query("SELECT OWNER FROM ACCOUNT WHERE ID = 2"));
	}

	@Test
	public void aUserDataSourceConnectsAsTheContextsUser() throws Exception {
		IContext clerk = Bank.context("CLERK", "secret");
		IContext other = Bank.context("CLERK", "secret");
		IDataSource ds = clerk.getDataSource("userbank");
		// Each context gets its own userbank data source, even for the same user.
		assertNotSame(ds, other.getDataSource("userbank"));
		Connection con = ((PoolableConnection) ds.borrowObject()).getInnermostDelegate();
		assertEquals("CLERK", con.getMetaData().getUserName());
		ds.returnObject(con);

		Map params = new HashMap();
		params.put("id", "4");
		sam.execute("BANK.close", clerk, params);
		assertEquals(null, Bank.query("SELECT OWNER FROM ACCOUNT WHERE ID = 4"));

		// Destroying the context removes its data sources.
		clerk.destroy();
		assertTrue(clerk.getDataSources().isEmpty());
	}

	@Test
	public void findsTheUsersPasswordUnderInstanceThenName() throws Exception {
		// Without a password the lookup fails. The wrong password under the data source name and
		// the right one under its instance BANKDB still connect, so the instance entry is tried
		// first.
		IContext clerk = Bank.context("CLERK", null);
		try {
			clerk.getDataSource("userbank");
			fail();
		} catch (TransactionException e) {
			assertEquals("The user 'CLERK' does not have a password to access userbank", e.getMessage());
		}
		clerk.getPasswords().put("userbank", "wrong");
		clerk.getPasswords().put("BANKDB", "secret");
		IDataSource ds = clerk.getDataSource("userbank");
		ds.returnObject(ds.borrowObject());
	}

	@Test
	public void anExhaustedPoolReportsItsLimit() throws Exception {
		// The clerk pool allows one active connection, so a second borrow fails at once with the
		// counts in the message; finally returns the first connection.
		IDataSource clerk = Bank.context("ann", null).getDataSource("clerk");
		Object con = clerk.borrowObject();
		try {
			clerk.borrowObject();
			fail();
		} catch (TransactionException e) {
			assertEquals("Se llego al limite de conexiones!! Maxima cantidad de conexiones:1 Cantidad Activa de conexiones: 1", e.getMessage());
		} finally {
			clerk.returnObject(con);
		}
	}
}
