/*
 * Wraps failures of web service transactions and, when the cause is an AxisFault, exposes its SOAP
 * fault details; every fault accessor returns null otherwise.
 */
package ar.com.zenremex.sam.ws;

import ar.com.zenremex.sam.TransactionException;

import org.apache.axis.AxisFault;
import org.w3c.dom.Element;

/**
 * Excepcion de las transacciones Web Service.
 * 
 * Admite el encapsulamiento AxisFault.
 */
public class WSTransactionException extends TransactionException {
   protected AxisFault axisFault = null;

   public WSTransactionException(String message, Throwable cause) {
      super(message, cause);
      // Any other cause type leaves axisFault null, so hasWSFault reports false.
      if (cause instanceof AxisFault) {
         this.axisFault = (AxisFault) cause;
      }
   }

   public boolean hasWSFault() {
      if (this.axisFault != null) {
         return true;
      }
      return false;
   }

   public String getFaultActor() {
      if (this.axisFault != null) {
         return axisFault.getFaultActor();
      }
      return null;
   }

   public String getFaultCode() {
      if (this.axisFault != null) {
         // Only the local part of the fault code QName is returned, dropping its namespace.
         return axisFault.getFaultCode().getLocalPart();
      }
      return null;
   }

   public Element[] getFaultDetails() {
      if (this.axisFault != null) {
         return axisFault.getFaultDetails();
      }
      return null;
   }

   public String getFaultString() {
      if (this.axisFault != null) {
         return axisFault.getFaultString();
      }
      return null;
   }
   public AxisFault getAxisFault(){
	   return this.axisFault;
   } 
}
