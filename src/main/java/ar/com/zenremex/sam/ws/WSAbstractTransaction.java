/*
 * Builds and runs an Apache Axis SOAP call for a transaction, driven by a WSCall description held
 * by the instance. execute checks that a WSCall is set and creates the Call. The endpoint comes
 * from the parameters' METADATA-ENDPOINT property, else the WSCall endpoint, else the first SOAP
 * address in the named WSDL service. It then registers complex types, input parameters, output
 * parameters and faults, and finally calls invokeService. Subclasses supply the parameter and
 * invocation steps. Type registration maps Java classes to QNames with bean or configured
 * serializer factories, and describes DynaBean fields recursively through a reflective addPropDef
 * on the deserializer factory.
 */
package ar.com.zenremex.sam.ws;

import ar.com.zenremex.sam.IContext;
import ar.com.zenremex.sam.IExecutionContext;
import ar.com.zenremex.sam.TransactionException;
import ar.com.zenremex.sam.impl.AbstractTransaction;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.EngineConfigurationFactoryFinder;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Concrete subclasses supply invokeService and the input and output registration steps. setWsCall
 * must be called before execute.
 */
public abstract class WSAbstractTransaction extends AbstractTransaction {

    /**
     * log category
     */
    private static final Log log = LogFactory.getLog(WSAbstractTransaction.class);

    /** metadata endpoint */
    public static final String MD_ENDPOINT = "METADATA-ENDPOINT";

    /**
     * Read by every step of execute and by getQNameType. It stays null until setWsCall, and
     * execute refuses to run while it is null.
     */
    private WSCall wsCall = null;

    /* (non-Javadoc)
     * @see ar.com.zenremex.sam.impl.AbstractTransaction#execute(ar.com.zenremex.sam.IContext, java.lang.Object, ar.com.zenremex.sam.IExecutionContext)
     */
    @Override
    public void execute(final IContext context, final Object parameter, final IExecutionContext ec) throws TransactionException {

        if (this.wsCall == null) {
            throw new TransactionException("WsCall is not set. Cannot continue executing Transaction");
        }

        try {
            // createCall also sets the operation name, SOAPAction and timeout, so the returned
            // Call only lacks type and parameter information.
            Call call = this.createCall(context, parameter);

            // Types go first so the Call's type mapping already holds them when the later steps
            // and invokeService run.
            this.registerTypes(this.wsCall, call, parameter);

            this.registerInputParameters(this.wsCall, call, parameter);

            this.registerOutputParameters(this.wsCall, call, parameter);

            this.registerFaults(this.wsCall, call);

            this.invokeService(this.wsCall, call, parameter);

        }
        catch (ServiceException e) {
            // ServiceException comes from service configuration or WSDL reading inside createCall.
            throw new TransactionException("Cannot create service call: " + e.getMessage(), e);
        }
        catch (Exception ex) {
            // AxisFault is reported as WSTransactionException so callers can tell a fault raised
            // by the SOAP call apart from other failures.
            if (ex instanceof AxisFault) {
                throw new WSTransactionException("Web Service could not be invoked: " + ex.getMessage(), ex);
            }
            else {
                throw new TransactionException("Web Service could not be invoked: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Last step of execute. It receives the Call with every mapping and parameter already
     * registered.
     */
    protected abstract void invokeService(WSCall wsCall, Call call, Object parameters) throws Exception;

    /**
     * Runs after the input parameters and before the faults are registered.
     */
    protected abstract void registerOutputParameters(WSCall wsCall, Call call, Object parameters) throws Exception;

    /**
     * Runs after registerTypes, so the complex type mappings are already on the Call.
     */
    protected abstract void registerInputParameters(WSCall wsCall, Call call, Object parameters) throws Exception;

    /**
     * Registers the faults of the web service call as bean types.
     */
    protected void registerFaults(WSCall wsCall, Call call) throws Exception {

        // Faults are registered in the order they were added to the WSCall.
        Iterator iter = wsCall.getFaults().iterator();

        while (iter.hasNext()) {

            WSParameter param = (WSParameter) iter.next();
            // Each fault must name a loadable class. ClassNotFoundException propagates and execute
            // wraps it.
            Class clazz = Class.forName(param.getJavaTypeName());

            // This is the fault element QName, from the parameter's namespace and local part or
            // from the call namespace.
            QName qname = this.getQNameType(param, clazz);
            QName qnameXmlType = WSTypeHelper.getQNameType("http://" + clazz.getPackage().getName(), clazz);

            call.registerTypeMapping(clazz, qnameXmlType, BeanSerializerFactory.class, BeanDeserializerFactory.class);

            // The final true marks the fault as a complex type.
            call.addFault(qname, clazz, qnameXmlType, true);
        }
    }

    /**
     * Register a complex type into the service call.
     * 
     * @param call  call into wich register the type
     * 
     * @param param Parameter typing information
     * 
     * @param parameters Transaction parameters
     * 
     * @throws Exception
     * 
     */
    protected QName registerComplexType(Call call, WSParameter param, Object parameters) throws Exception {

        QName qname                 = null;
        Class clazz                 = null;
        Class serFactory            = null;
        Class deserFactory          = null;
        String javaTypeName         = null;

        // Axis property that writes repeated object references inline instead of as separate
        // multiRef elements. It is set on every registration.
        call.setProperty("sendMultiRefs", new Boolean("false"));

        // When an element type is given it is the one registered, for example the item class of an
        // array parameter.
        if (param.getElemJavaTypeName() != null) {

            javaTypeName = param.getElemJavaTypeName();

        }
        else {
            javaTypeName = param.getJavaTypeName();
        }

        // Without a type name the class is taken from the runtime value of the parameters'
        // property named like the parameter. A null value leaves clazz null and ends in the
        // exception below.
        if (javaTypeName == null) {
            Object val = PropertyUtils.getProperty(parameters, param.getName());
            if (val != null) {
                clazz = val.getClass();
            }
        }
        else {
            clazz  = Class.forName(javaTypeName);
        }

        if (clazz != null) {
            qname = this.getQNameType(param, clazz);
        }
        else {
            throw new TransactionException("No se puede recuperar la clase para javaTypeName=" + javaTypeName + " para el parametro=" + param.getName());
        }

        log.info("Registering complex type:" + clazz.getName() + " with QNAME:" + qname);

        // Without custom factories the class is mapped with the Axis bean serializer and
        // deserializer factories.
        if ((param.getSerializer() == null) && (param.getDeserializer() == null)) {

            call.registerTypeMapping(clazz, qname, BeanSerializerFactory.class, BeanDeserializerFactory.class);
        }
        else {

            // The XSTREAM deserializer gets no type mapping
            if ((param.getDeserializer() != null) && !param.getDeserializer().equals("XSTREAM")) {
                // Reached only with a non-XSTREAM deserializer. When only a serializer is
                // configured, nothing is registered. A null serializer class is passed through as
                // null.
                call.registerTypeMapping(clazz, qname, (param.getSerializer() != null?Class.forName(param.getSerializer()):null), (param.getDeserializer() != null?Class.forName(param.getDeserializer()):null));
                // The DynaBean fields are then described on the deserializer factory just
                // registered for this QName.
                registerDynaBeanType(call, param, qname, parameters);
            }
        }

        log.info("Complex type successfully registered.");

        // The QName is returned even when no mapping was registered, for example for XSTREAM.
        return qname;
    }

    /**
     * @return Returns the wsCall.
     */
    public WSCall getWsCall() {
        return this.wsCall;
    }

    /**
     * @param wsCall The wsCall to set.
     */
    public void setWsCall(WSCall wsCall) {
        this.wsCall = wsCall;
    }

    /**
     * Creates the service call, either from the endpoint (taken from the
     * parameters or the wsCall) or from the wsdl.
     */
    private Call createCall(IContext context, Object parameters) throws Exception {

        String szTimeout = null;
        String endpoint  = null;

        log.info("Creating call");

        // The operation name is required before any endpoint or WSDL work is done.
        if (this.wsCall.getOperationName() == null) {
            throw new TransactionException("Opertation Name of the Web service call cannot be null");
        }

        Call call = null;

        // A METADATA-ENDPOINT value in the parameters overrides the configured endpoint for this
        // execution only.
        if ((endpoint = (String) PropertyUtils.getProperty(parameters, MD_ENDPOINT)) == null) {
            endpoint = this.wsCall.getEndpoint();
        }

        // An endpoint always takes precedence. The WSDL is consulted only when no endpoint is
        // available.
        if (endpoint != null) {

            call = this.createCallFromEndpoint(endpoint);
        }
        else {

            if (this.wsCall.getServiceName() != null) {
                call = this.createCallFromWSDL();
            }
            else {
                throw new TransactionException("Service name cannot be null if a wsdl is specified");
            }
        }

        // createCallFromWSDL returns null when no port of the service has a SOAP address.
        if (call == null) {
            throw new TransactionException("Error while creating call");
        }

        // A SOAPAction header is sent only when a SOAPAction URI is configured.
        if (this.wsCall.getSoapActionURI() != null) {

            call.setUseSOAPAction(true);
            call.setSOAPActionURI(this.wsCall.getSoapActionURI());
        }

        log.info("Setting operation Name:" + this.wsCall.getOperationName());

        // Without a namespace the operation QName has only a local part.
        if (this.wsCall.getNamespaceURI() != null) {
            call.setOperationName(new QName(this.wsCall.getNamespaceURI(), this.wsCall.getOperationName()));
        }
        else {
            call.setOperationName(new QName(this.wsCall.getOperationName()));
        }

        // Timeout

        if ((szTimeout = this.wsCall.getTimeout()) == null) {
            // The WSCall timeout takes precedence, and the transaction manager's timeout is the
            // fallback.
            szTimeout = this.getTransactionManager().getTimeout();
        }

        if (szTimeout != null) {

            try {
                // The string must parse as an integer of milliseconds, e.g. "30000". A non-numeric
                // value is only logged, and the call keeps the Axis default timeout.
                call.setTimeout(new Integer(szTimeout));
            }
            catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        log.info("Call created successfully.");

        return call;
    }

    /**
     * Used for a literal endpoint string. No WSDL is read.
     */
    private Call createCallFromEndpoint(String endpoint) throws ServiceException {

        Service service = this.configService();

        Call call = (Call) service.createCall();

        call.setTargetEndpointAddress(endpoint);

        return call;
    }

    /**
     * Creates a service with the client engine configuration and its global options.
     */
    private Service configService() throws ServiceException {

        // The transaction manager is passed as the lookup parameter. When no factory is found for
        // it, the default factory is used.
        EngineConfigurationFactory ecf = EngineConfigurationFactoryFinder.newFactory(this.getTransactionManager());

        if (ecf == null) {
            ecf = EngineConfigurationFactoryFinder.newFactory();
        }

        EngineConfiguration config = ecf.getClientEngineConfig();

        Service srv = new org.apache.axis.client.Service(config);

        try {

            // The configuration's global options are copied into the engine's options, overwriting
            // entries with the same key, so they apply to calls from this service.
            Hashtable opts = config.getGlobalOptions();

            if (opts != null) {

                Hashtable svcOpts = srv.getEngine().getOptions();
                svcOpts.putAll(opts);
                srv.getEngine().setOptions(svcOpts);
            }
        }
        catch (Exception e) {
            // Failures while copying options surface as ServiceException, which execute reports as
            // a call creation error.
            throw new ServiceException("Error while configuring the service:" + e.getMessage(), e);
        }

        return srv;
    }

    /**
     * Creates the call for the first SOAP address found in the ports of the
     * wsdl service, or returns null if there is none.
     */
    private Call createCallFromWSDL() throws ServiceException {

        WSDLFactory factory = null;

        try {
            factory = WSDLFactory.newInstance();
        }
        catch (WSDLException e) {
            throw new ServiceException("Error while creating factory:" + e.getMessage(), e);
        }

        WSDLReader reader = factory.newWSDLReader();

        Definition def = null;

        try {
            // The wsdl value is used as the location from which the WSDL reader loads the
            // definition.
            def = reader.readWSDL(this.wsCall.getWsdl());
        }
        catch (WSDLException e) {
            throw new ServiceException("Error while reading wsdl:" + this.wsCall.getWsdl() + " - " + e.getMessage(), e);
        }

        // The service is looked up in the WSDL's target namespace, not in the call namespace.
        QName qname = new QName(def.getTargetNamespace(), this.wsCall.getServiceName());

        javax.wsdl.Service service = def.getService(qname);

        if (service == null) {
            // A service name missing from the WSDL fails here instead of returning null.
            throw new ServiceException("Service Qname (" + qname + ") not found in definitions:" + def);
        }

        Map ports = service.getPorts();

        Collection vals = ports.values();

        Iterator iterator = vals.iterator();

        String serviceEndpoint = null;

        Port port = null;
        SOAPAddress soapAddress = null;

        // Ports are scanned in the map's iteration order, and the first SOAP address found decides
        // the endpoint.
        while (iterator.hasNext()) {

            port = (Port) iterator.next();

            List portExtensions = port.getExtensibilityElements();

            Iterator it = portExtensions.iterator();
            ExtensibilityElement element = null;
            while (it.hasNext()) {

                element = (ExtensibilityElement) it.next();

                if (element instanceof SOAPAddress) {

                    soapAddress = (SOAPAddress) element;

                    // Each returned call gets its own configured Service, as in the endpoint path.
                    Service soapService = this.configService();

                    serviceEndpoint = soapAddress.getLocationURI();

                    Call call = (Call) soapService.createCall();

                    try {
                        // The location must be a valid URL. Otherwise a ServiceException naming it
                        // is thrown.
                        call.setTargetEndpointAddress(new URL(serviceEndpoint));
                    }
                    catch (MalformedURLException e) {
                        throw new ServiceException("Error while setting target Endpoint from URL:" + serviceEndpoint, e);
                    }

                    return call;
                }
            }
        }

        // Returning null makes createCall throw "Error while creating call".
        return null;
    }

    /**
     * Resolves the class of a parameter; defaults to String when it cannot be determined.
     */
    private Class getParameterClass(Call call, WSParameter param, Object parameters, boolean bElemJavaTypeCounts) throws Exception {

        Class clazz         = null;
        String javaTypeName = null;
        String xmlType      = null;
        boolean isArray     = false;

        // An XSD_ARRAY parameter always uses its element type name, whatever the caller passed.
        isArray = (param.getXMLType() != null) && param.getXMLType().equals("XSD_ARRAY");

        if (isArray) {
            bElemJavaTypeCounts = true;
        }

        if (bElemJavaTypeCounts && (param.getElemJavaTypeName() != null)) {

            javaTypeName = param.getElemJavaTypeName();
        }
        else {
            javaTypeName = param.getJavaTypeName();
        }

        if (javaTypeName == null) {

            Object val = PropertyUtils.getProperty(parameters, param.getName());

            if (val != null) {
                clazz = val.getClass();
            }
        }
        else {

            // For arrays the element class becomes its array class. For example, XSD_ARRAY with
            // element type java.lang.String yields String[].
            clazz = Class.forName(javaTypeName);

            if (isArray) {

                clazz = Array.newInstance(clazz, 0).getClass();
            }
        }

        // The XML type mapping is consulted only when there is neither a type name nor a property
        // value.
        if ((javaTypeName == null) && (clazz == null)) {

            xmlType = param.getXMLType();

            if (xmlType != null) {
                clazz = call.getTypeMapping().getClassForQName(WSTypeHelper.toQName(xmlType));
            }
        }

        // Any unresolved type defaults to String.
        return (clazz != null?clazz:String.class);
    }

    /**
     * The namespace comes from the parameter, or from the WSCall when absent. The local part comes
     * from the parameter, or is derived from the class by WSTypeHelper. For example, no parameter
     * namespace, local part "Item" and call namespace "urn:x" give {urn:x}Item.
     */
    protected QName getQNameType(WSParameter param, Class clazz) {

        QName qname = null;

        if (param.getNamespaceURI() != null) {

            if (param.getLocalPart() != null) {

                qname = new QName(param.getNamespaceURI(), param.getLocalPart());

            }
            else {
                qname = WSTypeHelper.getQNameType(param.getNamespaceURI(), clazz);
            }
        }
        else {

            log.debug("Namespace not specified. Using call namespace:" + this.wsCall.getNamespaceURI());

            if (param.getLocalPart() != null) {

                qname = new QName(this.wsCall.getNamespaceURI(), param.getLocalPart());
            }
            else {
                qname = WSTypeHelper.getQNameType(this.wsCall.getNamespaceURI(), clazz);
            }
        }

        return qname;
    }

    protected void registerDynaBeanType(Call call, WSParameter param, QName qname, Object parameters) throws Exception {

        Class clazzC = null;
        Class clazzChild = null;
        Class clazzChildElem = null;

        // El parametro es de tipo dynaBean...
        WSParameter oParam = param;

        // A parameter without children has nothing to describe and only logs success.
        if (oParam.getParameters().size() > 0) {

            // The factory must already be registered for this QName, which registerComplexType
            // does just before calling here.
            DeserializerFactory df = (DeserializerFactory) call.getTypeMapping().getDeserializer(qname);

            // A nested DynaBean whose own XML type has no deserializer factory has nothing to
            // describe; the response's xsi:type picks its deserializer.
            if (df == null) {
                log.info("No deserializer factory registered for " + qname + "; " + param.getName() + " is not described.");
                return;
            }

            try {

                // Registro cada uno de los campos del bean, si es un DynaBean lo manejo de forma recursiva
                Method addPropDef = df.getClass().getMethod("addPropDef", new Class[] {String.class,
                    String.class, Class.class,
                    Class.class});

                if (addPropDef != null) {

                    Iterator iter = oParam.getParameters().iterator();

                    while (iter.hasNext()) {

                        WSParameter oChildParam = (WSParameter) iter.next();

                        // Passing false means the element type counts only for XSD_ARRAY children
                        // when resolving the property class.
                        clazzChild = getParameterClass(call, oChildParam, parameters, false);
                        clazzChildElem = (oChildParam.getElemJavaTypeName() != null?Class.forName(oChildParam.getElemJavaTypeName()) : null);

                        // Arguments are the parent parameter name, the child name, the child's
                        // class and its element class, which may be null.
                        addPropDef.invoke(df, new Object[] {
                            param.getName(), oChildParam.getName(), clazzChild, clazzChildElem
                        });

                        // The element class, when present, decides how the child itself is
                        // registered.
                        clazzC = (clazzChildElem != null?clazzChildElem : clazzChild);

                        if (DynaBean.class.isAssignableFrom(clazzC)) {

                            // Nested DynaBeans are described recursively, so the depth follows the
                            // parameter tree.
                            registerDynaBeanType(call, oChildParam, getQNameType(oChildParam, clazzC), parameters);
                        }
                        else {

                            // Custom factories are used only when both serializer and deserializer
                            // are configured.
                            if ((oChildParam.getSerializer() != null) && (oChildParam.getDeserializer() != null)) {
                                call.registerTypeMapping(clazzC, getQNameType(oChildParam, clazzC), Class.forName(oChildParam.getSerializer()), Class.forName(oChildParam.getDeserializer()));
                            }
                            else {

                                // Classes whose names start with "java" are left unregistered. Any
                                // other class gets a bean mapping in the empty namespace.
                                if (!clazzC.getName().startsWith("java")) {

                                    call.registerTypeMapping(clazzC, WSTypeHelper.getQNameType("", clazzC),
                                            BeanSerializerFactory.class,
                                            BeanDeserializerFactory.class);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // A failure is logged and ends the call, which cannot go on with part of the types.
                log.error(e.getMessage(), e);
                throw e;
            }
        }

        log.info("Complex DynaBean " + param.getName() + " type successfully registered.");
    }

    /**
     * Registers every type to register of the wsCall as a complex type.
     */
    private void registerTypes(WSCall wsCall, Call call, Object parameter) throws Exception {

        // Types are registered in the order they were added to the WSCall. Each is registered on
        // the same Call.
        Iterator iter = wsCall.getTypesToRegister().iterator();

        while (iter.hasNext()) {

            WSParameter typeToRegister = (WSParameter) iter.next();

            this.registerComplexType(call, typeToRegister, parameter);
        }
    }
}
