package ar.com.zenremex.sam.ws;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The message style service the document transactions call: it answers each request element with
 * a "...Response" holding a "...Result" with one child per word of the request's "words".
 */
public class DocsService {

	public Element[] list(Element[] request) throws Exception {
		return answer("list", request);
	}

	public Element[] people(Element[] request) throws Exception {
		return answer("people", request);
	}

	private Element[] answer(String op, Element[] request) throws Exception {
		Document doc = XMLUtils.newDocument();
		Element response = doc.createElementNS("urn:docs", op + "Response");
		Element result = doc.createElementNS("urn:docs", op.equals("people") ? "found" : op + "Result");
		response.appendChild(result);
		String words = request[0].getElementsByTagNameNS("*", "words").item(0).getTextContent();
		String[] each = words.split(" ");
		for (int i = 0; i < each.length; i++) {
			Element item = doc.createElement(op.equals("people") ? "ar.com.zenremex.sam.ws.Person" : "item");
			if (op.equals("people")) {
				item.appendChild(doc.createElement("name")).setTextContent(each[i]);
				item.appendChild(doc.createElement("age")).setTextContent(String.valueOf(i));
			} else {
				item.setTextContent(each[i]);
			}
			result.appendChild(item);
		}
		return new Element[] {response};
	}
}
