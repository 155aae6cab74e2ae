/*
 * Robolectric tests of each game's pager of draws, checking what the screen shows against the draw
 * ServicioSorteos gives for the date in the header. Each test starts the app through Anfitrion and
 * opens a game from its home tile. It then drives the game with clicks, a fake drag or the
 * calendar, calling Anfitrion.esperar after each action before reading views. Expected values are
 * read back from ServicioSorteos for the shown date rather than fixed in the test.
 * ServicioSorteos' static clock and proximosCaido flag are set by some tests and put back after
 * each one.
 */
package com.garnodor.misLoterias.juegos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnodor.misLoterias.Anfitrion;
import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.persistencia.JSONParser;
import com.garnodor.misLoterias.Sorteos;
import com.garnodor.misLoterias.utilidad.Util;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServicioSorteos;

/**
 * The pager of draws of each game, opened from its home tile, against the stub server's draws.
 */
@RunWith(RobolectricTestRunner.class)
public class JuegosPagerTest {

	/**
	 * Parallel to CASILLAS: a game's index here picks its home tile there, so "EMIL" at index 3
	 * opens R.id.euromillones. A new game must go into both lists at the same position.
	 */
	private static final List<String> CODIGOS = Arrays.asList("LNAC", "BONO", "LAPR", "EMIL", "ELGR", "LOTU",
			"QUPL", "LAQU", "QGOL");
	private static final int[] CASILLAS = { R.id.loteria_nacional, R.id.bonoloto, R.id.primitiva, R.id.euromillones,
			R.id.gordo, R.id.lototurf, R.id.quintuple_plus, R.id.quiniela, R.id.quinigol };

	/**
	 * The activity the helpers read views from; abrir and the recreate test replace it, so it must
	 * point to the live instance or the helpers read an activity no longer shown.
	 */
	private MainActivity actividad;

	@Before
	public void preparar() throws Exception {
		Anfitrion.preparar();
		// commit writes Aceptado synchronously, so it is in place before any test builds the
		// activity.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS,
				Context.MODE_PRIVATE).edit().putBoolean("Aceptado", true).commit();
	}

	@After
	public void restaurarReloj() {
		// reloj and proximosCaido are static, so a fixed clock or a downed next-draws service
		// would otherwise carry into the tests that run after this one.
		ServicioSorteos.reloj = Clock.systemDefaultZone();
		ServicioSorteos.proximosCaido = false;
	}

	@Test
	public void cadaJuegoMuestraSuProximoSorteoYElAnterior() throws Exception {
		for (String codigo : CODIGOS) {
			abrir(codigo);
			JSONObject proximo = sorteoMostrado(codigo);
			// The next draw comes with a null recaudacion, which getString reads as the text
			// "null"; codigo is the message, so a failure names the game.
			assertEquals(codigo, "null", proximo.getString("recaudacion"));
			assertEquals(proximo.getString("dia_semana"), textoCabecera(R.id.txt_dia_semana));
			// What to look for depends on the game: LNAC shows the ticket price ServicioSorteos
			// works out for the shown date, LAQU shows the first match's teams, and the rest show
			// premio_bote in euros.
			String esperado = codigo.equals("LNAC") ? Util.valorEuros(ServicioSorteos.precioLoteria(fechaMostrada()))
					: codigo.equals("LAQU") ? equipos(proximo) : Util.valorEuros(proximo.getString("premio_bote"));
			// textos holds whole texts of single views, so contains needs one TextView whose text
			// equals esperado exactly, not a longer text that includes it.
			assertTrue(codigo + ": " + textos(pagina()), textos(pagina()).contains(esperado));

			actividad.findViewById(R.id.txt_anterior).performClick();
			Anfitrion.esperar();
			JSONObject anterior = sorteoMostrado(codigo);
			// The earlier draw has taken place, so its recaudacion must be filled.
			assertNotEquals(codigo, "null", anterior.getString("recaudacion"));
			// For LNAC the first prize with a leading space; for LAQU and QGOL the first match's
			// teams and the takings; for the rest the first number of combinacion, so "05 - 12 -
			// 33" gives "05", and the takings.
			List<String> esperados = codigo.equals("LNAC")
					? Arrays.asList(" " + anterior.getJSONObject("combinacion").getString("primer_premio"))
					: codigo.equals("LAQU") || codigo.equals("QGOL")
							? Arrays.asList(equipos(anterior), Util.valorEuros(anterior.getString("recaudacion")))
							: Arrays.asList(anterior.getString("combinacion").split(" - ")[0],
									Util.valorEuros(anterior.getString("recaudacion")));
			assertTrue(codigo + ": " + textos(pagina()), textos(pagina()).containsAll(esperados));
		}
	}

	@Test
	public void anteriorSiguienteYDeslizarCarganMasSorteos() throws Exception {
		abrir("ELGR");
		// The pager starts with a LoadingFragment at position 0, ahead of the draws already
		// loaded.
		assertTrue(pagina(0) instanceof LoadingFragment);
		LocalDate proximo = fechaMostrada();

		actividad.findViewById(R.id.txt_anterior).performClick();
		Anfitrion.esperar();
		// Each step back must move the header by exactly one week for ELGR.
		assertEquals(proximo.minusWeeks(1), fechaMostrada());

		ViewPager pager = actividad.findViewById(R.id.viewPager);
		pager.beginFakeDrag();
		// A positive drag of 80% of the width pulls in the earlier page, one more week back;
		// endFakeDrag lets the pager settle on it.
		pager.fakeDragBy(pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		Anfitrion.esperar();
		assertEquals(proximo.minusWeeks(2), fechaMostrada());

		// Siguiente is tapped until the last page is a NoInfoFragment, at most 8 times, so the
		// loop ends even if that page never comes and the assert after it reports the failure.
		for (int i = 0; i < 8 && !(pagina(pager.getAdapter().getCount() - 1) instanceof NoInfoFragment); i++) {
			actividad.findViewById(R.id.txt_siguiente).performClick();
			Anfitrion.esperar();
		}
		assertTrue(pagina(pager.getAdapter().getCount() - 1) instanceof NoInfoFragment);
		// The last draw must be the last Sunday within HORIZONTE_DIAS of today: if today plus the
		// horizon falls on a Wednesday, the header shows the Sunday three days earlier.
		assertEquals(LocalDate.now().plusDays(ServicioSorteos.HORIZONTE_DIAS)
				.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)), fechaMostrada());
	}

	@Test
	public void elCalendarioLlevaAlSorteoDeLaFechaElegida() throws Exception {
		abrir("EMIL");
		// A Friday five or more weeks back; previousOrSame keeps the date if it already is a
		// Friday.
		LocalDate viernes = LocalDate.now().minusWeeks(5).with(TemporalAdjusters.previousOrSame(DayOfWeek.FRIDAY));
		elegirFecha(viernes);
		assertEquals(viernes, fechaMostrada());
		TextView estrella = pagina().findViewById(R.id.txt_estrella1);
		// In the combinacion split on " - ", the five numbers come first, so index 5 is the first
		// star.
		assertEquals(sorteoMostrado("EMIL").getString("combinacion").split(" - ")[5], estrella.getText().toString());

		// Three days after a Friday is a Monday, and choosing it must bring the dialog with
		// msg_fecha_sorteo_erronea.
		elegirFecha(viernes.plusDays(3));
		TextView aviso = ShadowDialog.getLatestDialog().findViewById(R.id.text_comentario);
		assertEquals(actividad.getString(R.alertas.msg_fecha_sorteo_erronea), aviso.getText().toString());
	}

	/** Fault: Quiniela's next-draw page never filled its jackpot. */
	@Test
	public void quinielaMuestraElBoteDeSuProximaJornada() throws Exception {
		abrir("LAQU");
		TextView bote = pagina().findViewById(R.id.txt_bote);
		assertEquals(Util.valorEuros(sorteoMostrado("LAQU").getString("premio_bote")), bote.getText().toString());
	}

	/** Fault: on the first load Quiniela and Quinigol never took the jornada's estado. */
	@Test
	public void laPrimeraCargaMuestraElEstadoDeLaJornada() throws Exception {
		// next, not nextOrSame, so this is always a Sunday after today.
		LocalDate domingo = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
		// Only the server's clock is fixed, at 13:00 local time on that Sunday; the expected
		// jornada_en_curso shows the jornada must count as under way at that hour.
		ServicioSorteos.reloj = Clock.fixed(domingo.atTime(13, 0).atZone(ZoneId.systemDefault()).toInstant(),
				ZoneId.systemDefault());
		for (String codigo : new String[] { "LAQU", "QGOL" }) {
			abrir(codigo);
			// Under that clock the first page on show must be that Sunday's jornada.
			assertEquals(domingo, fechaMostrada());
			TextView estado = pagina().findViewById(R.id.txt_estado_jornada);
			assertEquals(codigo, actividad.getString(R.string.jornada_en_curso), estado.getText().toString());
		}
	}

	/** Fault: Euromillones' category text repeated the character after "ª". */
	@Test
	public void euromillonesNoRepiteElCaracterTrasLaCategoria() throws Exception {
		abrir("EMIL");
		actividad.findViewById(R.id.txt_anterior).performClick();
		Anfitrion.esperar();
		String tipo = sorteoMostrado("EMIL").getJSONArray("escrutinio").getJSONObject(0).getString("tipo");
		TextView primeraCategoria = pagina().findViewById(R.id.txt_tipo);
		// Runs of spaces in the server's tipo are expected as one space on screen, so "a  b" must
		// read "a b".
		assertEquals(tipo.replaceAll(" +", " "), primeraCategoria.getText().toString());
	}

	/** Fault: a parser's answer that is not an object gave back its earlier statistics. */
	@Test
	public void unaRespuestaQueNoEsUnObjetoNoDevuelveLasEstadisticasAnteriores() throws Exception {
		actividad = Anfitrion.arrancar();
		JSONParser parser = new JSONParser(actividad);
		String url = actividad.getString(R.url.estadisticas) + "?temporada=";
		// The order matters: a valid object is fetched first, and the second call, with "null"
		// season and jornada, must not hand that object back.
		assertNotNull(parser.getJSONObjectFromUrl(url + "2025&jornada=10"));
		assertNull(parser.getJSONObjectFromUrl(url + "null&jornada=null"));
	}

	/** Fault: no game's page could be re-created (a rotation), for want of a constructor without arguments. */
	@Test
	public void cadaJuegoSigueTrasRecrearLaActividad() throws Exception {
		for (String codigo : CODIGOS) {
			// Clearing codigoJuego before each start keeps the game opened in the previous round
			// from carrying into this one.
			RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS,
					Context.MODE_PRIVATE).edit().remove("codigoJuego").commit();
			// The controller is built here instead of through Anfitrion.arrancar, which gives only
			// the activity, because recreate is called on the controller.
			ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
			Anfitrion.esperar();
			controlador.get().findViewById(CASILLAS[CODIGOS.indexOf(codigo)]).performClick();
			Anfitrion.esperar();
			actividad = controlador.get();
			String juego = textoCabecera(R.id.txt_juego);
			controlador.recreate();
			Anfitrion.esperar();
			// recreate makes a new activity instance, so actividad is taken again before
			// textoCabecera reads the header.
			actividad = controlador.get();
			assertEquals(codigo, juego, textoCabecera(R.id.txt_juego));
		}
	}

	/** Fault: with the next draws' service down, the first load of a pool game or the Lotería crashed. */
	@Test
	public void sinElServicioDeProximosSorteosSeMuestraElSorteo() throws Exception {
		// restaurarReloj resets this after the test; while it is set, ServicioSorteos' next-draws
		// service is down.
		ServicioSorteos.proximosCaido = true;
		for (String codigo : new String[] { "LAQU", "QGOL", "LNAC" }) {
			abrir(codigo);
			// Position 1 must still hold a Juego page for each of these games.
			assertTrue(codigo, pagina(1) instanceof Juego);
		}
	}

	/** Fault: the pages of a game stayed in the activity after another game was opened. */
	@Test
	public void lasPaginasDeUnJuegoNoQuedanAlAbrirOtro() throws Exception {
		abrir("ELGR");
		// The logo takes ELGR back to the home tiles, from which another game is opened.
		actividad.findViewById(R.id.img_logo).performClick();
		Anfitrion.esperar();
		actividad.findViewById(R.id.euromillones).performClick();
		Anfitrion.esperar();
		// Every fragment the manager still holds is checked, not only those on show.
		for (Fragment fragmento : actividad.getSupportFragmentManager().getFragments()) {
			assertFalse(fragmento.toString(), fragmento instanceof GordoPrimitiva);
		}
	}

	/** Fault: a game left while its draws were loading crashed the app when Back went back to it. */
	@Test
	public void unJuegoDejadoMientrasCargaSeVuelveAVerConAtras() throws Exception {
		actividad = Anfitrion.arrancar();
		// Tasks held by retener stay held while the main looper idles, so the UI steps run but
		// Gordo is left with its draws still loading.
		List<Runnable> retenidas = Anfitrion.retener();
		actividad.findViewById(R.id.gordo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		actividad.findViewById(R.id.img_logo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Anfitrion.preparar();
		// The held tasks run only after the game was left, so its loading ends with the game off
		// screen.
		retenidas.forEach(Runnable::run);
		Anfitrion.esperar();
		actividad.onBackPressed();
		Anfitrion.esperar();
		// Back returns to ELGR, which must show its next draw, with recaudacion reading "null".
		assertEquals("null", sorteoMostrado("ELGR").getString("recaudacion"));
	}

	/** Fault: a date check still running when Back left the game crashed the app as it ended. */
	@Test
	public void dejarElJuegoMientrasCompruebaLaFechaNoFalla() throws Exception {
		abrir("EMIL");
		actividad.findViewById(R.id.img_cal).performClick();
		// The calendar is opened before retener, so only work started by choosing the date is
		// held.
		List<Runnable> retenidas = Anfitrion.retener();
		Anfitrion.elegirFecha(LocalDate.now().minusWeeks(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
		// After soltarYVolver releases the held tasks and goes back, the container must hold
		// Sorteos.
		Anfitrion.soltarYVolver(actividad, retenidas);
		assertTrue(actividad.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Sorteos);
	}

	/** Starts the app on its home screen and opens the game from its tile. */
	private void abrir(String codigo) {
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS,
				Context.MODE_PRIVATE).edit().remove("codigoJuego").commit();
		actividad = Anfitrion.arrancar();
		// Each call starts a new activity and replaces actividad; nothing opened by an earlier
		// call is reused.
		actividad.findViewById(CASILLAS[CODIGOS.indexOf(codigo)]).performClick();
		Anfitrion.esperar();
	}

	private void elegirFecha(LocalDate dia) {
		actividad.findViewById(R.id.img_cal).performClick();
		Anfitrion.elegirFecha(dia);
	}

	private Fragment pagina(int posicion) {
		ViewPager pager = actividad.findViewById(R.id.viewPager);
		// The tests call getView on what this returns, so they rely on the adapter's getItem
		// giving the fragment in the pager rather than a new one.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(posicion);
	}

	/** The view of the page on show. */
	private View pagina() {
		// getView is null until the fragment's view exists, so this is read only after
		// Anfitrion.esperar.
		return pagina(((ViewPager) actividad.findViewById(R.id.viewPager)).getCurrentItem()).getView();
	}

	private String textoCabecera(int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}

	private LocalDate fechaMostrada() {
		// The header must be two-digit day, two-digit month and four-digit year with slashes; any
		// other text makes parse throw DateTimeParseException.
		return LocalDate.parse(textoCabecera(R.id.txt_fecha), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	/** The draw of the page on show, as the stub server gives it. */
	private JSONObject sorteoMostrado(String codigo) throws Exception {
		// Because the date comes from the header, the expected draw follows whichever page is
		// actually shown.
		return ServicioSorteos.sorteo(codigo, fechaMostrada());
	}

	private static String equipos(JSONObject sorteo) throws Exception {
		JSONObject partido = sorteo.getJSONArray("partidos").getJSONObject(0);
		// The first match's teams, home then visitor, joined by a hyphen without spaces.
		return partido.getString("local") + "-" + partido.getString("visitante");
	}

	/**
	 * Walks the view tree depth-first, a view's own text before its children's; views that are
	 * neither TextView nor ViewGroup add nothing, and a null view gives an empty list.
	 */
	private static List<String> textos(View vista) {
		List<String> textos = new ArrayList<String>();
		if (vista instanceof TextView) {
			textos.add(((TextView) vista).getText().toString());
		}
		for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
			textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
		}
		return textos;
	}
}
