package ar.com.zenremex.sam.example;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.struts.SAMDispatchAction;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.taglib.html.Constants;

/**
 * The example application's action (/bank.do?method=...): each method runs transactions of the
 * example's BANK manager with the session's SAM context and shows the result.
 */
public class BankAction extends SAMDispatchAction {

	/**
	 * The accounts, with a link to the deposit form.
	 */
	public ActionForward unspecified(ActionMapping mapping, ActionForm form, IContext context,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map params = new HashMap();
		params.put("min", request.getParameter("min") != null ? request.getParameter("min") : "0");
		params.put("found", new HashMap());
		execute("BANK", "accounts", params, context);
		PrintWriter out = page(response, "Accounts");
		for (Iterator i = ((List) ((Map) params.get("found")).get("rows")).iterator(); i.hasNext();) {
			DynaBean row = (DynaBean) i.next();
			out.println("<li>" + row.get("id") + " " + row.get("owner") + " " + row.get("balance") + "</li>");
		}
		out.println("</ul><p>Session context: " + context.getUserName() + "</p>");
		out.println("<p><a href=\"bank.do?method=form\">Deposit</a></p></body></html>");
		return null;
	}

	/**
	 * The deposit form, carrying the session's transaction token.
	 */
	public ActionForward form(ActionMapping mapping, ActionForm form, IContext context,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		saveToken(request);
		PrintWriter out = page(response, "Deposit");
		out.println("</ul><form method=\"post\" action=\"bank.do\">"
				+ "<input type=\"hidden\" name=\"method\" value=\"deposit\"/>"
				+ "<input type=\"hidden\" name=\"" + Constants.TOKEN_KEY + "\" value=\""
				+ request.getSession().getAttribute(Globals.TRANSACTION_TOKEN_KEY) + "\"/>"
				+ "Account <input name=\"id\" value=\"1\"/> Amount <input name=\"amount\" value=\"10\"/>"
				+ "<input type=\"submit\"/></form></body></html>");
		return null;
	}

	/**
	 * Deposits once per form: a second submission of the same form is refused.
	 */
	public ActionForward deposit(ActionMapping mapping, ActionForm form, IContext context,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		checkToken(request);
		Map params = new HashMap();
		params.put("id", request.getParameter("id"));
		params.put("amount", request.getParameter("amount"));
		execute("BANK", "deposit", params, context);
		return unspecified(mapping, form, context, request, response);
	}

	/**
	 * Signs the session in as a database user, for the transactions on user data sources.
	 */
	public ActionForward login(ActionMapping mapping, ActionForm form, IContext context,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		context.setUserName(request.getParameter("user"));
		context.getPasswords().put("BANKDB", request.getParameter("password"));
		return owners(mapping, form, context, request, response);
	}

	/**
	 * The owners, read through the user's own data source.
	 */
	public ActionForward owners(ActionMapping mapping, ActionForm form, IContext context,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map params = new HashMap();
		execute("BANK", "owners", params, context);
		PrintWriter out = page(response, "Owners");
		out.println("<li>" + params.get("owners") + "</li></ul></body></html>");
		return null;
	}

	/**
	 * Counts the accounts through the container's data source, with each connection factory.
	 */
	public ActionForward jndi(ActionMapping mapping, ActionForm form, IContext context,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map params = new HashMap();
		execute("BANK", "countJndi", params, context);
		execute("BANK", "countNative", params, context);
		execute("BANK", "countWS", params, context);
		PrintWriter out = page(response, "Accounts counted through JNDI");
		out.println("<li>" + new java.util.TreeMap(params) + "</li></ul></body></html>");
		return null;
	}

	/**
	 * Ends the session, and with it the session's SAM context.
	 */
	public ActionForward logout(ActionMapping mapping, ActionForm form, IContext context,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.getSession().invalidate();
		page(response, "Signed out").println("</ul></body></html>");
		return null;
	}

	private static PrintWriter page(HttpServletResponse response, String title) throws Exception {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><ul>");
		return out;
	}
}
