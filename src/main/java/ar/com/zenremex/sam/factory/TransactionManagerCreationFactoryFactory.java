package ar.com.zenremex.sam.factory;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;

/**
 * Factory para la creacion de una instancia de TransactionManagerCreationFactory.
 * 
 * El default es el TransactionManagerCreationFactory. Si se desea sobreescribir
 * se puede hacer a nivel de la configuracion del SAM.
 * 
 */

public class TransactionManagerCreationFactoryFactory implements ObjectCreationFactory {

	private static final Log log = LogFactory.getLog(TransactionManagerCreationFactoryFactory.class);
	
	/** Implementacion por defecto, si no es especificada. */	
	private static final String DFLT_TMCF = "ar.com.zenremex.sam.factory.TransactionManagerCreationFactory";
	
	public Object createObject(Attributes attrs) throws Exception {

		// The optional classnameTMCF attribute picks the ObjectCreationFactory class. A missing or
		// empty value falls back to TransactionManagerCreationFactory.
		String classnameTMCF = attrs.getValue("classnameTMCF");		
		if (classnameTMCF == null || classnameTMCF.length() == 0) {
			classnameTMCF = DFLT_TMCF;
		}
		
		ObjectCreationFactory ocf = null;
		// A new instance is made per element and needs a public no-arg constructor. Reflection
		// failures reach the digester unwrapped.
		ocf = (ObjectCreationFactory)Class.forName(classnameTMCF).newInstance();
		
		// The same attributes are passed on, so the delegate still sees name and url.
		return ocf.createObject(attrs);
	}	

	/**
	 * No mantiene un digester propio.
	 * 
	 * @return Siempre null.
	 */
	public Digester getDigester() {
		return null;
	}

	/**
	 * No hace nada.
	 * 
	 * @param digester El digester
	 */
	public void setDigester(Digester digester) {		
		
	}

}
