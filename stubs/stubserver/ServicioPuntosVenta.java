/*
 * Stand-in for the points-of-sale service (R.url.puntos_venta): answers a JSON array with every point
 * of sale of the list stubs/stubserver/puntos_venta.json (read on each request), with the fields the
 * app reads: latitud and longitud (strings; empty for a point not yet located), administracion (null
 * or "0" for a receptor), receptor, nombre, direccion, cp, poblacion, provincia, telefono, email and url.
 * The app's bundled database holds the same located points (scripts/puntos_venta_db.py makes it).
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;

public class ServicioPuntosVenta {

	static final String LISTA = "stubs/stubserver/puntos_venta.json";

	static void registrar(HttpServer server) {
		server.createContext("/puntos_venta", ex -> {
			try {
				StubServer.responder(ex, 200, puntos().toString());
			} catch (JSONException e) {
				StubServer.responder(ex, 500, e.toString());
			}
		});
	}

	/** The list of points of sale, in its order. */
	static JSONArray puntos() throws IOException, JSONException {
		return new JSONArray(new String(Files.readAllBytes(Paths.get(LISTA)), StandardCharsets.UTF_8));
	}
}
