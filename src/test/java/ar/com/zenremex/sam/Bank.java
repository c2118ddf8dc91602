/*
 * Shared fixture for the tests: reset restores fixed accounts, query reads a single value, and sam
 * and context give the configured SAM and a user's context.
 */
package ar.com.zenremex.sam;

import ar.com.zenremex.sam.factory.SAMReference;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The test bank: an in-process HSQLDB database and the SAM of src/test/resources/sam.
 */
public class Bank {

	/**
	 * A named in-memory HSQLDB database, so every connection to this URL in the JVM sees the same
	 * data.
	 */
	private static final String URL = "jdbc:hsqldb:mem:bank";

	/**
	 * Run in order: the table, a CLERK user with rights on it, then three procedures. DEPOSIT
	 * signals 'overdrawn' after its update when the balance drops below zero. ACCOUNTS returns one
	 * result set with lowercase labels, and SPLIT returns two.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE ACCOUNT (ID INTEGER PRIMARY KEY, OWNER VARCHAR(40), BALANCE DECIMAL(12,2))",
		"CREATE USER CLERK PASSWORD 'secret'",
		"GRANT ALL ON ACCOUNT TO CLERK",
		"CREATE PROCEDURE DEPOSIT(IN P_ID INTEGER, IN P_AMOUNT DECIMAL(12,2), OUT P_BALANCE DECIMAL(12,2))"
			+ " MODIFIES SQL DATA BEGIN ATOMIC DECLARE B DECIMAL(12,2);"
			+ " UPDATE ACCOUNT SET BALANCE = BALANCE + P_AMOUNT WHERE ID = P_ID;"
			+ " SET B = (SELECT BALANCE FROM ACCOUNT WHERE ID = P_ID); SET P_BALANCE = B;"
			+ " IF B < 0 THEN SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'overdrawn'; END IF; END",
		"CREATE PROCEDURE ACCOUNTS(IN P_MIN DECIMAL(12,2)) READS SQL DATA DYNAMIC RESULT SETS 1"
			+ " BEGIN ATOMIC DECLARE RS CURSOR WITH RETURN FOR"
			+ " SELECT ID AS \"id\", OWNER AS \"owner\", BALANCE AS \"balance\" FROM ACCOUNT"
			+ " WHERE BALANCE >= P_MIN ORDER BY ID; OPEN RS; END",
		"CREATE PROCEDURE SPLIT(IN P_MIN DOUBLE) READS SQL DATA DYNAMIC RESULT SETS 2 BEGIN ATOMIC"
			+ " DECLARE R1 CURSOR WITH RETURN FOR SELECT OWNER FROM ACCOUNT WHERE BALANCE >= P_MIN ORDER BY ID;"
			+ " DECLARE R2 CURSOR WITH RETURN FOR SELECT OWNER FROM ACCOUNT WHERE BALANCE < P_MIN ORDER BY ID;"
			+ " OPEN R1; OPEN R2; END",
	};

	/**
	 * The schema is created only on the first reset in this class loader, since the CREATE
	 * statements fail once their objects exist.
	 */
	private static boolean created;

	/**
	 * Creates the schema once and fills the accounts 1 Ann 100, 2 Bob 50, 3 Cid 10, 4 Dee 5.
	 */
	public static synchronized void reset() throws Exception {
		// Connects as SA with an empty password, the HSQLDB default administrator.
		Connection con = DriverManager.getConnection(URL, "SA", "");
		Statement st = con.createStatement();
		if (!created) {
			for (int i = 0; i < SCHEMA.length; i++) {
				st.execute(SCHEMA[i]);
			}
			created = true;
		}
		// Deleting and reinserting restores the four rows on every call, undoing deposits from
		// earlier tests.
		st.execute("DELETE FROM ACCOUNT");
		st.execute("INSERT INTO ACCOUNT VALUES (1, 'Ann', 100), (2, 'Bob', 50), (3, 'Cid', 10), (4, 'Dee', 5)");
		con.close();
	}

	public static Object query(String sql) throws Exception {
		Connection con = DriverManager.getConnection(URL, "SA", "");
		ResultSet rs = con.createStatement().executeQuery(sql);
		// Returns the first column of the first row, or null when the query returns no rows.
		Object value = rs.next() ? rs.getObject(1) : null;
		con.close();
		return value;
	}

	/**
	 * The default SAM, built from sam/sam.xml.
	 */
	public static IServiceAccessManager sam() throws Exception {
		Properties props = new Properties();
		props.setProperty("filename", "sam/sam.xml");
		// The default reference's properties are set again on every call before the SAM is
		// fetched.
		SAMReference.setProperties(props);
		return SAMReference.getSAM();
	}

	/**
	 * The context's parameters carry USER and, only when a password is given, PASSWORD.
	 */
	public static IContext context(String user, String password) throws Exception {
		Map params = new HashMap();
		params.put("USER", user);
		if (password != null) {
			params.put("PASSWORD", password);
		}
		return sam().getContextManager().createContext(user, params);
	}
}
