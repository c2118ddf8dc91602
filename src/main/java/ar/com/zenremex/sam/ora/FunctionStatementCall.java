package ar.com.zenremex.sam.ora;

/**
 * Represents a ORACLE function call.
 *
 * <p>
 * Builds a statement of the form <code>{ ? = call name(?, ...) }</code>.
 */
public class FunctionStatementCall extends StatementCall {

	public String getStatementCall() {
		// The call text is built once and cached, so later parameter or statement changes are
		// ignored.
		if (statementCall == null) {
			StringBuffer marks = new StringBuffer();
			// one parameter is the function result, bound to the leading "? ="
			for (int i = 0, c = inputParameters.size() + outputParameters.size() - 1; i < c ; i++) {
				marks.append("?");
				if ((i + 1) < c) {
					marks.append(", ");
				}
			}
			// For 2 inputs and 1 output the text is "{ ? = call name(?, ?) }".
			statementCall = new StringBuffer("{ ? = call ").append(statement).append("(").append(marks.toString()).append(") }").toString();
		}
		return statementCall;
	}
}
