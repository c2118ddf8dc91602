/*
 * Provides operations that each exercise one part of the web service transactions: a SOAP header,
 * arrays, a bean, a timeout and two kinds of fault.
 */
package ar.com.zenremex.sam.ws;

import javax.xml.namespace.QName;
import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;

/**
 * The RPC service the web service transactions call (server-config.wsdd).
 */
public class BankService {

	public String greet(String name) throws Exception {
		// The branch comes from an optional urn:bank header. Without the header the greeting has
		// no " at " part, e.g. "Hello Bob".
		SOAPHeaderElement branch = MessageContext.getCurrentContext().getRequestMessage()
				.getSOAPEnvelope().getHeaderByName("urn:bank", "branch");
		return "Hello " + name + (branch != null ? " at " + branch.getValue() : "");
	}

	public int total(int[] values) {
		int sum = 0;
		// A null array counts as empty, so its total is 0.
		for (int i = 0; values != null && i < values.length; i++) {
			sum += values[i];
		}
		return sum;
	}

	public String[] letters(String word) {
		String[] letters = new String[word.length()];
		for (int i = 0; i < letters.length; i++) {
			letters[i] = word.substring(i, i + 1);
		}
		return letters;
	}

	public Person older(Person person) {
		person.setAge(person.getAge() + 1);
		person.setNicknames(new String[] {person.getName().toLowerCase()});
		return person;
	}

	/**
	 * Sleeps two seconds, so that a caller with a shorter read timeout fails.
	 */
	public String slow() throws InterruptedException {
		Thread.sleep(2000);
		return "late";
	}

	public String echo(String text) {
		return text;
	}

	public String refuse(String reason) throws AccountFault {
		throw new AccountFault(reason);
	}

	public String boom() throws AxisFault {
		Element detail = XMLUtils.StringToElement("urn:bank", "why", "no funds");
		// The fault test reads back the fault code urn:bank Boom and the single detail element
		// "why", which holds "no funds".
		throw new AxisFault(new QName("urn:bank", "Boom"), "boom!", null, new Element[] {detail});
	}
}
