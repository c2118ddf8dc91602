package ar.com.zenremex.sam.ora;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a Database stored procedure
 */
public class StatementCall
{
	/**
	 * The stored procedure's Database name.
	 */
    protected String statement;
    
    /**
     * The statement used for calling this stored procedure.
     */
    protected String statementCall;
    
    /**
     * The input parameters of this stored procedure.
     */
    protected List inputParameters;
    
    /**
     * The output parameters of this stored procedure.
     */
    protected List outputParameters;    
    
    /**
     * The highest position given to a parameter so far.
     */
    protected int parameters = 0;

    /**
     * Creates a new instance of the StatementCall class.
     */
    public StatementCall()
    {
        inputParameters = new ArrayList();
        outputParameters = new ArrayList();
    }

    /**
     * Adds an input parameter to this stored procedure.
     * 
     * @param param the input parameter to add.
     */
    public void addInputParameter(InputParameter param)
    {
        // Inputs and outputs share one counter starting at 1, so the order of the add calls
        // decides placement. For example, two inputs then one output get 1, 2, 3. An explicit
        // position is kept, and the next parameter without one follows the highest given.
        if (param.getPosition() == -1) {
            param.setPosition(++parameters);
        }
        parameters = Math.max(parameters, param.getPosition());

        inputParameters.add(param);
        // Clears the cached call text so the next getStatementCall rebuilds it with the new
        // placeholder count.
        statementCall = null;
    }

    /**
     * Gets the input parameters collection.
     * 
     * @return a collection of InputParameter objects
     */
    public List getInputParameters()
    {
        return inputParameters;
    }

    /**
     * Adds an output parameter to this stored procedure.
     * 
     * @param param the output parameter to add.
     */
    public void addOutputParameter(OutputParameter param)
    {
        if (param.getPosition() == -1) {
            param.setPosition(++parameters);
        }
        parameters = Math.max(parameters, param.getPosition());

        outputParameters.add(param);
        statementCall = null;
    }

    /**
     * Gets the collection of output parameters.
     * 
     * @return a collection of OutputParameter objects
     */
    public List getOutputParameters()
    {
        return outputParameters;
    }

    /**
     * Sets the stored procedure Database name.
     * 
     * @param statement the stored procedure Database name.
     */
    public void setStatement(String statement)
    {
        this.statement = statement;
        // The cached call embeds the name, so it is cleared here too.
        this.statementCall = null;
    }

    /**
     * Gets the stored procedure's Database name.
     * 
     * @return a String.
     */
    public String getStatement()
    {
        return statement;
    }

    /**
     * Sets the statement used to make the Database call.
     * 
     * @param statementCall the statement.
     */
    public void setStatementCall(String statementCall)
    {
        // A text set here is returned as is until the next add or setStatement clears it.
        this.statementCall = statementCall;
    }

    /**
     * Gets the statement a JDBC connection may use to call the underlying Database 
     * stored procedure.
     * 
     * @return a String.
     */
    public String getStatementCall()
    {
        if (statementCall == null) {
            StringBuffer t = new StringBuffer();

            // One placeholder per position up to the highest. For example, parameters = 3 gives
            // "{ call name(?, ?, ?) }", and 0 gives "{ call name() }".
            for (int i = 0; i < parameters; i++) {
                t.append("?");

                if ((i + 1) < parameters) { 
                    t.append(", ");
                }
            }

            statementCall = new StringBuffer("{ call ").append(statement).append("(").append(t.toString()).append(") }").toString();            
        }

        return statementCall;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */    
    public String toString()
    {
        StringBuffer buffer = new StringBuffer("<StatementCall ");

        buffer.append(new StringBuffer("statement='").append(statement).append("' ").toString());
        // Shows null until getStatementCall has built the text.
        buffer.append(new StringBuffer("statementCall='").append(statementCall).append("' ").toString());
        buffer.append(new StringBuffer("inputParameters='").append(inputParameters).append("' ").toString());        
        buffer.append(new StringBuffer("outputParameters='").append(outputParameters).append("' ").toString());
        buffer.append(">");

        return buffer.toString();
    }
}
