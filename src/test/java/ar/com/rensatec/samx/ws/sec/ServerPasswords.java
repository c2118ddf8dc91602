package ar.com.rensatec.samx.ws.sec;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import org.apache.ws.security.WSPasswordCallback;

/**
 * The secured test services' passwords: ann's for her UsernameToken, the server key's otherwise.
 */
public class ServerPasswords implements CallbackHandler {
	public void handle(Callback[] callbacks) {
		for (int i = 0; i < callbacks.length; i++) {
			WSPasswordCallback pc = (WSPasswordCallback) callbacks[i];
			pc.setPassword("ann".equals(pc.getIdentifier()) ? "annpw" : "secret");
		}
	}
}
