package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.ITransaction;
import ar.com.zenremex.sam.TransactionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChainExecutionContext implements IExecutionContext {
	/**
	 * log de la transacción.
	 */
	private static final Log log = LogFactory
			.getLog(ChainExecutionContext.class);

	/**
	 * Keyed by transaction class name, so all transactions of one type share one execution context
	 * in the chain.
	 */
	private Map execContexts = new HashMap();

	/**
	 * Obtiene el Execution Context para la transacción que se pasa como
	 * parámetro. Si ya existe un Execution Context para esa transacción lo
	 * devuelve. En caso contrario crea uno para la transacción.
	 * @param ctx contexto
	 * @param trx trx
	 * @return execution context
	 * @throws TransactionException
	 */
	public IExecutionContext getExecContext(IContext ctx, ITransaction trx)
			throws TransactionException {

		String trxTypeName = trx.getTransactionType().getName();
		// Created on the first request for a type and reused for every later request.
		IExecutionContext ec = (IExecutionContext) execContexts.get(trxTypeName);
		if (ec == null) {
			ec = trx.createExecutionContext(ctx);
			execContexts.put(trxTypeName, ec);
		}
		return ec;
	}

	/**
	 * Destruye todos los execution contexts creados.
	 * @param ctx contexto.
	 * @param commit commit o rollback
	 */
	public void destroy(IContext ctx, boolean commit) {
		Iterator iter = execContexts.keySet().iterator();
		while (iter.hasNext()) {
			String trxTypeName = (String)iter.next();
			IExecutionContext ec = (IExecutionContext)execContexts.get(trxTypeName);
			try {
				// A failing destroy is logged and the loop goes on, so every context is attempted.
				// The map itself is not emptied.
				ec.destroy(ctx, commit);
			} catch(Exception e) {
				log.error("Error while destroying execution context. TrxTypeName: " + trxTypeName + " ExecContext: "  + ec, e);
			}
		}
	}
}
