package ar.com.zenremex.sam.ws.fe.factory;

import ar.com.zenremex.sam.factory.SAMReference;

/**
 * Interfaz para SAM Reference factory para Service Access Manager para FE.
 */
public interface ISAMReferenceFactory {
	/**
	 * Create ISAMReference for SAM.
	 * @return implementation of SAMReference
	 */
	public SAMReference createSAMReference();

}
