/*
 * Checks that a SAM built under a second key, BRANCH, from sam/sam2.xml is separate from the
 * default one. Contexts it creates carry that key and get that SAM's own data sources. BRANCH is
 * reset at the end so it does not outlive the test.
 */
package ar.com.zenremex.sam.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import ar.com.zenremex.sam.Bank;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.ds.IDataSource;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Properties;
import org.apache.commons.dbcp.PoolableConnection;
import org.junit.Test;

public class SAMKeyTest {

	@Test
	public void aContextOfTheSecondSamGetsThatSamsDataSources() throws Exception {
		Bank.reset();
		IServiceAccessManager first = Bank.sam();
		// an instance made without properties keeps the ones already set
		new SAMReference();
		assertSame(first, SAMReference.getSAM());
		Properties props = new Properties();
		props.setProperty("filename", "sam/sam2.xml");
		SAMReference.setProperties("BRANCH", props);
		IServiceAccessManager branch = SAMReference.getSAM("BRANCH");
		assertNotSame(first, branch);

		IContext ctx = branch.getContextManager().createContext("ann", new HashMap());
		assertEquals("BRANCH", ctx.getSamKey());
		IDataSource ds = ctx.getDataSource("bank");
		assertSame(ds, branch.getDataSourceManager().getDataSource("bank"));
		// The innermost delegate is the HSQLDB connection itself, and its URL shows that "bank" in
		// this SAM points to the in-memory branch database.
		Connection con = ((PoolableConnection) ds.borrowObject()).getInnermostDelegate();
		assertEquals("jdbc:hsqldb:mem:branch", con.getMetaData().getURL());
		ds.returnObject(con);
		SAMReference.reset("BRANCH");
	}
}
