/*
 * Base for context factories: it keeps the context manager linked through setContextManager, and
 * subclasses read that manager's settings through getContextManager.
 */
package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IContextFactory;
import ar.com.zenremex.sam.IContextManager;

public abstract class AbstractContextFactory implements IContextFactory
{
	private IContextManager manager;
	public void setContextManager(IContextManager manager)
	{
		this.manager = manager;
	}
	public IContextManager getContextManager()
	{
		return this.manager;
	}
}
