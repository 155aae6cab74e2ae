/*
 * Robolectric tests that drive MainActivity through Anfitrion to the ticket-check form, opened
 * from the side menu or from a Lotería draw page. Each test fills the form with the comprobar
 * helper, then asserts on the fragment shown in fragment_container and on its text views. Expected
 * prizes are not hard-coded: they are read from the stub server's ServicioSorteos draws and
 * ServicioPremios lists, with centimos turning a prize into cents. Some tests change static
 * switches on those stubs (reloj, caido) or the JVM's default TimeZone, and restaurar puts them
 * back after every test. The view helpers read actividad, so arrancar (or a helper that calls it)
 * must run before them.
 */
package com.garnodor.misLoterias.juegos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnodor.misLoterias.Anfitrion;
import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.utilidad.Util;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.HashSet;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServicioPremios;
import stubserver.ServicioSorteos;

/**
 * Checking a ticket (ComprobarDecimo, ComprobarDecimoOld, ComprobarDecimoProvisional) from the
 * menu and the Lotería pages, against the prizes the stub server works out from its draws.
 */
@RunWith(RobolectricTestRunner.class)
public class ComprobarDecimoTest {

	/** A Saturday draw and a Thursday draw held long ago. */
	private static final LocalDate SABADO = LocalDate.of(2024, 3, 16), JUEVES = LocalDate.of(2024, 3, 14);
	/**
	 * Matches the dd/MM/yyyy text the screens show in txt_fecha, and parses that text back into a
	 * LocalDate for comparisons.
	 */
	private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	/**
	 * Captured when the test instance is built, before any test replaces the default zone, so
	 * restaurar can put the real zone back.
	 */
	private final TimeZone zona = TimeZone.getDefault();
	private MainActivity actividad;

	/**
	 * Runs before every test, before any activity starts, so the preferences written here are in
	 * place when MainActivity reads them.
	 */
	@Before
	public void preparar() throws Exception {
		Anfitrion.preparar();
		// A provisional check a moment ago keeps the app out of the provisional windows whatever
		// the real time (the app allows one every 5 minutes).
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS,
				Context.MODE_PRIVATE).edit().putBoolean("Aceptado", true).remove("codigoJuego")
				.putLong("ultimaComprobacionProvisional", System.currentTimeMillis()).commit();
	}

	/**
	 * Without this, a fixed stub clock, a shifted default zone or a down prize service would carry
	 * into later tests in the same JVM.
	 */
	@After
	public void restaurar() {
		TimeZone.setDefault(zona);
		ServicioSorteos.reloj = Clock.systemDefaultZone();
		ServicioPremios.caido = false;
	}

	@Test
	public void unNumeroPremiadoMuestraSuPremioAlImporteJugadoYElPremioEspecial() throws Exception {
		abrirDesdeElMenu();
		// With the prize service up and the last provisional check only a moment old, the menu
		// opens the current form rather than the old or provisional one.
		assertTrue(fragmento() instanceof ComprobarDecimo);
		JSONObject sorteo = ServicioSorteos.sorteo("LNAC", SABADO);
		JSONObject combinacion = sorteo.getJSONObject("combinacion");
		// Empty fraccion and serie leave only the number to match, so the plain first prize is
		// expected and not the special one.
		comprobar(SABADO, combinacion.getString("primer_premio"), "", "", "3");
		assertTrue(fragmento() instanceof PremioDecimo);
		// A Saturday décimo costs 6 €: 3 € played gets half the first prize.
		assertEquals(Util.valorEurosCentimos(String.valueOf(centimos(sorteo, "Primer Premio") / 2)),
				texto(R.id.txt_premio));
		assertEquals(actividad.getString(R.string.tipo_sabado_especial), texto(R.id.txt_nombre));
		assertEquals(View.VISIBLE, vista(R.id.txt_cambios_fiscales).getVisibility());
		assertEquals(View.VISIBLE, vista(R.id.fraccion_serie_premiados).getVisibility());
		assertEquals(combinacion.getString("fraccion"), texto(R.id.txt_fraccion_premiada));
		assertEquals(combinacion.getString("serie"), texto(R.id.txt_serie_premiada));

		// Going back shows the form again; the second check adds the winning fraccion and serie
		// with the full 6 € played, which gives the special prize in full.
		vista(R.id.boton_volver).performClick();
		comprobar(SABADO, combinacion.getString("primer_premio"), combinacion.getString("fraccion"),
				combinacion.getString("serie"), "6");
		assertEquals(actividad.getString(R.string.premio_especial), texto(R.id.txt_titulo_premio));
		assertEquals(Util.valorEurosCentimos(String.valueOf(centimos(sorteo, "Premio Especial"))),
				texto(R.id.txt_premio));
	}

	@Test
	public void unNumeroSinPremioDesdeLaPaginaDeLoteria() throws Exception {
		abrirLoteria();
		vista(R.id.boton_comprobar_decimo).performClick();
		Anfitrion.esperar();
		Set<String> premiados = new HashSet<String>();
		// compruebe lists every winning décimo number of the Thursday draw, so a number missing
		// from it must earn nothing.
		JSONArray compruebe = ServicioPremios.premios(JUEVES).getJSONArray("compruebe");
		for (int i = 0; i < compruebe.length(); i++) {
			premiados.add(compruebe.getJSONObject(i).getString("decimo"));
		}
		String numero = "00000";
		// Counts up from 00000, padded to five digits, until it finds a number absent from the
		// list; for example, if 00000 and 00001 are listed, 00002 is checked.
		for (int n = 1; premiados.contains(numero); n++) {
			numero = String.format("%05d", n);
		}
		comprobar(JUEVES, numero, "1", "1", "3");
		assertEquals(numero, texto(R.id.txt_numero));
		assertEquals("14/03/2024", texto(R.id.txt_fecha));
		// A number without a prize shows zero euros and hides both the tax note and the draw's
		// name.
		assertEquals("0,00 €", texto(R.id.txt_premio));
		assertEquals(View.GONE, vista(R.id.txt_cambios_fiscales).getVisibility());
		assertEquals(View.GONE, vista(R.id.txt_nombre).getVisibility());
	}

	@Test
	public void laPaginaDeUnSorteoPasadoAbreElFormularioEnSuFecha() throws Exception {
		abrirLoteria();
		// txt_anterior moves the page back one draw, and the date is read from the page itself, so
		// the test works whichever draw that turns out to be.
		vista(R.id.txt_anterior).performClick();
		Anfitrion.esperar();
		LocalDate dia = LocalDate.parse(texto(R.id.txt_fecha), FECHA);
		vista(R.id.boton_comprobar_anteriores).performClick();
		Anfitrion.esperar();
		assertEquals(dia, fechaDelFormulario());

		JSONObject sorteo = ServicioSorteos.sorteo("LNAC", dia);
		// A null day keeps the date the form opened with, and an empty importe gives the full
		// first prize, as the assertion below expects.
		comprobar(null, sorteo.getJSONObject("combinacion").getString("primer_premio"), "", "", "");
		assertEquals(dia.format(FECHA), texto(R.id.txt_fecha));
		assertEquals(Util.valorEurosCentimos(String.valueOf(centimos(sorteo, "Primer Premio"))),
				texto(R.id.txt_premio));
	}

	@Test
	public void conElServicioCaidoSeUsaElFormularioAntiguo() throws Exception {
		// Set before the app opens, so the menu picks the old form from the start.
		ServicioPremios.caido = true;
		abrirDesdeElMenu();
		assertTrue(fragmento() instanceof ComprobarDecimoOld);
		JSONObject jueves = ServicioSorteos.sorteo("LNAC", JUEVES);
		// The amount is typed with a comma as its decimal mark.
		comprobar(JUEVES, jueves.getJSONObject("combinacion").getString("primer_premio"), "", "", "1,5");
		assertTrue(fragmento() instanceof PremioDecimoOld);
		// A Thursday décimo costs 3 €: 1,50 € played gets half the first prize.
		assertEquals(Util.valorEurosCentimos(String.valueOf(centimos(jueves, "Primer Premio") / 2)),
				texto(R.id.txt_premio));
		assertEquals(View.VISIBLE, vista(R.id.txt_cambios_fiscales).getVisibility());

		vista(R.id.boton_volver).performClick();
		JSONObject sabado = ServicioSorteos.sorteo("LNAC", SABADO);
		JSONObject combinacion = sabado.getJSONObject("combinacion");
		comprobar(SABADO, combinacion.getString("primer_premio"), combinacion.getString("fraccion"),
				combinacion.getString("serie"), "");
		assertEquals(actividad.getString(R.string.premio_especial), texto(R.id.txt_titulo_premio));
		// The old prize screen uses valorEuros on whole euros, so the cents are divided by 100 and
		// any cents are dropped by integer division.
		assertEquals(Util.valorEuros(String.valueOf(centimos(sabado, "Premio Especial") / 100)),
				texto(R.id.txt_premio));
	}

	@Test
	public void enSuHorarioSeCompruebaConLaListaProvisional() throws Exception {
		// TemporalAdjusters.next never returns today, so this is always a Saturday still to come,
		// at 13:30.
		LocalDateTime ahora = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY)).atTime(13, 30);
		ServicioSorteos.reloj = Clock.fixed(ahora.toInstant(ZoneOffset.UTC), ZoneOffset.UTC);
		// The offset is the gap between the real UTC time and that Saturday, so the app's local
		// clock reads roughly that Saturday at 13:30. The gap is at most seven days, which fits
		// the int cast.
		TimeZone.setDefault(new SimpleTimeZone(
				(int) Duration.between(LocalDateTime.now(ZoneOffset.UTC), ahora).toMillis(), "Prueba"));
		// Removing the timestamp that preparar set lets the app enter the provisional window
		// again.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS,
				Context.MODE_PRIVATE).edit().remove("ultimaComprobacionProvisional").commit();
		abrirDesdeElMenu();
		assertTrue(fragmento() instanceof ComprobarDecimoProvisional);
		// The stub serves a draw on that future Saturday because its clock has been fixed to it.
		JSONObject sorteo = ServicioSorteos.sorteo("LNAC", ahora.toLocalDate());
		comprobar(null, sorteo.getJSONObject("combinacion").getString("primer_premio"), "", "", "");
		assertTrue(fragmento() instanceof PremioDecimo);
		assertEquals(View.VISIBLE, vista(R.id.txt_recuerde_provisional).getVisibility());
		assertEquals(ahora.toLocalDate().format(FECHA), texto(R.id.txt_fecha));
		assertEquals(Util.valorEurosCentimos(String.valueOf(centimos(sorteo, "Primer Premio"))),
				texto(R.id.txt_premio));
	}

	@Test
	public void seRechazanLosDatosQueNoValen() throws Exception {
		// Each call refills all four fields, so only one value is wrong at a time; the last call
		// uses a Monday, two days after the Saturday, with valid fields.
		abrirDesdeElMenu();
		comprobar(SABADO, "", "1", "1", "");
		assertEquals(actividad.getString(R.alertas.msg_numero_obligatorio), aviso());
		comprobar(SABADO, "123", "1", "0", "");
		assertEquals(actividad.getString(R.alertas.msg_valor_serie), aviso());
		comprobar(SABADO, "123", "11", "1", "");
		assertEquals(actividad.getString(R.alertas.msg_valor_fraccion), aviso());
		comprobar(SABADO.plusDays(2), "123", "1", "1", "");
		assertEquals(actividad.getString(R.alertas.msg_fecha_sorteo_erronea), aviso());
		// None of the refused inputs moves on from the form.
		assertTrue(fragmento() instanceof ComprobarDecimo);
	}

	/** Fault: a date that can't be read escaped onBotonesJuegosClick instead of falling back to today. */
	@Test
	public void unaFechaIlegibleDejaElFormularioEnHoy() throws Exception {
		abrirLoteria();
		vista(R.id.txt_anterior).performClick();
		Anfitrion.esperar();
		// The page is first moved to a past draw; then the shared visible-date text is replaced
		// with something that is not a date, just before the form reads it.
		JuegosPager.fechaVisible = "sin fecha";
		vista(R.id.boton_comprobar_anteriores).performClick();
		Anfitrion.esperar();
		assertEquals(LocalDate.now(), fechaDelFormulario());
	}

	/** Fault: a fraccion that is not a number (a scan can give one) crashed the check of the first prize's number. */
	@Test
	public void unaFraccionQueNoEsUnNumeroNoImpideLaComprobacion() throws Exception {
		abrirDesdeElMenu();
		JSONObject sorteo = ServicioSorteos.sorteo("LNAC", SABADO);
		// The fraccion is "x", the serie is 1 and the importe is empty, so the expected result is
		// the full first prize on the number alone.
		comprobar(SABADO, sorteo.getJSONObject("combinacion").getString("primer_premio"), "x", "1", "");
		assertTrue(fragmento() instanceof PremioDecimo);
		assertEquals(Util.valorEurosCentimos(String.valueOf(centimos(sorteo, "Primer Premio"))),
				texto(R.id.txt_premio));
	}

	/** Fault: the prize service going down after the form opened crashed the check. */
	@Test
	public void conElServicioCaidoTrasAbrirElFormularioSeAvisa() throws Exception {
		abrirDesdeElMenu();
		// Set after the form has opened, so the current form is showing when its request meets the
		// down service, and the user is warned with msg_fecha_sorteo_erronea.
		ServicioPremios.caido = true;
		comprobar(JUEVES, "12345", "", "", "");
		assertEquals(actividad.getString(R.alertas.msg_fecha_sorteo_erronea), aviso());
	}

	/** Fault: in the old form a draw not held yet opened the prize screen without its data. */
	@Test
	public void elFormularioAntiguoAvisaDeUnSorteoAunNoCelebrado() throws Exception {
		ServicioPremios.caido = true;
		// The stub clock is fixed at 20:00 UTC on the Thursday, and the assertions expect that
		// day's draw to be refused by the old form.
		ServicioSorteos.reloj = Clock.fixed(JUEVES.atTime(20, 0).toInstant(ZoneOffset.UTC), ZoneOffset.UTC);
		abrirDesdeElMenu();
		comprobar(JUEVES, "12345", "", "", "");
		assertEquals(actividad.getString(R.alertas.msg_fecha_sorteo_erronea), aviso());
		assertTrue(fragmento() instanceof ComprobarDecimoOld);
	}

	/** Fault: the old form's lookup went on to its prize screen after the user had left the form. */
	@Test
	public void dejarElFormularioAntiguoDuranteLaConsultaNoAbreElPremio() throws Exception {
		ServicioPremios.caido = true;
		abrirDesdeElMenu();
		((DatePicker) vista(R.id.datePicker)).updateDate(JUEVES.getYear(), JUEVES.getMonthValue() - 1, JUEVES.getDayOfMonth());
		((EditText) vista(R.id.edit_numero_decimo)).setText("12345");
		// The click is not followed by a wait, so the lookup is still pending when the navigation
		// below runs.
		vista(R.id.boton_comprobar).performClick();
		// What the menu's Mis décimos does, at once
		actividad.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, new GestionDecimosFragment()).addToBackStack(null).commit();
		// Applies the replace at once, before Anfitrion.esperar lets the pending lookup finish.
		actividad.getSupportFragmentManager().executePendingTransactions();
		Anfitrion.esperar();
		assertTrue(fragmento() instanceof GestionDecimosFragment);
	}

	/** Fault: leaving the old prize screen before its request failed crashed the app. */
	@Test
	public void dejarElPremioAntiguoAntesDeQueFalleSuPeticionNoCierraLaApp() throws Exception {
		ServicioSorteos.reloj = Clock.fixed(JUEVES.atTime(20, 0).toInstant(ZoneOffset.UTC), ZoneOffset.UTC);
		arrancar();
		Bundle datos = new Bundle();
		// These keys get empty strings; only numero and sorteo carry real values.
		for (String clave : new String[] { "diaSemana", "fechaParaMostrar", "fraccion", "serie", "importe",
				"premioEspecial", "primerPremio", "fraccionEspecial", "serieEspecial" }) {
			datos.putString(clave, "");
		}
		datos.putString("numero", "12345");
		// The sorteo value is the year followed by the Thursday draw's num_sorteo from the stub.
		datos.putString("sorteo", "2024" + ServicioSorteos.sorteo("LNAC", JUEVES).getString("num_sorteo"));
		PremioDecimoOld premio = new PremioDecimoOld();
		premio.setArguments(datos);
		FragmentManager gestor = actividad.getSupportFragmentManager();
		gestor.beginTransaction().replace(R.id.fragment_container, premio).addToBackStack(null).commit();
		gestor.executePendingTransactions();
		// Popping straight away detaches the prize fragment while its request is still
		// outstanding. The test then reads premioView from the fragment object, since its view is
		// no longer on screen.
		gestor.popBackStackImmediate();
		Anfitrion.esperar();
		assertEquals(actividad.getString(R.string.premio_no_disponible), premio.premioView.getText().toString());
	}

	private void arrancar() {
		actividad = Anfitrion.arrancar();
	}

	private void abrirDesdeElMenu() {
		arrancar();
		((ViewFlipper) vista(R.id.menuFlipper)).getCurrentView().findViewById(R.id.item_comprobar).performClick();
		Anfitrion.pasar(300);
	}

	/** The next Lotería draw's page, opened from its home tile. */
	private void abrirLoteria() {
		arrancar();
		vista(R.id.loteria_nacional).performClick();
		Anfitrion.esperar();
	}

	/** Fills the form on show (its date too, when given) and presses boton_comprobar. */
	private void comprobar(LocalDate dia, String numero, String fraccion, String serie, String importe) {
		// A null day leaves the picker as it is. DatePicker months start at zero, which is why the
		// month is passed minus one.
		if (dia != null) {
			((DatePicker) vista(R.id.datePicker)).updateDate(dia.getYear(), dia.getMonthValue() - 1,
					dia.getDayOfMonth());
		}
		((EditText) vista(R.id.edit_numero_decimo)).setText(numero);
		((EditText) vista(R.id.edit_fraccion)).setText(fraccion);
		((EditText) vista(R.id.edit_serie)).setText(serie);
		((EditText) vista(R.id.edit_importe)).setText(importe);
		// Waiting after the click lets the lookup and any change of fragment finish before the
		// caller asserts.
		vista(R.id.boton_comprobar).performClick();
		Anfitrion.esperar();
	}

	private LocalDate fechaDelFormulario() {
		assertTrue(fragmento() instanceof ComprobarDecimo);
		DatePicker selector = (DatePicker) vista(R.id.datePicker);
		// getMonth is zero-based, so one is added to give a LocalDate month.
		return LocalDate.of(selector.getYear(), selector.getMonth() + 1, selector.getDayOfMonth());
	}

	private Fragment fragmento() {
		// The fragment in fragment_container is whatever screen is showing.
		return actividad.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private View vista(int id) {
		return actividad.findViewById(id);
	}

	private String texto(int id) {
		return ((TextView) vista(id)).getText().toString();
	}

	private static String aviso() {
		// Reads the message of the most recently shown dialog, so it has to be called right after
		// the action that raised the alert.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_comentario)).getText().toString();
	}

	/** The premio of the draw's escrutinio row of that tipo, in cents. */
	private static long centimos(JSONObject sorteo, String tipo) throws Exception {
		// Returns the first escrutinio row whose tipo matches. Its premio text is read as euros
		// and rounded to cents: "15000.5" gives 1500050.
		JSONArray escrutinio = sorteo.getJSONArray("escrutinio");
		for (int i = 0; i < escrutinio.length(); i++) {
			if (escrutinio.getJSONObject(i).getString("tipo").equals(tipo)) {
				return Math.round(Double.parseDouble(escrutinio.getJSONObject(i).getString("premio")) * 100);
			}
		}
		// The test fails with the tipo as its message when the draw has no such row.
		throw new AssertionError(tipo);
	}
}
