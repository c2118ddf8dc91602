/*
 * Runs the ORA transactions against an in-memory HSQLDB database in Oracle syntax mode. The schema
 * and data are created once for the class: an EMP table with two rows, two procedures and a
 * function. The tests check outputs, cursors, rollback and how database errors are reported. Each
 * test resets Bank and then takes from it the SAM and a context for the user "ann". It executes a
 * transaction with one parameter map that holds the inputs and, afterwards, the outputs. The raise
 * test changes Ann's salary in the shared table, so its later steps depend on the earlier ones.
 */
package ar.com.zenremex.sam.ora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ar.com.zenremex.sam.Account;
import ar.com.zenremex.sam.Bank;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.NoDataFoundException;
import ar.com.zenremex.sam.RowsLimitException;
import ar.com.zenremex.sam.TransactionException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.beanutils.DynaBean;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GenericOracleTransactionTest {

	/**
	 * RAISE_SALARY raises only an employee hired on or before P_SINCE and returns that row. EMPS
	 * opens three result set cursors; the first two are filtered by P_MIN. EMP_NAME signals
	 * SQLSTATE 02000 when the ID has no row.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE EMP (ID NUMBER(6) PRIMARY KEY, NAME VARCHAR2(30), HIRED DATE, SALARY NUMBER(10,2))",
		"CREATE PROCEDURE RAISE_SALARY(IN P_ID NUMBER, IN P_PCT NUMBER, IN P_SINCE DATE,"
			+ " OUT P_NAME VARCHAR2(30), OUT P_SALARY NUMBER(10,2), OUT P_HIRED DATE) MODIFIES SQL DATA BEGIN ATOMIC"
			+ " UPDATE EMP SET SALARY = SALARY * (100 + P_PCT) / 100 WHERE ID = P_ID AND HIRED <= P_SINCE;"
			+ " SELECT NAME, SALARY, HIRED INTO P_NAME, P_SALARY, P_HIRED FROM EMP WHERE ID = P_ID;"
			+ " IF NOT EXISTS (SELECT ID FROM EMP WHERE ID = P_ID) THEN SIGNAL SQLSTATE '02000'; END IF; END",
		"CREATE PROCEDURE EMPS(IN P_MIN NUMBER, OUT C1 INTEGER, OUT C2 INTEGER, OUT C3 INTEGER)"
			+ " READS SQL DATA DYNAMIC RESULT SETS 3 BEGIN ATOMIC"
			+ " DECLARE R1 CURSOR WITH RETURN FOR SELECT ID, NAME, SALARY FROM EMP WHERE SALARY >= P_MIN ORDER BY ID;"
			+ " DECLARE R2 CURSOR WITH RETURN FOR SELECT ID, NAME FROM EMP WHERE SALARY >= P_MIN ORDER BY ID;"
			+ " DECLARE R3 CURSOR WITH RETURN FOR SELECT NAME, ID FROM EMP ORDER BY ID;"
			+ " SET C1 = 0; SET C2 = 0; SET C3 = 0; OPEN R1; OPEN R2; OPEN R3; END",
		"CREATE FUNCTION EMP_NAME(P_ID NUMBER) RETURNS VARCHAR2(30) READS SQL DATA BEGIN ATOMIC"
			+ " IF NOT EXISTS (SELECT ID FROM EMP WHERE ID = P_ID) THEN SIGNAL SQLSTATE '02000'; END IF;"
			+ " RETURN (SELECT NAME FROM EMP WHERE ID = P_ID); END",
	};

	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	private IServiceAccessManager sam;
	private IContext ctx;

	@BeforeClass
	public static void schema() throws Exception {
		// Closing this connection leaves the in-memory database in place, with its schema and
		// rows, for the connections the transactions open later.
		Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:ora;sql.syntax_ora=true", "SA", "");
		Statement st = con.createStatement();
		for (int i = 0; i < SCHEMA.length; i++) {
			st.execute(SCHEMA[i]);
		}
		st.execute("INSERT INTO EMP VALUES (1, 'Ann', DATE '2020-01-15', 1000), (2, 'Bob', DATE '2024-06-01', 2000)");
		con.close();
	}

	@Before
	public void setUp() throws Exception {
		Bank.reset();
		sam = Bank.sam();
		ctx = Bank.context("ann", null);
	}

	/**
	 * Builds the inputs of ORA.raise with the cutoff date 2023-01-01. That date is after Ann's
	 * hire date and before Bob's, so only employee 1 can get a raise.
	 */
	private static Map raise(int id, String percent) throws Exception {
		Map params = new HashMap();
		params.put("id", new Integer(id));
		params.put("percent", percent);
		params.put("since", DAY.parse("2023-01-01"));
		return params;
	}

	@Test
	public void runsAProcedureWithOracleTypes() throws Exception {
		// Ann gets 1000 * (100 + 10) / 100 = 1100, and she qualifies because 2020-01-15 is not
		// after 2023-01-01.
		Map params = raise(1, "10");
		sam.execute("ORA.raise", ctx, params);
		assertEquals("Ann", params.get("name"));
		assertEquals(new BigDecimal("1100"), params.get("salary"));
		assertEquals(DAY.parse("2020-01-15"), params.get("hired"));

		// a failure after the call rolls back the raise it made
		try {
			sam.execute("ORA.raiseBadly", ctx, raise(1, "10"));
			fail();
		} catch (TransactionException e) {
			assertEquals("Exception caught in OracleTransaction: raiseBadly", e.getMessage());
		}
		// A 0% raise reads the salary back unchanged. Getting 1100 rather than 1210 shows that
		// raiseBadly's 10% was undone.
		params = raise(1, "0");
		sam.execute("ORA.raise", ctx, params);
		assertEquals(new BigDecimal("1100"), params.get("salary"));

		try {
			// Employee 9 has no row, and the database's no data condition must surface as
			// NoDataFoundException, not as a plain TransactionException.
			sam.execute("ORA.raise", ctx, raise(9, "10"));
			fail();
		} catch (NoDataFoundException e) {
			assertEquals("SQLException caught in OracleTransaction: raise", e.getMessage());
		}
	}

	@Test
	public void fillsCursorsFromTheDataSourceNamedByTheParameter() throws Exception {
		Map params = new HashMap();
		params.put("min", new Integer(1500));
		// Without the data source factory name in the parameters, the transaction refuses to run.
		try {
			sam.execute("ORA.staff", ctx, params);
			fail();
		} catch (TransactionException e) {
			assertEquals("The DataSource factory name attribute must have a value.", e.getMessage());
		}
		params.put(OracleTransaction.DATASOURCE_FACTORY_NAME, "ora");
		sam.execute("ORA.staff", ctx, params);

		// With min 1500 only Bob (2000) is in the filtered cursors. The first cursor fills Account
		// beans, and the second fills dynamic rows whose ID comes back as the text "2". The
		// unfiltered third cursor maps each NAME to its ID.
		Account bob = (Account) ((List) params.get("beans")).get(0);
		assertEquals(new Integer(2), bob.getId());
		assertEquals("Bob", bob.getOwner());
		assertEquals(new BigDecimal("2000"), bob.getBalance());
		DynaBean row = (DynaBean) ((List) params.get("rows")).get(0);
		assertEquals("2", row.get("ID"));
		assertEquals("Bob", row.get("NAME"));
		Map names = (Map) params.get("names");
		assertEquals("{Ann=1, Bob=2}", names.toString());

		// at most one bean: a second row is over the limit, and the first is kept
		params.put("min", new Integer(0));
		// With min 0 both employees match, which is two beans against the limit of one.
		try {
			sam.execute("ORA.staff", ctx, params);
			fail();
		} catch (TransactionException e) {
			assertTrue(e.getCause() instanceof RowsLimitException);
			assertEquals(1, ((List) params.get("beans")).size());
		}

		// an error reading a cursor is not taken for an empty cursor
		try {
			sam.execute("ORA.badNames", ctx, params);
			fail();
		} catch (TransactionException e) {
			assertEquals("SQLException caught in OracleTransaction: badNames", e.getMessage());
		}
	}

	@Test
	public void callsAFunctionAndRunsAQuery() throws Exception {
		Map params = new HashMap();
		params.put("id", new Integer(2));
		sam.execute("ORA.nameOf", ctx, params);
		assertEquals("Bob", params.get("name"));
		params.put("id", new Integer(9));
		try {
			sam.execute("ORA.nameOf", ctx, params);
			fail();
		} catch (NoDataFoundException e) {
			assertEquals("SQLException caught in OracleTransaction: nameOf", e.getMessage());
		}

		params.put("min", "0");
		sam.execute("ORA.query", ctx, params);
		List rows = (List) params.get("rows");
		assertEquals(2, rows.size());
		assertEquals("Ann", ((DynaBean) rows.get(0)).get("name"));
		assertEquals(java.sql.Date.valueOf("2024-06-01"), ((DynaBean) rows.get(1)).get("hired"));
	}
}
