/*
 * A declared Axis fault that carries a reason string; the service's refuse operation throws it.
 */
package ar.com.zenremex.sam.ws;

import java.io.IOException;
import javax.xml.namespace.QName;
import org.apache.axis.AxisFault;
import org.apache.axis.encoding.SerializationContext;

/**
 * The declared fault of the test bank service.
 */
public class AccountFault extends AxisFault {
	private String reason;

	public AccountFault() {
	}

	public AccountFault(String reason) {
		this.reason = reason;
	}

	/**
	 * Serializes the fault itself under the detail's name, so the reason travels in the fault
	 * detail. The no-argument constructor and the setter let a bean deserializer rebuild it.
	 */
	public void writeDetails(QName qname, SerializationContext context) throws IOException {
		context.serialize(qname, null, this);
	}

	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
}
