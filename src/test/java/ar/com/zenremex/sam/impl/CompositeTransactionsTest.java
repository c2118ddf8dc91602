/*
 * Runs the composite transactions of the BANK manager (chains, iterations, references and list
 * wrappers) and checks the balances and outputs afterwards. setUp resets the database and builds a
 * context for ann before each test. Every test therefore starts from 100.00, 50.00 and 10.00 in
 * accounts 1 to 3 and 5.00 in account 4.
 */
package ar.com.zenremex.sam.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ar.com.zenremex.sam.Bank;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.TransactionException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.beanutils.LazyDynaBean;
import org.junit.Before;
import org.junit.Test;

public class CompositeTransactionsTest {

	private IServiceAccessManager sam;
	private IContext ctx;

	@Before
	public void setUp() throws Exception {
		Bank.reset();
		sam = Bank.sam();
		ctx = Bank.context("ann", null);
	}

	/**
	 * Builds one deposit request: a map of id and amount, with the amount given as a String.
	 */
	private static Map deposit(int id, String amount) {
		Map map = new HashMap();
		map.put("id", new Integer(id));
		map.put("amount", amount);
		return map;
	}

	/**
	 * Reads the stored balance with a direct query instead of relying on an output parameter.
	 */
	private static Object balance(int id) throws Exception {
		return Bank.query("SELECT BALANCE FROM ACCOUNT WHERE ID = " + id);
	}

	@Test
	public void aChainCommitsItsMembersTogether() throws Exception {
		Map transfer = new HashMap();
		transfer.put("from", "3");
		transfer.put("to", "1");
		transfer.put("amount", "4");
		sam.execute("BANK.transfer", ctx, transfer);
		// A transfer of 4 from account 3 to account 1: 10.00 - 4 = 6.00 comes back as the balance,
		// and account 1 goes from 100.00 to 104.00.
		assertEquals(new BigDecimal("6.00"), transfer.get("balance"));
		assertEquals(new BigDecimal("104.00"), balance(1));

		// With an amount of 20, the chain fails at member #2.
		transfer.put("amount", "20");
		try {
			sam.execute("BANK.transfer", ctx, transfer);
			fail();
		} catch (TransactionException e) {
			assertEquals("Error while executing transaction #2", e.getMessage());
		}
		// the withdrawal and the credit of members #0 and #1 are rolled back
		assertEquals(new BigDecimal("6.00"), balance(3));
		assertEquals(new BigDecimal("104.00"), balance(1));
	}

	@Test
	public void anIterativeTransactionRunsOncePerElement() throws Exception {
		// Each map in the list runs one deposit: account 1 gets 1 and account 2 gets 2.
		sam.execute("BANK.depositEach", ctx, new ArrayList(Arrays.asList(new Object[] {deposit(1, "1"), deposit(2, "2")})));
		assertEquals(new BigDecimal("101.00"), balance(1));
		assertEquals(new BigDecimal("52.00"), balance(2));

		LazyDynaBean bean = new LazyDynaBean();
		// depositAccounts takes the collection from the bean's accounts property and deposits 5
		// into account 4, giving 5.00 + 5 = 10.00.
		bean.set("accounts", Arrays.asList(new Object[] {deposit(4, "5")}));
		sam.execute("BANK.depositAccounts", ctx, bean);
		assertEquals(new BigDecimal("10.00"), balance(4));

		// one execution context: the failing second deposit rolls back the first
		Map byName = new LinkedHashMap();
		byName.put("a", deposit(1, "1"));
		// The deposit of -50 into account 3, which holds 10.00, is the one that fails.
		byName.put("b", deposit(3, "-50"));
		try {
			sam.execute("BANK.depositValues", ctx, byName);
			fail();
		} catch (TransactionException e) {
			assertEquals("SQLException caught in JDBCTransaction: deposit", e.getMessage());
		}
		assertEquals(new BigDecimal("101.00"), balance(1));

		try {
			// A map where the selected value must be a Collection is refused, and the message
			// names its class.
			sam.execute("BANK.depositAccounts", ctx, deposit(1, "1"));
			fail();
		} catch (TransactionException e) {
			assertEquals("The selected value is not assignable to java.util.Collection. Type: java.util.HashMap", e.getMessage());
		}
	}

	@Test
	public void aReferenceRunsATransactionOfItsOwnOrAnotherManager() throws Exception {
		Map params = deposit(2, "3");
		// depositAgain reaches deposit by reference: 50.00 + 3 = 53.00 in account 2.
		sam.execute("BANK.depositAgain", ctx, params);
		assertEquals(new BigDecimal("53.00"), params.get("balance"));
		sam.execute("BANK.countAll", ctx, params);
		// The first element of the count list is 4, one for each account.
		assertEquals(new Long(4), ((List) params.get("count")).get(0));
	}

	@Test
	public void aListWrapperNamesTheElementsAndAppendsTheOutputs() throws Exception {
		List list = new ArrayList(Arrays.asList(new Object[] {new Integer(1), "5"}));
		// The two elements fill the inputs by position as id and amount, and the balance, 100.00 +
		// 5 = 105.00, is appended as a third element.
		sam.execute("BANK.depositList", ctx, list);
		assertEquals(Arrays.asList(new Object[] {new Integer(1), "5", new BigDecimal("105.00")}), list);
		try {
			// Run again, the list now has three elements against two defined inputs, so the call
			// fails.
			sam.execute("BANK.depositList", ctx, list);
			fail();
		} catch (TransactionException e) {
			assertEquals("The number of parameters on the list is not equal to the number of defined input parameters.", e.getMessage());
		}
	}
}
