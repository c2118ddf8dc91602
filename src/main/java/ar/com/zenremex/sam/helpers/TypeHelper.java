package ar.com.zenremex.sam.helpers;

import ar.com.zenremex.sam.TransactionRuntimeException;

public class TypeHelper {
	/**
	 * Devuelve la instancia de la clase cuyo nombre se pasa en el
	 * parámetro <code>typeName</code>.
	 * @param typeName nombre de la clase
	 * @return la instancia o null si el nombre de clase es nulo
	 */
	public static Class getClass(String typeName) {
		if (typeName == null)
			return null;

		try {
			// Loads through the class loader of TypeHelper, not the thread context class loader.
			return Class.forName(typeName);
		} catch (Exception e) {
			throw new TransactionRuntimeException(
					"Error while getting class: " + typeName, e);
		}
	}
	/**
	 * Crea una instancia de la clase cuyo nombre se pasa por
	 * parámetro.
	 * @param typeName nombre de la clase.
	 * @return la instancia de la clase o null.
	 */
	public static Object createInstance(String typeName) {
		if (typeName == null)
			return null;

		try {
			// The class needs a public no-argument constructor. Any failure, including an unknown
			// class name, becomes TransactionRuntimeException.
			return Class.forName(typeName).newInstance();
		} catch (Exception e) {
			throw new TransactionRuntimeException(
					"Error while creating instance of: " + typeName, e);
		}
	}
}
