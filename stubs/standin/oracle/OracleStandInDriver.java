/*
 * Stand-in for an Oracle database server, which cannot run here: a JDBC driver for URLs
 * "jdbc:oracle-standin:<HSQLDB database>" (e.g. "jdbc:oracle-standin:mem:ora"). It opens the
 * in-process HSQLDB database in its Oracle syntax mode and hands out connections, statements and
 * result sets that are oracle.jdbc.OracleConnection, OracleCallableStatement, OraclePreparedStatement
 * and OracleResultSet, mapping only the Oracle methods the ora package calls onto HSQLDB's JDBC:
 * values come back as oracle.sql NUMBER, CHAR and DATE. A CURSOR output parameter stands for an
 * INTEGER OUT parameter of the procedure, and getCursor hands out the procedure's dynamic result
 * sets in order. A function call "{ ? = call f(?, ...) }" runs as "CALL f(?, ...)", its result read
 * as parameter 1. SQLSTATE 02000 (no data) is reported with Oracle's error code 1403. ARRAY, STRUCT
 * and PL/SQL index tables need Oracle's type descriptors and are not mapped.
 */
package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.sql.CHAR;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.NUMBER;

public class OracleStandInDriver implements Driver {

	public static final String PREFIX = "jdbc:oracle-standin:";

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection con = DriverManager.getConnection(
				"jdbc:hsqldb:" + url.substring(PREFIX.length()) + ";sql.syntax_ora=true", info);
		return (Connection) wrap(con, OracleConnection.class);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	static Object wrap(Object target, Class oracleType) {
		return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(),
				new Class[] {oracleType}, new Handler(target));
	}

	/**
	 * The HSQLDB value as an oracle.sql value.
	 */
	static Object toDatum(Object value) throws SQLException {
		if (value instanceof Number) {
			return new NUMBER(new BigDecimal(value.toString()));
		} else if (value instanceof String) {
			return new CHAR((String) value, null);
		} else if (value instanceof Timestamp) {
			return new DATE((Timestamp) value);
		} else if (value instanceof java.sql.Date) {
			return new DATE((java.sql.Date) value);
		}
		return value;
	}

	/**
	 * The oracle.sql value as a value HSQLDB takes.
	 */
	static Object toJdbc(Object value) throws SQLException {
		if (value instanceof NUMBER) {
			return ((NUMBER) value).bigDecimalValue();
		} else if (value instanceof CHAR) {
			return ((CHAR) value).stringValue();
		} else if (value instanceof DATE) {
			return ((DATE) value).timestampValue();
		}
		return value instanceof Datum ? ((Datum) value).toJdbc() : value;
	}

	private static final Pattern FUNCTION = Pattern.compile("\\{\\s*\\?\\s*=\\s*call\\s+(.*)\\}\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * A function call: parameter 1 is the function's result, the others shift down by one.
	 */
	private static class FunctionHandler extends Handler {

		private Object result;

		FunctionHandler(CallableStatement target) {
			super(target);
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			boolean indexed = args != null && args.length > 0 && args[0] instanceof Integer;
			if (indexed && ((Integer) args[0]).intValue() == 1) {
				return name.equals("getOracleObject") ? toDatum(result) : null;
			}
			if (name.equals("execute") && args == null) {
				try {
					ResultSet rs = ((CallableStatement) target).executeQuery();
					result = rs.next() ? rs.getObject(1) : null;
					rs.close();
				} catch (SQLException e) {
					throw Handler.oracleError(e);
				}
				return Boolean.FALSE;
			}
			if (indexed && name.startsWith("set")) {
				args[0] = Integer.valueOf(((Integer) args[0]).intValue() - 1);
			}
			return super.invoke(proxy, method, args);
		}
	}

	private static class Handler implements InvocationHandler {

		protected final Object target;

		Handler(Object target) {
			this.target = target;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (method.getDeclaringClass() == Object.class) {
				return name.equals("equals") ? Boolean.valueOf(proxy == args[0])
						: name.equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy))
						: "standin:" + target;
			}
			try {
				if (name.equals("prepareCall") && args.length == 1) {
					Matcher function = FUNCTION.matcher((String) args[0]);
					if (function.matches()) {
						return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(),
								new Class[] {OracleCallableStatement.class},
								new FunctionHandler(((Connection) target).prepareCall("CALL " + function.group(1))));
					}
					return wrap(((Connection) target).prepareCall((String) args[0]), OracleCallableStatement.class);
				} else if (name.equals("prepareStatement") && args.length == 1) {
					return wrap(((Connection) target).prepareStatement((String) args[0]), OraclePreparedStatement.class);
				} else if (name.equals("executeQuery") && args == null) {
					return wrap(((java.sql.PreparedStatement) target).executeQuery(), OracleResultSet.class);
				} else if ((name.equals("setOracleObject") || name.equals("setObject")) && args.length == 2) {
					((java.sql.PreparedStatement) target).setObject(((Integer) args[0]).intValue(), toJdbc(args[1]));
					return null;
				} else if (name.equals("registerOutParameter") && args.length == 2
						&& ((Integer) args[1]).intValue() == OracleTypes.CURSOR) {
					((CallableStatement) target).registerOutParameter(((Integer) args[0]).intValue(), Types.INTEGER);
					return null;
				} else if (name.equals("getCursor")) {
					return wrap(nextResultSet((Statement) target), OracleResultSet.class);
				} else if (name.equals("getOracleObject")) {
					int index = ((Integer) args[0]).intValue();
					return toDatum(target instanceof ResultSet ? ((ResultSet) target).getObject(index)
							: ((CallableStatement) target).getObject(index));
				} else if (method.getDeclaringClass().isInstance(target)) {
					return method.invoke(target, args);
				}
			} catch (InvocationTargetException e) {
				throw oracleError(e.getCause());
			} catch (SQLException e) {
				throw oracleError(e);
			}
			throw new SQLFeatureNotSupportedException("The Oracle stand-in does not map " + method);
		}

		private boolean cursorsStarted;

		private ResultSet nextResultSet(Statement st) throws SQLException {
			if (cursorsStarted && !st.getMoreResults()) {
				throw new SQLException("No more cursors");
			}
			cursorsStarted = true;
			ResultSet rs = st.getResultSet();
			if (rs == null) {
				throw new SQLException("No cursor");
			}
			return rs;
		}

		private static Throwable oracleError(Throwable e) {
			if (e instanceof SQLException && "02000".equals(((SQLException) e).getSQLState())) {
				return new SQLException(e.getMessage(), "02000", 1403, e);
			}
			return e;
		}
	}
}
