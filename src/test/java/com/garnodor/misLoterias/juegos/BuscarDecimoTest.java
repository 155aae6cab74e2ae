/*
 * Drives the Lotería Nacional search for a number. Before each test the device is placed at Sol,
 * the app is started and the search screen opened. A test types a number, picks a draw day on the
 * DatePicker and taps Buscar, then reads the ListView's rows and the InfoPuntoVenta details. Some
 * tests hold the app's tasks with Anfitrion.retener, stop the stub server, or drive the activity's
 * lifecycle by hand, to see how the search ends in those cases. ServicioSorteos.reloj is shared
 * static state and is reset after every test.
 */
package com.garnodor.misLoterias.juegos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnodor.misLoterias.Anfitrion;
import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.geolocalizacion.InfoPuntoVenta;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServicioSorteos;
import stubserver.StubServer;

/**
 * Where a number is sold: the Lotería page's search, the list of points nearest first and a point's
 * details, from the Puerta del Sol. The points that sell a number follow ServicioListadoPV's rule.
 */
@RunWith(RobolectricTestRunner.class)
public class BuscarDecimoTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;

	@Before
	public void preparar() throws Exception {
		Anfitrion.preparar();
		MainActivity.noMapa = true;
		app.getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE).edit()
				.putBoolean("Aceptado", true).commit();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location sol = new Location(LocationManager.GPS_PROVIDER);
		sol.setLatitude(40.416775);
		sol.setLongitude(-3.70379);
		// One Location is set on every provider, so the distances below are measured from Sol
		// whichever provider is used.
		for (String proveedor : lm.getAllProviders()) {
			shadowOf(lm).setLastKnownLocation(proveedor, sol);
		}
		// The framework's DatePicker takes its time of day from the device clock (under Robolectric its
		// own, at midnight and still), and BuscarDecimo sets the minimum to the real now less a second:
		// the device clock reads the real time a minute ahead, so the day shown is not before it.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
		// The Lotería tile and then the search button, waiting after each tap so the next view
		// exists when it is looked up.
		main = Anfitrion.arrancar();
		main.findViewById(R.id.loteria_nacional).performClick();
		Anfitrion.esperar();
		main.findViewById(R.id.boton_buscar_decimo).performClick();
		Anfitrion.esperar();
	}

	@After
	public void restaurar() {
		// Static clock of the stub service, replaced in one test; restoring it keeps later tests
		// on the real time.
		ServicioSorteos.reloj = Clock.systemDefaultZone();
	}

	/** 12345 is sold at seven points and at the terminals. */
	@Test
	public void losPuntosQueVendenUnNumeroDelMasCercanoAlMasLejanoYSusDetalles() {
		buscar("12345");

		assertEquals("12345", texto(R.id.txt_numero_decimo));
		assertEquals(app.getString(R.string.numero_disponible_en_terminal), texto(R.id.txt_terminal));
		// Seven rows, one per point, in whole kilometres sorted from nearest to farthest.
		assertEquals(Arrays.asList("0 km", "4 km", "5 km", "12 km", "56 km", "302 km", "504 km"), filas(R.id.txt_distancia));
		assertEquals("Administración 253", filas(R.id.txt_admin).get(0));
		// The fourth row is a receptor, so administrations and receptors share one list in
		// distance order.
		assertEquals("Receptor 62214", filas(R.id.txt_admin).get(3));

		// Taps the first row, the nearest point.
		shadowOf(lista()).performItemClick(0);
		Anfitrion.esperar();

		assertTrue(pantalla() instanceof InfoPuntoVenta);
		assertEquals("Administración:", texto(R.id.label_administracion));
		assertEquals("253", texto(R.id.txt_admin));
		assertEquals("31255", texto(R.id.txt_codigo_conmigo));
		assertEquals("Gran Vía, 31", texto(R.id.txt_direccion));
		assertEquals("Madrid", texto(R.id.txt_provincia));
		assertEquals("http://www.example.es/pajarita", texto(R.id.txt_web));
	}

	@Test
	public void sinNumeroAvisaDeQueEsObligatorio() {
		// An empty number is refused with a dialog, and the search screen stays.
		buscar("");

		assertEquals(app.getString(R.alertas.msg_numero_obligatorio),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_comentario)).getText().toString());
		assertTrue(pantalla() instanceof BuscarDecimo);
	}

	/** A second search lists only its own points (12346: six points, no terminals). */
	@Test
	public void otraBusquedaMuestraSoloSusPuntos() {
		buscar("12345");
		// Back to the search screen; the second search must replace the list, not add to it.
		main.getSupportFragmentManager().popBackStack();
		Anfitrion.esperar();

		buscar("12346");

		// 12346 has no terminal availability, so the label is numero_disponible_en.
		assertEquals(app.getString(R.string.numero_disponible_en), texto(R.id.txt_terminal));
		assertEquals(Arrays.asList("1 km", "4 km", "16 km", "29 km", "51 km", "390 km"), filas(R.id.txt_distancia));
	}

	/** The first Thursday of next year is searched as a draw of that year. */
	@Test
	public void unSorteoDelAnioQueVieneSeBuscaConSuAnio() throws Exception {
		// First Thursday of next year: for example, if 1 January falls on a Monday, this gives the
		// 4th.
		LocalDate jueves = LocalDate.now().plusYears(1).withDayOfYear(1)
				.with(TemporalAdjusters.nextOrSame(DayOfWeek.THURSDAY));
		// The stub service's clock is fixed at that day's start in the system zone; restaurar
		// undoes it.
		ServicioSorteos.reloj = Clock.fixed(jueves.atStartOfDay(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
		BuscarDecimo buscador = (BuscarDecimo) pantalla();
		pedir("12345", jueves);
		Anfitrion.esperar();

		// The field must be the draw year followed by the draw number, so the next year's draw
		// carries the next year's prefix.
		assertEquals(jueves.getYear() + ServicioSorteos.sorteo("LNAC", jueves).getString("num_sorteo"), buscador.sorteo);
	}

	/** Going back while the search runs stays on the page it went back to. */
	@Test
	public void volverDuranteLaBusquedaNoAbreElListado() throws Exception {
		// The search is started without waiting, so it is still running.
		pedir("12345", proximoSorteo());
		// Waits until an answer is queued on the main looper, so that back is pressed between the
		// request and its answer.
		hastaRespuesta();
		main.onBackPressed();
		Anfitrion.esperar();

		assertFalse(pantalla() instanceof BuscarDecimo);
		assertFalse(pantalla() instanceof ListadoLocalizacionDecimo);
	}

	/** Leaving the app while the search runs: the list is there on coming back. */
	@Test
	public void salirDeLaAppDuranteLaBusquedaMuestraElListadoAlVolver() {
		Instrumentation sistema = InstrumentationRegistry.getInstrumentation();
		pedir("12345", proximoSorteo());
		// The activity is paused and stopped while the search runs, so the answer arrives while it
		// is stopped; the list must still show after it resumes.
		sistema.callActivityOnPause(main);
		sistema.callActivityOnStop(main);
		Anfitrion.esperar();
		sistema.callActivityOnRestart(main);
		sistema.callActivityOnStart(main);
		sistema.callActivityOnResume(main);
		Anfitrion.esperar();

		assertTrue(pantalla() instanceof ListadoLocalizacionDecimo);
	}

	/** The network gone once the draw is found: the points' request fails and the user is told. */
	@Test
	public void sinRedParaLosPuntosAvisa() throws Exception {
		// Tasks are held from here. The first one run is the draw lookup, the second the points'
		// request.
		List<Runnable> retenidas = Anfitrion.retener();
		pedir("12345", proximoSorteo());
		// The draw lookup runs while the server is up.
		retenidas.remove(0).run();
		// The server is stopped so that the points' request fails.
		StubServer.stop();
		// The draw lookup's result is delivered on the main thread before the second task runs.
		shadowOf(Looper.getMainLooper()).idle();
		// Off the main thread, as on a device: the parser's error reaches the main thread first.
		Thread peticion = new Thread(retenidas.remove(0));
		peticion.start();
		peticion.join();
		// Started again so the server is up for the tests that follow.
		StubServer.start();
		Anfitrion.esperar();

		assertEquals(app.getString(R.alertas.msg_disponibilidad_decimos),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_comentario)).getText().toString());
	}

	/** Types the number, picks the next Lotería draw and searches. */
	private void buscar(String numero) {
		pedir(numero, proximoSorteo());
		Anfitrion.esperar();
	}

	/** Types the number, picks the day and taps Buscar. */
	private void pedir(String numero, LocalDate dia) {
		((EditText) main.findViewById(R.id.edit_numero_decimo)).setText(numero);
		((DatePicker) main.findViewById(R.id.datePicker)).updateDate(dia.getYear(), dia.getMonthValue() - 1,
				dia.getDayOfMonth());
		// The date was set with a zero-based month (getMonthValue() - 1), as DatePicker expects,
		// and this tap starts the search without waiting.
		main.findViewById(R.id.boton_buscar).performClick();
	}

	/** The next Lotería draw day (Thursday or Saturday), from today. */
	private static LocalDate proximoSorteo() {
		LocalDate dia = LocalDate.now();
		// At most six steps; today counts if it is a Thursday or a Saturday.
		while (dia.getDayOfWeek() != DayOfWeek.THURSDAY && dia.getDayOfWeek() != DayOfWeek.SATURDAY) {
			dia = dia.plusDays(1);
		}
		return dia;
	}

	/** Lets the app's requests run until one of them has its answer due on the main looper. */
	private static void hastaRespuesta() throws InterruptedException {
		// Polls every 5 ms while the main looper is idle and returns as soon as something is
		// queued; it never returns if nothing is posted.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(5);
		}
	}

	private Fragment pantalla() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private ListView lista() {
		return (ListView) main.findViewById(R.id.listview_admins);
	}

	/** The text of one view in each row of the list. */
	private List<String> filas(int id) {
		List<String> textos = new ArrayList<String>();
		// getView with a null convertView builds each row anew, so rows that are off screen are
		// read too.
		for (int i = 0; i < lista().getAdapter().getCount(); i++) {
			textos.add(((TextView) lista().getAdapter().getView(i, null, lista()).findViewById(id)).getText().toString());
		}
		return textos;
	}

	private String texto(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
