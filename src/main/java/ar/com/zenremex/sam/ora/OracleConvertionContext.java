/*
 * Bundles the connection and the parameter definition that a conversion needs, so converters can
 * reach both from one object.
 */
package ar.com.zenremex.sam.ora;

import oracle.jdbc.OracleConnection;

public class OracleConvertionContext {

	private OracleConnection connection;

	private Parameter parameter;

	/**
	 * Both arguments must be non-null; the setters do no such check.
	 */
	public OracleConvertionContext(OracleConnection connection, Parameter parameter) {
		if (connection == null) {
			throw new IllegalArgumentException("The connection cannot be null.");
		}
		if (parameter == null) {
			throw new IllegalArgumentException("The parameter cannot be null.");
		}
		setConnection(connection);
		setParameter(parameter);
	}

	public void setConnection(OracleConnection connection) {
		this.connection = connection;
	}

	public OracleConnection getConnection() {
		return connection;
	}

	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}

	public Parameter getParameter() {
		return parameter;
	}

}
