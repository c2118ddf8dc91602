package ar.com.zenremex.sam.jdbc;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.RowsLimitException;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.converter.ConvertionException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs one configured statement call. It binds the input parameters, executes, then copies cursors
 * and OUT values back into the caller's parameter object. That object is either a List, read by
 * position and appended to, or a bean, read and written by property name.
 */
public class GenericJDBCTransaction extends JDBCTransaction
{
    private static final Log log = LogFactory.getLog(GenericJDBCTransaction.class);
	
    protected StatementCall stmtCall;

    /* (non-Javadoc)
	 * @see ar.com.zenremex.sam.jdbc.JDBCTransaction#execute(java.sql.Connection, ar.com.zenremex.sam.IContext, java.lang.Object)
	 */
	public void execute( Connection con, IContext context, Object parameters ) throws Exception 
	{
        StatementCall stmtCall = getStatementCall();
        boolean bEsSP = true;
        String szStmt = null;
        
	    log.info( new StringBuffer("executing statement call: ").append(stmtCall).toString() );
	    
	    log.info( new StringBuffer("call string: ").append(stmtCall.getStatementCall()).toString() );
	    
	    System.out.println( stmtCall.getStatementCall() );
	    
	    //si la llamada es select, insert, update o delete es que no es un sp
	    szStmt = stmtCall.getStatementCall().trim().toUpperCase();
	    // Only the leading keyword decides. Trimmed, upper-cased text starting with SELECT,
	    // INSERT, UPDATE or DELETE is a plain statement. Anything else, e.g. "{call p(?)}" or
	    // "WITH ...", is prepared as a callable stored procedure call.
	    bEsSP = !( szStmt.startsWith("SELECT") ||
	    		   szStmt.startsWith("INSERT") ||
	    		   szStmt.startsWith("UPDATE") ||
	    		   szStmt.startsWith("DELETE") );
	    
	    //si no es select, insert, update o delete se asume que es un stored procedure
		PreparedStatement ps = bEsSP ? 	con.prepareCall( stmtCall.getStatementCall() ) : 
										con.prepareStatement( stmtCall.getStatementCall() );

        // Closing the statement, whether the steps succeed or not, closes its result sets too.
        try
        {
            if( bEsSP )
            {
                // OUT parameters must be registered before execute, and only callable statements have
                // them.
                registerOutputParameters( con, (CallableStatement)ps );
            }

            registerInputParameters( con, ps, parameters );

            log.info( new StringBuffer("invoking execute for transaction: ").append(getName()).toString());

            boolean bExecuteRet = ps.execute();

            log.info( new StringBuffer("transaction executed: ").append(getName()).toString());

            // For portability, result sets and update counts are consumed before the OUT parameter
            // values are read.
            processResultSetsAndUpdateCounts( con, ps, parameters, bExecuteRet );

            if( bEsSP )
            {
                processOutputParameters( con, (CallableStatement)ps, parameters );
            }
        }
        finally
        {
            ps.close();
        }
	}
	
    
    /**
     * For each configured input, a value set on the parameter itself wins; otherwise the value is
     * taken from the caller's object. Null, the empty string and the text "null" all bind as SQL
     * NULL.
     */
    protected void registerInputParameters( Connection con, PreparedStatement ps, Object parameter ) throws Exception
    {
        InputParameter ip = null;
        
        for( Iterator iter = stmtCall.getInputParameters().iterator();iter.hasNext(); )
        {
            ip = (InputParameter)iter.next();

            //la transaccion tiene el valor...
            Object obj = ip.getValue();
            
            //no tiene valor, empleo el parametro enviado por la sesion
            if( obj == null )
            {
            	obj = getParameter( ip, parameter );
            }
            
            // ...ahora, hay que convertir de Java a SQL
            if( "".equals(obj) || obj == null || "null".equals(obj) )
            {
            	obj = null;
            }
            else
            {
            	// Converted to the Java class that matches the declared SQL type. If conversion
            	// fails, the original value is bound (see convert).
            	obj = convert( SqlTypeHelper.toSqlJavaType(ip.getSqlType()), obj, con, ip );
            }

            log.debug( new StringBuffer("input parameter: name=")
            		.append(ip.getName()).append(" class=")
            		.append(ip.getSqlTypeName() != null?ip.getSqlTypeName():"")
            		.append("->").append(obj != null?obj.getClass().getName():"")
            		.append(" value=[").append(getStringValue(obj))
            		.append("]").toString() );
            
            //si el parametro esta nulo lo pongo como varchar
            if( obj == null )
            {
                // setString binds the NULL without needing an SQL type; e.g. a null for position 2
                // becomes setString(2, null).
                ps.setString( ip.getPosition(), null );
            }
            else
            {
            	ps.setObject( ip.getPosition(), obj );
            }
        }        
    }    
    
    /**
     * Every OUT parameter is registered at its position with its declared SQL type.
     */
    protected void registerOutputParameters( Connection con, CallableStatement ps ) throws Exception
    {
        OutputParameter op = null;
        
        for( Iterator iter = stmtCall.getOutputParameters().iterator();iter.hasNext(); )
        {
            op = (OutputParameter)iter.next();
            log.trace( new StringBuffer( "registering output parameter: " ).append(op.toString()).toString() );
            ps.registerOutParameter( op.getPosition(), op.getSqlType() );
        }        
    }
    
    protected void processOutputParameters( Connection con, CallableStatement ps, Object parameters ) throws Exception
    {
        OutputParameter op = null;

        for( Iterator iter = stmtCall.getOutputParameters().iterator();iter.hasNext(); )
        {
            op = (OutputParameter)iter.next();
            processOutputParameter( con, ps, op, parameters );
        }        
    }
	
    /**
     * lee el parametro de salida, lo convierte y lo asigna al parametro de la sesion
     * @param con
     * @param cs
     * @param op
     * @param parameter
     * @throws Exception
     */
    protected void processOutputParameter( Connection con, CallableStatement cs, OutputParameter op, Object parameter ) throws Exception
    {
        Object rsRes = cs.getObject( op.getPosition() );
        
        String szSqlClass = null;
        
        if( rsRes != null )
        {
        	// The driver's class is captured before conversion, only so the debug line can show
        	// source class -> target class.
        	szSqlClass = rsRes.getClass().getName(); //nombre de la clase en el objeto leido de la base
        }
        
        rsRes = convert( op.getJavaType(), rsRes, con, op );
        
        setParameter( parameter, op, rsRes );
        
        log.debug( new StringBuffer("name=")
        		.append(op.getName()).append(" class=")
        		.append(szSqlClass)
        		.append("->").append(rsRes != null?rsRes.getClass().getName():"")
        		.append(" value=[").append((rsRes != null?getStringValue(rsRes):"null"))
        		.append("]").toString() );
    }
    
    /**
     * Each cursor output parameter takes the next result set in order, and update counts met on
     * the way are only logged. If no result set is left, that parameter is not assigned.
     */
    protected void processResultSetsAndUpdateCounts( Connection con, PreparedStatement ps, Object parameters, boolean bEsResultSet ) throws Exception
    {
    	//el orden de las llamadas es como indica el JDBC:
    	//
    	//1 - method execute returns true
    	//obtenida una referencia al ResultSet, hay que consumirlo para obtener el parametro correspondiente
    	//y luego procesar los updatecounts
        //2 - method execute returns false : It's an update count ...
        //no se necesita ningun ResultSet
    	
        Iterator iter = stmtCall.getOutputRSParameters().iterator();
        int nUpdateCount = 0;
        
        while( iter.hasNext() )
        {
            OutputParameter op = (OutputParameter)iter.next();
            
            // repetir la operacion mientras haya mas de un update
            while( !bEsResultSet && (nUpdateCount = ps.getUpdateCount()) >= 0 )
            {
            	log.info( new StringBuffer("UpdateCount=").append(nUpdateCount).toString() );
                bEsResultSet = ps.getMoreResults();
            }
            
            if( bEsResultSet )
            {
                processCursor( con, ps.getResultSet(), op, parameters );
                // the next cursor parameter takes the next result
                bEsResultSet = ps.getMoreResults();
            }
            else
            {
            	log.info( new StringBuffer("No ResultSet for output parameter: ").append(op).toString());
            }
        }        
    }

    
    /**
     * obtener el cursor como:
     * - lista
     * - mapa, se debe indicar el nombre de la clave
     * @param rs
     * @param op
     * @throws Exception
     */
    protected void processCursor( Connection con, ResultSet rs, OutputParameter op, Object parameter ) throws Exception
    {
        // The parameter's Java type needs a public no-arg constructor. One instance is filled per
        // cursor.
        Object javaObj = op.getJavaType().newInstance(); //el java type es el del parametro de salida
        
        //obtener la instancia que va mapearse con cada fila
        //en el caso map el nombre de la clase es el key
        int rows = 1;
        // A max row count of 0 or less means no limit.
        boolean ignoreMaxRows = true;
        
        if( op.getMaxRows() > 0 )
        {
            ignoreMaxRows = false;
        }
        
        //es Map????
        //instanceof en java es: 
        // If the first operand is null, or if the dynamic type of the object referenced by the first operand expression 
        // is a subclass or subinterface of the type specified by Type (call this operand T') then the result is true. 
        // Otherwise, the instanceof-expression returns false.
        if( Map.class.isAssignableFrom( javaObj.getClass() ) )
        {
            Map map = (Map)javaObj;
            
            while( rs.next() && (ignoreMaxRows || rows <= op.getMaxRows()) )
            {
            	//el mapeo de atributos es siempre lo que se envia a la transaccion
            	if( op.getColAttrMappins().size() > 0 )
            	{
            		//key
                    Object rsKey = rs.getObject( op.getMapKeyPosition() );
                    //todo key es string?????
                    rsKey = convert( String.class, rsKey, con, op );

            		//value
                    map.put( rsKey, getObjectFromRow( con, op, rs, rows ) );
            	}
            	else
            	{
                    // Without mappings, the value is the single column at the cursor position,
                    // converted to the element type. The key comes from the map key position and
                    // is converted to String.
                    Object rsRes = rs.getObject( op.getCursorPosition() );
                    rsRes = convert( op.getElemJavaType(), rsRes, con, op );
                    
                    Object rsKey = rs.getObject( op.getMapKeyPosition() );
                    //todo key es string?????
                    rsKey = convert( String.class, rsKey, con, op );

                    //todo luego buscar si esta el tipo de dato de elem_java_type con un tipo particular
                    
                    //los hash key suelen serlo solamente los simples: string, long, integer, entero...
                    rsKey = ConvertUtils.convert( rsKey );
                    
                    // A repeated key replaces the value stored for an earlier row.
                    map.put( rsKey, rsRes );
            	}

                rows++;
            }

            log.debug( new StringBuffer("map created. elements: ")
            		 	.append(map.size())
            		 	.append(".").toString() );

            //asignar el mapa al parametro
            setParameter( parameter, op, map );
        }
        else
        {
        	//no es map, es collection??
        	if( !Collection.class.isAssignableFrom( javaObj.getClass() ) )
        	{
                //solo puede ser lista de objetos o maps!        	    
        	    throw new TransactionException( "The output parameters of type CURSOR  can be stored only on java objects that implement Map or Collection, not in: " + op.getJavaTypeName() );
        	}

        	//hay que recorrer el cursor y aniadir a la coleccion
        	Collection coll = (Collection)javaObj;
        	
            // Each row becomes one element, added in cursor order.
            while( (ignoreMaxRows || rows <= op.getMaxRows()) && rs.next() )
            {
                coll.add( getObjectFromRow( con, op, rs, rows ) );
                rows++;
            }

            log.debug( new StringBuffer("collection created. elements: ").append(coll.size()).toString() );

            // The collection is assigned before the row limit check, so the caller keeps the rows
            // already read even when RowsLimitException is thrown.
            setParameter( parameter, op, coll );
            
            if( !ignoreMaxRows && rows > op.getMaxRows() && rs.next() )
            {
                throw new RowsLimitException( "Max Rows exceeded" );            
            }
        }
        
        //cerrar el cursor
        rs.close();
    }
    

    /**
     * le llega un codigo de fila
     * 
     * @param con
     * @param op
     * @param rs
     * @param rows
     * @return
     * @throws Exception
     */
    protected Object getObjectFromRow( Connection con, OutputParameter op, ResultSet rs, int rows ) throws Exception
    {
        // Builds one element from the current row in one of three ways. With column mappings, each
        // mapped column sets its attribute. With a cursor position set, that single converted
        // column is the element. Otherwise every column sets the property of the same name, in
        // result-set order.
        Object value = null;
        
        String szSqlClass = null;
        String szName = null;
        int nPos = -1;
        Object oValue = null;

        //los mensajes de log solo se muestran los primeros nMaxLogRows elementos
        int nMaxLogRows = 3; 
        
        // Per-row debug output covers only the first three rows. Row 4 logs a single notice, and
        // later rows log nothing.
        if( rows <= nMaxLogRows )
        {
        	log.debug( new StringBuffer("Fila: ").append(rows).toString() );
        }
        else
        {
        	if( rows == nMaxLogRows+1 )
        	{
        		log.debug( "Se siguen procesando resultados aunque no se muestren. Ver total de filas recuperadas." );
        	}
        }
        
        // An element type named exactly "DynaBean" gets a fresh BasicDynaClass per row. Its
        // properties come from the mappings' types, or else one String property per result-set
        // column.
        boolean toDynaBean = "DynaBean".equals(op.getElemJavaTypeName()); 
        
        if( toDynaBean )
        {
            if( op.getColAttrMappins().size() > 0 )
            {
                DynaBean bean = getDynaClass( op ).newInstance();
                value = bean; 
            }
            else
            {
                DynaBean bean = getDynaClass( rs ).newInstance();
                value = bean; 
            }
            
        }
        else
        {
            // Any other element type needs a public no-arg constructor.
            value = op.getElemJavaType().newInstance();
        }
        
        try
        {
            //cada dynabean/bean
            if( op.getColAttrMappins().size() > 0 )
            {
                Iterator colAttrIter = op.getColAttrMappins().iterator();
                
                while( colAttrIter.hasNext() )
                {
                    ColumnAttributeMapping cam = (ColumnAttributeMapping)colAttrIter.next();
    
                    Class tgtClazz = null;
                    
                    if( !toDynaBean )
                    {
                        // For plain beans the target type is the setter's single parameter type,
                        // so each mapped attribute must be a writable property.
                        PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor( value, cam.getAttribute() );
                        Method writeMethod = pd.getWriteMethod();
                        tgtClazz = writeMethod.getParameterTypes()[0];
                    }
                    else
                    {
                    	//no conozco cual es el tipo de dato!!!
                        tgtClazz = cam.getJavaType();
                    }
                    
                    Object rsRes = rs.getObject( cam.getPosition() );
                    
                    // Kept in method scope so the error log in the catch can name the column being
                    // processed.
                    szName = cam.getAttribute();
                    nPos = cam.getPosition();
                    oValue = rsRes;
                    
                    if( rsRes != null )
                    {
                    	szSqlClass = rsRes.getClass().getName();
                    }
                    else
                    {
                    	szSqlClass = null;
                    }
                    
                    rsRes = convert( tgtClazz, rsRes, con, op );
                    
                    //trato de describirlo...
                    if( rsRes != null )
                    {
                        // Null values are not set, so the property keeps whatever the new instance
                        // holds.
                        BeanUtils.setProperty( value, cam.getAttribute(), rsRes );
                    }
                    
                    if( rows <= nMaxLogRows )
                    {
	                    log.debug( new StringBuffer("name=").append(szName)
	                    						.append(" class=").append(szSqlClass).append("->")
	                    						.append(rsRes != null?rsRes.getClass().getName():"")
	                    						.append(" value=[").append(rsRes != null?getStringValue(rsRes):"null")
	                    						.append("]").toString() );
                    }
                }
            }
            else if( op.getCursorPosition() != -1 )
            {
                // The converted column value itself is the element; the bean or DynaBean created
                // above is not used.
                Object rsRes = rs.getObject( op.getCursorPosition() );
                rsRes = convert( op.getElemJavaType(), rsRes, con, op );
                return rsRes;
            }
            else //leer todas las columnas del cursor y establecer las propiedades en el orden en que vienen 
            {
                for( int i = 1 ; i <= rs.getMetaData().getColumnCount() ; i++ )
                {
                	String colName = rs.getMetaData().getColumnName( i );
                	
                	Object rsRes = rs.getObject(i);

                	Class tgtClazz = null;
                    
                    if( toDynaBean )
                    {
                    	DynaBean bean = (DynaBean)value;
                        DynaClass dynaClass = bean.getDynaClass();
                        // The column name matches a property here because this DynaClass was built
                        // from the same metadata, with every type String.
                        tgtClazz = dynaClass.getDynaProperty(colName).getType();
                    }
                    else
                    {
                        PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor( value, colName );
                        Method writeMethod = pd.getWriteMethod();
                        tgtClazz = writeMethod.getParameterTypes()[0];
                    }
                    
                    szName = colName;
                    // -1 leaves the position out of the error message.
                    nPos = -1;
                    oValue = rsRes;
                    
                    if( rsRes != null )
                    {
                    	szSqlClass = rsRes.getClass().getName();
                    }
                    else
                    {
                    	szSqlClass = null;
                    }
                    
                    rsRes = convert( tgtClazz, rsRes, con, op );
                    
                    if( rsRes != null )
                    {	
                		BeanUtils.setProperty( value, colName, rsRes );
                	}	
                    
                    if( rows <= nMaxLogRows )
                    {
	                    log.debug( new StringBuffer("name=").append(szName)
											.append(" class=").append(szSqlClass).append("->")
											.append(rsRes != null?rsRes.getClass().getName():"")
											.append(" value=[").append(rsRes != null?getStringValue(rsRes):"null")
											.append("]").toString() );
                    }
                }
            }
            
            return value;
        }
        catch( Exception e )
        {
        	log.error( new StringBuffer("ERROR obteniendo la columna=").append(szName)
        							.append(nPos >= 0?new StringBuffer(" position=").append(nPos).toString():"").append(" de la fila=").append(rows)
        							.append( 
        						            oValue != null ? 
        						                    new StringBuffer(" clase=").append(oValue.getClass().getName()).append(" value=[").append(getStringValue(oValue)).append("]").toString() 
        						                  : "" )
        							.append(": ").append(e.getMessage())
        							.toString() );
        	
        	// Rethrown unchanged after logging the column name, its position when known, the row
        	// and the raw value.
        	throw e;
        }
    }
    
    
    /**
     * Property names and types follow the mappings in order. With no mappings, props stays null
     * and the class has no properties. A null bean class selects BasicDynaBean.
     */
    public DynaClass getDynaClass( OutputParameter op ) throws Exception
    {
        DynaProperty[] props = null;
        
        if( op.getColAttrMappins().size() > 0 )
        {
            Iterator iter = op.getColAttrMappins().iterator();
            
            List dp = new ArrayList();
            
            while(iter.hasNext())
            {
                ColumnAttributeMapping mapping = (ColumnAttributeMapping)iter.next();
    
                final String name = mapping.getAttribute();
                final Class type = mapping.getJavaType();
                
                DynaProperty prop = new DynaProperty( name, type );
                
                dp.add( prop );
            }
            
            props = (DynaProperty[])dp.toArray( new DynaProperty[dp.size()] );
        }
        
        DynaClass dc = new BasicDynaClass( op.getDynaBeanName(), null, props );
        return dc;
    }
    

    
    public DynaClass getDynaClass( ResultSet rs ) throws Exception
    {
        DynaProperty[] props = null;
        
        List dp = new ArrayList();
        
        ResultSetMetaData rsmd = rs.getMetaData();
        
        for( int i = 1 ; i <= rsmd.getColumnCount() ; i++ )
        {
        	String columnName = rsmd.getColumnName( i );
        	
            // Every column is typed String, so values are converted to String before being set.
            DynaProperty prop = new DynaProperty( columnName, String.class );
            
            dp.add( prop );
        }
        
        props = (DynaProperty[])dp.toArray( new DynaProperty[dp.size()] );
        
        DynaClass dc = new BasicDynaClass( "CURSOR", null, props );
        return dc;
    }
    
    
	/**
	 * Delegates to the transaction manager. A ConvertionException is swallowed and the unconverted
	 * source is returned instead. The connection and parameter are not passed on.
	 */
	protected Object convert( Class target, Object source, Connection connection, Parameter parameter ) throws TransactionException
	{
		Object o = null;
		
		//si falla el convert tratar de continuar...
		try
		{
			o = getTransactionManager().convert( target, source, null );
		}
		catch( ConvertionException ce )
		{
		    o = source;
		}
		
		return o;
	}

	public StatementCall getStatementCall() 
	{
		return stmtCall;
	}

	public void setStatementCall( StatementCall stmtCall ) 
	{
		this.stmtCall = stmtCall;
	}

	
    
    
    //------------------------------------------------------------------------------
    // Static Utility code
    //------------------------------------------------------------------------------
    
	
    /**
     * A List caller supplies values by position, so input position 1 reads element 0. A position
     * past the end throws, e.g. position 3 with a two-element list. Any other object must expose a
     * readable property named like the parameter.
     */
    protected static Object getParameter( InputParameter ip, Object obj ) throws Exception
    {
        //si el objeto es List, el parametro corresponde en la posicion
        if( List.class.isAssignableFrom( obj.getClass() ) )
        {
        	List list = (List)obj;
        	int pos = ip.getPosition()-1;
        	
        	if( pos >= list.size() )
        	{
        		throw new IllegalArgumentException( "The request has more parameters than the transaction specification." );
        	}
        	
        	return ((List)obj).get( pos );
        }

    	//si no es lista, debe contar con una propiedad del objeto
    	return PropertyUtils.getProperty( obj, ip.getName() );
    }
    
    /**
     * For a List caller, values are appended in processing order, not placed by position. Cursors
     * come first, then the OUT parameters.
     */
    protected static void setParameter( Object obj, OutputParameter op, Object value ) throws Exception
    {
        //si el objeto es List, el parametro se agrega al final
        if( List.class.isAssignableFrom( obj.getClass() ) )
        {
        	( (List)obj ).add( value );
        }
        else
        {
            // A bean has nowhere to hold an unnamed output parameter, so its value is discarded.
            if( op.getName() == null || op.getName().length() == 0 )
            {
                return;
            }
        	//si no es lista, debe contar con una propiedad del objeto
        	PropertyUtils.setProperty( obj, op.getName(), value );
        }
    }

    /**
     * Formats a value for logging; null prints as "null".
     */
    private static String getStringValue( Object obj ) throws Exception
    {
    	if( obj == null )
    	{
    		return "null";
    	}
    	
        //si es sqlData mostrar el valor del toString...
        if( SQLData.class.isAssignableFrom( obj.getClass() ) )
        {
        	return ((SQLData)obj).toString();
        }
        
        return String.valueOf(obj);
    }

}
