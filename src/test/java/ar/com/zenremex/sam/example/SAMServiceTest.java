/*
 * Exercises the SOAP service of the example application end to end through one ExampleApp shared
 * by the class. soap() wraps an operation and its content in a SOAP 1.1 envelope, and execute()
 * adds the BANK manager and a transaction name. body() cuts the status line and the SOAP body out
 * of a response, so the tests compare plain strings. The server starts once before all tests and
 * stops after them.
 */
package ar.com.zenremex.sam.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SAMServiceTest {

	private static ExampleApp app;

	@BeforeClass
	public static void start() throws Exception {
		app = new ExampleApp();
		// ExampleApp keeps the cookie from this response, so every SOAP call below runs in the
		// session this request opened.
		app.request("bank.do", null, null);
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	/**
	 * The prefix sam is bound to urn:sam, and xsi is declared so that parameters can carry type
	 * hints such as xsi:type="xsi:int".
	 */
	static String soap(String operation, String content) throws Exception {
		return app.request("services/SAMService", "text/xml; charset=utf-8",
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
				+ "<sam:" + operation + " xmlns:sam=\"urn:sam\">" + content + "</sam:" + operation + ">"
				+ "</soapenv:Body></soapenv:Envelope>");
	}

	private static String execute(String transaction, String parameters) throws Exception {
		return soap("executeTransaction", "<sam:transaction-manager>BANK</sam:transaction-manager>"
				+ "<sam:transaction-name>" + transaction + "</sam:transaction-name>" + parameters);
	}

	/**
	 * The SOAP body of the response, without the white space between elements.
	 */
	private static String body(String response) {
		String flat = response.replaceAll(">\\s+<", "><");
		// The first four characters are the status code and its newline, for example "200\n", and
		// 14 is the length of "<soapenv:Body>". This relies on a three-digit status and on the
		// response using the soapenv prefix.
		return flat.substring(0, 4) + flat.substring(flat.indexOf("<soapenv:Body>") + 14, flat.indexOf("</soapenv:Body>"));
	}

	@Test
	public void runsATransactionAndWritesItsMappedOutput() throws Exception {
		// A min of 50 keeps Ann with 100.00 and Bob with 50.00, so Cid's 10.00 is left out and the
		// bound counts as inclusive.
		assertEquals("200\n<executeTransaction><account><id>1</id><owner>Ann</owner><balance>100.00</balance></account>"
				+ "<account><id>2</id><owner>Bob</owner><balance>50.00</balance></account></executeTransaction>",
				body(execute("accounts", "<sam:min xsi:type=\"xsi:int\">50</sam:min>")));
		// the request's elements in a default namespace, without a prefix
		String request = app.request("services/SAMService", "text/xml; charset=utf-8",
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><executeTransaction xmlns=\"urn:sam\">"
				+ "<transaction-manager>BANK</transaction-manager><transaction-name>accounts</transaction-name>"
				+ "<min xsi:type=\"xsi:int\">60</min></executeTransaction></soapenv:Body></soapenv:Envelope>");
		// With min 60 only Ann's 100.00 remains, which shows that unprefixed elements in the
		// urn:sam default namespace are read like prefixed ones.
		assertEquals("200\n<executeTransaction><account><id>1</id><owner>Ann</owner><balance>100.00</balance></account>"
				+ "</executeTransaction>", body(request));
	}

	@Test
	public void wrapsSeveralOutputsAndWritesTheGenericForm() throws Exception {
		// overview has two outputs, each wrapped under its own name; count 3 and total 160.00 are
		// the three accounts, 100.00 + 50.00 + 10.00.
		assertEquals("200\n<executeTransaction><found.rows><account><id>1</id><owner>Ann</owner><balance>100.00</balance></account>"
				+ "</found.rows><totals><totals><count>3</count><total>160.00</total></totals></totals></executeTransaction>",
				body(execute("overview", "<sam:min xsi:type=\"xsi:int\">60</sam:min>")));
		assertEquals("200\n<executeTransaction><values><list><totals><count>3</count><total>160.00</total></totals></list>"
				+ "</values></executeTransaction>", body(execute("summary", "")));
	}

	@Test
	public void listsTheServices() throws Exception {
		String services = body(soap("getAvailableServices", ""));
		assertTrue(services, services.startsWith("200\n<availableServices><web-service>"));
		assertTrue(services, services.contains("<web-service><transactionName>summary</transactionName>"
				+ "<transactionManager>BANK</transactionManager><description>Count and total of the accounts</description></web-service>"));
		// Splitting on the opening tag gives one more piece than there are occurrences, so this
		// asserts exactly three services.
		assertEquals(3, services.split("<web-service>").length - 1);
	}

	@Test
	public void answersAnUnknownServiceWithAFault() throws Exception {
		String fault = body(execute("none", ""));
		assertTrue(fault, fault.startsWith("500\n<soapenv:Fault>"));
		// An unregistered name comes back as a SOAP fault with HTTP 500, and the faultstring names
		// the manager and the transaction joined by a dot.
		assertTrue(fault, fault.contains("<faultstring>ar.com.zenremex.GeneralException: No web service found under name:BANK.none</faultstring>"));
	}
}
