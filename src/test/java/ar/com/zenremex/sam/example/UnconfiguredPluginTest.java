/*
 * Starts the example with the test's own WEB-INF/struts-config.xml placed in front of the
 * example's, and checks that the action servlet fails to start. The servlet then stays permanently
 * unavailable and keeps the plugin's error message.
 */
package ar.com.zenremex.sam.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.junit.Test;

public class UnconfiguredPluginTest {

	@Test
	public void theApplicationReportsThePluginUnavailable() throws Exception {
		// the test's WEB-INF/struts-config.xml comes first, over the example's
		ExampleApp app = new ExampleApp(new ResourceCollection(new Resource[] {
				Resource.newResource("src/test/resources/unconfigured"), Resource.newResource("example")}));
		try {
			// Jetty answers 404 for a servlet that is permanently unavailable
			assertTrue(app.request("bank.do", null, null).startsWith("404\n"));
			// "action" is the servlet's name in the example's web.xml, and its holder keeps the
			// UnavailableException that init threw.
			ServletHolder action = app.webapp.getServletHandler().getServlet("action");
			assertFalse(action.isAvailable());
			assertEquals("Error while  creating Service Access Manager; Missing SAMPlugin configuration",
					action.getUnavailableException().getMessage());
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the server running.
			app.stop();
		}
	}
}
