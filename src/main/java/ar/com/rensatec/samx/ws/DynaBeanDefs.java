/*
 * Registry of property definitions keyed by bean or type name. DynaBeanDeserializer reads the list
 * returned by get as DynaProperty items, and treats null as an unknown name.
 */
package ar.com.rensatec.samx.ws;

import java.util.List;

public interface DynaBeanDefs {
    /**
     * The returned list's items are cast to DynaProperty and turned into a DynaProperty array.
     */
    public List get(String beanName);
    public void addPropDef(String beanName, String propName, Class propType)
            throws Exception;
    public void addPropDef(String beanName, String propName, String propTypeName)
            throws Exception;
    public void addPropDef(String beanName, String propName, Class propType,
                            Class itemType)
            throws Exception;
    public void addPropDef(String beanName, String propName, String propTypeName,
                            String itemTypeName)
            throws Exception;
}
