/*
 * Element names of the two request children that select the transaction; WebService skips them
 * when building parameters.
 */
package ar.com.zenremex.sam.ws.fe;

public class WSGlobals {
    public static final String TRX_MANAGER_KEY="transaction-manager";
    public static final String TRX_NAME_KEY="transaction-name";

}
