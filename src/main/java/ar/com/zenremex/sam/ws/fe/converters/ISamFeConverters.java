package ar.com.zenremex.sam.ws.fe.converters;

/**
 * Interfaz para los converters propios de SAM para FE.
 */
public interface ISamFeConverters {
	/**
	 * Get the alias name used in the serialization.
	 * @return the alias used
	 */
	public String getAlias();
	/**
	 * Set the alias name used during the serialization.
	 * @param alias the alias to be used in the serialization
	 */
	public void setAlias(String alias);
	/**
	 * Return an array of classes supported by this converter.
	 * @return an array of classes supported by this converter
	 */
	public Class[] getSupportedClasses();
}
