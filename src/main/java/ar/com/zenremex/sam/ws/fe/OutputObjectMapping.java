/*
 * Holds one output of a web service: the property path read back from the transaction's parameter
 * map (name), the class instantiated into that map before the transaction runs (javaTypeName), and
 * an optional XStream converter class name plus the alias string handed to its constructor.
 * WebService reads these on every execute call, both to seed the map and to serialize the
 * response.
 */
package ar.com.zenremex.sam.ws.fe;

public class OutputObjectMapping {
  
  private String converter=null;
  private String aliasConverter=null;
  private String javaTypeName=null;
  private String name=null;
  
  public String getJavaTypeName() {
    return javaTypeName;
  }
  public String getName() {
    return name;
  }
  public void setJavaTypeName(String javaTypeName) {
    this.javaTypeName = javaTypeName;
  }
  public void setName(String name) {
    this.name = name;
  }
  
  
  public String getConverter() {
    return converter;
  }
  public void setConverter(String converter) {
    this.converter = converter;
  }
  
  
  
  
  public String getAliasConverter() {
    return aliasConverter;
  }
  public void setAliasConverter(String aliasConverter) {
    this.aliasConverter = aliasConverter;
  }
  /**
   * Prints name, javaTypeName and converter for logs; aliasConverter is left out of the text.
   */
  public String toString(){
    StringBuffer buffer = new StringBuffer("<OutputObjectMapping");
    buffer.append(new StringBuffer("name='").append(name).append("' ").toString());
    buffer.append(new StringBuffer("javaTypeName='").append(javaTypeName).append("' ").toString());
    buffer.append(new StringBuffer("converter='").append(converter).append("' ").toString());
    buffer.append(">");
    return buffer.toString();
  }
  
  
}
