/*
 * Runs the JDBC transactions of the BANK manager through the SAM against the test database. It
 * covers procedures with in and out parameters, rollback on failure, cursors read into beans,
 * DynaBeans and maps, and the maxRows limit. It also covers statements taking values by position
 * and the errors for unknown names. setUp resets the database and gives each test a context for
 * CLERK.
 */
package ar.com.zenremex.sam.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ar.com.zenremex.sam.Account;
import ar.com.zenremex.sam.Bank;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.RowsLimitException;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.TransactionRuntimeException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.beanutils.DynaBean;
import org.junit.Before;
import org.junit.Test;

public class GenericJDBCTransactionTest {

	private IServiceAccessManager sam;
	private IContext ctx;

	@Before
	public void setUp() throws Exception {
		Bank.reset();
		sam = Bank.sam();
		ctx = Bank.context("CLERK", "secret");
	}

	@Test
	public void runsAProcedureWithInAndOutParameters() throws Exception {
		Account account = new Account();
		account.setId(new Integer(1));
		account.setAmount(new BigDecimal("25"));
		Map map = new HashMap();
		map.put("id", new Integer(1));
		map.put("amount", "0.50");
		// Both requests deposit into account 1. The Account bean adds 25 to 100.00, giving 125.00,
		// and the map then adds the String "0.50", which is converted, giving 125.50.
		sam.execute("BANK.deposit", ctx, account);
		sam.execute("BANK.deposit", ctx, map);
		assertEquals(new BigDecimal("125.00"), account.getBalance());
		assertEquals(new BigDecimal("125.50"), map.get("balance"));
		assertEquals(new BigDecimal("125.50"), Bank.query("SELECT BALANCE FROM ACCOUNT WHERE ID = 1"));

		map.put("id", new Integer(2));
		// depositAt deposits the same 0.50 into account 2, so 50.00 + 0.50 = 50.50.
		sam.execute("BANK.depositAt", ctx, map);
		assertEquals(new BigDecimal("50.50"), map.get("balance"));
	}

	@Test
	public void rollsBackWhenTheTransactionFails() throws Exception {
		Map map = new HashMap();
		map.put("id", new Integer(3));
		// A deposit of -20 into account 3, which holds 10.00, fails, and the balance stays at
		// 10.00.
		map.put("amount", "-20");
		try {
			sam.execute("BANK.deposit", ctx, map);
			fail();
		} catch (TransactionException e) {
			assertEquals("SQLException caught in JDBCTransaction: deposit", e.getMessage());
		}
		assertEquals(new BigDecimal("10.00"), Bank.query("SELECT BALANCE FROM ACCOUNT WHERE ID = 3"));
	}

	@Test
	public void fillsCursorsIntoBeansDynaBeansAndMaps() throws Exception {
		Map out = new HashMap();
		out.put("min", new BigDecimal("10"));
		// A min of 10 selects accounts 1 to 3 as Account beans, and account 4 with 5.00 is left
		// out.
		sam.execute("BANK.accounts", ctx, out);
		List accounts = (List) out.get("accounts");
		assertEquals(3, accounts.size());
		Account bob = (Account) accounts.get(1);
		assertEquals(new Integer(2), bob.getId());
		assertEquals("Bob", bob.getOwner());
		assertEquals(new BigDecimal("50.00"), bob.getBalance());

		sam.execute("BANK.byId", ctx, out);
		// byId fills a map keyed by the id as a String, with all four accounts in it.
		Map owners = (Map) out.get("owners");
		assertEquals(4, owners.size());
		assertEquals("Cid", owners.get("3"));

		// A minimum of 50.000001 leaves only Ann above it; Bob's 50.00 falls below it and goes
		// with Cid and Dee.
		out.put("min", "50.000001");
		sam.execute("BANK.split", ctx, out);
		assertEquals(Arrays.asList("Ann"), out.get("rich"));
		assertEquals(Arrays.asList("Bob", "Cid", "Dee"), out.get("poor"));
	}

	@Test
	public void stopsACursorAtMaxRows() throws Exception {
		Map out = new HashMap();
		try {
			// With four accounts, the cursor passes its limit and raises RowsLimitException; the
			// three rows read before that are already in the output.
			sam.execute("BANK.owners", ctx, out);
			fail();
		} catch (TransactionException e) {
			assertTrue(e.getCause() instanceof RowsLimitException);
			List beans = (List) out.get("beans");
			assertEquals(3, beans.size());
			// the column mappings name the DynaBean's properties and their types
			DynaBean cid = (DynaBean) beans.get(2);
			assertEquals("Cid", cid.get("name"));
			// money comes back as the String "10.00" because its column mapping gives it that
			// type.
			assertEquals("10.00", cid.get("money"));
		}
		// a cursor of exactly maxRows rows is within the limit
		Map dee = new HashMap();
		dee.put("id", new Integer(4));
		sam.execute("BANK.close", ctx, dee);
		sam.execute("BANK.owners", ctx, out);
		assertEquals(3, ((List) out.get("beans")).size());
	}

	@Test
	public void runsPlainStatementsWithValuesByPosition() throws Exception {
		// The values fill the statement's parameters in list order: id 7, owner Eve and amount
		// 70.5, all as Strings.
		sam.execute("BANK.open", ctx, new ArrayList(Arrays.asList(new Object[] {"7", "Eve", "70.5"})));
		assertEquals("Eve", Bank.query("SELECT OWNER FROM ACCOUNT WHERE ID = 7"));
		try {
			sam.execute("BANK.open", ctx, new ArrayList(Arrays.asList(new Object[] {"8"})));
			fail();
		} catch (TransactionException e) {
			assertEquals("The request has more parameters than the transaction specification.", e.getCause().getMessage());
		}
		// a name without a manager runs in the DEFAULT manager
		Map out = new HashMap();
		// The count is 5: the four accounts of the reset database plus Eve's account 7.
		sam.execute("count", ctx, out);
		// no converter turns the number into the String element type, so it is kept as read
		assertEquals(new Long(5), ((List) out.get("count")).get(0));
	}

	@Test
	public void failsForUnknownNames() throws Exception {
		try {
			sam.execute("NONE.open", ctx, new HashMap());
			fail();
		} catch (TransactionException e) {
			assertEquals("There is no transaction manager registered with the name: NONE", e.getMessage());
		}
		// An unknown manager gives a TransactionException, while an unknown transaction in a known
		// manager gives the unchecked TransactionRuntimeException.
		try {
			sam.execute("BANK.none", ctx, new HashMap());
			fail();
		} catch (TransactionRuntimeException e) {
			assertEquals("There is no transaction for the name: none", e.getMessage());
		}
	}
}
