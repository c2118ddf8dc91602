package ar.com.rensatec.samx.ws.sec;

import ar.com.zenremex.sam.ITransactionManager;

import java.util.Iterator;
import java.util.Properties;

import org.apache.axis.EngineConfigurationFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Clase que permite configurar las propiedades de seguridad para un
 * handler
 */
public class SAMAxisSecConfiguration {
	/**
	 * propiedades que tiene que tener
	 */
	private Properties props;
	private static SAMAxisSecConfiguration instance = null;

	/**
	 * log para la clase: debug, warning, error, etc.
	 */
	private static Log log = LogFactory.getLog(SAMAxisSecConfiguration.class);

	/**
	 * Contructor
	 * 
	 * Guarda las propiedades de seguridad y registra esta clase como
	 * fabrica de configuracion de Axis
	 */
	private SAMAxisSecConfiguration(Properties props) {
		// Axis reads this JVM-wide system property to choose the class whose static
		// newFactory(Object) supplies the engine configuration.
		try {
			// Setea a Axis para usar esta clase para obtener la
			// configuración en lugar de configurar directamente al engine
			System
			    .setProperty("org.apache.axis.EngineConfigurationFactory", this
			        .getClass().getName());
			// If setting the property fails, props stays null and the error is only printed.
			this.props = props;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Crea la instancia con las propiedades si aun no existe
	 * 
	 * @param props propiedades de seguridad
	 * @return la instancia de SAMAxisSecConfiguration
	 */
	public static SAMAxisSecConfiguration getInstance(Properties props) {
		// Only the first call's properties are kept. Later arguments are ignored.
		if (instance == null) {
			instance = new SAMAxisSecConfiguration(props);
		}
		return instance;
	}

	/**
	 * Permite obtener la instancia de SAMAxisSecConfiguration
	 * 
	 * @return la instancia ya creada
	 * @throws Exception si no se creo antes con getInstance(Properties)
	 */
	private static SAMAxisSecConfiguration getInstance() throws Exception {
		if (instance == null) {
			throw new Exception(
			    "No se pudo instanciar la clase, falta llamarla con getInstance(Properties)");
		}
		return instance;
	}

	/**
	 * Devuelve las propiedades de configuracion
	 * 
	 * @return las propiedades
	 */
	public Properties getProperties() {
		return props;
	}

	/**
	 * Permite identificar si un manager esta usando properties para la
	 * seguridad
	 * 
	 * @param tm
	 * @return true si existe alguna clave de seguridad para el manager
	 */
	private static boolean hasKeysSecurity(ITransactionManager tm) {
		// The key prefixes are "<name>.netHttpClient." and "<name>.samAxisSec."; for example, name
		// tm1 gives "tm1.samAxisSec.". A null name becomes "null".
		String clave1 = new StringBuffer(String.valueOf(tm.getName())).append(".").append(
		    "netHttpClient.").toString();
		String clave2 = new StringBuffer(String.valueOf(tm.getName())).append(".").append(
		    "samAxisSec.").toString();

		boolean tieneClaves = false;
		try {
			Iterator itClaves = getInstance().getProperties().keySet().iterator();
			// The scan stops at the first matching key.
			for (; !tieneClaves && itClaves.hasNext();) {
				String claveActual = (String) itClaves.next();
				tieneClaves |= (claveActual.startsWith(clave1) || claveActual
				    .startsWith(clave2));
			}
		}
		catch (Exception e) {
			e.fillInStackTrace();
			log.error("Error en hasKeySecurity", e);
		}
		// Any error, including no instance yet or a non-String key, yields false.
		return tieneClaves;
	}

	/**
	 * Metodo que permite devolver una instancia de elementos de seguridad para
	 * los manager
	 * 
	 * @param obj manager
	 * @return instancia con elementos de seguridad del manager o null si no
	 *         posee ninguno o no es manager
	 */
	public static EngineConfigurationFactory newFactory(Object obj) {
		// Returning null tells Axis this factory does not apply. This happens for non-managers,
		// for managers without security keys, and on failure.
		if (obj instanceof ITransactionManager) {
			if (hasKeysSecurity((ITransactionManager) obj)) {
				try {
					return new SAMAxisSecConfigurationFactory(
					    ((ITransactionManager) obj).getName(), getInstance()
					        .getProperties());
				}
				catch (Exception e) {
					log.error("No se pudo obtener la fabrica", e);
					return null;
				}
			}
			return null;
		}
		return null;
	}

}
