/*
 * Stand-in for the app-version service (R.url.version_app): answers a JSON array whose first object
 * holds the latest version of the app and the address to download it.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioVersion {

	/**
	 * The latest published version: system property stub.ultimaVersion, else the app's own
	 * versionName, so that no alert shows. Tests may set it.
	 */
	public static volatile String ultimaVersion = System.getProperty("stub.ultimaVersion");

	public static final String URL_DESCARGA = "http://localhost/descargas/misloterias";

	static void registrar(HttpServer server) throws IOException {
		final String versionApp = StubServer.buscar("src/main/AndroidManifest.xml",
				"android:versionName=\"([^\"]+)\"");
		server.createContext("/version_app", ex -> {
			try {
				JSONObject version = new JSONObject();
				version.put("versionAppMovil", ultimaVersion != null ? ultimaVersion : versionApp);
				version.put("urlVersionAppMovil", URL_DESCARGA);
				StubServer.responder(ex, 200, new JSONArray().put(version).toString());
			} catch (JSONException e) {
				StubServer.responder(ex, 500, e.toString());
			}
		});
	}
}
