/*
 * Starts the example web application in an embedded Jetty server and lets tests talk to it over
 * HTTP. The constructor configures the WebAppContext and starts the server, so an instance is live
 * as soon as it is built. url() reads back the port the connector actually bound. request() sends
 * through HttpURLConnection and carries the session cookie from one response into later requests.
 * Callers call stop() when they are done.
 */
package ar.com.zenremex.sam.example;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * The example web application in an embedded Jetty on a free loopback port.
 */
public class ExampleApp {

	/**
	 * Port 0 lets the system pick a free port, which url() reads back after start.
	 */
	public final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));

	public final WebAppContext webapp = new WebAppContext("example", "/");

	/**
	 * Holds only the name=value part of the last Set-Cookie header; tests set it to null to begin
	 * a new session.
	 */
	public String cookie;

	public ExampleApp() throws Exception {
		this(null);
	}

	/**
	 * @param base the web application's files, when not those of the example folder alone
	 */
	public ExampleApp(Resource base) throws Exception {
		// With a null base, the "example" resource path given in the field initializer is used
		// unchanged; otherwise the descriptor is set explicitly to the example's web.xml.
		if (base != null) {
			webapp.setBaseResource(base);
			webapp.setDescriptor("example/WEB-INF/web.xml");
		}
		// Parent loader priority loads classes from the test class path first, so an object the
		// web app stores (such as the IContext that StrutsTest reads from the session) can be cast
		// to the test's own class.
		webapp.setParentLoaderPriority(true);
		// The Env and Plus configurations bring in JNDI entries from the Jetty descriptors, which
		// the jndi request in StrutsTest relies on.
		webapp.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(),
				new MetaInfConfiguration(), new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration()});
		server.setHandler(webapp);
		server.start();
	}

	public String url(String path) {
		// The first connector is the one built from the constructor's socket address, and its
		// local port is only known after start.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/" + path;
	}

	/**
	 * Sends the request (a POST when body is not null) in the session of the last cookie and
	 * returns the status code, a newline and the body.
	 */
	public String request(String path, String contentType, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
		if (cookie != null) {
			con.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			// An empty quoted SOAPAction header goes with every POST, including the form posts of
			// StrutsTest.
			con.setRequestProperty("SOAPAction", "\"\"");
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int status = con.getResponseCode();
		// The cookie is replaced whenever the server sends one, so later requests join the newest
		// session.
		if (con.getHeaderField("Set-Cookie") != null) {
			cookie = con.getHeaderField("Set-Cookie").split(";")[0];
		}
		// For status 400 and above, getInputStream throws, so the error stream is read instead; it
		// may be null, which the loop's check turns into an empty body.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			text.write(buf, 0, n);
		}
		return status + "\n" + text.toString("UTF-8");
	}

	public void stop() throws Exception {
		server.stop();
	}
}
