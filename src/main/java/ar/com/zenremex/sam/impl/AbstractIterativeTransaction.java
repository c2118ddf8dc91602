/*
 * Adds two plain string settings to the base transaction, a transaction name and a parameter name.
 * This class only stores them and prints them.
 */
package ar.com.zenremex.sam.impl;

import ar.com.zenremex.sam.IIterativeTransaction;

public abstract class AbstractIterativeTransaction extends AbstractTransaction implements IIterativeTransaction
{
	private String transactionName;

	private String parameterName;

	public void setTransactionName(String value)
	{
		this.transactionName = value;
	}

	public String getTransactionName()
	{
		return transactionName;
	}

	public void setParameterName(String value)
	{
		this.parameterName = value;
	}

	public String getParameterName()
	{
		return this.parameterName;
	}

	/**
	 * Fields that were never set print as the text null, e.g. transactionName='null'
	 * parameterName='p'.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("transactionName='" + transactionName + "' ");
		buffer.append("parameterName='" + parameterName + "'");

		return buffer.toString();
	}
}
