/*
 * Stand-in for the push server's registration service (R.url.registro_push), where the app posts a
 * device's GCM registration. Rules: only POST, a form (application/x-www-form-urlencoded, ISO-8859-1
 * as the app's UrlEncodedFormEntity sends it) with refCompany, refUser, deviceToken and refApp all
 * present; such a registration is kept in `registros` and answered 200. Anything else is answered
 * 405 (other methods) or 400 (a field missing) and kept nowhere.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicioPush {

	static final String[] CAMPOS = { "refCompany", "refUser", "deviceToken", "refApp" };

	/** The registrations received, in order. Tests may read and clear it. */
	public static final List<Map<String, String>> registros = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());

	static void registrar(HttpServer server) {
		server.createContext("/registro_push", ex -> {
			if (!"POST".equals(ex.getRequestMethod())) {
				StubServer.responder(ex, 405, "");
				return;
			}
			Map<String, String> datos = StubServer.formulario(ex, StandardCharsets.ISO_8859_1);
			Map<String, String> registro = new HashMap<String, String>();
			for (String campo : CAMPOS) {
				if (!datos.containsKey(campo)) {
					StubServer.responder(ex, 400, "Falta " + campo);
					return;
				}
				registro.put(campo, datos.get(campo));
			}
			registros.add(registro);
			StubServer.responder(ex, 200, "");
		});
	}
}
