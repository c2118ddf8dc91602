/*
 * Axis deserializer factory for a fixed Java type and XML type pair, handing out
 * DOMDocumentDeserializer when both types are set. The static create method builds the factory and
 * lets a ClassNotFoundException escape unchecked, so callers need not declare it.
 * getGeneralPurpose falls back to the base factory when either type is missing.
 */
package ar.com.rensatec.samx.ws;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DOMDocumentDeserializerFactory extends BaseDeserializerFactory
        implements DeserializerFactory {

    private static final Log log =
            LogFactory.getLog(DOMDocumentDeserializerFactory.class);

    public DOMDocumentDeserializerFactory(Class javaType, QName xmlType)
            throws ClassNotFoundException
    {

        // The base constructor receives the deserializer class first, then xmlType before
        // javaType, which is the reverse of this constructor's parameters.
        super(DOMDocumentDeserializer.class, xmlType, javaType);
    }


    public static DeserializerFactory create(Class javaType, QName xmlType) {
        DeserializerFactory oFD = null;

        try {
            oFD = new DOMDocumentDeserializerFactory(javaType, xmlType);
        }
        catch (ClassNotFoundException e) {
            // rethrown as is, without declaring it
            throw DOMDocumentDeserializerFactory.<RuntimeException>rethrow(e);
        }

        return oFD;
    }

    /**
     * The cast to T is erased at runtime, so the original exception is thrown unchanged; inferring
     * T as RuntimeException lets create skip a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     *
     * @return Deserializer
     */
    protected Deserializer getGeneralPurpose(String mechanismType) {
        Deserializer oDSer;

        // javaType and xmlType are the base-class fields filled in by the constructor.
        if (javaType != null && xmlType != null) {
            oDSer = new DOMDocumentDeserializer();
        } else {
            oDSer = super.getGeneralPurpose(mechanismType);
        }

        return  oDSer;
    }
}
