/*
 * Stand-in for the prize services of the Lotería Nacional (R.url.premio_decimo,
 * R.url.premio_decimo_provisional, R.url.premio_decimo_old). Nothing is stored: the prizes are
 * worked out from the same LNAC draws that ServicioSorteos answers in fechav3 (their numbers,
 * reintegros, fraccion and serie, escrutinio and price of a décimo) and the server's "now"
 * (ServicioSorteos.reloj). Only held draws have prizes.
 *
 * Prize rules, for one décimo played at the draw's price (its default importe), in cents:
 * - The numbers of the draw's prizes (primer_premio, Segundo_premio, Tercer_premio,
 *   Cuarto_premio, Quinto_premio): the premio of that prize's escrutinio row.
 * - Aproximaciones: the numbers just before and after the first prize, 100 times the price; just
 *   before and after the second prize, 50 times the price (99999 and 00000 are neighbours).
 * - Centena: the numbers that share the first prize's first three digits, 5 times the price.
 * - Terminaciones: the numbers ending in the first prize's last three digits, 10 times the price;
 *   in its last two digits, 2 times the price.
 * - Reintegro: the numbers ending in one of the draw's reintegros, the price back (the
 *   escrutinio's "Reintegro" row).
 * - A number that meets several of these rules gets the greatest of their prizes.
 * - Premio especial (Saturday draws, the only ones with one): the first prize's number with the
 *   draw's fraccion and serie gets the premio of the escrutinio's "Premio Especial" row instead.
 * - An importe other than the price scales the prize in proportion, rounded to the cent.
 *
 * Services:
 * - premio_decimo ?numSorteo=NNN&anio=YYYY: {tipoSorteo, tipoSorteoGeneral, compruebe: every
 *   prized number in order [{decimo, premio}], premioEspecial {decimo, fraccion, serie, premio}
 *   (draws without one: decimo "", fraccion and serie "0", premio 0), importePorDefecto: the price
 *   of a décimo in cents}. tipoSorteo and tipoSorteoGeneral: Navidad "N" "T", El Niño "B" "B",
 *   Saturday (all carry the special prize) "S" "S", Thursday "J" "J". A draw that does not exist or
 *   is not held yet answers {"error": ...}; a request without numSorteo and anio answers 400 with
 *   an error. Setting: caido (system property stub.premioDecimoCaido) makes this service answer
 *   404 to every request, standing for it being down.
 * - premio_decimo_provisional (no parameters): the same object for today's draw.
 * - premio_decimo_old ?clave=YYYYNNN&numero=&serie=&fraccion=&importe= (also as
 *   premio_decimo_old/?clave=; importe in euros, "" for the price): [{premio: that ticket's prize
 *   in cents}]. A draw that does not exist or is not held yet answers a text that names the dates
 *   of the held draws ("... esas fechas ... entre el 01/01/1970 y el <last held draw>").
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioPremios {

	/** When true premio_decimo answers 404 (it is down). System property stub.premioDecimoCaido. */
	public static volatile boolean caido = Boolean.getBoolean("stub.premioDecimoCaido");

	private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	/** The keys of the draw's prizes in combinacion and the tipo of their escrutinio rows. */
	private static final String[][] PREMIOS = { { "primer_premio", "Primer Premio" },
			{ "Segundo_premio", "Segundo Premio" }, { "Tercer_premio", "Tercer Premio" },
			{ "Cuarto_premio", "Cuartos Premios" }, { "Quinto_premio", "Quintos Premios" } };

	static void registrar(HttpServer server) {
		server.createContext("/premio_decimo", ServicioPremios::premioDecimo);
		server.createContext("/premio_decimo_provisional", ServicioPremios::provisional);
		server.createContext("/premio_decimo_old", ServicioPremios::antiguo);
	}

	private static void premioDecimo(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.parametros(ex);
		if (caido) {
			StubServer.responder(ex, 404, "");
			return;
		}
		try {
			LocalDate dia = ServicioSorteos.fechaLoteria(Integer.parseInt(p.get("anio")),
					Integer.parseInt(p.get("numSorteo")));
			responder(ex, dia == null ? null : premios(dia));
		} catch (RuntimeException | JSONException e) {
			StubServer.responder(ex, 400, "{\"error\":\"faltan numSorteo y anio\"}");
		}
	}

	private static void provisional(HttpExchange ex) throws IOException {
		try {
			responder(ex, premios(LocalDate.now(ServicioSorteos.reloj)));
		} catch (JSONException e) {
			StubServer.responder(ex, 500, "{\"error\":\"" + e + "\"}");
		}
	}

	private static void responder(HttpExchange ex, JSONObject premios) throws IOException {
		StubServer.responder(ex, 200,
				premios != null ? premios.toString() : "{\"error\":\"sorteo no celebrado\"}");
	}

	private static void antiguo(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.parametros(ex);
		try {
			String clave = p.get("clave");
			LocalDate dia = ServicioSorteos.fechaLoteria(Integer.parseInt(clave.substring(0, 4)),
					Integer.parseInt(clave.substring(4)));
			JSONObject sorteo = dia == null ? null : celebrado(dia);
			if (sorteo == null) {
				LocalDate ultimo = LocalDate.now(ServicioSorteos.reloj);
				while (celebrado(ultimo) == null) {
					ultimo = ultimo.minusDays(1);
				}
				StubServer.responder(ex, 200, "Error: no hay premios para esas fechas, el sorteo debe estar entre el "
						+ "01/01/1970 y el " + ultimo.format(DIA), "text/plain; charset=ISO-8859-1",
						StandardCharsets.ISO_8859_1);
				return;
			}
			String numero = p.get("numero");
			long premio = premiosPorNumero(sorteo)[Integer.parseInt(numero)];
			JSONObject especial = premioEspecial(sorteo);
			if (numero.equals(especial.getString("decimo"))
					&& Integer.parseInt(p.get("fraccion")) == especial.getInt("fraccion")
					&& Integer.parseInt(p.get("serie")) == especial.getInt("serie")) {
				premio = especial.getLong("premio");
			}
			String importe = p.get("importe");
			if (!importe.isEmpty()) {
				premio = Math.round(premio * Double.parseDouble(importe) * 100 / premio(sorteo, "Reintegro"));
			}
			StubServer.responder(ex, 200, new JSONArray().put(new JSONObject().put("premio", premio)).toString());
		} catch (RuntimeException | JSONException e) {
			StubServer.responder(ex, 400, "{\"error\":\"" + e + "\"}");
		}
	}

	/**
	 * The premio_decimo object of the LNAC draw of that day, or null when there is none or it is
	 * not held yet. Public so tests can compare what the app shows with it.
	 */
	public static JSONObject premios(LocalDate dia) throws JSONException {
		JSONObject sorteo = celebrado(dia);
		if (sorteo == null) {
			return null;
		}
		long[] premios = premiosPorNumero(sorteo);
		JSONArray compruebe = new JSONArray();
		for (int n = 0; n < premios.length; n++) {
			if (premios[n] > 0) {
				compruebe.put(new JSONObject().put("decimo", String.format("%05d", n)).put("premio", premios[n]));
			}
		}
		String nombre = sorteo.getString("nombre");
		JSONObject especial = premioEspecial(sorteo);
		String tipo = nombre.contains("Navidad") ? "NT" : nombre.contains("Niño") ? "BB"
				: especial.getLong("premio") > 0 ? "SS" : "JJ";
		return new JSONObject().put("tipoSorteo", tipo.substring(0, 1)).put("tipoSorteoGeneral", tipo.substring(1))
				.put("compruebe", compruebe).put("premioEspecial", especial)
				.put("importePorDefecto", premio(sorteo, "Reintegro"));
	}

	/** The LNAC draw of that day as fechav3 answers it when it is held, else null. */
	private static JSONObject celebrado(LocalDate dia) throws JSONException {
		JSONObject sorteo = ServicioSorteos.loteria(dia);
		return sorteo != null && sorteo.has("escrutinio") ? sorteo : null;
	}

	/** The prize in cents of each number 0..99999 of a held draw, by the rules at the top. */
	private static long[] premiosPorNumero(JSONObject sorteo) throws JSONException {
		JSONObject combinacion = sorteo.getJSONObject("combinacion");
		long precio = premio(sorteo, "Reintegro");
		String reintegros = sorteo.getJSONArray("reintegros").join("");
		int primero = Integer.parseInt(combinacion.getString("primer_premio"));
		long[] premios = new long[100000];
		for (int n = 0; n < premios.length; n++) {
			long premio = reintegros.contains(String.valueOf(n % 10)) ? precio : 0;
			premio = Math.max(premio, n % 100 == primero % 100 ? 2 * precio : 0);
			premio = Math.max(premio, n / 100 == primero / 100 ? 5 * precio : 0);
			premios[n] = Math.max(premio, n % 1000 == primero % 1000 ? 10 * precio : 0);
		}
		aproximaciones(premios, Integer.parseInt(combinacion.getString("Segundo_premio")), 50 * precio);
		aproximaciones(premios, primero, 100 * precio);
		for (String[] clave : PREMIOS) {
			JSONArray numeros = combinacion.optJSONArray(clave[0]);
			if (numeros == null && combinacion.has(clave[0])) {
				numeros = new JSONArray().put(combinacion.getString(clave[0]));
			}
			for (int i = 0; numeros != null && i < numeros.length(); i++) {
				int n = Integer.parseInt(numeros.getString(i));
				premios[n] = Math.max(premios[n], premio(sorteo, clave[1]));
			}
		}
		return premios;
	}

	/** The numbers just before and after a prize get at least that premio. */
	private static void aproximaciones(long[] premios, int numero, long premio) {
		for (int n : new int[] { (numero + 99999) % 100000, (numero + 1) % 100000 }) {
			premios[n] = Math.max(premios[n], premio);
		}
	}

	/** premioEspecial: the first prize with the draw's fraccion and serie, when it has them. */
	private static JSONObject premioEspecial(JSONObject sorteo) throws JSONException {
		JSONObject combinacion = sorteo.getJSONObject("combinacion");
		boolean hay = combinacion.has("fraccion");
		return new JSONObject().put("decimo", hay ? combinacion.getString("primer_premio") : "")
				.put("fraccion", combinacion.optString("fraccion", "0")).put("serie", combinacion.optString("serie", "0"))
				.put("premio", premio(sorteo, "Premio Especial"));
	}

	/** The premio of the escrutinio row of that tipo in cents, 0 when the draw has none. */
	private static long premio(JSONObject sorteo, String tipo) throws JSONException {
		JSONArray escrutinio = sorteo.getJSONArray("escrutinio");
		for (int i = 0; i < escrutinio.length(); i++) {
			if (escrutinio.getJSONObject(i).getString("tipo").equals(tipo)) {
				return Math.round(Double.parseDouble(escrutinio.getJSONObject(i).getString("premio")) * 100);
			}
		}
		return 0;
	}
}
