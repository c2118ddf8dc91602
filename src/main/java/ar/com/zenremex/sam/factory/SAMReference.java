package ar.com.zenremex.sam.factory;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IServiceAccessManager;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Referencia la instancia singleton del SAM. 
 */
public class SAMReference {
	/**
	 * This key is used whenever a null samKey is passed. Each key has its own properties and its
	 * own SAM instance.
	 */
	private static final String DLFT_SAM_KEY = "DEFAULT";

	/** Referencia al SAM. */
	private static Hashtable htblSam = new Hashtable(); 
		
	/**
	 * Properties are stored per key. The Properties object also serves as the lock for creating
	 * and destroying that key's SAM.
	 */
	private static Hashtable htblProps = new Hashtable();

	public SAMReference() {
		this(null);
	}
	
	/**
	 * This stores props under the default key in a static table, so every instance shares them.
	 * Null props, as from the no-argument constructor, leave the stored properties as they are.
	 */
	public SAMReference(Properties props) {
		if (props != null) {
			setProperties(props);
		}
	}

	/**
	 * Obtiene el SAM.
	 * Es un singleton, por lo que solo lo crea cuando es necesario.
	 * Para ello utiliza la clase SAMDigesterFactory y las properties.
	 * Las properties tienen como minimo el filename. Las mismas deben estar
	 * inicializadas por el setProperties().
	 * 
	 * @throws GeneralException sino fue inicializado o por error al crear y
	 * configurar al SAM.
	 * @return El SAM
	 */
	public static IServiceAccessManager getSAM(String samKey) throws GeneralException {		
		IServiceAccessManager sam = null;
		Properties properties = null;
		
		samKey = samKey != null ? samKey : DLFT_SAM_KEY;
		// This read takes no lock; Hashtable methods are synchronized on the table itself.
		sam = (IServiceAccessManager)htblSam.get(samKey);
		
		if (sam == null) {		
			properties = (Properties)htblProps.get(samKey);
			if (properties == null) {
				throw new GeneralException("Properties not initialized.");
			}

			// The map is read again under the per-key lock so concurrent first calls create only
			// one SAM. Parsing and init run under this lock, not the table's, so other keys are
			// not blocked.
			synchronized(properties) {
				sam = (IServiceAccessManager)htblSam.get(samKey);
				if (sam == null) {
					ISAMFactory factory = getSAMFactory(properties);
					sam = factory.create(properties);
					// The key is set before the SAM is stored, so no caller sees it without its
					// key. If create throws, nothing is stored and the next call tries again.
					sam.setServiceAccessManagerKey(samKey);
					htblSam.put(samKey, sam);
				}
			}
		}
		return sam;
	}
	
	/**
	 * Obtiene el SAM por defecto.
	 * Es un singleton, por lo que solo lo crea cuando es necesario.
	 * Para ello utiliza la clase SAMDigesterFactory y las properties.
	 * Las properties tienen como minimo el filename. Las mismas deben estar
	 * inicializadas por el setProperties().
	 * 
	 * @throws GeneralException sino fue inicializado o por error al crear y
	 * configurar al SAM.
	 * @return El SAM
	 */
	public static IServiceAccessManager getSAM() throws GeneralException {
		return getSAM(null);
	}

	/**
	 * Invoca al destroy del SAM y lo quita de la referencia, dejandolo listo para ser
	 * recreado en la siguiente solicitud.
	 *
	 */
	public static void reset(String samKey) {

		IServiceAccessManager sam = null;
		Properties properties = null;
			
		samKey = samKey != null ? samKey : DLFT_SAM_KEY;
		sam = (IServiceAccessManager)htblSam.get(samKey);
		if (sam != null) {	
			properties = (Properties)htblProps.get(samKey);
			// This uses the same lock as creation, so getSAM for this key waits for the destroy
			// and then builds a fresh instance. If destroy throws, the old instance stays stored.
			synchronized(properties) {
				sam = (IServiceAccessManager)htblSam.get(samKey);
				if (sam != null) {
					sam.destroy();
					htblSam.remove(samKey);
				}
			}
		}
	}
	
	/**
	 * Invoca al destroy del SAM por defecto y lo quita de la referencia, dejandolo listo para ser
	 * recreado en la siguiente solicitud.
	 *
	 */
	public static void reset() {
		reset(null);
	}

	/**
	 * Invoca al destroy del SAM (equivale a reset).
	 *
	 */
	public static void destroy(String samKey) {
		reset(samKey);
	}
	
	/**
	 * Invoca al destroy del SAM por defecto (equivale a reset).
	 *
	 */
	public static void destroy() {
		destroy(null);
	}
	

	/**
	 * Coloca un objeto Properties para inicializar el SAM. (NO permite 
	 * propiedades vacias).
	 * @param samKey Clave del SAM.
	 * @param props Properties para inicializar el SAM.
	 */
	public static void setProperties(String samKey, Properties props) {
		samKey = samKey != null ? samKey : DLFT_SAM_KEY;
		// Hashtable rejects a null props with NullPointerException. New properties do not affect
		// an existing SAM; they are used at the next creation after reset.
		htblProps.put(samKey, props);
	}

	
	/**
	 * Coloca un objeto Properties para inicializar el SAM por defecto. 
	 * (NO permite propiedades vacias).
	 * @param props Properties para inicializar el SAM.
	 */
	public static void setProperties(Properties props) {
		setProperties(null, props);
	}


	/**
	 * Obtiene el objeto Properties con el que se inicializa el SAM.
	 * @param samKey Clave del SAM.
	 * @return Properties del SAM.
	 */
	public static Properties getProperties(String samKey) {
		samKey = samKey != null ? samKey : DLFT_SAM_KEY;
		return (Properties)htblProps.get(samKey);
	}


	/**
	 * Obtiene el objeto Properties con el que se inicializa el SAM por defecto.
	 * @return Properties del SAM por defecto.
	 */
	public static Properties getProperties() {
		return getProperties(null);
	}
		
	/**
	 * Obtiene la clase que genera al SAM, extraida de las propiedades.
	 * Este metodo es usado para crear al SAM. El default es el 
	 * SAMDigesterFactory. 
	 * 
	 * @param params Parametros con los que va a ser creado el SAM. 
	 * @return ISAMFactory
	 * @throws GeneralException
	 */
	protected static ISAMFactory getSAMFactory(Map params) throws GeneralException {
		// "classname" names an ISAMFactory with a public no-arg constructor and defaults to
		// SAMDigesterFactory. Any loading or instantiation failure is wrapped in a
		// GeneralException.
		String className = (String)params.get("classname");
		
		if (className == null) {
			className = SAMDigesterFactory.class.getName();
		}
		
		// aca se hace la creacion de la instancia (crea el SAM por reflection)
		ISAMFactory factory = null;
		try {
			factory = (ISAMFactory)Class.forName(className).newInstance();
		}
		catch (Exception e) {
			throw new GeneralException("Error while creating factory instance", e);
		}
		
		return factory;
	}

}
