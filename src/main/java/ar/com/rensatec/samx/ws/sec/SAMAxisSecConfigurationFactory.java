package ar.com.rensatec.samx.ws.sec;

import ar.org.bbva.pki.MyKeyAndCertificate;
import ar.org.bbva.util.net.protos.clients.AxisNetHttpSender;

import iaik.security.provider.IAIK;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.configuration.BasicClientConfig;
import org.apache.axis.handlers.BasicHandler;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.axis.security.WSDoAllReceiver;
import org.apache.ws.axis.security.WSDoAllSender;
import org.apache.ws.axis.security.handler.WSDoAllHandler;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSConfig;

/**
 * Builds the Axis client configuration for WS-Security calls from a Properties set. Each key is
 * looked up first under "<cfgPrefix>." and then without it; the response side of the configuration
 * is never served.
 */
public class SAMAxisSecConfigurationFactory implements EngineConfigurationFactory {

	/** Prefijo de las propiedades de seguridad. */
	public static final String PROP_VERB_SAS_PREFIX = "samAxisSec.";
		
	/** Usuario de conexion con el servicio. */
	public static final String PROP_VERB_SAS_USER = "samAxisSec.user";
		
	/** Password de conexion con el servicio. */
	public static final String PROP_VERB_SAS_PASSWORD = "samAxisSec.password";
		
	/** Certificado usado para la firma. */
	public static final String PROP_VERB_SAS_SIGNCERT = "samAxisSec.signCert";
		
	/** Certificado usado para la encripcion. */
	public static final String PROP_VERB_SAS_ENCRYPTCERT = "samAxisSec.encryptCert";
	
	/** Prefijo de las opciones del handler de recepcion. */
	public static final String PROP_VERB_SAS_IN_PREFIX = "samAxisSec.in.";
	
	/** Prefijo de las opciones del handler de envio. */
	public static final String PROP_VERB_SAS_OUT_PREFIX = "samAxisSec.out.";
			
	public static final String PROP_VERB_SAS_LOG_MSG = "samAxisSec.logMessages";
	private String cfgPrefix;
	private String cfgPrefixDot;
	private Properties props;
	
	/**
	 * Publishes a crypto Properties set in the message context under refId. The WS-Security
	 * handler finds it through the matching "*PropRefId" option, so this handler must run before
	 * that handler in the chain.
	 */
	public class CryptoSetterHandler extends BasicHandler {
		private Properties props;
		private String refId;
		
		public CryptoSetterHandler(String refId, Properties props) {
			this.refId = refId;
			this.props = props;
		}
		
		public void invoke(MessageContext messagecontext) throws AxisFault {
			messagecontext.setProperty(refId, props);
		}
	}
	
	/* Callback class for the keystore password.
	 */
	public class PWCallback implements CallbackHandler {
		private String password;

		public PWCallback(String password) {
			this.password = password;
		}

		/**
		 * Every WSPasswordCallback gets the same configured password, whatever identifier it asks
		 * for. Any other callback type fails the whole batch, and an empty array does nothing.
		 */
		public void handle(Callback[] callbacks) throws IOException,
				UnsupportedCallbackException {
			for (int i = 0; i < callbacks.length; i++) {
				if (!(callbacks[i] instanceof WSPasswordCallback)) {
					throw new UnsupportedCallbackException(callbacks[i],
							"Unrecognized Callback");
				}
				WSPasswordCallback pc = (WSPasswordCallback)callbacks[i];

				pc.setPassword(password);
			}
		}
	}

	/**
	 * Puts the password callback into the message context so the receiving handler can find it.
	 */
	public class CallBackSetterHandler extends BasicHandler {
		private PWCallback pb;
		
		public CallBackSetterHandler(PWCallback pb) {
			this.pb = pb;
		}
		
		public void invoke(MessageContext messagecontext) throws AxisFault {
			messagecontext.setProperty("passwordCallbackRef", this.pb);
		}
	}
	
	public class Log4JMsgHandler extends BasicHandler {
		Log log;
		
		public Log4JMsgHandler() {
			log = LogFactory.getLog(Log4JMsgHandler.class);
		}
		
		public void invoke(MessageContext messagecontext) throws AxisFault {
			Message msg = messagecontext.getCurrentMessage();
			if (msg != null) {
				// A message with no type is logged as "Sending".
				log.info((msg.getMessageType() == null ? "Sending" : msg.getMessageType()) + " = " + msg.getSOAPPartAsString());
			}
		}
	}
	
	/**
	 * With cfgPrefix "ws1", the user is read from "ws1.samAxisSec.user" before "samAxisSec.user".
	 */
	public SAMAxisSecConfigurationFactory(String cfgPrefix, Properties props) {
		this.cfgPrefix = cfgPrefix;
		this.cfgPrefixDot = cfgPrefix != null ? cfgPrefix + "." : "";
		this.props = props;
	}
	
	/**
	 * Any exception fails the configuration, so no call goes out without the security asked for.
	 */
	public EngineConfiguration getClientEngineConfig() {
		BasicClientConfig cfg = new BasicClientConfig();
		try {
			String user = getProperty(SAMAxisSecConfigurationFactory.PROP_VERB_SAS_USER,"usuario");
			String password = getProperty(SAMAxisSecConfigurationFactory.PROP_VERB_SAS_PASSWORD,"password");
			String certFirmado = getProperty(SAMAxisSecConfigurationFactory.PROP_VERB_SAS_SIGNCERT);
			String certEncriptado = getProperty(SAMAxisSecConfigurationFactory.PROP_VERB_SAS_ENCRYPTCERT);

			// The IAIK providers are registered before any keystore or signing work below.
			IAIK.addAsJDK14Provider();
			IAIK.addAsProvider();

			// Indico que no quiero que haga un formateo de los mensajes entre otras cosas.
			Hashtable opts = new Hashtable();
			opts.put("disablePrettyXML", new Boolean(true));
			opts.put("enableNamespacePrefixOptimization", new Boolean(true));
			cfg.setGlobalOptions(opts);

			// Configuro el pool de JCE para el n integrado 
			// xmlSecurity.
			WSSConfig.setAddJceProviders(false);

			// Seteo el transport.
			cfg.deployTransport ("http", new AxisNetHttpSender("SAMSecConfig", props, cfgPrefix));

			// Seteo el password callback.
			PWCallback pb = new PWCallback(password);
			// Obtengo la informacion de la firma y encripcion definida.
			Properties propsFirmado = null;
			if (certFirmado != null && ! certFirmado.equals("")) {
				propsFirmado = getCryptoProperties(certFirmado, user, password);
			}
			Properties propsEncriptado = null;
			// If no encryption certificate is given, encryption reuses the signing Properties and
			// their reference id.
			if (certEncriptado != null && ! certEncriptado.equals("")) {
				propsEncriptado = getCryptoProperties(certEncriptado, user, password);
			} else {
				propsEncriptado = propsFirmado;
				certEncriptado = certFirmado;
			}
			
			// Defino el setup del request.
			SimpleTargetedChain c = new SimpleTargetedChain();
			WSDoAllSender doAll = new WSDoAllSender();
			// In the request chain, logging runs before WS-Security, so the message is logged
			// before it is signed or encrypted.
			c.addHandler(new Log4JMsgHandler());
			// The sender is added only when an "out.action" key exists. Without it, requests go
			// out without WS-Security.
			if (setOptionsFromProps(doAll, props)) {
				if (propsFirmado != null) {
					doAll.setOption("SignaturePropRefId", certFirmado);
					c.addHandler(new CryptoSetterHandler(certFirmado, propsFirmado));
				}
				if (propsEncriptado != null) {
					doAll.setOption("encryptionPropRefId", certEncriptado);
					// Seteo el id del usuario para la encriptacion.
					c.addHandler(new CryptoSetterHandler(certEncriptado, propsEncriptado));
					doAll.setOption("encryptionUser",user);
				}
				// Seteo las opciones para la autentificacion.
				doAll.setOption("user",user);
				// The user name token carries a password digest rather than the plain password.
				doAll.setOption("passwordType", "PasswordDigest");
				// Seteo la funcion de password callback.
				doAll.setOption("passwordCallbackRef", pb);
				c.addHandler(doAll);
			}
			cfg.setGlobalRequest(c);

			// Defino el setup del response.
			SimpleTargetedChain cr = new SimpleTargetedChain();
			WSDoAllReceiver doAllR = new WSDoAllReceiver();
			if (setOptionsFromProps(doAllR, props)) {
				if (propsFirmado != null) {
					doAllR.setOption("decryptionPropRefId", certFirmado);
					c.addHandler(new CryptoSetterHandler(certFirmado, propsFirmado));
				}
				if (propsEncriptado != null) {
					doAllR.setOption("SignaturePropRefId", certEncriptado);
					c.addHandler(new CryptoSetterHandler(certEncriptado, propsEncriptado));
				}
				// Seteo las opciones para la desencriptacion.
				doAllR.setOption("user",user);
				// Seteo las opciones para la autentificacion.
				doAllR.setOption("passwordType", "PasswordDigest");
				// Seteo la funcion de callback.
				doAllR.setOption("passwordCallbackRef", pb);
				// The callback setter must precede the receiver so the callback is already in the
				// context when the receiver runs.
				cr.addHandler(new CallBackSetterHandler(pb));
				cr.addHandler(doAllR);
			}
			// Logging runs after the receiver has processed the response.
			cr.addHandler(new Log4JMsgHandler());
			cfg.setGlobalResponse(cr);
			
		} catch (KeyStoreException e) {
			throw new IllegalStateException("WS-Security configuration failed", e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("WS-Security configuration failed", e);
		} catch (CertificateException e) {
			throw new IllegalStateException("WS-Security configuration failed", e);
		} catch (Exception e) {
			throw new IllegalStateException("WS-Security configuration failed", e);
		}
		
		return cfg;
	}

	/**
	 * Copies every property under the handler prefix into the handler's options, with the prefix
	 * removed. For example, with cfgPrefix "ws1", the key "ws1.samAxisSec.out.action" becomes
	 * option "action". Only entries stored directly in props are enumerated, not its defaults.
	 * Returns false and sets nothing if there is no "action" key.
	 */
	private boolean setOptionsFromProps(WSDoAllHandler doAll, Properties props) {
		String prefix = cfgPrefixDot + (doAll instanceof WSDoAllSender ? SAMAxisSecConfigurationFactory.PROP_VERB_SAS_OUT_PREFIX : SAMAxisSecConfigurationFactory.PROP_VERB_SAS_IN_PREFIX);
		if (! props.containsKey(prefix + "action")) return false;
		int lenPrefix = prefix.length();
		
		Enumeration keys = props.keys();
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
	    	if (key.startsWith(prefix)) {
	    		doAll.setOption(key.substring(lenPrefix), props.getProperty(key));
	    	}
	    }
		return true;
	}
	
	// Metodo para obtener el objeto properties usado para seguridad del WS con los datos de los certificados y realizar las firmas.
	private Properties getCryptoProperties(String cert,String user,String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		Properties props = new Properties();
		props.setProperty("org.apache.ws.security.crypto.provider", SAMAxisSecCrypto.class.getName());
		// put is used because the value is a KeyStore object, not a String.
		props.put("org.apache.ws.security.crypto.merlin.file", createKeyStore(cert, user, password));
		// The keystore password is the same as the connection password. The type matches the JKS
		// store built in createKeyStore.
		props.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", password);
		props.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", "jks");
		return props;
	}

	
	/**
	 * This factory only supplies client configuration.
	 */
	public EngineConfiguration getServerEngineConfig() {
		return null;
	}
	
	/**
	 * Builds an in-memory JKS store under the alias certAlias. A file with a private key becomes a
	 * key entry protected by certPassword. A file without one is read as a sequence of X.509
	 * certificates, all stored under the same alias, so only the last one remains. Errors are
	 * printed and the store is returned as it stands, possibly empty.
	 */
	private KeyStore createKeyStore(String certName, String certAlias, String certPassword) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore ks = KeyStore.getInstance("JKS");

		// Loading with null initializes an empty keystore.
		ks.load(null, null);
		// Leo el certificado
		try {		
			MyKeyAndCertificate kc = new MyKeyAndCertificate(certName);
			Key k=kc.getPrivateKey();
			if(k==null){
				// Si no tiene private key entonces es un certificado retornar el keystore y agregarle el trustedCertificate
				FileInputStream fis = new FileInputStream(certName);
				BufferedInputStream bis = new BufferedInputStream(fis);
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate cert = null;
				while (bis.available() > 0) {
					cert = (X509Certificate)cf.generateCertificate(bis);
					ks.setCertificateEntry(certAlias , cert);
				}
				ks.setCertificateEntry(certAlias, cert );
				return ks;
			}
			ks.setKeyEntry(certAlias, k, certPassword.toCharArray(), (Certificate[]) kc.getCertificateChain());

		}catch (Exception e) {
			e.printStackTrace();
		}

		return ks;
	}
	
	//=============================================================================
	// Metodo : getProperty.
	// Proposito : Metodo para obtener una propiedad del dado el nombre que viene
	//			   seteado en el constructor. 
	// Parametros : nombreProp, nombre de la propiedad que quiere conseguir.
	//				valorDefault, Valor por defecto que va a retornar si no
	//				encuentra la propiedad.
	// Retorna : String con el valor de la propiedad.
	//=============================================================================
	protected String getProperty(String nombreProp,String valorDefault) {
		String valorProp = null;

		valorProp=props.getProperty(cfgPrefixDot + nombreProp);
		if (valorProp == null){
			valorProp = props.getProperty(nombreProp,valorDefault);
		}
		return valorProp;
	}
	
	//=============================================================================
	// Metodo : getProperty.
	// Proposito : Obtiene un valor de una propiedad desde el prefijo que se informo 
	//			   en el constructor y sino lo encuentra desde la misma propiedad sin
	//			   prefijo.
	// Parametros : nombreProp, String conteniendo el nombre de la propiedad.
	// Retorna : String con el valor de la propiedad.
	//=============================================================================
	protected String getProperty(String nombreProp){
		return getProperty(nombreProp,null);
	}	
}
