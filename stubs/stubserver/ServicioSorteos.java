/*
 * Stand-in for the draw services of the nine games (R.url.fechav3, R.url.fechav2, R.url.proximosv3,
 * R.url.estadisticas). Nothing is stored: every answer is worked out from the game, the date asked
 * and the server's "now" (reloj), and the numbers of a draw come from a Random seeded with the
 * game code and the date, so the same request always gets the same answer.
 *
 * Weekly draw days and hours (local time of this machine):
 *   LNAC Lotería Nacional   Thursday 21:00, Saturday 13:00, plus 22 December 09:00 (Navidad)
 *                           and 6 January 12:00 (El Niño), which take the place of an ordinary draw
 *   BONO Bonoloto           Monday to Saturday 21:30
 *   LAPR La Primitiva       Monday, Thursday and Saturday 21:30
 *   EMIL Euromillones       Tuesday and Friday 21:00
 *   ELGR El Gordo           Sunday 21:30
 *   LOTU Lototurf           Sunday 21:30
 *   QUPL Quíntuple Plus     Sunday 18:00
 *   LAQU La Quiniela        Sunday (jornada): matches from 12:00, results at 23:00
 *   QGOL El Quinigol        Sunday (jornada): matches from 12:00, results at 23:00
 *
 * Rules:
 * - A draw whose day and hour are before now has results (combinacion, apuestas, recaudacion,
 *   premios, fondo_bote, escrutinio); a later one has none yet: those fields are null (recaudacion
 *   reads "null"), and its jackpot premio_bote is already known. Draws are published up to
 *   HORIZONTE_DIAS days after today; later days answer as days without a draw.
 * - fechav3 and fechav2 (the same service) ?game_id=CODE&fecha_sorteo=yyyyMMdd: a JSON array with
 *   the game's draw of that day; game_id=TODOS: one object per game drawn that day, with id_sorteo
 *   the game's code. A day without a draw answers 404 with a JSON object, which is not an array.
 * - proximosv3 ?game_id=CODE&num=N: the next N published draws not yet held, each with id_sorteo
 *   and estado: "abierto", "cerrado" from one hour before the draw (LAQU and QGOL: from 11:00),
 *   "enCurso" while a jornada's matches are played (from 12:00); LNAC adds precio, the price of a
 *   décimo (Thursday 3, Saturday 6, Navidad and El Niño 20).
 * - estadisticas ?temporada=YYYY&jornada=J: the Quiniela statistics of the jornada, keys "0" to
 *   "13" {valor1, valorx, valor2} and "14" (the Pleno al 15) {valor0l..valorml, valor0v..valormv},
 *   percentages that add up to 100, plus the key "jornada".
 * - Every draw carries its own id_sorteo (game number 1-9 then yyyyMMdd), fecha_sorteo
 *   "yyyy-MM-dd HH:mm:ss" and dia_semana. Formats per game, as the app's Juego classes read them:
 *   BONO and LAPR "n - n - n - n - n - n C(cc) R(r)" (6 of 1-49, complementario, reintegro 0-9),
 *   LAPR also joker.combinacion (7 digits) and escrutinio_joker; EMIL "n - n - n - n - n - e - e"
 *   (5 of 1-50, 2 stars of 1-12) with ganadores_eu; ELGR "n - n - n - n - n R(k)" (5 of 1-54,
 *   clave 0-9); LOTU "n - n - n - n - n - n C(c) R(r)" (6 of 1-31, caballo 1-9); QUPL
 *   "g - g - g - g - g C(s)" (winner of races 1-5, second of race 5; horses 1-9); LAQU 15 and QGOL
 *   6 partidos {local, visitante, then marcador and signo once held, or fecha "yyyy/MM/dd
 *   HH:mm:ss" before}, LAQU also temporada "YYYY-YYYY" and jornada.
 * - LNAC: num_sorteo is the draw's ordinal within its year ("001"...), nombre, reintegros (3), and
 *   combinacion by kind of draw: Thursday {primer_premio, Segundo_premio}; Saturday also
 *   Tercer_premio, Cuarto_premio[2] and the special prize's fraccion and serie (also at top level),
 *   and its escrutinio[0] is "Premio Especial"; Navidad and El Niño {primer_premio, Segundo_premio,
 *   Tercer_premio, Cuarto_premio[2], Quinto_premio[8]}. Numbers are 5-digit strings; escrutinio
 *   premio is the prize of one décimo. Before the draw combinacion is {primer_premio: null}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioSorteos {

	/** The server's "now": the real time unless a test sets another clock (e.g. Clock.offset). */
	public static volatile Clock reloj = Clock.systemDefaultZone();

	/** When true proximosv3 answers 404 (it is down). */
	public static volatile boolean proximosCaido;

	/** Days after today up to which draws are published. */
	public static final int HORIZONTE_DIAS = 14;

	static final List<String> JUEGOS = Arrays.asList("LNAC", "BONO", "LAPR", "EMIL", "ELGR", "LOTU", "QUPL",
			"LAQU", "QGOL");

	private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter FECHA_SORTEO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter FECHA_PARTIDO = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	private static final Locale ES = new Locale("es", "ES");

	private static final String[] EQUIPOS = { "Real Madrid", "Barcelona", "Atlético", "Athletic", "Real Sociedad",
			"Betis", "Sevilla", "Valencia", "Villarreal", "Celta", "Osasuna", "Getafe", "Mallorca", "Girona",
			"Rayo", "Alavés", "Las Palmas", "Espanyol", "Leganés", "Valladolid", "Zaragoza", "Sporting", "Oviedo",
			"Racing", "Cádiz", "Málaga", "Almería", "Granada", "Elche", "Levante", "Tenerife", "Huesca" };

	static void registrar(HttpServer server) {
		server.createContext("/fechav3", ServicioSorteos::fecha);
		server.createContext("/fechav2", ServicioSorteos::fecha);
		server.createContext("/proximosv3", ServicioSorteos::proximos);
		server.createContext("/estadisticas", ServicioSorteos::estadisticas);
	}

	private static void fecha(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.parametros(ex);
		try {
			LocalDate dia = LocalDate.parse(p.get("fecha_sorteo"), FECHA);
			String juego = p.get("game_id");
			JSONArray sorteos = new JSONArray();
			for (String codigo : JUEGOS) {
				JSONObject sorteo = codigo.equals(juego) || "TODOS".equals(juego) ? sorteo(codigo, dia) : null;
				if (sorteo == null) {
					continue;
				}
				if ("TODOS".equals(juego)) {
					sorteo = new JSONObject().put("id_sorteo", codigo).put("dia_semana", sorteo.get("dia_semana"))
							.put("fecha_sorteo", sorteo.get("fecha_sorteo"));
				}
				sorteos.put(sorteo);
			}
			if (sorteos.length() > 0) {
				StubServer.responder(ex, 200, sorteos.toString());
			} else {
				StubServer.responder(ex, 404, new JSONObject().put("error", "no hay sorteo").toString());
			}
		} catch (RuntimeException | JSONException e) {
			StubServer.responder(ex, 400, new JSONObject().toString());
		}
	}

	private static void proximos(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.parametros(ex);
		if (proximosCaido) {
			StubServer.responder(ex, 404, "");
			return;
		}
		try {
			String juego = p.get("game_id");
			int num = Integer.parseInt(p.get("num"));
			LocalDateTime ahora = LocalDateTime.now(reloj);
			JSONArray proximos = new JSONArray();
			for (LocalDate dia = ahora.toLocalDate(); proximos.length() < num
					&& !dia.isAfter(ahora.toLocalDate().plusDays(HORIZONTE_DIAS)); dia = dia.plusDays(1)) {
				if (!JUEGOS.contains(juego) || !haySorteo(juego, dia) || !momento(juego, dia).isAfter(ahora)) {
					continue;
				}
				JSONObject proximo = new JSONObject().put("id_sorteo", idSorteo(juego, dia))
						.put("fecha_sorteo", momento(juego, dia).format(FECHA_SORTEO))
						.put("estado", estado(juego, momento(juego, dia), ahora));
				if (juego.equals("LNAC")) {
					proximo.put("precio", precioLoteria(dia));
				}
				proximos.put(proximo);
			}
			StubServer.responder(ex, 200, proximos.toString());
		} catch (RuntimeException | JSONException e) {
			StubServer.responder(ex, 400, new JSONObject().toString());
		}
	}

	private static void estadisticas(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.parametros(ex);
		try {
			int temporada = Integer.parseInt(p.get("temporada"));
			int jornada = Integer.parseInt(p.get("jornada"));
			Random azar = new Random(temporada * 100L + jornada);
			JSONObject estadisticas = new JSONObject();
			for (int i = 0; i < 14; i++) {
				int[] v = porcentajes(azar, 3);
				estadisticas.put(String.valueOf(i), new JSONObject().put("valor1", v[0]).put("valorx", v[1])
						.put("valor2", v[2]));
			}
			int[] l = porcentajes(azar, 4);
			int[] v = porcentajes(azar, 4);
			estadisticas.put("14", new JSONObject().put("valor0l", l[0]).put("valor1l", l[1]).put("valor2l", l[2])
					.put("valorml", l[3]).put("valor0v", v[0]).put("valor1v", v[1]).put("valor2v", v[2])
					.put("valormv", v[3]));
			estadisticas.put("jornada", jornada);
			StubServer.responder(ex, 200, estadisticas.toString());
		} catch (RuntimeException | JSONException e) {
			StubServer.responder(ex, 400, "[]");
		}
	}

	/** Whether the game has a draw on that day (by its weekly days, whatever the horizon). */
	static boolean haySorteo(String juego, LocalDate dia) {
		DayOfWeek d = dia.getDayOfWeek();
		switch (juego) {
		case "LNAC":
			return d == DayOfWeek.THURSDAY || d == DayOfWeek.SATURDAY || extraordinario(dia) != null;
		case "BONO":
			return d != DayOfWeek.SUNDAY;
		case "LAPR":
			return d == DayOfWeek.MONDAY || d == DayOfWeek.THURSDAY || d == DayOfWeek.SATURDAY;
		case "EMIL":
			return d == DayOfWeek.TUESDAY || d == DayOfWeek.FRIDAY;
		default:
			return d == DayOfWeek.SUNDAY;
		}
	}

	/** "Navidad" on 22 December, "Niño" on 6 January, else null. */
	private static String extraordinario(LocalDate dia) {
		if (dia.getMonthValue() == 12 && dia.getDayOfMonth() == 22) {
			return "Navidad";
		}
		return dia.getMonthValue() == 1 && dia.getDayOfMonth() == 6 ? "Niño" : null;
	}

	static LocalDateTime momento(String juego, LocalDate dia) {
		switch (juego) {
		case "LNAC":
			if (extraordinario(dia) != null) {
				return dia.atTime(extraordinario(dia).equals("Navidad") ? 9 : 12, 0);
			}
			return dia.atTime(dia.getDayOfWeek() == DayOfWeek.THURSDAY ? 21 : 13, 0);
		case "EMIL":
			return dia.atTime(21, 0);
		case "QUPL":
			return dia.atTime(18, 0);
		case "LAQU":
		case "QGOL":
			return dia.atTime(23, 0);
		default:
			return dia.atTime(21, 30);
		}
	}

	static String estado(String juego, LocalDateTime momento, LocalDateTime ahora) {
		if (juego.equals("LAQU") || juego.equals("QGOL")) {
			LocalDateTime partidos = momento.toLocalDate().atTime(12, 0);
			if (!ahora.isBefore(partidos)) {
				return "enCurso";
			}
			return ahora.isBefore(partidos.minusHours(1)) ? "abierto" : "cerrado";
		}
		return ahora.isBefore(momento.minusHours(1)) ? "abierto" : "cerrado";
	}

	static String idSorteo(String juego, LocalDate dia) {
		return (JUEGOS.indexOf(juego) + 1) + dia.format(FECHA);
	}

	/**
	 * The game's draw of that day as fechav3 answers it, or null when there is none (or it is
	 * past the horizon). Public so tests can compare what the app shows with it.
	 */
	public static JSONObject sorteo(String juego, LocalDate dia) throws JSONException {
		LocalDateTime ahora = LocalDateTime.now(reloj);
		if (!JUEGOS.contains(juego) || !haySorteo(juego, dia)
				|| dia.isAfter(ahora.toLocalDate().plusDays(HORIZONTE_DIAS))) {
			return null;
		}
		Random azar = new Random((juego + dia).hashCode());
		LocalDateTime momento = momento(juego, dia);
		JSONObject s = new JSONObject();
		s.put("id_sorteo", idSorteo(juego, dia));
		s.put("fecha_sorteo", momento.format(FECHA_SORTEO));
		String diaSemana = dia.getDayOfWeek().getDisplayName(TextStyle.FULL, ES);
		s.put("dia_semana", diaSemana.substring(0, 1).toUpperCase(ES) + diaSemana.substring(1));
		if (juego.equals("LNAC")) {
			loteria(s, dia, azar);
		} else {
			resultados(s, juego, dia, azar);
		}
		if (!momento.isBefore(ahora)) {
			for (String campo : new String[] { "apuestas", "recaudacion", "premios", "fondo_bote" }) {
				s.put(campo, JSONObject.NULL);
			}
			s.remove("escrutinio");
			s.remove("escrutinio_joker");
			s.remove("joker");
			s.remove("reintegros");
			s.put("combinacion", juego.equals("LNAC") ? new JSONObject().put("primer_premio", JSONObject.NULL)
					: JSONObject.NULL);
			s.remove("fraccion");
			s.remove("serie");
		}
		for (int i = 0; s.has("partidos") && i < s.getJSONArray("partidos").length(); i++) {
			JSONObject partido = s.getJSONArray("partidos").getJSONObject(i);
			for (String campo : momento.isBefore(ahora) ? new String[] { "fecha" } : new String[] { "marcador", "signo" }) {
				partido.remove(campo);
			}
		}
		return s;
	}

	/** Results and jackpot of a game other than LNAC (all of them, cleared later if not held). */
	private static void resultados(JSONObject s, String juego, LocalDate dia, Random azar) throws JSONException {
		int[] botes = { 0, 5, 30, 150, 15, 1, 1, 3, 1 };
		double bote = (1 + azar.nextInt(botes[JUEGOS.indexOf(juego)] * 10)) * 100000.0;
		s.put("premio_bote", importe(bote));
		long apuestas = 200000 + azar.nextInt(5000000);
		double recaudacion = apuestas * (juego.equals("EMIL") ? 2.5 : 1);
		s.put("apuestas", String.valueOf(apuestas));
		s.put("recaudacion", importe(recaudacion));
		s.put("premios", importe(recaudacion * 0.55));
		s.put("fondo_bote", importe(recaudacion * 0.2 + (azar.nextBoolean() ? bote : 0)));
		List<String> tipos;
		String combinacion;
		switch (juego) {
		case "BONO":
		case "LAPR":
			List<Integer> seis = distintos(azar, 7, 1, 49);
			combinacion = unir(seis.subList(0, 6), true) + " C(" + dos(seis.get(6)) + ") R(" + azar.nextInt(10) + ")";
			tipos = Arrays.asList("1ª (6 Aciertos)", "2ª (5 Aciertos + C)", "3ª (5 Aciertos)", "4ª (4 Aciertos)",
					"5ª (3 Aciertos)", "Reintegro");
			if (juego.equals("LAPR")) {
				s.put("joker", new JSONObject().put("combinacion", String.valueOf(1000000 + azar.nextInt(9000000))));
				s.put("escrutinio_joker", escrutinio(azar, Arrays.asList("1ª (7 cifras)", "2ª (6 cifras)",
						"3ª (5 cifras)", "4ª (4 cifras)", "5ª (3 cifras)", "6ª (2 cifras)", "7ª (1 cifra)"), false));
			}
			break;
		case "EMIL":
			combinacion = unir(distintos(azar, 5, 1, 50), true) + " - " + unir(distintos(azar, 2, 1, 12), true);
			tipos = new ArrayList<String>();
			for (String aciertos : new String[] { "5 + 2", "5 + 1", "5 + 0", "4 + 2", "4 + 1", "3 + 2", "4 + 0",
					"2 + 2", "3 + 1", "3 + 0", "1 + 2", "2 + 1", "2 + 0" }) {
				tipos.add((tipos.size() + 1) + "ª      (" + aciertos + ")");
			}
			break;
		case "ELGR":
			combinacion = unir(distintos(azar, 5, 1, 54), true) + " R(" + azar.nextInt(10) + ")";
			tipos = Arrays.asList("1ª (5 + 1)", "2ª (5 + 0)", "3ª (4 + 1)", "4ª (4 + 0)", "5ª (3 + 1)", "6ª (3 + 0)",
					"7ª (2 + 1)", "8ª (2 + 0)", "Reintegro");
			break;
		case "LOTU":
			combinacion = unir(distintos(azar, 6, 1, 31), true) + " C(" + (1 + azar.nextInt(9)) + ") R("
					+ azar.nextInt(10) + ")";
			tipos = Arrays.asList("1ª (6 Números + Caballo)", "2ª (6 Números)", "3ª (5 Números + Caballo)",
					"4ª (5 Números)", "5ª (4 Números + Caballo)", "6ª (4 Números)", "7ª (3 Números + Caballo)",
					"Reintegro");
			break;
		case "QUPL":
			List<Integer> quinta = distintos(azar, 2, 1, 9);
			combinacion = unir(distintos(azar, 4, 1, 9), false) + " - " + quinta.get(0) + " C(" + quinta.get(1) + ")";
			tipos = Arrays.asList("Especial (5 Ganadores + 2º)", "1ª (5 Ganadores)", "2ª (4 Ganadores)",
					"3ª (3 Ganadores)", "4ª (2 Ganadores)");
			break;
		default:
			combinacion = partidos(s, juego, dia, azar);
			tipos = juego.equals("LAQU")
					? Arrays.asList("Especial (14 + Pleno al 15)", "1ª (14)", "2ª (13)", "3ª (12)", "4ª (11)", "5ª (10)")
					: Arrays.asList("1ª (6)", "2ª (5)", "3ª (4)", "4ª (3)", "5ª (2)");
		}
		s.put("combinacion", combinacion);
		s.put("escrutinio", escrutinio(azar, tipos, juego.equals("EMIL")));
	}

	/** The matches of a LAQU (15) or QGOL (6) jornada; returns the signs as the combination. */
	private static String partidos(JSONObject s, String juego, LocalDate dia, Random azar) throws JSONException {
		int n = juego.equals("LAQU") ? 15 : 6;
		List<String> equipos = new ArrayList<String>(Arrays.asList(EQUIPOS));
		Collections.shuffle(equipos, azar);
		JSONArray partidos = new JSONArray();
		StringBuilder signos = new StringBuilder();
		for (int i = 0; i < n; i++) {
			int local = azar.nextInt(5), visitante = azar.nextInt(5);
			String signo = local > visitante ? "1" : local == visitante ? "X" : "2";
			if (juego.equals("QGOL") || i == 14) {
				signo = goles(local) + "-" + goles(visitante);
			}
			partidos.put(new JSONObject().put("local", equipos.get(2 * i)).put("visitante", equipos.get(2 * i + 1))
					.put("marcador", local + "-" + visitante).put("signo", signo)
					.put("fecha", dia.atTime(12 + i % 10, i % 2 * 30).format(FECHA_PARTIDO)));
			signos.append(signos.length() > 0 ? " " : "").append(signo);
		}
		s.put("partidos", partidos);
		if (juego.equals("LAQU")) {
			int anio = dia.getMonthValue() >= 8 ? dia.getYear() : dia.getYear() - 1;
			LocalDate inicio = LocalDate.of(anio, 8, 1).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
			s.put("temporada", anio + "-" + (anio + 1));
			s.put("jornada", String.valueOf(ChronoUnit.DAYS.between(inicio, dia) / 7 + 1));
		}
		return signos.toString();
	}

	/** Rows {tipo, ganadores, premio} from the top category down (ganadores_eu for Euromillones). */
	private static JSONArray escrutinio(Random azar, List<String> tipos, boolean europeo) throws JSONException {
		JSONArray filas = new JSONArray();
		double premio = 500000 + azar.nextInt(5000000);
		for (int i = 0; i < tipos.size(); i++) {
			int ganadores = i == 0 ? azar.nextInt(2) : (int) Math.pow(4, i) + azar.nextInt(50 * i);
			JSONObject fila = new JSONObject().put("tipo", tipos.get(i)).put("ganadores", String.valueOf(ganadores));
			if (europeo) {
				fila.put("ganadores_eu", String.valueOf(ganadores * 5 + azar.nextInt(10)));
			}
			filas.put(fila.put("premio", importe(tipos.get(i).equals("Reintegro") ? 1 : premio)));
			premio = Math.max(1, Math.round(premio / (4 + azar.nextInt(20)) * 100) / 100.0);
		}
		return filas;
	}

	/** Fills the LNAC fields of a draw (see the rules at the top). */
	private static void loteria(JSONObject s, LocalDate dia, Random azar) throws JSONException {
		String extra = extraordinario(dia);
		boolean sabado = extra == null && dia.getDayOfWeek() == DayOfWeek.SATURDAY;
		s.put("num_sorteo", String.format("%03d", numSorteoLoteria(dia)));
		s.put("nombre", extra != null ? "Sorteo Extraordinario de " + (extra.equals("Niño") ? "El Niño" : extra)
				: sabado ? "Sorteo de Sábado" : "Sorteo de Jueves");
		int premios = extra != null ? 13 : sabado ? 5 : 2;
		List<String> numeros = new ArrayList<String>();
		for (int n : distintos(azar, premios, 0, 99999)) {
			numeros.add(String.format("%05d", n));
		}
		Collections.shuffle(numeros, azar);
		JSONObject combinacion = new JSONObject();
		combinacion.put("primer_premio", numeros.get(0));
		combinacion.put("Segundo_premio", numeros.get(1));
		if (premios > 2) {
			combinacion.put("Tercer_premio", numeros.get(2));
			combinacion.put("Cuarto_premio", new JSONArray(numeros.subList(3, 5)));
		}
		if (extra != null) {
			combinacion.put("Quinto_premio", new JSONArray(numeros.subList(5, 13)));
		}
		double precio = Double.parseDouble(precioLoteria(dia));
		double[] decimo = extra != null ? new double[] { 20000, 6250, 2500, 1000, 300 }
				: sabado ? new double[] { 10000, 2000, 500, 200 } : new double[] { 10000, 2000 };
		JSONArray escrutinio = new JSONArray();
		if (sabado) {
			String fraccion = String.valueOf(1 + azar.nextInt(10));
			String serie = String.valueOf(1 + azar.nextInt(12));
			combinacion.put("fraccion", fraccion).put("serie", serie);
			s.put("fraccion", fraccion).put("serie", serie);
			escrutinio.put(new JSONObject().put("tipo", "Premio Especial").put("ganadores", "1")
					.put("premio", importe(2500000)));
		}
		String[] nombres = { "Primer Premio", "Segundo Premio", "Tercer Premio", "Cuartos Premios", "Quintos Premios" };
		for (int i = 0; i < decimo.length; i++) {
			escrutinio.put(new JSONObject().put("tipo", nombres[i]).put("ganadores", String.valueOf(i < 3 ? 1 : 2))
					.put("premio", importe(decimo[i] * precio)));
		}
		escrutinio.put(new JSONObject().put("tipo", "Reintegro").put("ganadores", "3").put("premio", importe(precio)));
		s.put("combinacion", combinacion);
		s.put("escrutinio", escrutinio);
		Set<String> reintegros = new LinkedHashSet<String>();
		reintegros.add(numeros.get(0).substring(4));
		while (reintegros.size() < 3) {
			reintegros.add(String.valueOf(azar.nextInt(10)));
		}
		s.put("reintegros", new JSONArray(reintegros));
		s.put("premio_bote", "0");
		s.put("apuestas", "0");
		s.put("recaudacion", importe(precio * 10 * (sabado ? 12 : 10) * 100000));
		s.put("premios", importe(precio * 10 * 100000 * 0.7));
		s.put("fondo_bote", "0");
	}

	/**
	 * The LNAC draw of that day as fechav2/fechav3 answer it (null when there is none), so other
	 * services work out prizes from the same numbers the app shows.
	 */
	static JSONObject loteria(LocalDate dia) throws JSONException {
		return sorteo("LNAC", dia);
	}

	/** The day of the LNAC draw numbered numSorteo in that year, or null. */
	static LocalDate fechaLoteria(int anio, int numSorteo) {
		int n = 0;
		for (LocalDate dia = LocalDate.of(anio, 1, 1); dia.getYear() == anio; dia = dia.plusDays(1)) {
			if (haySorteo("LNAC", dia) && ++n == numSorteo) {
				return dia;
			}
		}
		return null;
	}

	/** Ordinal of the LNAC draw of that day within its year. */
	static int numSorteoLoteria(LocalDate dia) {
		int n = 0;
		for (LocalDate d = dia.withDayOfYear(1); !d.isAfter(dia); d = d.plusDays(1)) {
			n += haySorteo("LNAC", d) ? 1 : 0;
		}
		return n;
	}

	/** Price of a décimo of the LNAC draw of that day, in euros. */
	public static String precioLoteria(LocalDate dia) {
		return extraordinario(dia) != null ? "20" : dia.getDayOfWeek() == DayOfWeek.SATURDAY ? "6" : "3";
	}

	private static String goles(int goles) {
		return goles > 2 ? "M" : String.valueOf(goles);
	}

	private static List<Integer> distintos(Random azar, int cuantos, int desde, int hasta) {
		Set<Integer> elegidos = new LinkedHashSet<Integer>();
		while (elegidos.size() < cuantos) {
			elegidos.add(desde + azar.nextInt(hasta - desde + 1));
		}
		return new ArrayList<Integer>(elegidos);
	}

	/** Sorted (when asked) and joined with " - ", two digits each when dos. */
	private static String unir(List<Integer> numeros, boolean dos) {
		List<String> textos = new ArrayList<String>();
		for (int n : dos ? new TreeSet<Integer>(numeros) : numeros) {
			textos.add(dos ? dos(n) : String.valueOf(n));
		}
		return String.join(" - ", textos);
	}

	private static String dos(int n) {
		return String.format("%02d", n);
	}

	private static String importe(double euros) {
		return String.format(Locale.ROOT, "%.2f", euros);
	}

	private static int[] porcentajes(Random azar, int n) {
		int[] v = new int[n];
		int resto = 100;
		for (int i = 0; i < n - 1; i++) {
			v[i] = azar.nextInt(resto / 2 + 1);
			resto -= v[i];
		}
		v[n - 1] = resto;
		return v;
	}
}
