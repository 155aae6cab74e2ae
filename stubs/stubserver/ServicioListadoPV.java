/*
 * Stand-in for the service that tells where a number of the Lotería Nacional is sold (R.url.listado_pv
 * ?numero=NNNNN&sorteo=YYYYNNN): answers {"results": [...]} with the located points of the list of
 * ServicioPuntosVenta that sell it, in the fields the app reads (nombre, lat, lng, admon, direccion, cp,
 * localidad, provincia, telefono, email and url when the point has one).
 * Rule: the located point at place p of the list (from 0) sells the number n when (n + p) % 3 == 0;
 * a number ending in 5 is also sold at the terminals: one more entry {"nombre": "Terminal", "series":
 * "1 a S"} with S = n % 9 + 1. The draw only has to be well formed; a malformed request gets a 400.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioListadoPV {

	static void registrar(HttpServer server) {
		server.createContext("/listado_pv", ex -> {
			Map<String, String> p = StubServer.parametros(ex);
			String numero = p.getOrDefault("numero", ""), sorteo = p.getOrDefault("sorteo", "");
			if (!numero.matches("\\d{5}") || !sorteo.matches("\\d{7}")) {
				StubServer.responder(ex, 400, "{\"error\":\"numero y sorteo obligatorios\"}");
				return;
			}
			try {
				StubServer.responder(ex, 200, new JSONObject().put("results", vendedores(Integer.parseInt(numero))).toString());
			} catch (JSONException e) {
				StubServer.responder(ex, 500, e.toString());
			}
		});
	}

	static JSONArray vendedores(int n) throws IOException, JSONException {
		JSONArray puntos = ServicioPuntosVenta.puntos(), results = new JSONArray();
		int lugar = 0;
		for (int i = 0; i < puntos.length(); i++) {
			JSONObject punto = puntos.getJSONObject(i);
			if (punto.getString("latitud").isEmpty()) {
				continue;
			}
			if ((n + lugar++) % 3 != 0) {
				continue;
			}
			JSONObject r = new JSONObject();
			r.put("nombre", punto.get("nombre"));
			r.put("lat", Double.parseDouble(punto.getString("latitud")));
			r.put("lng", Double.parseDouble(punto.getString("longitud")));
			r.put("admon", punto.get("administracion"));
			for (String campo : new String[] { "direccion", "cp", "provincia", "telefono", "email" }) {
				r.put(campo, punto.get(campo));
			}
			r.put("localidad", punto.get("poblacion"));
			if (!punto.isNull("url")) {
				r.put("url", punto.get("url"));
			}
			results.put(r);
		}
		if (n % 10 == 5) {
			results.put(new JSONObject().put("nombre", "Terminal").put("series", "1 a " + (n % 9 + 1)));
		}
		return results;
	}
}
