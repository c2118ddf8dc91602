package ar.com.zenremex.sam.converter;

/**
 * Base class for converters: keeps the converter's name and its manager, and converts with no
 * auxiliary object through the three argument form.
 */
public abstract class AbstractConverter implements IConverter {

	private String name;

	private IConvertionManager manager;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IConvertionManager getManager() {
		return manager;
	}

	public void setManager(IConvertionManager manager) {
		this.manager = manager;
	}

	public Object convert(Class clazz, Object source) throws ConvertionException {
		return convert(clazz, source, null);
	}

}
