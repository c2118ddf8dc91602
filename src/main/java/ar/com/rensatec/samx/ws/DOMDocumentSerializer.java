package ar.com.rensatec.samx.ws;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.utils.Messages;
import org.apache.axis.wsdl.fromJava.Types;
import org.dom4j.dom.DOMDocument;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * Writes a dom4j DOMDocument as the escaped XML text content of one element.
 */
public class DOMDocumentSerializer implements Serializer {

    public DOMDocumentSerializer() {
    }

    /**
     * Serialize a DOMDocument.
     * Writes the XML text of the document as the content of the element.
     */
    public void serialize(QName name, Attributes attributes, Object value,
                          SerializationContext context) throws IOException
    {
        DOMDocument xmlDocument;

        // Values of any other type are refused with an IOException.
        if (!(value instanceof DOMDocument)) {
            throw new IOException(Messages.getMessage("noDynaBean00",
                    "DOMDocumentSerializer",
                    (value.getClass()).getName()));
        }

        xmlDocument = (DOMDocument) value;

        context.setWriteXMLType(null); // Clear the way, take care of this from here
        context.startElement(name, attributes);

        // writeSafeString escapes the markup, so the document travels as text and not as child
        // elements. On reading, DOMDocumentDeserializer parses that text again because it starts
        // with "<".
        context.writeSafeString(xmlDocument.asXML());
        context.endElement();
    }

    /**
     * No schema is written.
     *
     * @param javaType
     * @param types
     * @return always null
     */
    public Element writeSchema(Class javaType, Types types) throws Exception {
        return null;
    }

    public String getMechanismType() {
        return "Axis SAX Mechanism";
    }
}
