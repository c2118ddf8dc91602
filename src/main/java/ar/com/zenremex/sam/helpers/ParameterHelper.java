package ar.com.zenremex.sam.helpers;

import ar.com.zenremex.sam.TransactionRuntimeException;

import org.apache.commons.beanutils.PropertyUtils;

public class ParameterHelper {
	/**
	 * Se utiliza para setear un atributo en un bean.
	 * @param parameter parámetro que representa a un bean.
	 * @param name nombre del atributo.
	 * @param value valor a setear a bean.
	 */
	public static void setAttribute(Object parameter, String name, Object value) {
		try {
			// The name uses PropertyUtils syntax, so nested, indexed and mapped forms work. The
			// value is set as given, with no type conversion.
			PropertyUtils.setProperty(parameter, name, value);
		} catch (Exception ex) {
			// Every failure, checked or unchecked, is rethrown as an unchecked exception that
			// keeps the cause.
			throw new TransactionRuntimeException(
					"Error while trying to set the parameter attribute: "
							+ name + " with value: " + value, ex);
		}
	}
	/**
	 * Se utiliza para obtener un atributo de un bean.
	 * @param parameter parámetro que representa al bean
	 * @param name nombre del atributo
	 * @return valor del atributo
	 */
	public static Object getAttribute(Object parameter, String name) {
		try {
			return PropertyUtils.getProperty(parameter, name);
		} catch ( Exception ex ) {
			throw new TransactionRuntimeException(
					"Error while trying to get the parameter attribute: "
							+ name, ex);
		}
	}
}
