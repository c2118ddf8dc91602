/*
 * Renders nested parameter values as indented text for logging. The three-argument dump recurses
 * into Maps, Lists and DynaBeans, adding two spaces of indent per level. It prints a DOM document
 * as XML and any other object through toString. The two-argument dump wraps that output in begin
 * and end lines that carry a title.
 */
package ar.com.rensatec.samx.helpers;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.dom4j.dom.DOMDocument;

/**
 * <b>ParamsDumpUtils</b> contiene métodos utilitarios que permite realizar el
 * volcado de de los parametros de las clases de aplicación
 * <code>SAM</code>.
 */

public class ParamsDumpUtils
{
	public static final String NEWLINE = System.getProperty("line.separator");
	public static final String STR_INDENTACION = "  ";
	
	public static String dump(String szParameterName, Object oParameter, String szIndent)
	{
		String szDump = "";
		
		// Null produces no text, so null map values, list elements and bean properties leave no
		// line at all.
		if(oParameter==null) return "";
		
		if(oParameter instanceof Map)
		{
			szDump = szDump.concat(new StringBuffer(String.valueOf(szIndent)).append("Mapa ").append(szParameterName).append(NEWLINE).toString());

			Map map = (Map)oParameter;

			for(Iterator iter = map.keySet().iterator(); iter.hasNext(); )
			{
				// Map keys must be Strings; any other key type makes this cast throw.
				String szParamName = (String)iter.next();
				Object oValue = map.get(szParamName);
				szDump = szDump.concat(dump(szParamName, oValue, new StringBuffer(String.valueOf(szIndent)).append(STR_INDENTACION).toString()));
			}
		}
		else if(oParameter instanceof List)
		{
			szDump = szDump.concat(new StringBuffer(String.valueOf(szIndent)).append("Lista ").append(szParameterName).append(NEWLINE).toString());

			List lst = (List)oParameter;
			
			// Elements are numbered from 1: a list [a, b] named x at indent "" gives "Lista x", "
			// Elem 1 = [a]" and "  Elem 2 = [b]".
			int nCant = 1;
			// nCant advances in the loop update, so each element keeps its number.
			for(Iterator iter = lst.iterator(); iter.hasNext(); nCant++)
			{
				Object oValue = iter.next();
				szDump = szDump.concat(dump(new StringBuffer("Elem ").append(nCant).toString(), oValue, new StringBuffer(String.valueOf(szIndent)).append(STR_INDENTACION).toString()));
			}
		}
		else if(oParameter instanceof DynaBean)
		{
			szDump = szDump.concat(new StringBuffer(String.valueOf(szIndent)).append("DynaBean ").append(szParameterName).append(NEWLINE).toString());

			DynaBean db = (DynaBean)oParameter;

			// Properties come out in the order the DynaClass reports them.
			DynaProperty[] dp = db.getDynaClass().getDynaProperties();

			for(int i=0; i<dp.length; i++)
			{
				String szParamName = dp[i].getName();
				Object oValue = db.get(dp[i].getName());
				szDump = szDump.concat(dump(szParamName, oValue, new StringBuffer(String.valueOf(szIndent)).append(STR_INDENTACION).toString()));
			}
		}
		else if(oParameter instanceof DOMDocument)
			szDump = szDump.concat(new StringBuffer(String.valueOf(szIndent)).append(szParameterName).append(" = [").append(((DOMDocument)oParameter).asXML()).append("]").append(NEWLINE).toString());
		else
			szDump = szDump.concat(new StringBuffer(String.valueOf(szIndent)).append(szParameterName).append(" = [").append(oParameter.toString()).append("]").append(NEWLINE).toString());

		return szDump;
	}
	
	/**
	 * Método estático que devuelve en un <code>String</code> todos
	 * los atributos del parámetro
	 * @param szTitulo Titulo del volcado; si es <code>null</code> se usa el nombre de la clase.
	 * @param oParameter Parámetro a volcar.
	 * @return <code>String</code> con el volcado de todos los atributos del parámetro
	 */
	public static String dump(String szTitulo, Object oParameter)
	{
		// With a null title, the class name is used as the title.
		String szTitAux = szTitulo!=null?szTitulo:ParamsDumpUtils.class.getName();
		// The result starts with a line break, then "<title> - COMIENZO", the nested dump starting
		// at empty indent, and "<title> - FIN".
		String szDump=new StringBuffer(String.valueOf(NEWLINE)).append(szTitAux).append(" - COMIENZO").append(NEWLINE).append(dump("", oParameter, "")).append(szTitAux).append(" - FIN").append(NEWLINE).toString();
		return szDump;
	}
}
