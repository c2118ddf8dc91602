/*
 * Default transaction base. The init and destroy hooks do nothing, the two-argument execute
 * forwards to the three-argument form with null as the last argument, and every transaction gets
 * the shared dummy execution context unless a subclass overrides it.
 */
package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.ITransaction;
import ar.com.zenremex.sam.ITransactionManager;
import ar.com.zenremex.sam.TransactionException;

public abstract class AbstractTransaction implements ITransaction
{
	private ITransactionManager transactionManager;

	private String name;

	public void init() throws TransactionException
	{
	}

	public void execute(IContext context, Object parameter) 
							throws TransactionException
	{
		execute(context, parameter, null);
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setTransactionManager(ITransactionManager value)
	{
		this.transactionManager = value;
	}
	
	public ITransactionManager getTransactionManager()
	{
		return transactionManager;
	}
	
	/**
	 * ChainExecutionContext caches this result per transaction type name, so every transaction of
	 * one class in a chain shares the first context created.
	 */
	public IExecutionContext createExecutionContext(IContext context) 
												throws TransactionException
	{
		return DummyExecutionContext.getInstance();
	}
	
	public Class getParameterType()
	{
		return Object.class;
	}
	
	/**
	 * Returns the runtime subclass, whose name ChainExecutionContext uses as its cache key.
	 */
	public Class getTransactionType()
	{
		return getClass();
	}
	
	public void destroy() throws TransactionException
	{
	}
}
