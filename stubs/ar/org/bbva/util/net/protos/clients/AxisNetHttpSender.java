/*
 * Stand-in for the outside library's ar.org.bbva.util.net.protos.clients.AxisNetHttpSender, which
 * no registry serves: an Axis HTTP transport handler whose sending is done by Axis's HTTPSender.
 */
package ar.org.bbva.util.net.protos.clients;

import java.util.Properties;

import org.apache.axis.transport.http.HTTPSender;

public class AxisNetHttpSender extends HTTPSender {

	/**
	 * @param name the handler's name
	 * @param props the configuration the transport was created from
	 * @param prefix the prefix of this transport's keys in props
	 */
	public AxisNetHttpSender(String name, Properties props, String prefix) {
		setName(name);
	}
}
