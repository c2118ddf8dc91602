/*
 * Extends ITransaction with a transaction name and a parameter name, each kept through a setter
 * and getter pair.
 */
package ar.com.zenremex.sam;

public interface IIterativeTransaction extends ar.com.zenremex.sam.ITransaction {
    public void setTransactionName(String transactionName) ;
    public String getTransactionName() ;
    public void setParameterName(String parameterName) ;
    public String getParameterName() ;
}
