/*
 * Tests the WS transactions end to end against an Axis server on a free loopback port, started
 * once for the class. The server hosts the services the tests call as Bank, Docs, Plain and
 * Strict. Each test points a transaction at one service by putting its URL in the parameter map.
 * It then runs the transaction through the SAM with a context for "ann" and reads the outputs back
 * from the same map. The cases cover RPC calls, DynaBeans, document style calls, documents sent as
 * text, an endpoint taken from a WSDL, and faults, timeouts and refused connections.
 */
package ar.com.zenremex.sam.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ar.com.zenremex.sam.Bank;
import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.TransactionException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.dom4j.Document;
import java.io.StringReader;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.io.SAXReader;
import org.dom4j.dom.DOMDocument;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WSTransactionsTest {

	private static AxisServer server;

	private IServiceAccessManager sam;
	private IContext ctx;

	@BeforeClass
	public static void start() throws Exception {
		server = new AxisServer("/ws/server-config.wsdd");
		// Saves the running server's WSDL for the Bank service, whose address holds this run's
		// port, to target/bank.wsdl before any test runs. takesTheEndpointFromTheWsdl gives
		// greetAnn no endpoint.
		InputStream wsdl = new URL(server.url("Bank") + "?wsdl").openStream();
		Files.copy(wsdl, Paths.get("target/bank.wsdl"), StandardCopyOption.REPLACE_EXISTING);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		Bank.reset();
		sam = Bank.sam();
		ctx = Bank.context("ann", null);
	}

	/**
	 * Sets the endpoint to the named service on the test server and returns the same map, which by
	 * then holds the outputs.
	 */
	private Map call(String trx, String service, Map params) throws Exception {
		params.put(WSAbstractTransaction.MD_ENDPOINT, server.url(service));
		sam.execute("WS." + trx, ctx, params);
		return params;
	}

	private static Map map(String key, Object value) {
		Map map = new HashMap();
		map.put(key, value);
		return map;
	}

	@Test
	public void callsRpcOperations() throws Exception {
		Map params = map("name", "Bob");
		params.put("branch", "Centro");
		// The branch value must come back in the greeting, through the SOAP header that greet
		// reads.
		assertEquals("Hello Bob at Centro", call("greet", "Bank", params).get("greeting"));
		// 1 + 2 + 3 gives 6, and a null array totals 0.
		assertEquals(new Integer(6), call("total", "Bank", map("values", new Integer[] {1, 2, 3})).get("total"));
		assertEquals(new Integer(0), call("total", "Bank", map("values", null)).get("total"));
		assertEquals(Arrays.asList("a", "b"), Arrays.asList((Object[]) call("letters", "Bank", map("word", "ab")).get("letters")));

		Person ann = new Person();
		ann.setName("Ann");
		ann.setAge(30);
		Person older = (Person) call("older", "Bank", map("person", ann)).get("older");
		assertEquals("Ann", older.getName());
		assertEquals(31, older.getAge());
	}

	@Test
	public void sendsAndReadsDynaBeans() throws Exception {
		BasicDynaClass type = new BasicDynaClass("person", null, new DynaProperty[] {
				new DynaProperty("name", String.class), new DynaProperty("age", Integer.class),
				new DynaProperty("friend", DynaBean.class)});
		DynaBean friend = type.newInstance();
		friend.set("name", "Cid");
		friend.set("age", new Integer(7));
		DynaBean ann = type.newInstance();
		ann.set("name", "Ann");
		ann.set("age", new Integer(30));
		ann.set("friend", friend);
		// The result comes back under olderReturn, aged from 30 to 31, with the nested friend's
		// values intact.
		DynaBean older = (DynaBean) call("olderDyna", "Bank", map("person", ann)).get("olderReturn");
		assertEquals("Ann", older.get("name"));
		assertEquals(new Integer(31), older.get("age"));
		// the friend is declared under a localPart with no deserializer of its own
		assertEquals("Cid", ((DynaBean) older.get("friend")).get("name"));
		assertEquals(new Integer(7), ((DynaBean) older.get("friend")).get("age"));
		// The nicknames, sent as repeated elements, arrive as a List holding the lowercased name.
		assertEquals(Arrays.asList("ann"), older.get("nicknames"));
	}

	@Test
	public void takesTheEndpointFromTheWsdl() throws Exception {
		Map params = new HashMap();
		sam.execute("WS.greetAnn", ctx, params);
		assertEquals("Hello Ann", params.get("greeting"));
	}

	@Test
	public void callsDocumentOperations() throws Exception {
		assertEquals(Arrays.asList("x", "y"), call("list", "Docs", map("words", "x y")).get("items"));
		// DocsService gives each person its position as its age, so Bob, second in "Ann Bob", has
		// age 1.
		List people = (List) call("people", "Docs", map("words", "Ann Bob")).get("people");
		assertEquals("Bob", ((Person) people.get(1)).getName());
		assertEquals(1, ((Person) people.get(1)).getAge());
		// a call without an output parameter
		assertEquals("x", call("send", "Docs", map("words", "x")).get("words"));
	}

	@Test
	public void sendsADocumentAsText() throws Exception {
		DOMDocument doc = (DOMDocument) new SAXReader(DOMDocumentFactory.getInstance())
				.read(new StringReader("<!DOCTYPE a [<!ELEMENT a ANY>]><a><b>1</b></a>"));
		Document echoed = (Document) call("echoDocument", "Plain", map("document", doc)).get("echoed");
		// The input's document type declaration is not expected back, only its content.
		assertNull(echoed.getDocType());
		assertEquals("1", echoed.valueOf("/a/b"));
		echoed = (Document) call("echoText", "Plain", new HashMap()).get("echoed");
		assertEquals("<Error>not xml</Error>", echoed.getRootElement().asXML());
	}

	@Test
	public void reportsFaults() throws Exception {
		try {
			call("boom", "Bank", new HashMap());
			fail();
		} catch (WSTransactionException e) {
			assertEquals("Boom", e.getFaultCode());
			assertEquals("boom!", e.getFaultString());
			assertEquals("no funds", e.getFaultDetails()[0].getTextContent());
		}
		try {
			// No reason is passed, yet the declared fault comes back as the cause, with the reason
			// "closed".
			call("refuse", "Strict", new HashMap());
			fail();
		} catch (WSTransactionException e) {
			assertTrue(e.getCause() instanceof AccountFault);
			assertEquals("closed", ((AccountFault) e.getCause()).getReason());
		}
		try {
			// slow sleeps two seconds, and the call is expected to hit a read timeout before then.
			call("slow", "Bank", new HashMap());
			fail();
		} catch (WSTransactionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Read timed out"));
		}
		// Opening and closing a socket yields a port that nothing listens on. sam.execute is
		// called directly because call would replace this endpoint with the live server's.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		Map params = map("name", "x");
		params.put(WSAbstractTransaction.MD_ENDPOINT, "http://127.0.0.1:" + closed.getLocalPort() + "/axis/services/Bank");
		try {
			sam.execute("WS.greet", ctx, params);
			fail();
		} catch (WSTransactionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Connection refused"));
		}
	}
}
