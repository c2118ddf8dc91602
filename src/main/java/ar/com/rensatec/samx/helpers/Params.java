package ar.com.rensatec.samx.helpers;

import ar.com.zenremex.GeneralException;

import java.math.BigDecimal;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Metodos asistentes para el manejo de atributos de las transaccion.
 *
 */
public class Params
{
	// Logger for this class
	private static final Log log = LogFactory.getLog(Params.class);
	
    /**
     * Only Double, Float and BigDecimal count. Integer, Long and null give false.
     */
    protected static boolean isDecimalNumber(Object object)
    {
        if(object instanceof Number)
        {
        	if( object instanceof Double    || object instanceof Float ||
        		object instanceof BigDecimal )
        		return true;
        }
        
        return false;
    }
    /**
     * className must not be null. processFFParameter calls this before its own null check whenever
     * nLenDec > 0.
     */
    protected static boolean isDecimalNumberClass(String className)
    {
    	if (className.equals(Double.class.getName()) ||
        	className.equals(Float.class.getName())  ||
        	className.equals(Number.class.getName())  ||
        	className.equals(BigDecimal.class.getName())
    	)
    		return true;
  	
    	return false;
    }

	/**
	 * Procesa los parametros que ingresan y los incluye en el formato de archivo correspondiente.
	 * Los parametros tambien son utilizados directamente sin formatear.
	 * @param value El valor del parametro que ingresa.
	 * @param szName El nombre del atributo destinado a la solicitu.
	 * @param szJavaTypeName El tipo del atributo que sera generado.
	 * @param nLenDec La parte decimal del atributo.
	 * @param bTrim <code>true</code> si se quiere quitar espacios en blanco del attributo ingresado.
	 * @throws GeneralException En caso de que no se pueda procesar el atributo.
	 * 
	 * @return El objeto de la clase asignada al attributo que ingreso.
	 *  
	 */
	public static Object processFFParameter(String value, String szName, String szJavaTypeName, int nLenDec, boolean bTrim) throws GeneralException
	{
		// A missing value is returned as null, with no conversion.
		if(value==null)
		{
			log.warn(new StringBuffer("No se asigno el parametro: ").append(szName).toString());
			return null;
		}
		
		// Inserts the implied decimal point nLenDec characters from the right: "12345" with
		// nLenDec 2 becomes "123.45". A value shorter than nLenDec throws
		// StringIndexOutOfBoundsException, not GeneralException. Trimming applies only to String
		// types, so padding around decimals is kept.
		if(nLenDec>0 && isDecimalNumberClass(szJavaTypeName))
		{
			StringBuffer sb=new StringBuffer(value);
			sb.insert(value.length()-nLenDec, ".");
			value=sb.toString();
		}
		else if(bTrim && String.class.getName().equals(szJavaTypeName))
				value = value.trim();

		if (log.isDebugEnabled()) log.debug(new StringBuffer("Asignando ").append(szName).append("=[").append(value).append("]").toString());
		
		// With no type name, the text is returned as is, untrimmed.
		if(szJavaTypeName==null) return value;

        Object oRet = null;
  		Class[] clazz = { String.class };
        
		try
		{
			// The target class needs a public constructor taking one String, as Integer or
			// BigDecimal have. Any failure, including a parse error in that constructor, is
			// wrapped in GeneralException.
			oRet = Class.forName(szJavaTypeName).getConstructor(clazz).newInstance(new Object[] {value});  
		}
		catch(Exception e)
		{
			throw new GeneralException(new StringBuffer("No es posible asignar ").append(value).append(" a ").append(szName).append(" la clase ").append(szJavaTypeName).toString(), e);
		}
		
        return oRet;
	}
	
	/**
	 * Método sobrecargado de {@link #processFFParameter(String, String, String, int, boolean) processFFParameter} que
	 * utiliza los parametros ingresados para poder formatear el objeto de la solicitud
	 * @param szBuffer El buffer con formato que ingresa.
	 * @param szName El nombre del parametro a configurar.
	 * @param szJavaTypeName El identificado de la clase que se asignara.
	 * @param nPosition La posicion que ocuparan los caracteres asignados.
	 * @param nLen El largo de los caracteres.
	 * @param nLenDec La parte decimal.
	 * @param bTrim <code>true</code> si se quiere quitar espacios en blanco del attributo ingresado.
	 * @return Este metodo tambien retorna un objeto, el cual es generado a partir del procesamiento de los datos ingresados.
	 * @throws GeneralException En caso de que existan problemas con la clase asignada o con la configuracion.
	 */
	public static Object processFFParameter(String szBuffer, String szName, String szJavaTypeName, int nPosition, int nLen, int nLenDec, boolean bTrim) throws GeneralException
	{
		// Zero-based and clamped to the buffer. Buffer "ABC0012345", position 3, length 7 gives
		// "0012345". As BigDecimal with nLenDec 2 that is "00123.45". A null buffer yields null,
		// and the overload then returns null.
		String aux = StringUtils.substring(szBuffer,nPosition,nPosition+nLen);
		
		return processFFParameter(aux, szName, szJavaTypeName, nLenDec, bTrim);
	}
	
	/**
	 * Asignacion de parametro.
	 */
	public static void asignParameter(Object parameters, String szName, Object oValue) throws GeneralException
	{
		try
		{
			// Nested, indexed and mapped property names are accepted.
			PropertyUtils.setProperty(parameters,szName,oValue);
		}
		catch(Exception e)
		{
			throw new GeneralException(new StringBuffer("No es posible asignar ").append(oValue).append(" a ").append(parameters).toString(), e);
		}
	}

	/**
	 * Formateo de los parametros recibidos.
	 * @param oParam Parametro de entrada.
	 * @param szName Nombre del campo.
	 * @param nPosition El indice de posicion.
	 * @param nLen El tamaño del largo del string.
	 * @param nLenDec La longitud del decimal.
	 * @return El objeto formateado segun los parametros.
	 * @throws GeneralException Cuando el valor decimal excede el rango esperado para el campo.
	 */
	public static String formatFFParameter(Object oParam, String szName, int nPosition, int nLen, int nLenDec, String szPadCharacter, String szAlign) throws GeneralException
	{
		// A null parameter formats as an empty field padded to nLen.
		String szRet = "";
		String strObject = (oParam!=null)?oParam.toString():"";

		if(nLenDec>0 && isDecimalNumber(oParam))
		{
			// Written without exponent, and the sign is kept apart from the digits.
			strObject = new BigDecimal(strObject).toPlainString();
			String szSigno = strObject.startsWith("-") ? "-" : "";
			strObject = strObject.substring(szSigno.length());
			int idxPunto = strObject.indexOf('.');
			// pasamos los punto a coma?
			if (idxPunto < 0)
				strObject.indexOf(',');

			String szParteEntera,szParteDecimal;
			// Si no hay punto, es parte entera.
			if(idxPunto<0)
			{
				szParteEntera = strObject;
				szParteDecimal = "";
			}
			else
			{
				szParteEntera = strObject.substring(0,idxPunto);
				szParteDecimal = strObject.substring(idxPunto+1);
			}
			
			// The sign and the integer part must fit in nLen-nLenDec characters and the fraction in
			// nLenDec. Example: 12.5 with nLen 6 and nLenDec 2 gives "0012" + "50" = "001250", and
			// -12.5 gives "-012" + "50".
			if (szParteEntera.length() > (nLen-nLenDec-szSigno.length()) || szParteDecimal.length() > nLenDec)
				throw new GeneralException(new StringBuffer("Valor decimal fuera del rango esperado para el campo: ").append(szName).toString());
			
			szParteEntera = szSigno + StringUtils.leftPad(szParteEntera,nLen-nLenDec-szSigno.length(),'0');
			szParteDecimal = StringUtils.rightPad(szParteDecimal,nLenDec,'0');
			
			strObject = new StringBuffer(szParteEntera).append(szParteDecimal).toString();
		}

		// "left" pads on the right; any other value right-aligns, and null throws. substring keeps
		// only the leftmost nLen characters, so longer values are cut without error.
		if (szAlign.equals("left"))
			szRet = StringUtils.rightPad(strObject,nLen,szPadCharacter).substring(0,nLen);
		else
			szRet = StringUtils.leftPad(strObject,nLen,szPadCharacter).substring(0,nLen);
			
		if (log.isDebugEnabled()) log.debug(new StringBuffer("Recuperando ").append(szName).append("=[").append(szRet).append("]").toString());

		return szRet;
	}
}
