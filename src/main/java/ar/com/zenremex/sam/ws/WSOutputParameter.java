package ar.com.zenremex.sam.ws;

import ar.com.zenremex.sam.TransactionException;

public class WSOutputParameter extends WSParameter {

	private String resultElementName;
	


   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append(" Output Parameter ='"+ super.toString()+"'");
      buffer.append(" resultElementName ='" + resultElementName + "'");
      return buffer.toString();
   }

  
	/**
	 * @return resultElementName
	 */
	public String getResultElementName() {
		return resultElementName;
	}
	
	/**
	 * @param resultElementName
	 *            resultElementName a asignar
	 */
	public void setResultElementName(String resultElementName) {
		this.resultElementName = resultElementName;
	}
	/**
    * Agrega un parametro tipo XSD_COMPLEX a este parametro
    * Si este objeto no lo es genera una excepcion
    * @param param parametro a agregar
    * @throws TransactionException si este objeto no es XSD_COMPLEX
    * @throws ClassNotFoundException errror al recuperar alguna de las clases correspondientes al parametro
    */
   public void addOutputParameter(WSOutputParameter param) throws TransactionException, ClassNotFoundException {
	  super.addParameter(param); 
   }

}
