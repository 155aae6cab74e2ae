/*
 * Stand-in for the lottery operator's web pages that the app opens in its WebViews (R.url.registro,
 * jugar_web, cargar_lotobolsa, acceso, contrasenia_olvidada and acceso_* of the nine games): one small
 * HTML page each. The sign-in service is not rebuilt; its rules here:
 * - GET /acceso is the login page with the elements the app's login script fills: #loginName,
 *   #passwordtext and a .button_siguiente whose first child submits the form.
 * - POST /acceso with both fields is the page after it: it holds a .btnJugar and sets the session
 *   cookie "sesion" to the user; with a field empty it is the login page again.
 * - Every page heads with the session state read from that cookie: with it, an element that is both
 *   .login_text and #logout reading "Cerrar sesión" (what the app's session checks look for); without
 *   it, a .login_text reading "Iniciar sesión".
 * Pages go out in UTF-8 (and their form comes back in it); any other path under these names answers 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServicioPaginas {

	/** Path of each page and its title. */
	static final Map<String, String> PAGINAS = new LinkedHashMap<String, String>();
	static {
		PAGINAS.put("acceso", "Iniciar sesión");
		PAGINAS.put("registro", "Registro");
		PAGINAS.put("contrasenia_olvidada", "Contraseña olvidada");
		PAGINAS.put("jugar_web", "Jugar");
		PAGINAS.put("cargar_lotobolsa", "Cargar lotobolsa");
		PAGINAS.put("acceso_bonoloto", "Bonoloto");
		PAGINAS.put("acceso_euromillon", "Euromillones");
		PAGINAS.put("acceso_gordo", "El Gordo de la Primitiva");
		PAGINAS.put("acceso_loteria", "Lotería Nacional");
		PAGINAS.put("acceso_lototurf", "Lototurf");
		PAGINAS.put("acceso_primitiva", "La Primitiva");
		PAGINAS.put("acceso_quiniela", "La Quiniela");
		PAGINAS.put("acceso_quinigol", "El Quinigol");
		PAGINAS.put("acceso_quintuple", "Quíntuple Plus");
	}

	static void registrar(HttpServer server) {
		for (final String nombre : PAGINAS.keySet()) {
			server.createContext("/" + nombre, ex -> {
				if (!ex.getRequestURI().getPath().equals("/" + nombre)) {
					enviar(ex, 404, pagina("No encontrada", null, ""));
					return;
				}
				String usuario = sesion(ex);
				String cuerpo = "";
				if (nombre.equals("acceso")) {
					Map<String, String> datos = "POST".equals(ex.getRequestMethod())
							? StubServer.formulario(ex, StandardCharsets.UTF_8) : Map.of();
					String nombreUsuario = datos.getOrDefault("loginName", "");
					if (!nombreUsuario.isEmpty() && !datos.getOrDefault("passwordtext", "").isEmpty()) {
						usuario = nombreUsuario;
						ex.getResponseHeaders().add("Set-Cookie", "sesion=" + URLEncoder.encode(usuario, StandardCharsets.UTF_8));
						cuerpo = "<p>Hola, " + escapar(usuario) + "</p><a class=\"btnJugar\" href=\"jugar_web\">Jugar</a>";
					} else {
						cuerpo = "<form method=\"post\" action=\"acceso\">"
								+ "<input id=\"loginName\" name=\"loginName\">"
								+ "<input id=\"passwordtext\" name=\"passwordtext\" type=\"password\">"
								+ "<div class=\"button_siguiente\"><button type=\"submit\">Siguiente</button></div></form>";
					}
				}
				enviar(ex, 200, pagina(PAGINAS.get(nombre), usuario, cuerpo));
			});
		}
	}

	/** The user of the session cookie, or null. */
	static String sesion(HttpExchange ex) {
		List<String> cabeceras = ex.getRequestHeaders().get("Cookie");
		if (cabeceras != null) {
			for (String cabecera : cabeceras) {
				for (String par : cabecera.split(";")) {
					String[] partes = par.trim().split("=", 2);
					if (partes.length == 2 && partes[0].equals("sesion") && !partes[1].isEmpty()) {
						return URLDecoder.decode(partes[1], StandardCharsets.UTF_8);
					}
				}
			}
		}
		return null;
	}

	static String pagina(String titulo, String usuario, String cuerpo) {
		String estado = usuario != null
				? "<span class=\"login_text\" id=\"logout\">Cerrar sesión</span>"
				: "<span class=\"login_text\">Iniciar sesión</span>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head><body>"
				+ estado + "<h1>" + titulo + "</h1>" + cuerpo + "</body></html>";
	}

	static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void enviar(HttpExchange ex, int codigo, String html) throws IOException {
		StubServer.responder(ex, codigo, html, "text/html; charset=UTF-8", StandardCharsets.UTF_8);
	}
}
