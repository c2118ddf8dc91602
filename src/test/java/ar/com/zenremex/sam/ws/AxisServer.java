/*
 * Starts Axis's SimpleAxisServer with the services of a WSDD resource, and builds service URLs
 * from the port it listens on.
 */
package ar.com.zenremex.sam.ws;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * Axis's own HTTP server on a free loopback port, serving the services of a WSDD file.
 */
public class AxisServer {

	private final SimpleAxisServer server = new SimpleAxisServer();

	private final ServerSocket socket;

	public AxisServer(String wsdd) throws Exception {
		InputStream config = AxisServer.class.getResourceAsStream(wsdd);
		server.setMyConfig(new FileProvider(config));
		// Port 0 lets the system pick a free port; the socket takes a backlog of 50 and binds to
		// loopback only. url reads the chosen port back from this socket.
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		server.setServerSocket(socket);
		// Passing true runs the server on a daemon thread, so it cannot keep the JVM alive if stop
		// is never called.
		server.start(true);
	}

	public String url(String service) {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/axis/services/" + service;
	}

	public void stop() {
		server.stop();
	}
}
