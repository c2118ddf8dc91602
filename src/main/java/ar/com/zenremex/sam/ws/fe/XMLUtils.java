/*
 * Converts dom4j request elements into Java values. getAsObject reads the xsi:type attribute and
 * parses the trimmed text as String, Integer, Float, Double or Long, falling back to the text
 * itself. elementToDynaBean walks all descendants of an element, declares one property per element
 * typed by its value's class, and populates a BasicDynaBean with those values. The walk keeps its
 * state in instance fields, so one instance must not be used by two calls at once.
 */
package ar.com.zenremex.sam.ws.fe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.dom4j.Element;
import org.dom4j.Node;

public class XMLUtils {
    private List properties = null;
    private Map values = null;
    private String elementName = null;
   
    /**
     * @param element
     * @return
     */
    public DynaBean elementToDynaBean(Element element) throws Exception{
        // Reset first, so reusing one instance for several sequential calls does not mix their
        // properties.
        properties = new ArrayList();
        elementName = null;
        values = new HashMap();
        // obtiene la estructura de valores y propiedades desde el element
        treeWalk(element);
    
        DynaProperty[] dynaProps = new DynaProperty[properties.size()];
        // The class is named after the parent of the last element visited, which for nested input
        // is not the element passed in. Example: <order><item><sku/></item></order> visits item
        // (parent order), then sku (parent item), so the class is named "item". Descendants at
        // every depth become flat properties of one bean.
        DynaClass dynaClass = new BasicDynaClass(elementName,null,(DynaProperty[])properties.toArray(dynaProps));
        DynaBean bean = dynaClass.newInstance();
    
        // Property types were taken from the values' own classes, so populate finds each value
        // already in the declared type.
        BeanUtils.populate(bean,values);
    
        return bean;
    }

    /**
     * Recorre recursivamente los elementos hijos, registrando cada uno
     * como propiedad y valor del bean.
     * @param element
     */
    private void treeWalk(Element element) {
        int size= element.nodeCount();
        
        for ( int i=0; i < size; i++){
          
          Node node= element.node( i);
          	if ( node instanceof Element) {
              elementName = element.getName();
              // obtiene el valor como su tipo
              Object value = getAsObject((Element)node);
              values.put(node.getName(),value );
              // getAsObject never returns null, so value.getClass() is safe here. A grouping
              // element also becomes a property, holding its own trimmed text as a String.
              DynaProperty prop = new DynaProperty(node.getName(), value.getClass());
              properties.add(prop);        	  	
              treeWalk((Element)node);
          	}
        }
    }

    /**
     * @param element -- object element
     * @return : el tipo presupuesto sino lo consigue: String
     */
    public static Object getAsObject(Element element) { 
        
        // The checks compare the literal attribute text. xsi:type="xsi:int" with text " 42 "
        // returns Integer 42, while any other spelling such as "xsd:int" returns the String "42".
        // A failed parse, such as "4.2" typed as int, also falls back to the text.
        String type = element.valueOf("@xsi:type");
        
        try {
            if(type.equals("xsi:string") || type.equals("soapenc:string")) {                
                return new String(element.getTextTrim());
            }
            else if(type.equals("xsi:int") || type.equals("soapenc:int")) {                
                return new Integer(element.getTextTrim());
            }
            else if(type.equals("xsi:float") || type.equals("soapenc:float")) {                
                return new Float(element.getTextTrim());
            }
            else if(type.equals("xsi:double") || type.equals("soapenc:double")) {                
                return new Double(element.getTextTrim());
            }
            else if(type.equals("xsi:long") || type.equals("soapenc:long")) {                
                return new Long(element.getTextTrim());
            }
            return element.getTextTrim();
            
        } catch (Exception e) {
            // si falla la asignacion de tipo retorna el string
            return element.getTextTrim();
        }
    }
}
