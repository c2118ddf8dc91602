package ar.com.zenremex.sam.factory;

import ar.com.zenremex.GeneralException;
import ar.com.zenremex.sam.IServiceAccessManager;

import java.util.Properties;

/**
 * Interfaz requerida para la utilización del SAMReference.  
 * Crea y configura la instancia singleton del SAM 
 */
public interface ISAMFactory {

	/**
	 * Crea el SAM y lo inicializa.
	 * @param params
	 * @throws GeneralException
	 * @return El SAM
	 */
	public IServiceAccessManager create(Properties params) throws GeneralException;
}
