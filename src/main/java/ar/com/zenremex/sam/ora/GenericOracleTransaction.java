/*
 * Runs one configured Oracle stored-procedure call and maps values between a caller's parameters
 * object and the statement. The shared StatementCall supplies the call string and the lists of
 * input and output parameters. execute fixes the order: register outputs, bind inputs, run, then
 * read outputs back. Inputs are read from, and outputs written to, either a List (by position or
 * by appending) or a bean (by property name). Cursor outputs become Maps or Collections of row
 * objects, and every value passes through convert, which hands the work to the transaction
 * manager.
 */
package ar.com.zenremex.sam.ora;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.RowsLimitException;
import ar.com.zenremex.sam.TransactionException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.ResultSetMetaData;
import java.sql.SQLData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenericOracleTransaction extends OracleTransaction {
	
	private final static Log log = LogFactory.getLog(GenericOracleTransaction.class);

	/**
	 * Shared by the register and process methods, which read this field directly, so it must be
	 * set through setStatementCall before execute runs.
	 */
	protected StatementCall stmtCall;
	
	/**
	 * Runs the configured call: all OUT parameters are registered first, then IN values are bound,
	 * and after execution the outputs are copied back into the parameters object. The statement is
	 * closed whether the steps succeed or not.
	 */
	public void execute(OracleConnection con, IContext context, Object parameters) throws Exception {

		StatementCall stmtCall = getStatementCall();
		log.debug("executing statement call: " + stmtCall);
		log.info("call string: " + stmtCall.getStatementCall());
		OracleCallableStatement cs = (OracleCallableStatement) con.prepareCall(stmtCall.getStatementCall());
		try {
			// OUT slots are registered before the IN values are bound, and both steps must finish
			// before cs.execute().
			registerOutputParameters(con, cs);
			registerInputParameters(con, cs, parameters);
			log.info("invoking execute for transaction: " + getName());
			cs.execute();
			log.info("transaction executed: " + getName());
			processOutputParameters(con, cs, parameters);
		} finally {
			cs.close();
		}
	}
	
	/**
	 * Picks one of three registration forms per output: a named custom type when a type name is
	 * set, the index-table form with its array and element lengths for PLSQL_INDEX_TABLE, and a
	 * plain JDBC type otherwise.
	 */
	protected void registerOutputParameters(OracleConnection con, OracleCallableStatement cs) throws Exception {
		for (Iterator iter = stmtCall.getOutputParameters().iterator(); iter.hasNext();) {
			OutputParameter op = (OutputParameter) iter.next();
			if( op.getOraCustomTypeName()!=null ) {
				cs.registerOutParameter(op.getPosition(), op.getOraType(), op.getOraCustomTypeName());
            } else if (op.getOraType() == OracleTypes.PLSQL_INDEX_TABLE){
            	cs.registerIndexTableOutParameter(op.getPosition(), op.getMaxLen(), op.getElemSqlType(), op.getElemMaxLen());            	
            } else {
                cs.registerOutParameter(op.getPosition(), op.getOraType());
            }
		}
	}

	protected void registerInputParameters(OracleConnection con, OracleCallableStatement cs, Object parameter) throws Exception {
		for (Iterator iter = stmtCall.getInputParameters().iterator(); iter.hasNext();) {
			InputParameter ip = (InputParameter) iter.next();
			// A fixed value from the parameter definition wins; the caller's parameters object is
			// consulted only when that value is null.
			Object obj = ip.getValue();
			if(obj == null) {
				obj = getParameter(ip, parameter);
			}
			// An empty string, a null and the literal text "null" all bind as SQL NULL using the
			// parameter's Oracle type; any other value is first converted to the parameter's
			// driver class.
			if (!"".equals(obj) && obj!=null && !"null".equals(obj)) {
				obj = convert(ip.getOraJavaType(), obj, con, ip);
			} else {
				obj = null;
			}
			log.debug(new StringBuffer("input parameter: name=").append(ip.getName())
					.append(" class=")
					.append(ip.getOraJavaType()!=null?ip.getOraJavaType().getName():"")
					.append("->")
					.append(obj!=null?obj.getClass().getName():"")
					.append(" value=[")
					.append(getStringValue(obj))
					.append("]")
					.toString());
			// Binding is chosen by the runtime class of the converted value; anything that is not
			// CustomDatum, ORAData or null is cast to Datum, so convert must yield one of these.
			if(obj instanceof CustomDatum){
				cs.setObject(ip.getPosition(), (CustomDatum)obj);
			} else if(obj instanceof ORAData){
				cs.setORAData(ip.getPosition(), (ORAData)obj);
			} else if(obj == null){
				cs.setNull(ip.getPosition(), ip.getOraType());
			} else {
				cs.setOracleObject(ip.getPosition(), (Datum)obj);
			}
		}
	}

	protected void processOutputParameters(OracleConnection con, OracleCallableStatement cs, Object parameters) throws Exception {

		log.debug(getName());
		// Outputs are handled in list order, which matters when the parameters object is a List,
		// because setParameter appends each result.
		for (Iterator iter = stmtCall.getOutputParameters().iterator(); iter.hasNext();) {
			OutputParameter op = (OutputParameter) iter.next();
			if (op.getOraType() == OracleTypes.CURSOR) {
				log.debug(getName() + ": vamos a procesar el cursor " + op.getName());
				OracleResultSet rs = null;
				try {
					rs = (OracleResultSet) cs.getCursor(op.getPosition());
					log.debug(getName() + ": cursor obtenido " + rs);
					processCursor(con, rs, op, parameters);
				} catch (SQLException sqe) {
					// Only a cursor that cannot be had reads as empty; an error reading it is thrown.
					if (rs != null) {
						throw sqe;
					}
					// The value stored is a fresh, empty instance of the declared Java type.
					Object javaObj = op.getJavaType().newInstance();
					setParameter(parameters, op, javaObj);
					log.debug("Error getting cursor: " + sqe.getMessage(), sqe);
				} finally {
					if (rs != null) {
						rs.close();
					}
				}
			} else {
				log.debug(getName() + ": vamos a procesar el parametro " + op.getName());
				processOutputParameter(con, cs, op, parameters);
			}
		}
	}

	/**
	 * Builds the cursor's container by instantiating the declared Java type, which must be a Map
	 * or a Collection. A maxRows of zero or less means no limit. Each row becomes an object from
	 * getObjectFromRow, except in the Map case without mappings, where a single converted column
	 * is the value.
	 */
	protected void processCursor(OracleConnection con, OracleResultSet rs, OutputParameter op, Object parameter) throws Exception {

		log.debug(getName());
		
		Object javaObj = op.getJavaType().newInstance();

		int rows = 1;
		boolean ignoreMaxRows = true;
		if (op.getMaxRows() > 0)
			ignoreMaxRows = false;

		if (Map.class.isAssignableFrom(javaObj.getClass())) {

			Map map = (Map) javaObj;
			log.debug(getName() + ": se va a crear un Map");
			// Here rs.next() runs before the limit test, so reading stops at the limit without
			// error; a third row is fetched but dropped when maxRows is 2.
			while (rs.next() && (ignoreMaxRows || rows <= op.getMaxRows())) {
				log.debug(getName() + ": procesando fila " + rows);
				if (op.getColAttrMappins().size() > 0) {
					// With column mappings the key comes from the map-key column, converted to
					// String, and the whole row object is the value; duplicate keys keep the later
					// row.
					Object rsKey = rs.getOracleObject(op.getMapKeyPosition());
					rsKey = convert(String.class, rsKey, con, op);
					map.put(rsKey, getObjectFromRow(con, op, rs, rows));
				} else {
					Object rsRes = rs.getOracleObject(op.getCursorPosition());
					rsRes = convert(op.getElemJavaType(), rsRes, con, op);
					Object rsKey = rs.getOracleObject(op.getMapKeyPosition());
					rsKey = convert(String.class, rsKey, con, op);
					map.put(rsKey, rsRes);
				}
				rows++;
			}
			log.debug(new StringBuffer("map created. elements: ").append(map.size()).append(".").toString());
			setParameter(parameter, op, map);

		} else if (Collection.class.isAssignableFrom(javaObj.getClass())) {

			Collection coll = (Collection) javaObj;
			log.debug(getName() + ": se va a crear una Collection");
			// The limit is tested before rs.next(), so no row past the limit is consumed, which
			// lets the check after the loop detect an extra row.
			while ((ignoreMaxRows || rows <= op.getMaxRows()) && rs.next()) {
				log.debug(getName() + ": procesando fila " + rows);
				coll.add(getObjectFromRow(con, op, rs, rows));
				rows++;
			}
			log.debug(new StringBuffer("collection created. elements: ").append(coll.size()).toString());
			setParameter(parameter, op, coll);
			// Example: maxRows 2 with three rows; rows 1 and 2 are added, rows becomes 3, and the
			// pending third row triggers the exception. The truncated collection has already been
			// stored on the parameters object.
			if (!ignoreMaxRows && rows > op.getMaxRows() && rs.next()) {
				throw new RowsLimitException("Max Rows exceeded");
			}
		} else {
			throw new TransactionException("The output parameters of type CURSOR "
					+ " can be stored only on java objects that implement Map or Collection, not " + "in: "
					+ op.getJavaTypeName());
		}
		rs.close();
	}

	/**
	 * Turns the current row into one object in one of three ways: by the column-to-attribute
	 * mappings, by returning the single converted column at cursorPosition, or by matching each
	 * column name to a property. The rows argument only drives logging and error text.
	 */
	protected Object getObjectFromRow(OracleConnection con, OutputParameter op, OracleResultSet rs, int rows)
			throws Exception {
		Object value = null;
		String szOraClass = null;
		String szName = null;
		int nPos = -1;
		Object oValue = null;
		
		// Per-column detail is logged only for the first three rows; row four logs a single notice
		// and later rows log nothing.
		int nMaxLogRows = 3;
		if (rows <= nMaxLogRows)
			log.debug("Fila: " + rows);
		else if (rows == (nMaxLogRows + 1)) {
				log.debug("Se siguen procesando resultados aunque no se muestren. Ver total de filas recuperadas.");
		}
		
		// The element type name "DynaBean" selects a DynaBean whose properties come from the
		// mappings, or from the result set columns when there are no mappings.
		boolean toDynaBean = "DynaBean".equals(op.getElemJavaTypeName());
		if (toDynaBean) {
			if (op.getColAttrMappins().size() > 0) {
				value = getDynaClass(op).newInstance();
			} else {
				value = getDynaClass(rs).newInstance();
			}
		} else {
			value = op.getElemJavaType().newInstance();
		}

		try {

			if (op.getColAttrMappins().size() > 0) {
				for (Iterator colAttrIter = op.getColAttrMappins().iterator(); colAttrIter.hasNext();) {
					ColumnAttributeMapping cam = (ColumnAttributeMapping) colAttrIter.next();
					Class tgtClazz = null;
					// For a plain bean the target class is the setter's parameter type, so each
					// mapped attribute needs a writable property.
					if (!toDynaBean){
						PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(value, cam.getAttribute());
						Method writeMethod = pd.getWriteMethod(); 
						tgtClazz = writeMethod.getParameterTypes()[0];
					} else {
						tgtClazz = cam.getJavaType();
					}
					Object rsRes = rs.getOracleObject(cam.getPosition());
					szName = cam.getAttribute();
					nPos = cam.getPosition();
					oValue = rsRes;
					if (rsRes != null)
						szOraClass = rsRes.getClass().getName();
					else
						szOraClass = null;
					rsRes = convert(tgtClazz, rsRes, con, op);
					PropertyUtils.setProperty(value, cam.getAttribute(), rsRes);
					if (rows <= nMaxLogRows)
						log.debug(new StringBuffer("name=").append(szName).append(" class=").append(szOraClass)
								.append("->")
								.append(rsRes != null ? rsRes.getClass().getName() : "")
								.append(" value=[")
								.append(rsRes != null ? getStringValue(rsRes) : "null")
								.append("]")
								.toString());
				}
				return value;
			}
			// A cursorPosition of -1 means no single column was chosen, so the code falls through
			// to name-based mapping of every column.
			if (op.getCursorPosition() != -1) {
				Object rsRes = rs.getOracleObject(op.getCursorPosition());
				rsRes = convert(op.getElemJavaType(), rsRes, con, op);
				return rsRes;
			}
		
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				String colName = rs.getMetaData().getColumnName(i);
				Object rsRes = rs.getOracleObject(i);
				Class tgtClazz = null;
				if (toDynaBean){
					DynaClass dynaClass = ((DynaBean) value).getDynaClass();
					// In this path the DynaClass was built from the result set metadata, so every
					// column has a String property.
					tgtClazz = dynaClass.getDynaProperty(colName).getType();
				} else {
					PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(value, colName);
					Method writeMethod = pd.getWriteMethod(); 
					tgtClazz = writeMethod.getParameterTypes()[0];
				}
				szName = colName;
				// Position -1 keeps the position out of the error message, because this path maps
				// by column name.
				nPos = -1;
				oValue = rsRes;
				if (rsRes != null)
					szOraClass = rsRes.getClass().getName();
				else
					szOraClass = null;
				rsRes = convert(tgtClazz, rsRes, con, op);
				PropertyUtils.setProperty(value, colName, rsRes);
				if (rows <= nMaxLogRows)
					log.debug(new StringBuffer("name=").append(szName)
							.append(" class=")
							.append(szOraClass)
							.append("->")
							.append(rsRes != null ? rsRes.getClass().getName() : "")
							.append(" value=[")
							.append(rsRes != null ? getStringValue(rsRes) : "null")
							.append("]")
							.toString());
			}
		} catch (Exception e) {
			log.error(new StringBuffer("ERROR obteniendo la columna=").append(szName)
					.append(nPos>=0?new StringBuffer(" position=").append(nPos).toString():"")
					.append(" de la fila=").append(rows)
					.append(oValue!=null?new StringBuffer(" clase=").append(oValue.getClass().getName())
							.append(" value=[")
							.append(getStringValue(oValue)).append("]").toString():"")
					.append(": ").append(e.getMessage()).toString());
			throw e;
		}
		return value;
	}

	protected void processOutputParameter(OracleConnection con, OracleCallableStatement cs, OutputParameter op,
			Object parameter) throws Exception {

		Object obj = null;
		String szOraClass = null;

		// For STRUCT the Java class must provide a static getFactory method; the factory it
		// returns decides whether ORAData or CustomDatum retrieval is used.
		if (op.getOraType() == OracleTypes.STRUCT) {
			log.debug("getting STRUCT type: " + op);

			Class clazz = op.getOraJavaType();
			Method factoryMethod = clazz.getMethod("getFactory");
			Object factory = factoryMethod.invoke(null, new Class[] {});

			if (ORADataFactory.class.isAssignableFrom(factory.getClass())) {
				ORADataFactory f = (ORADataFactory) factory;
				obj = cs.getORAData(op.getPosition(), f);
			} else if (CustomDatumFactory.class.isAssignableFrom(factory.getClass())) {
				CustomDatumFactory f = (CustomDatumFactory) factory;
				obj = cs.getCustomDatum(op.getPosition(), f);
			} else {
				throw new TransactionException("The factory must implement CustomDatumFactory or ORADataFactory");
			}
			if (obj != null)
				szOraClass = obj.getClass().getName();
			else
				szOraClass = null;
			obj = convert(op.getJavaType(), obj, con, op);
		} else if (op.getOraType() == OracleTypes.ARRAY) {
			log.debug("getting ARRAY type: " + op);
			ARRAY array = cs.getARRAY(op.getPosition());
			szOraClass = null;
			obj = convert(op.getJavaType(), array, con, op);
		} else if (op.getOraType() == OracleTypes.PLSQL_INDEX_TABLE) {
			log.debug("getting PLSQL INDEX TABLE type: " + op);
			Object[] source = (Object[]) cs.getOraclePlsqlIndexTable(op.getPosition());
			// The target array's component type is the parameter's Java type, and each element is
			// converted to that same type one by one.
			Object[] target = (Object[]) Array.newInstance(op.getJavaType(), source.length);

			for (int i = 0; i < source.length; i++) {
				target[i] = convert(op.getJavaType(), source[i], con, op);
			}
			obj = target;
			if (obj != null)
				szOraClass = obj.getClass().getName();
			else
				szOraClass = null;
		} else {
			obj = cs.getOracleObject(op.getPosition());
			if (obj != null)
				szOraClass = obj.getClass().getName();
			else
				szOraClass = null;
			obj = convert(op.getJavaType(), obj, con, op);
		}

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("name=").append(op.getName())
					.append(" class=").append(szOraClass).append("->")
					.append(obj!=null?obj.getClass().getName():"")
					.append(" value=[").append(obj!=null?getStringValue(obj):"null").append("]")
					.toString());
		}
		setParameter(parameter, op, obj);
	}

	/**
	 * Builds the DynaClass from the mappings' attribute names and Java types under the configured
	 * bean name; with no mappings the property array stays null.
	 */
	public DynaClass getDynaClass(OutputParameter op) throws Exception {
		DynaProperty[] props = (DynaProperty[]) null;
		if (op.getColAttrMappins().size() > 0) {
			Iterator iter = op.getColAttrMappins().iterator();
			List dp = new ArrayList();
			while (iter.hasNext()) {
				ColumnAttributeMapping mapping = (ColumnAttributeMapping) iter.next();
				String name = mapping.getAttribute();
				Class type = mapping.getJavaType();
				DynaProperty prop = new DynaProperty(name, type);
				dp.add(prop);
			}
			props = (DynaProperty[]) dp.toArray(new DynaProperty[dp.size()]);
		}
		DynaClass dc = new BasicDynaClass(op.getDynaBeanName(), null, props);
		return dc;
	}

	/**
	 * Every column becomes a String property named after its column, under the class name
	 * "CURSOR", so values convert to text.
	 */
	public DynaClass getDynaClass(OracleResultSet ors) throws Exception {
		DynaProperty[] props = (DynaProperty[]) null;

		List dp = new ArrayList();
		ResultSetMetaData rsmd = ors.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			String columnName = rsmd.getColumnName(i);
			Class cls = String.class;
			DynaProperty prop = new DynaProperty(columnName, cls);
			dp.add(prop);
		}
		props = (DynaProperty[]) dp.toArray(new DynaProperty[dp.size()]);
		DynaClass dc = new BasicDynaClass("CURSOR", null, props);
		return dc;
	}
	
	/**
	 * When no target class is given and the source is not null, a default target is chosen from
	 * the source's class; the connection and parameter travel to the transaction manager in a
	 * conversion context.
	 */
	protected Object convert(Class target, Object source, OracleConnection connection, Parameter parameter)
			throws TransactionException {
		
		if (target == null && source != null)
			target = OracleTypeHelper.getDefaultTargetType(source.getClass());

		OracleConvertionContext context = new OracleConvertionContext(connection, parameter);
		return getTransactionManager().convert(target, source, context);
	}
	
	public StatementCall getStatementCall() {
		return stmtCall;
	}

	public void setStatementCall(StatementCall stmtCall) {
		this.stmtCall = stmtCall;
	}
	
	/**
	 * For a List, positions are 1-based: position 3 reads index 2, and a list of size 2 throws.
	 * Any other object is read as a bean property named after the parameter.
	 */
	protected static Object getParameter(InputParameter ip, Object obj) throws Exception {
		Object o = null;
		if (List.class.isAssignableFrom(obj.getClass())) {
			List list = (List) obj;
			int pos = ip.getPosition() - 1;
			if (pos >= list.size())
				throw new IllegalArgumentException("The request has more parameters than the transaction "
						+ "specification.");
			o = ((List) obj).get(pos);
		} else {
			o = PropertyUtils.getProperty(obj, ip.getName());
		}
		return o;
	}
	
	/**
	 * A List receives the value by appending. On a bean, an output with a null or empty name is
	 * skipped, so its value is read but not stored.
	 */
	protected static void setParameter(Object obj, OutputParameter op, Object value) throws Exception {
		if (List.class.isAssignableFrom(obj.getClass())) {
			((List) obj).add(value);
		} else {
			if (op.getName() == null || op.getName().length() == 0) {
				return;
			}
			PropertyUtils.setProperty(obj, op.getName(), value);
		}
	}
	
	/**
	 * Datum values print through stringValue, and a failure there becomes a fixed message naming
	 * the class, so logging never throws on such values.
	 */
	private static String getStringValue(Object obj) throws Exception {
		String szValue = null;
		if(obj==null)
			return "null";
		if (Datum.class.isAssignableFrom(obj.getClass())) {
			try {
				szValue = ((Datum) obj).stringValue();
			} catch (SQLException se) {
				szValue = new StringBuffer("Cannot convert to String type: ")
						.append(obj.getClass().getName()).toString();
			}
		} else if (SQLData.class.isAssignableFrom(obj.getClass())) {
			szValue = ((SQLData) obj).toString();
		} else {
			szValue = String.valueOf(obj);
		}
		return szValue;
	}
}
