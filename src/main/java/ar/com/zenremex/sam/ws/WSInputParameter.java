package ar.com.zenremex.sam.ws;

import ar.com.zenremex.sam.TransactionException;

/**
 * Parametros de entrada del Web Service
 *
 */
public class WSInputParameter extends WSParameter {
	
	
	public String toString() {
	   StringBuffer buffer = new StringBuffer();
	   buffer.append(" Input Parameter ='" + super.toString() + "'");
	   return buffer.toString();
	}

	/**
    * Agrega un parametro tipo XSD_COMPLEX a este parametro
    * Si este objeto no lo es genera una excepcion
    * @param param parametro a agregar
    * @throws TransactionException si este objeto no es XSD_COMPLEX
    * @throws ClassNotFoundException errror al recuperar alguna de las clases correspondientes al parametro
    */
   public void addInputParameter(WSInputParameter param) throws TransactionException, ClassNotFoundException {
	  super.addParameter(param);
   }
 


}
