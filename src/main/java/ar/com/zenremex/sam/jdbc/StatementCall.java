package ar.com.zenremex.sam.jdbc;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a call statement with its parameters. It is used to call stored
 * procedures.
 * <p>
 * <table>
 * <tr><td>statement</td><td>is the name of the stored procedure to call.</td></tr>
 * <tr><td>statementCall</td><td>the call to the statement with parameter
 * place holders represented as questions marks (?), surrounded by the SQL
 * statement-call escape clause: '{ call }'</td></tr>
 * </table>
 *
 */
public class StatementCall {

    private List inputParameters;
    private List outputParameters;
    private List outputRSParameters;
    private String statement;
    private String statementCall;
    /**
     * Placeholder count, shared by input parameters and non-cursor output parameters: the highest
     * position given so far.
     */
    private int parameters = 0;
    
    public StatementCall() {
        super();
        this.inputParameters = new ArrayList();
        this.outputParameters = new ArrayList();
        this.outputRSParameters = new ArrayList();
    }
    
    public void addInputParameter(final InputParameter param) {
        // A parameter with an explicit position keeps it, and the next one without a position
        // follows the highest position given. For example, explicit position 1 and then no
        // position give positions 1 and 2, and the call "{ call p(?, ?) }".
        if (param.getPosition() == -1) {
            param.setPosition(++parameters);
        }
        parameters = Math.max(parameters, param.getPosition());
        this.inputParameters.add(param);
        // Clears the cached call so the next getStatementCall rebuilds it with the new count.
        this.statementCall = null;
    }
    
    public List getInputParameters() {
        return this.inputParameters;
    }
        
    public void addOutputParameter(final OutputParameter param) {
        this.statementCall = null;
        // CURSOR outputs get no position or placeholder. A null sqlTypeName throws
        // NullPointerException here.
        if (param.getSqlTypeName().equals("CURSOR")) {
            this.outputRSParameters.add(param);
        } else {
            if (param.getPosition() == -1) {
                param.setPosition(++parameters);
            }
            parameters = Math.max(parameters, param.getPosition());
            this.outputParameters.add(param);
        }
    }
    
    public List getOutputParameters() {
        return this.outputParameters;
    }
    
    public List getOutputRSParameters() {
        return this.outputRSParameters;
    }

    public void setStatement(final String value) {
        this.statement = value;
        this.statementCall = null;
    }
    
    public String getStatement() {
        return this.statement;
    }

    /**
     * A string set here is kept only until the next add or setStatement clears it.
     */
    public void setStatementCall(final String value) {
        this.statementCall = value;
    }
    
    public String getStatementCall() {
        // Built lazily and cached. For statement "p" with 3 counted parameters this gives "{ call
        // p(?, ?, ?) }"; with none it gives "{ call p() }".
        if (this.statementCall == null) {
            StringBuffer bufPlaceH = new StringBuffer();
            for (int i=0 ; i < parameters ; i++) {
                bufPlaceH.append("?");
                // Puts a separator only between placeholders, never after the last one.
                if ((i+1) < parameters) { 
                    bufPlaceH.append(", "); 
                }
            }
            StringBuffer bufStatement = new StringBuffer("{ call ");
            bufStatement.append(this.statement);
            bufStatement.append("(");
            bufStatement.append(bufPlaceH.toString());
            bufStatement.append(") }");
            this.statementCall = bufStatement.toString();
        }
        return this.statementCall;
    }
    
    public String toString() {               
        StringBuffer buf = new StringBuffer("<StatementCall ");
        buf.append(new StringBuffer("statement='").append(this.statement).append("' ").toString());
        buf.append(new StringBuffer("statementCall='").append(this.statementCall).append("' ").toString());
        buf.append(new StringBuffer("inputParameters='").append(this.inputParameters).append("' ").toString());
        buf.append(new StringBuffer("outputParameters='").append(this.outputParameters).append("' ").toString());
        buf.append(new StringBuffer("outputRSParameters='").append(this.outputRSParameters).append("' ").toString());
        buf.append(">");
        return buf.toString();
    }
}
