/*
 * Serializer factory that reuses the bean serializer factory's plumbing but returns
 * DOMDocumentSerializer when both the Java type and the XML type are set. That serializer writes a
 * DOMDocument as escaped XML text inside the element. When either type is missing, it defers to
 * the bean serializer.
 */
package ar.com.rensatec.samx.ws;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

public class DOMDocumentSerializerFactory extends BeanSerializerFactory
        implements SerializerFactory {

    public DOMDocumentSerializerFactory(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }


    public static SerializerFactory create(Class javaType, QName xmlType) {
        return new DOMDocumentSerializerFactory(javaType, xmlType);
    }

    /**
     *
     * @return Serializer
     */
    protected Serializer getGeneralPurpose(String mechanismType) {
        Serializer oFS;

        if (javaType != null && xmlType != null) {
            oFS = new DOMDocumentSerializer();
        } else {
            oFS = super.getGeneralPurpose(mechanismType);
        }

        return  oFS;
    }
}
