package ar.com.zenremex.sam.list;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.impl.AbstractTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This transaction wrapper can be used when we have a transaction that
 * returns more than one output parameter.
 * <p>
 * The elements of the given list are mapped, in order, to the names of the
 * input parameters; after the wrapped transaction is executed, the values of
 * the output parameters are appended to the same list.
 */
public class ListTransactionWrapper extends AbstractTransaction {

	/**
	 * This method doesn't uses in this class.
	 */
	public void init() throws TransactionException {
	}

	/**
	 * @param parameters this must be a List of objects.
	 */
	public final void execute(IContext context, Object parameters, IExecutionContext ec) throws TransactionException {
		if (parameters == null) throw new NullPointerException("The 'parameters' parameter must have a value");
		List list;
		try {
			// A non-List argument raises ClassCastException here, which is reported as a
			// TransactionException.
			list = (List) parameters;
		} catch (Exception ex) {
			throw new TransactionException("ListTransactionWrapper can only use a List as parameter");
		}
		// Elements map to input parameters by position, so the sizes must match exactly. After a
		// run the list has grown by the outputs, so reusing it fails here unless there are no
		// outputs.
		if (list.size() != inputParameters.size()) {
			throw new TransactionException("The number of parameters on the list is not equal to the number of defined input parameters.");
		}
		Map params = new HashMap();
		int i = 0;
		// The i-th element is bound to the i-th input parameter, in the order they were added.
		// Duplicate names keep the last value.
		for (Iterator ipIter = inputParameters.iterator(); ipIter.hasNext();) {
			ListTransactionParameter ip = (ListTransactionParameter) ipIter.next();
			Object value = list.get(i);
			params.put(ip.getName(), value);
			i++;
		}
		// The wrapped transaction receives this same map, and its outputs are read back from it.
		getTransactionManager().execute(transactionName, context, params, ec);
		// Outputs are appended after the inputs: 2 inputs and 1 output give a list of 3. A name
		// missing from the map appends null. The list must accept add().
		for (Iterator opIter = outputParameters.iterator(); opIter.hasNext();) {
			ListTransactionParameter op = (ListTransactionParameter) opIter.next();
			Object value = params.get(op.getName());
			list.add(value);
		}
		params.clear();		
	}
	/**
	 * @return the execution context of the wrapped transaction.
	 */
	public IExecutionContext createExecutionContext(IContext context) throws TransactionException {
		// The execution context comes from the wrapped transaction, not from this wrapper.
		return getTransactionManager().createExecutionContext(getTransactionName(), context);
	}

	/**
	 * This method doesn't uses in this class.
	 */
	public void destroy() throws TransactionException {
	}

    /**
     * @param transactionName the name of the transaction to invoke.
     */
    public void setTransactionName(String transactionName) {
    	this.transactionName = transactionName;
    }

    /**
     * @return the name of the transaction to invoke.
     */
    public String getTransactionName() {
    	return transactionName;
    }
    
    /**
     * Adds a input parameter.
     */
    public void addInputParameter(ListTransactionParameter param) {
    	inputParameters.add(param);
    }

	/**
	 * @return All the input parameters to this transaction.
	 */
	public List getInputParameters() {
		// This is the live list, so changes affect later executions.
		return inputParameters;
	}
    
    /**
     * Adds a output parameter.
     */
    public void addOutputParameter(ListTransactionParameter param) {
    	outputParameters.add(param);
    }

	/**
	 * @return All the output parameters from this transaction.
	 */
	public List getOutputParameters() {
		return outputParameters;
	}

    /**
     * Overwrite the toString method.
     */
	public String toString() {
		StringBuffer buffer = new StringBuffer("<TransactionWrapper ");
		buffer.append("transactionName='" + transactionName + "' ");
		buffer.append("inputParameters='" + inputParameters + "' ");
		buffer.append("outputParameters='" + outputParameters + "' ");
		buffer.append(">");
		return buffer.toString();
	}

    // MEMBERS
	private static final Log log = LogFactory.getLog(ListTransactionWrapper.class);

	// the transaction to invoke.
    private String transactionName;

	// All the in parameter names.
	private List inputParameters = new ArrayList();

	// All the out parameter names.
	private List outputParameters = new ArrayList();

}
