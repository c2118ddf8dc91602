/*
 * Drives the Struts side of the example application over HTTP and checks the SAM context it keeps
 * in the HTTP session. All tests share one ExampleApp started for the class, and newSession()
 * clears the cookie after each test so the next test starts in a new session. sessionContext()
 * uses the current cookie to look up the session in Jetty's session handler and read the IContext
 * stored under SAMStrutsGlobals.SAM_CONTEXT_KEY. It therefore needs an earlier request to have set
 * a cookie.
 */
package ar.com.zenremex.sam.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.struts.SAMStrutsGlobals;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpSession;
import org.eclipse.jetty.server.session.SessionHandler;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StrutsTest {

	private static ExampleApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = new ExampleApp();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@After
	public void newSession() {
		app.cookie = null;
	}

	private static IContext sessionContext() {
		SessionHandler sessions = app.webapp.getSessionHandler();
		// The cookie is name=value; the value after '=' is turned by the id manager into the id
		// the handler looks sessions up by.
		HttpSession session = sessions.getSession(sessions.getSessionIdManager().getId(app.cookie.substring(app.cookie.indexOf('=') + 1)));
		return (IContext) session.getAttribute(SAMStrutsGlobals.SAM_CONTEXT_KEY);
	}

	@Test
	public void runsTransactionsOfTheSamThePluginConfigured() throws Exception {
		String page = app.request("bank.do", null, null);
		assertTrue(page, page.startsWith("200\n"));
		// Cid's balance is left open because acceptsAFormOnce may already have deposited into it
		// in the shared database.
		assertTrue(page, page.contains("<ul>\n<li>1 Ann 100.00</li>\n<li>2 Bob 50.00</li>\n<li>3 Cid "));
		// min=20 drops Cid, so Bob is the last item before the list closes.
		assertTrue(app.request("bank.do?method=unspecified&min=20", null, null).contains("<li>2 Bob 50.00</li>\n</ul>"));
	}

	@Test
	public void keepsOneContextForASession() throws Exception {
		app.request("bank.do", null, null);
		IContext first = sessionContext();
		assertNotNull(first);
		// A second request in the same session, to another method, must reuse the context rather
		// than create one.
		app.request("bank.do?method=form", null, null);
		assertSame(first, sessionContext());
		// Dropping the cookie starts a new session, which gets a context of its own.
		app.cookie = null;
		app.request("bank.do", null, null);
		assertTrue(first != sessionContext());
	}

	@Test
	public void answersAnUnknownMethodWithTheDispatchMessage() throws Exception {
		String page = app.request("bank.do?method=fly", null, null);
		assertTrue(page, page.startsWith("500\n"));
		// The error page HTML-escapes the message, hence &apos; around the method name.
		assertTrue(page, page.contains("Action[/bank] does not contain method named &apos;fly&apos;"));
		// execute itself is no method to dispatch to
		page = app.request("bank.do?method=execute", null, null);
		assertTrue(page, page.startsWith("500\n"));
		assertTrue(page, page.contains("Do not use &apos;execute&apos; or &apos;perform&apos; with DispatchAction."));
	}

	@Test
	public void acceptsAFormOnce() throws Exception {
		// Captures the value of the Struts token hidden field from the form page; the cookie set
		// by this request ties the token to the session.
		Matcher token = Pattern.compile("TOKEN\" value=\"(\\w+)\"").matcher(app.request("bank.do?method=form", null, null));
		assertTrue(token.find());
		String form = "method=deposit&id=3&amount=5&" + URLEncoder.encode("org.apache.struts.taglib.html.TOKEN", "UTF-8")
				+ "=" + token.group(1);
		String page = app.request("bank.do", "application/x-www-form-urlencoded", form);
		// The deposit of 5 raises Cid from 10.00 to 15.00.
		assertTrue(page, page.contains("<li>3 Cid 15.00</li>"));
		page = app.request("bank.do", "application/x-www-form-urlencoded", form);
		// Sending the same token again is refused, and the following request shows the balance
		// still at 15.00.
		assertTrue(page, page.contains("<h1>Already submitted</h1>"));
		assertTrue(app.request("bank.do", null, null).contains("<li>3 Cid 15.00</li>"));
	}

	@Test
	public void usesTheContainersDataSource() throws Exception {
		String page = app.request("bank.do?method=jndi", null, null);
		assertTrue(page, page.contains("<li>{jndi=[3], jndiNative=[3], jndiWS=[3]}</li>"));
	}

	@Test
	public void endingTheSessionDestroysItsContextAndDataSources() throws Exception {
		// After the login, the session's context holds exactly one data source.
		String page = app.request("bank.do?method=login&user=CLERK&password=secret", null, null);
		assertTrue(page, page.contains("<li>[Ann, Bob, Cid]</li>"));
		IContext context = sessionContext();
		assertEquals(1, context.getDataSources().size());
		// The context object was fetched before the logout, so the assertions can still see what
		// ending the session did to it after the session is gone.
		app.request("bank.do?method=logout", null, null);
		assertNull(context.getUserName());
		assertTrue(context.getDataSources().isEmpty());
	}
}
