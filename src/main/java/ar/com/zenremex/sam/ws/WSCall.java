package ar.com.zenremex.sam.ws;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Describes a web service call: where to send it, the operation, and its parameters, headers,
 * faults and extra types. The lists are created empty in the constructor.
 */
public class WSCall {

    /** category name */
    private static final Log log = LogFactory.getLog(WSCall.class);

    private List inputParameters;

    private String endpoint;

    private String namespaceURI;

    private String operationName;

    private String serviceName;

    private String soapActionURI;

    private String wsdl;

    private WSOutputParameter outputParameter;

    /**
     * Counts the positions assigned automatically. The first assigned position is 1.
     */
    private int parameters = 0;

    private List headers;

    private List faults;

    private List typesToRegister;

    /** timeout value */
    private String timeout = null;

    /**
     * Constructor
     */
    public WSCall() {
        super();
        this.inputParameters = new ArrayList();
        this.headers         = new ArrayList();
        this.faults          = new ArrayList();
        this.typesToRegister = new ArrayList();
    }

    /**
     * @return Returns the endpoint.
     */
    public String getEndpoint() {
        return this.endpoint;
    }

    /**
     * @return Returns the namespace.
     */
    public String getNamespaceURI() {
        return this.namespaceURI;
    }

    /**
     * @return Returns the operation.
     */
    public String getOperationName() {
        return this.operationName;
    }

    /**
     * @param endpoint The endpoint to set.
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * @param namespace The namespace to set.
     */
    public void setNamespaceURI(String namespace) {
        this.namespaceURI = namespace;
    }

    /**
     * @param operationName The operation to set.
     */
    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    /**
     * @return Returns the wsdl.
     */
    public String getWsdl() {
        return this.wsdl;
    }

    /**
     * @param wsdl The wsdl to set.
     */
    public void setWsdl(String wsdl) {
        this.wsdl = wsdl;
    }

    /**
     * @return Returns the serviceName.
     */
    public String getServiceName() {
        return this.serviceName;
    }

    /**
     * @param serviceName The serviceName to set.
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * @return Returns the soapActionURI.
     */
    public String getSoapActionURI() {
        return this.soapActionURI;
    }

    /**
     * @param soapActionURI The soapActionURI to set.
     */
    public void setSoapActionURI(String soapActionURI) {
        this.soapActionURI = soapActionURI;
    }

    /**
     * @return Returns the timeout.
     */
    public String getTimeout() {
        return this.timeout;
    }

    /**
     * @param szTimeout The timeout to set.
     */
    public void setTimeout(String szTimeout) {
        this.timeout = szTimeout;
    }

    /**
     * @param param input parameter; gets the next position if it has none (-1)
     */
    public void addInputParameter(WSInputParameter param) {

        // A position of -1 means unset. Two such parameters get positions 1 and 2. An explicit
        // position does not advance the counter.
        if (param.getPosition() == -1) {
            param.setPosition(++this.parameters);
        }

        this.inputParameters.add(param);
    }

    /**
     * @param hdr
     */
    public void addHeader(WSInputParameter hdr) {
        this.headers.add(hdr);
    }

    /**
     * @param fault
     */
    public void addFault(WSParameter fault) {
        this.faults.add(fault);
    }

    /**
     * @param typeToRegister
     */
    public void addTypeToRegister(WSParameter typeToRegister) {
        this.typesToRegister.add(typeToRegister);
    }

    /**
     * @param param
     */
    public void addOutputParameter(WSOutputParameter param) {
        // Only one output parameter is kept, so a second call replaces the first.
        this.outputParameter = param;
    }

    /**
     * @return Returns the inputParameters.
     */
    public List getInputParameters() {
        // The internal list itself is returned, so changes through it affect this call.
        return this.inputParameters;
    }

    /**
     * @return Returns the headers.
     */
    public List getHeaders() {
        return this.headers;
    }

    /**
     * @return Returns the faults.
     */
    public List getFaults() {
        return this.faults;
    }

    /**
     * @return Returns the typesToRegister.
     */
    public List getTypesToRegister() {
        return this.typesToRegister;
    }

    /**
     * @return Returns the outputParameter.
     */
    public WSOutputParameter getOutputParameter() {
        return this.outputParameter;
    }

    public String toString() {

        // Only some of the fields are included in this description.
        StringBuffer buffer = new StringBuffer("<WSCall");

        buffer.append("enpoint='" + this.endpoint + "' ");
        buffer.append("wsdlFilename='" + this.wsdl + "' ");
        buffer.append("operationName='" + this.operationName + "' ");
        buffer.append("namespaceURI='" + this.namespaceURI + "' ");
        buffer.append("outputParameter='" + this.outputParameter + "' ");
        buffer.append("inputParameters='" + this.inputParameters + "' ");
        buffer.append(">");

        return buffer.toString();
    }
}
