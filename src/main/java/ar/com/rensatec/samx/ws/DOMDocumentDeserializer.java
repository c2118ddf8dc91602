/*
 * Turns the end of a SOAP element into a dom4j Document, which becomes this deserializer's value.
 * When the message context property "DeserializeCurrentElement" is true, the whole current element
 * is converted and the flag is then set back to false. Otherwise only the element's first child is
 * used. A nested element is converted directly. A text child that starts with "<" has its DOCTYPE
 * removed and is parsed. Any other text, or a parse failure, yields an "Error" document that wraps
 * the text. At debug level the result is dumped by recursing through the tree.
 */
package ar.com.rensatec.samx.ws;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.apache.axis.MessageContext;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.NodeImpl;
import org.apache.axis.message.Text;
import org.apache.axis.utils.Messages;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMElement;
import org.dom4j.dom.DOMText;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class DOMDocumentDeserializer extends DeserializerImpl {
    protected static Log log =
            LogFactory.getLog(DOMDocumentDeserializer.class);

    /**
     * Used by eliminarDocType to find the declaration; the match is case-sensitive.
     */
    private static final String DOCTYPE_TAG = "<!DOCTYPE";

    /**
     * Builds a document with a single root named "Error" whose only content is the given text;
     * onEndElement uses it both for text that isn't XML and for parse failures.
     */
    private DOMDocument buildErrorDocument(String textoError) {
        DOMDocument doc = new DOMDocument();
        Element ele;

        ele = new DOMElement("Error");
        ele.add(new DOMText(textoError));
        doc.add(ele);
        return doc;
    }

    /**
     * Parses the text with external entities and external DTDs disabled.
     */
    private static Document parseText(String text) throws Exception {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Reads from the in-memory string; malformed text throws here and is caught by the caller,
        // which builds an error document.
        return reader.read(new StringReader(text));
    }

    public void onEndElement(String namespace,
                               String localName, DeserializationContext context)
            throws SAXException
    {
        try {
            MessageElement msgElem = context.getCurElement();
            // With no current element, the method returns without setting a value.
            if (msgElem == null)
                return;

            MessageContext messageContext = context.getMessageContext();
            Boolean currentElement =
                    (Boolean) messageContext.getProperty("DeserializeCurrentElement");
            // A missing property counts as false, so the first-child path is the default.
            if (currentElement == null || !currentElement.booleanValue()) {
                List children=msgElem.getChildren();

                if (children != null) {
                    // Only the first child is examined; any later children are ignored.
                    NodeImpl node = (NodeImpl) children.get(0);

                    if (node != null) {
                        if (node instanceof MessageElement) {
                            value = ((MessageElement) node).getAsDocument();
                        } else if (node instanceof Text) {
                            String text = ((Text) node).getData();
                            Document doc;
                            try {
                                // The test is on the first character only, so text such as " <a/>"
                                // with a leading space goes to the Error document instead of the
                                // parser.
                                if (text.startsWith("<")) {
                                    doc = parseText(this.eliminarDocType(text));
                                } else {
                                    doc = buildErrorDocument(text);
                                }
                            } catch (Exception e) {
                                log.error(e.getMessage(), e);
                                // The error text joins the exception message with the raw input,
                                // e.g. message "X" and text "<a" give "X: [<a]".
                                doc = buildErrorDocument(e.getMessage()
                                        + ": [" + text + "]");
                            }
                            value = doc;
                            // The dump walks the whole tree, so it is built only when debug output
                            // is enabled.
                            if (log.isDebugEnabled()) {
                                log.debug(dumpDocument(doc));
                            }
                        }
                    }
                }
            } else {
                value = msgElem.getAsDocument();

                // The flag works once: resetting it makes the next element take the first-child
                // path again.
                messageContext.setProperty("DeserializeCurrentElement",
                        Boolean.FALSE);
            }
        } catch (Exception exp) {
            log.error(Messages.getMessage("exception00"), exp);
            // Any failure, including one from getAsDocument, reaches the SAX parser as a
            // SAXException.
            throw new SAXException(exp);
        }
    }

    private static String dumpDocument(Document doc) {
        String buffer = "";
        Element ele;
        ele = doc.getRootElement();
        buffer += "---- Dump Document - Comienzo----\nRoot = " + ele.getName()
                + "\n";
        buffer += dumpElement(ele, "  ");
        buffer += "---- Dump Document - Fin ----\n";
        return buffer;
    }

    /**
     * Lists the attributes first. It then recurses into each child element with the indentation
     * widened by two spaces, or prints the text when the element holds only text.
     */
    private static String dumpElement(Element ele, String sangria) {
        Iterator iter;
        String buffer = "";

        iter = ele.attributeIterator();
        while (iter.hasNext()) {
            Attribute attr = (Attribute)iter.next();
            buffer += sangria + "Attribute : " + attr.getName() + " = "
                    + attr.getText() + "\n";
        }
        if(!ele.isTextOnly()) {
            iter = ele.elements().iterator();
            while (iter.hasNext()) {
                Element ele2 = (Element)iter.next();

                buffer += sangria + "Elemento : " + ele2.getName() + "\n";
                buffer += dumpElement(ele2, sangria + "  ");
            }
        } else {
            buffer += sangria + "Texto " + ele.getName() + " : ["
                    + ele.getText() + "]\n";
        }
        return buffer;
    }

    /**
     * Cuts everything up to and including the first ">" after "<!DOCTYPE", so a prolog before it
     * goes too: "<?xml version='1.0'?><!DOCTYPE r><r/>" becomes "<r/>". With no ">" after it,
     * indexOf gives -1 and substring(0) returns the text unchanged.
     */
    public String eliminarDocType(String xmlBuffer) {
        int idxDocType = xmlBuffer.indexOf(DOCTYPE_TAG);

        if (idxDocType >= 0) {
            int idxEndDocType = xmlBuffer.indexOf(">", idxDocType);
            xmlBuffer = xmlBuffer.substring(idxEndDocType + 1);
        }
        return xmlBuffer;
    }
}
