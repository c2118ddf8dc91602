package ar.com.zenremex.sam.converter;

import java.util.List;

/**
 * Basic interface for all convertes to implement.
 */
public interface IConverter {

	/**
	 * Get the name for this converter.
	 */
	public String getName();

	/**
	 * Converts the given source bean into an other one of the specifyed class.
	 * The given bean should be used as a source for the convertions and will not 
	 * be altered.
	 *
	 * @param clazz The target class
	 * @param source the source object
	 * @return the converted object of class <code>clazz</code>.
	 */
	public Object convert(Class clazz, Object source) throws ConvertionException;

	/**
	 * Converts the given source bean into an other one of the specifyed class.
	 * The source bean should be used as a source for the convertions and should 
	 * not be altered.
	 *
	 * @param clazz The target class
	 * @param source the source object
	 * @param aux Auxiliary object that can be used by the convertes to do the
	 *            convertions.
	 * @return the converted object of class <code>clazz</code>.
	 */
	public Object convert(Class clazz, Object source, Object aux) throws ConvertionException;

	/**
	 * Sets the manager of this converter. 
	 * This method is called automatically when the converter is registered in
	 * a convertion manager.
	 * @param manager
	 */
	public void setManager(IConvertionManager manager);
	
	/**
	 * Returns the manager of this converter. 
	 */
	public IConvertionManager getManager();

	/**
	 * Returns a list of <code>ConvertionMapping</code> that defines what type
	 * of convertions this converter is able to do. Each <code>ConvertionMapping</code>
	 * holds a source and target type names (fully qualified for non primitive types).
	 * @return a list of <code>ConvertionMapping</code>. If no convertions are able
	 * return an empty list.
	 */
	public List getConvertionMappings();
}
