/*
 * Covers the side menu's search by date. After the search is opened, Anfitrion.elegirFecha picks a
 * day, the grid gv_sorteos shows one cell per game drawn that day, and tapping a cell opens that
 * game on that date. Other tests call JSONParser directly on the date service's URL, and serialize
 * a LoteriaObj. Others rebuild the activity through an ActivityController, or leave the screen
 * while the search's tasks are held by Anfitrion.retener.
 */
package com.garnodor.misLoterias.juegos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.garnodor.misLoterias.Anfitrion;
import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.objetos.LoteriaObj;
import com.garnodor.misLoterias.persistencia.JSONParser;
import com.garnodor.misLoterias.Sorteos;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The side menu's search by date: the games drawn on a day, another date, a cell opens its game.
 */
@RunWith(RobolectricTestRunner.class)
public class BuscarPorFechaFragmentTest {

	/**
	 * Format of txt_fecha: day 5 of month 3 shows as 05/03 followed by the four-digit year.
	 */
	private static final DateTimeFormatter DD_MM_YYYY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private MainActivity actividad;

	@Before
	public void preparar() throws Exception {
		Anfitrion.preparar();
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS,
				Context.MODE_PRIVATE).edit().putBoolean("Aceptado", true).commit();
	}

	@Test
	public void muestraLosJuegosDelDiaYUnaCeldaAbreSuJuego() throws Exception {
		actividad = Anfitrion.arrancar();
		// A Sunday at least two weeks back; previousOrSame keeps the day if it is already a
		// Sunday.
		LocalDate domingo = LocalDate.now().minusWeeks(2).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
		actividad.findViewById(R.id.item_buscar_sorteo).performClick();
		Anfitrion.pasar(300);
		Anfitrion.elegirFecha(domingo);
		assertEquals("Domingo", texto(R.id.txt_dia_semana));
		assertEquals(domingo.format(DD_MM_YYYY), texto(R.id.txt_fecha));
		assertEquals(Arrays.asList("El Gordo de la Primitiva", "Lototurf", "Quíntuple Plus", "La Quiniela",
				"El Quinigol"), celdas());

		// Two days after a Sunday is a Tuesday, which must show Bonoloto and Euromillones in that
		// order.
		LocalDate martes = domingo.plusDays(2);
		actividad.findViewById(R.id.boton_buscar).performClick();
		Anfitrion.elegirFecha(martes);
		assertEquals(Arrays.asList("Bonoloto", "Euromillones"), celdas());
		abreEuromillones(martes);
	}

	/** Fault: a parser's answer for a day without draws gave back the draws of its earlier day. */
	@Test
	public void unDiaSinSorteosNoDevuelveLosDelDiaAnterior() throws Exception {
		actividad = Anfitrion.arrancar();
		JSONParser parser = new JSONParser(actividad);
		// The date is appended below in yyyyMMdd form (BASIC_ISO_DATE).
		String url = actividad.getString(R.url.fechav3) + "?game_id=TODOS&fecha_sorteo=";
		LocalDate hoy = LocalDate.now();
		assertNotNull(parser.getJSONFromUrl(url + hoy.format(DateTimeFormatter.BASIC_ISO_DATE)));
		// A month ahead has no draws, so the parser must answer null rather than an earlier
		// result.
		assertNull(parser.getJSONFromUrl(url + hoy.plusMonths(1).format(DateTimeFormatter.BASIC_ISO_DATE)));
	}

	/** Fault: a draw could not be serialized, as its Activity field is not serializable. */
	@Test
	public void unSorteoSeSerializa() throws Exception {
		// writeObject throws NotSerializableException if any object reached from the LoteriaObj is
		// not serializable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new LoteriaObj(Anfitrion.arrancar()));
	}

	/** Fault: the search could not be re-created (a rotation), and once re-created a cell opened no date. */
	@Test
	public void trasRecrearLaActividadLaBusquedaAbreSuJuegoEnSuFecha() throws Exception {
		// Built through a controller so recreate() can destroy and rebuild the activity as a
		// rotation does.
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		Anfitrion.esperar();
		LocalDate martes = LocalDate.now().minusWeeks(2).with(TemporalAdjusters.previousOrSame(DayOfWeek.TUESDAY));
		controlador.get().findViewById(R.id.item_buscar_sorteo).performClick();
		Anfitrion.pasar(300);
		Anfitrion.elegirFecha(martes);
		controlador.recreate();
		Anfitrion.esperar();
		actividad = controlador.get();
		// Back is pressed on the rebuilt activity before the grid is tapped; the cell must still
		// open that Tuesday.
		actividad.onBackPressed();
		Anfitrion.esperar();
		abreEuromillones(martes);
	}

	/** Fault: a search still running when the screen was left crashed the app as it ended. */
	@Test
	public void dejarLaPantallaMientrasBuscaNoFalla() throws Exception {
		actividad = Anfitrion.arrancar();
		actividad.findViewById(R.id.item_buscar_sorteo).performClick();
		Anfitrion.pasar(300);
		Anfitrion.elegirFecha(LocalDate.now().minusWeeks(1));
		actividad.findViewById(R.id.boton_buscar).performClick();
		// Tasks are held from here, so the search has not ended when the dialog is accepted and
		// the screen is left.
		List<Runnable> retenidas = Anfitrion.retener();
		ShadowDialog.getLatestDialog().findViewById(R.id.boton_aceptar).performClick();
		Anfitrion.soltarYVolver(actividad, retenidas);
		assertTrue(actividad.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Sorteos);
	}

	/** Taps the second cell, Euromillones on a Tuesday, and checks its game opens on that day. */
	private void abreEuromillones(LocalDate martes) {
		GridView rejilla = actividad.findViewById(R.id.gv_sorteos);
		// Index 1 is the second cell, Euromillones on a Tuesday, as the earlier celdas check
		// shows.
		rejilla.performItemClick(rejilla.getChildAt(1), 1, 1);
		Anfitrion.esperar();
		assertEquals("Euromillones", texto(R.id.txt_juego));
		assertEquals(martes.format(DD_MM_YYYY), texto(R.id.txt_fecha));
	}

	private String texto(int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}

	private List<String> celdas() {
		GridView rejilla = actividad.findViewById(R.id.gv_sorteos);
		List<String> textos = new ArrayList<String>();
		// Reads only the child views the grid has created, in order.
		for (int i = 0; i < rejilla.getChildCount(); i++) {
			textos.add(((TextView) rejilla.getChildAt(i).findViewById(R.id.txt_celda)).getText().toString());
		}
		return textos;
	}
}
