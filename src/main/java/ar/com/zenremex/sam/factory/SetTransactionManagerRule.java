package ar.com.zenremex.sam.factory;

import ar.com.zenremex.sam.ITransaction;
import ar.com.zenremex.sam.ITransactionManager;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.apache.commons.digester.xmlrules.DigesterRulesSource;
import org.xml.sax.Attributes;

/**
 * Esta clase debe ser usada en el parserrules.xml o en el digester (digester.addObjectCreate...)
 * Al procesar una transaccion busca en la pila del digester el Transaction Manager mas cercano
 * y le "inyecta" al objeto Transaction su referencia a ese Transaction Manager.
 *
 * Uso: &lt;rule class="ar.com.zenremex.sam.factory.SetTransactionManagerRule" /&gt;
 */
public class SetTransactionManagerRule extends Rule implements DigesterRulesSource {

   /**
    * Receive notification of the beginning of an element.
    *
    * @param namespace the namespace
    * @param name the element name
    * @param attributes the element's attributes
    *
    * @exception Exception if an error occurs
    */
   public void begin(String namespace, String name, Attributes attributes) throws Exception {
       // The top of the stack must be the ITransaction created for this element by an earlier
       // rule; anything else throws ClassCastException.
       ITransaction child = (ITransaction) digester.peek(0);
       Object parent = null;
       int index = 1;
       // The loop walks down from just below the transaction until it finds an
       // ITransactionManager. peek past the bottom of the stack returns null, which ends the loop.
       do {
           parent = digester.peek(index++);
           if (parent == null)
               break;
       } while (!ITransactionManager.class.isAssignableFrom(parent.getClass()));

       // With no manager on the stack, the transaction is left unlinked and no error is raised.
       if (parent != null){
       	  child.setTransactionManager((ITransactionManager) parent);
       }
   }

  /**
   * Agrega esta regla al digester recibido.
   *
   * @param digester The Digester instance to which the new Rule instances
   * should be added.
   */
  public void getRules(Digester digester) {
      // The empty pattern leaves it to the rules XML to decide which element this rule fires on.
      digester.addRule("", this);
  }

}
