package ar.com.zenremex.sam.ws.fe;

import static org.junit.Assert.assertEquals;

import ar.com.zenremex.sam.Bank;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.dom4j.io.DOMReader;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SAMServiceInitTest {

	@Test
	public void runsOnTheSamTheApplicationHandsIn() throws Throwable {
		Bank.reset();
		SAMService.initSAMService("ws/sam-services.xml", Bank.sam());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document request = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
				"<sam:executeTransaction xmlns:sam=\"urn:sam\"><sam:transaction-manager>BANK</sam:transaction-manager>"
				+ "<sam:transaction-name>byId</sam:transaction-name></sam:executeTransaction>")));
		Document response = new SAMService().executeTransaction(request);
		assertEquals("Ann Bob Cid Dee", new DOMReader().read(response).getRootElement().getStringValue()
				.replaceAll("\\s+|\\d", " ").trim().replaceAll(" +", " "));
	}
}
