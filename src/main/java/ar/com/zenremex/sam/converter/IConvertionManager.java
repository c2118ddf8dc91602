package ar.com.zenremex.sam.converter;

/**
 * A manager is itself a converter, so it also offers convert and setManager.
 */
public interface IConvertionManager extends IConverter {
	/**
	 * Registers a converter in the manager.
	 * @param converter the converter to register
	 */
	public void registerConverter( IConverter converter );
}
