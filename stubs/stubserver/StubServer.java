/*
 * Stand-in for the lottery web services and web pages that the app reads from its R.url.* addresses,
 * which can't be had here: one small HTTP server on this machine (the JDK's com.sun.net.httpserver),
 * listening on localhost at the port that src/main/res/values/urls.xml names. Each service is a class
 * of this package that registers its paths in start(). JSON bodies go out in ISO-8859-1, the charset
 * the app's JSONParser reads them with.
 *
 * Alone: mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=compile
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	private static HttpServer server;

	/**
	 * Starts the server; later calls do nothing. Each Robolectric sandbox loads these classes anew,
	 * so a server left by another sandbox of the same JVM (kept in the system properties) is
	 * stopped first.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		Object anterior = System.getProperties().get(StubServer.class.getName());
		if (anterior instanceof HttpServer) {
			((HttpServer) anterior).stop(0);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", puerto()), 0);
		System.getProperties().put(StubServer.class.getName(), server);
		ServicioVersion.registrar(server);
		ServicioPuntosVenta.registrar(server);
		ServicioListadoPV.registrar(server);
		ServicioPaginas.registrar(server);
		ServicioPush.registrar(server);
		ServicioSorteos.registrar(server);
		ServicioPremios.registrar(server);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Servidor de pruebas en http://localhost:" + puerto() + "/");
	}

	/** The port of the app's R.url addresses, read from res/values/urls.xml. */
	static int puerto() throws IOException {
		return Integer.parseInt(buscar("src/main/res/values/urls.xml", "http://localhost:(\\d+)/"));
	}

	/** First group of the first match of the pattern in a project file. */
	static String buscar(String fichero, String patron) throws IOException {
		String texto = new String(Files.readAllBytes(Paths.get(fichero)), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile(patron).matcher(texto);
		if (!m.find()) {
			throw new IOException(patron + " no está en " + fichero);
		}
		return m.group(1);
	}

	/** Query parameters of a request, decoded. */
	static Map<String, String> parametros(HttpExchange ex) {
		return campos(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
	}

	/** The fields of a form body, decoded in the given charset. */
	static Map<String, String> formulario(HttpExchange ex, Charset juego) throws IOException {
		return campos(new String(ex.getRequestBody().readAllBytes(), juego), juego);
	}

	/** The name=value pairs of a query or form ("&"-separated); a name alone has the value "". */
	private static Map<String, String> campos(String texto, Charset juego) {
		Map<String, String> mapa = new HashMap<String, String>();
		if (texto != null) {
			for (String par : texto.split("&")) {
				int i = par.indexOf('=');
				if (i > 0) {
					mapa.put(URLDecoder.decode(par.substring(0, i), juego), URLDecoder.decode(par.substring(i + 1), juego));
				} else if (!par.isEmpty()) {
					mapa.put(URLDecoder.decode(par, juego), "");
				}
			}
		}
		return mapa;
	}

	/** Sends a JSON or text body in ISO-8859-1. */
	static void responder(HttpExchange ex, int codigo, String cuerpo) throws IOException {
		responder(ex, codigo, cuerpo, "application/json; charset=ISO-8859-1", StandardCharsets.ISO_8859_1);
	}

	static void responder(HttpExchange ex, int codigo, String cuerpo, String tipo, Charset juego)
			throws IOException {
		byte[] bytes = cuerpo.getBytes(juego);
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
