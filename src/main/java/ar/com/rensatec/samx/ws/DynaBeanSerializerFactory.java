package ar.com.rensatec.samx.ws;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Factory para obtener el serializador DynaBeanSerializer
 *
 */
public class DynaBeanSerializerFactory extends BeanSerializerFactory implements SerializerFactory
{
    /**
     * Constructor
     *
     * Permite crear una instancia del Serializador
     *
     * @param javaType representa el tipo de java
     * @param xmlType representa el tipo XML
     */
    public DynaBeanSerializerFactory(Class javaType, QName xmlType)
    {
       super(javaType, xmlType);
    }

    /**
     * Devuelve la factory del serializador
     *
     * @param javaType representa el tipo Java
     * @param xmlType representa el tipo XML
     */
    public static SerializerFactory create(Class javaType, QName xmlType)
    {
       // Axis can build the factory through this static create(Class, QName) method.
       return new DynaBeanSerializerFactory(javaType, xmlType);
    }

    /**
     * get General Purpose
     *
     * permite obtener el medio a usar
     *
     * @param mechanismType representa el medio que se usara
     */
    protected Serializer getGeneralPurpose(String mechanismType)
    {
       // A new DynaBeanSerializer is returned on each call, but only when both types are known.
       // Otherwise the parent's bean serializer applies.
       if ( javaType != null && xmlType != null )
          return new DynaBeanSerializer();

       return super.getGeneralPurpose(mechanismType);
    }

}
