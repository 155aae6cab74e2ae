/*
 * Robolectric tests for the stored-ticket screen (Mis décimos): listing, adding, editing,
 * deleting, checking a stored ticket, the editor's refusals and the barcode scanner. Tickets are
 * written to and read from the app's database through a DataManager, bypassing the UI, while the
 * screen is driven through MainActivity and the dialogs it opens. Several helpers (pulsar,
 * elegirFecha, rechazo) rely on ShadowDialog.getLatestDialog, so each must run right after the tap
 * that opens the dialog it expects. Expected prizes come from the stub server's draws, and the one
 * test that takes ServicioPremios down restores it itself.
 */
package com.garnodor.misLoterias.juegos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.abhi.barcode.frag.libv2.BarcodeFragment;
import com.garnodor.misLoterias.Anfitrion;
import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.geolocalizacion.DataManager;
import com.garnodor.misLoterias.objetos.ObjetoDecimo;
import com.garnodor.misLoterias.utilidad.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServicioPremios;
import stubserver.ServicioSorteos;

/**
 * The stored tickets (Mis décimos): list, add, edit, delete, the form's checks and the scanner,
 * against the app's database and the stub server's draws.
 */
@RunWith(RobolectricTestRunner.class)
public class GestionDecimosFragmentTest {

	/**
	 * A Saturday and a Thursday with draws, and a Monday of the same month with none; the Monday
	 * is used to trigger the wrong-date alert.
	 */
	static final LocalDate SABADO = LocalDate.of(2024, 3, 2);
	static final LocalDate JUEVES = LocalDate.of(2024, 3, 7);
	static final LocalDate LUNES = LocalDate.of(2024, 3, 4);

	MainActivity actividad;
	/**
	 * Opened on the application context, not the activity, so tests can seed tickets before the
	 * app starts and check what was saved afterwards.
	 */
	DataManager datos;

	@Before
	public void preparar() throws Exception {
		Anfitrion.preparar();
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS,
				Context.MODE_PRIVATE).edit().putBoolean("Aceptado", true).commit();
		datos = new DataManager(RuntimeEnvironment.getApplication());
	}

	/** Starts the app and opens Mis décimos from the side menu. */
	void abrir() {
		actividad = Anfitrion.arrancar();
		((ViewFlipper) actividad.findViewById(R.id.menuFlipper)).getCurrentView().findViewById(R.id.item_decimos)
				.performClick();
		Anfitrion.pasar(300);
	}

	void guardar(String nombre, LocalDate fecha, String numero, String importe) {
		// Fraccion 3 and serie 7 are the defaults that the list test expects to see in a row.
		guardar(nombre, fecha, numero, "3", "7", importe);
	}

	void guardar(String nombre, LocalDate fecha, String numero, String fraccion, String serie, String importe) {
		ObjetoDecimo decimo = new ObjetoDecimo();
		decimo.setNombre(nombre);
		// Dates are stored as yyyyMMdd (BASIC_ISO_DATE), the form in which the tests read them
		// back from the database.
		decimo.setFecha(fecha.format(DateTimeFormatter.BASIC_ISO_DATE));
		decimo.setNumero(numero);
		decimo.setFraccion(fraccion);
		decimo.setSerie(serie);
		decimo.setImporte(importe);
		datos.putDecimo(decimo);
	}

	View fila(int i) {
		// Rows are the children of container_decimos in the order they are displayed.
		return ((ViewGroup) actividad.findViewById(R.id.container_decimos)).getChildAt(i);
	}

	int filas() {
		return ((ViewGroup) actividad.findViewById(R.id.container_decimos)).getChildCount();
	}

	/** Taps a row's editar, comprobar or borrar and gives the dialog it opens. */
	Dialog pulsar(int fila, int id) {
		fila(fila).findViewById(id).performClick();
		// Returns the latest dialog, so the result is only right when the tap actually opened one.
		return ShadowDialog.getLatestDialog();
	}

	static String texto(Object vista, int id) {
		// Dialogs and views both have findViewById but share no type that declares it, hence the
		// branch.
		View v = vista instanceof Dialog ? ((Dialog) vista).findViewById(id) : ((View) vista).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static void escribir(Dialog dialogo, int id, String texto) {
		((EditText) dialogo.findViewById(id)).setText(texto);
	}

	/** Picks the day in the dialog's date picker and waits for the lookup; gives the picker. */
	static Dialog elegirFecha(Dialog dialogo, LocalDate dia) {
		dialogo.findViewById(R.id.text_fecha).performClick();
		// Opens the picker by tapping the date field, then lets Anfitrion pick the day and return
		// the picker dialog.
		return Anfitrion.elegirFecha(dia);
	}

	/** Taps Aceptar on a form it refuses; gives the alert's message and closes the alert. */
	static String rechazo(Dialog dialogo) {
		dialogo.findViewById(R.id.boton_aceptar).performClick();
		Dialog alerta = ShadowDialog.getLatestDialog();
		// The alert is dismissed before its text is read, so the next call's latest dialog is a
		// fresh alert and not this one.
		alerta.dismiss();
		return texto(alerta, R.id.text_comentario);
	}

	@Test
	public void elMenuListaLosDecimosGuardadosPorFecha() {
		guardar("Navidad", JUEVES, "00042", "");
		guardar("Peña", SABADO, "12345", "20");
		abrir();

		// The Thursday ticket was saved first but is listed second, so rows are ordered by date,
		// earliest first.
		assertEquals(2, filas());
		assertEquals("Peña", texto(fila(0), R.id.text_nombre));
		assertEquals("02/03/2024", texto(fila(0), R.id.text_fecha));
		assertEquals("12345", texto(fila(0), R.id.text_numero_decimo));
		assertEquals("3", texto(fila(0), R.id.text_fraccion));
		assertEquals("7", texto(fila(0), R.id.text_serie));
		assertEquals(Util.valorEuros("20"), texto(fila(0), R.id.text_importe));
		assertEquals("07/03/2024", texto(fila(1), R.id.text_fecha));
		// A ticket saved with an empty importe shows a dash instead of an amount.
		assertEquals("-", texto(fila(1), R.id.text_importe));
	}

	/** Back at once, before the list is drawn, leaves Mis décimos quietly. */
	@Test
	public void volverAntesDeMostrarLaListaNoFalla() {
		guardar("Peña", SABADO, "12345", "20");
		actividad = Anfitrion.arrancar();
		actividad.findViewById(R.id.loteria_nacional).performClick();
		Anfitrion.esperar();
		actividad.findViewById(R.id.boton_gestion).performClick();
		// Shows the fragment at once, then back is pressed before Anfitrion.esperar, so the list
		// has not been drawn yet.
		actividad.getSupportFragmentManager().executePendingTransactions();
		actividad.onBackPressed();
		Anfitrion.esperar();

		assertFalse(fragmento() instanceof GestionDecimosFragment);
	}

	@Test
	public void nuevoDesdeLaPaginaDeLoteriaGuardaElDecimo() {
		actividad = Anfitrion.arrancar();
		actividad.findViewById(R.id.loteria_nacional).performClick();
		Anfitrion.esperar();
		actividad.findViewById(R.id.boton_gestion).performClick();
		Anfitrion.esperar();

		actividad.findViewById(R.id.boton_nuevo).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertEquals("Nuevo décimo", texto(dialogo, R.id.text_titulo_editor));
		escribir(dialogo, R.id.edit_nombre_decimo, "Familia");
		// Typed as "42" but saved as "00042", padded to five digits; fraccion and serie are left
		// blank and saved as "1".
		escribir(dialogo, R.id.edit_numero_decimo, "42");
		// The importe is kept exactly as typed, with a dot as its decimal mark.
		escribir(dialogo, R.id.edit_importe, "2.5");
		elegirFecha(dialogo, SABADO);
		assertEquals("02/03/2024", texto(dialogo, R.id.text_fecha));
		dialogo.findViewById(R.id.boton_aceptar).performClick();

		// A valid form closes its dialog when Aceptar is tapped.
		assertFalse(dialogo.isShowing());
		ObjetoDecimo guardado = datos.getDecimos().get(0);
		assertEquals("20240302", guardado.getFecha());
		assertEquals("00042", guardado.getNumero());
		assertEquals("1", guardado.getFraccion());
		assertEquals("1", guardado.getSerie());
		assertEquals("2.5", guardado.getImporte());
		assertEquals("Familia", texto(fila(0), R.id.text_nombre));
		assertEquals(Util.valorEuros("2.5"), texto(fila(0), R.id.text_importe));
	}

	@Test
	public void editarCambiaElDecimo() {
		guardar("Peña", SABADO, "12345", "20");
		abrir();

		Dialog dialogo = pulsar(0, R.id.editar);
		assertEquals("Editar décimo", texto(dialogo, R.id.text_titulo_editor));
		assertEquals("Peña", texto(dialogo, R.id.edit_nombre_decimo));
		assertEquals("02/03/2024", texto(dialogo, R.id.text_fecha));
		escribir(dialogo, R.id.edit_nombre_decimo, "Peña del bar");
		// Changing the date through the picker is enough for the edit to be saved, and the number
		// stays as it was.
		elegirFecha(dialogo, JUEVES);
		dialogo.findViewById(R.id.boton_aceptar).performClick();

		List<ObjetoDecimo> guardados = datos.getDecimos();
		assertEquals(1, guardados.size());
		assertEquals("Peña del bar", guardados.get(0).getNombre());
		assertEquals("20240307", guardados.get(0).getFecha());
		assertEquals("12345", guardados.get(0).getNumero());
		assertEquals("07/03/2024", texto(fila(0), R.id.text_fecha));
	}

	@Test
	public void borrarQuitaElDecimoTrasConfirmar() {
		guardar("Peña", SABADO, "12345", "20");
		guardar("Navidad", JUEVES, "00042", "");
		abrir();

		// Tapping borrar only asks for confirmation; the row and the database entry go only after
		// Aceptar.
		Dialog confirmar = pulsar(0, R.id.borrar);
		assertEquals("¿Seguro que quieres borrar este décimo?", texto(confirmar, R.id.text_comentario));
		confirmar.findViewById(R.id.boton_aceptar).performClick();

		assertEquals(1, filas());
		assertEquals("Navidad", texto(fila(0), R.id.text_nombre));
		assertEquals("Navidad", datos.getDecimos().get(0).getNombre());
	}

	@Test
	public void comprobarMuestraElPremioDelSorteoCelebradoYAvisaDelQueNoLoEsta() throws Exception {
		String primero = ServicioSorteos.sorteo("LNAC", JUEVES).getJSONObject("combinacion").getString("primer_premio");
		guardar("Peña", JUEVES, primero, "6");
		// A draw ten days ahead has not been held, and it is listed second because rows are
		// ordered by date.
		guardar("Próximo", LocalDate.now().plusDays(10), "00001", "");
		abrir();

		assertEquals(actividad.getString(R.alertas.msg_sorteo_no_realizado),
				texto(pulsar(1, R.id.comprobar), R.id.text_comentario));
		pulsar(0, R.id.comprobar);
		Anfitrion.esperar();
		assertTrue(fragmento() instanceof PremioDecimo);
		assertEquals(primero, texto(fragmento().getView(), R.id.txt_numero));
		assertEquals("07/03/2024", texto(fragmento().getView(), R.id.txt_fecha));
		// 30.000 € a décimo of 3 €, for one of 6 €
		assertEquals(Util.valorEurosCentimos("6000000"), texto(fragmento().getView(), R.id.txt_premio));
	}

	@Test
	public void unDecimoSinImporteCobraElPremioDelPrecio() throws Exception {
		String primero = ServicioSorteos.sorteo("LNAC", JUEVES).getJSONObject("combinacion").getString("primer_premio");
		guardar("Peña", JUEVES, primero, "");
		abrir();

		pulsar(0, R.id.comprobar);
		Anfitrion.esperar();
		// An empty importe is charged at the Thursday price of 3 €, so the first prize of 30.000 €
		// shows as 3000000 cents.
		assertEquals(Util.valorEurosCentimos("3000000"), texto(fragmento().getView(), R.id.txt_premio));
	}

	@Test
	public void elPremioEspecialDeUnDecimoDe3EurosNoPierdeElResto() throws Exception {
		// The special prize's number, fraccion and serie come from the stub's prize list for the
		// Saturday draw.
		JSONObject especial = ServicioPremios.premios(SABADO).getJSONObject("premioEspecial");
		guardar("Peña", SABADO, especial.getString("decimo"), especial.getString("fraccion"),
				especial.getString("serie"), "3");
		abrir();

		pulsar(0, R.id.comprobar);
		Anfitrion.esperar();
		// 2.500.000 € a décimo of 6 €, for one of 3 €
		assertEquals(Util.valorEurosCentimos("125000000"), texto(fragmento().getView(), R.id.txt_premio));
	}

	Fragment fragmento() {
		return actividad.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void elFormularioRechazaLoQueFaltaOSeSaleDeRango() {
		// Each step fills in one more field and then asserts the message that the next tap on
		// Aceptar gives.
		abrir();
		actividad.findViewById(R.id.boton_nuevo).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();

		assertEquals(actividad.getString(R.alertas.msg_numero_obligatorio), rechazo(dialogo));
		escribir(dialogo, R.id.edit_numero_decimo, "42");
		assertEquals(actividad.getString(R.alertas.msg_nombre_obligatorio), rechazo(dialogo));
		escribir(dialogo, R.id.edit_nombre_decimo, "Peña");
		escribir(dialogo, R.id.edit_serie, "0");
		assertEquals(actividad.getString(R.alertas.msg_valor_serie), rechazo(dialogo));
		escribir(dialogo, R.id.edit_fraccion, "11");
		assertEquals(actividad.getString(R.alertas.msg_valor_fraccion), rechazo(dialogo));
		escribir(dialogo, R.id.edit_importe, "1000");
		assertEquals(actividad.getString(R.alertas.msg_valor_importe), rechazo(dialogo));
		// The same form state is tapped again, and this time the missing date is the message.
		assertEquals(actividad.getString(R.alertas.msg_fecha_obligatoria), rechazo(dialogo));

		// Picking the Monday raises the wrong-date alert and leaves the date field empty; the
		// final check confirms nothing was ever saved.
		elegirFecha(dialogo, LUNES);
		Dialog alerta = ShadowDialog.getLatestDialog();
		assertEquals(actividad.getString(R.alertas.msg_fecha_sorteo_erronea), texto(alerta, R.id.text_comentario));
		assertEquals("", texto(dialogo, R.id.text_fecha));
		assertTrue(datos.getDecimos().isEmpty());
	}

	@Test
	public void unaFechaSinSorteoNoSeGuardaAlEditar() {
		guardar("Peña", SABADO, "12345", "20");
		abrir();

		Dialog dialogo = pulsar(0, R.id.editar);
		// The Monday is refused while the picker is still open, and cancelling the picker keeps
		// the Saturday the ticket already had.
		Dialog selector = elegirFecha(dialogo, LUNES);
		assertEquals("No existe un sorteo de Lotería Nacional para la fecha seleccionada",
				texto(ShadowDialog.getLatestDialog(), R.id.text_titulo));
		ShadowDialog.getLatestDialog().dismiss();
		selector.findViewById(R.id.boton_cancelar).performClick();
		dialogo.findViewById(R.id.boton_aceptar).performClick();

		// Both the database and the row still hold the original Saturday.
		assertEquals("20240302", datos.getDecimos().get(0).getFecha());
		assertEquals("02/03/2024", texto(fila(0), R.id.text_fecha));
	}

	@Test
	public void unaFechaSinSorteoNoSeGuardaEnUnoNuevo() {
		abrir();
		actividad.findViewById(R.id.boton_nuevo).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		escribir(dialogo, R.id.edit_nombre_decimo, "Peña");
		escribir(dialogo, R.id.edit_numero_decimo, "12345");
		elegirFecha(dialogo, SABADO);
		// A valid Saturday is picked first, so the refused Monday that follows does not replace
		// it.
		Dialog selector = elegirFecha(dialogo, LUNES);
		ShadowDialog.getLatestDialog().dismiss();
		selector.findViewById(R.id.boton_cancelar).performClick();
		dialogo.findViewById(R.id.boton_aceptar).performClick();

		assertEquals("20240302", datos.getDecimos().get(0).getFecha());
	}

	/** Closing the dialogs and leaving while a picked date is looked up leaves Mis décimos quietly. */
	@Test
	public void volverMientrasSeBuscaLaFechaNoFalla() throws Exception {
		abrir();
		actividad.findViewById(R.id.boton_nuevo).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		dialogo.findViewById(R.id.text_fecha).performClick();
		Dialog selector = ShadowDialog.getLatestDialog();
		((DatePicker) selector.findViewById(R.id.datePicker)).updateDate(LUNES.getYear(), LUNES.getMonthValue() - 1,
				LUNES.getDayOfMonth());
		// The picker is confirmed without waiting, so the date lookup is started but not yet
		// finished.
		selector.findViewById(R.id.boton_aceptar).performClick();
		// Sleeps while the main looper has nothing queued, that is, until the lookup has posted
		// work back to the main thread, so the back presses below land while that work is pending.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(5);
		}
		// Closes the picker, then the editor, then the screen itself, in that order.
		selector.onBackPressed();
		dialogo.onBackPressed();
		actividad.onBackPressed();
		Anfitrion.esperar();

		assertFalse(fragmento() instanceof GestionDecimosFragment);
	}

	@Test
	public void elNombreDelDecimoLlevaTilde() {
		// Turns accesibilidadActivada on; the hint is then checked in both the new-ticket dialog
		// and the edit dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS,
				Context.MODE_PRIVATE).edit().putBoolean("accesibilidadActivada", true).commit();
		guardar("Peña", SABADO, "12345", "20");
		abrir();

		actividad.findViewById(R.id.boton_nuevo).performClick();
		assertEquals("Nombre décimo",
				((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_nombre_decimo)).getHint());
		assertEquals("Nombre décimo", ((EditText) pulsar(0, R.id.editar).findViewById(R.id.edit_nombre_decimo))
				.getHint());
	}

	@Test
	public void elEscanerRellenaElDialogoAbierto() throws Exception {
		abrir();
		actividad.findViewById(R.id.boton_nuevo).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		escribir(dialogo, R.id.edit_numero_decimo, "99");
		dialogo.findViewById(R.id.bt_escanear).performClick();
		// Starting the scanner leaves what was already typed in place.
		assertEquals("99", texto(dialogo, R.id.edit_numero_decimo));

		// Robolectric records the startActivityForResult request, and the scanner activity is then
		// built from that same intent.
		ShadowActivity.IntentForResult pedido = shadowOf(actividad).getNextStartedActivityForResult();
		EscanerCodigoBarras escaner = Robolectric.buildActivity(EscanerCodigoBarras.class, pedido.intent).setup()
				.get();
		BarcodeFragment camara = (BarcodeFragment) escaner.getSupportFragmentManager().findFragmentById(R.id.sample);
		// The scanner is fed a generated frame; finishing afterwards shows it accepted the code.
		camara.decodeFrame(fotograma("123450304590812677"));
		assertTrue(escaner.isFinishing());
		// Hands the scanner's result code and intent back to MainActivity, as if the scanner had
		// returned to it.
		shadowOf(actividad).receiveResult(pedido.intent, shadowOf(escaner).getResultCode(),
				shadowOf(escaner).getResultIntent());

		assertTrue(dialogo.isShowing());
		// The scanned fields replace the typed 99, and the same dialog stays open.
		assertEquals("08126", texto(dialogo, R.id.edit_numero_decimo));
		assertEquals("045", texto(dialogo, R.id.edit_serie));
		assertEquals("03", texto(dialogo, R.id.edit_fraccion));
	}

	/** A code too short for a ticket leaves the scanner open, ready to scan again. */
	@Test
	public void unCodigoCortoNoCierraElEscaner() throws Exception {
		EscanerCodigoBarras escaner = Robolectric.setupActivity(EscanerCodigoBarras.class);
		((BarcodeFragment) escaner.getSupportFragmentManager().findFragmentById(R.id.sample))
				.decodeFrame(fotograma("12345"));

		assertFalse(escaner.isFinishing());
		// The scan button stays enabled, so another scan can start.
		assertTrue(escaner.findViewById(R.id.scan).isEnabled());
	}

	/** A camera frame showing the code as a CODE_128 barcode. */
	static Bitmap fotograma(String codigo) throws Exception {
		// Code128Writer builds a BitMatrix of at least 400 by 120; the bitmap takes the matrix's
		// own size in case it comes out larger.
		BitMatrix barras = new Code128Writer().encode(codigo, BarcodeFormat.CODE_128, 400, 120);
		Bitmap imagen = Bitmap.createBitmap(barras.getWidth(), barras.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < barras.getWidth(); x++) {
			for (int y = 0; y < barras.getHeight(); y++) {
				// Set modules become black pixels and all others white, giving a plain two-tone
				// image.
				imagen.setPixel(x, y, barras.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return imagen;
	}

	/** Fault: a stored ticket checked while the prize service is down crashed the check. */
	@Test
	public void conElServicioDePremiosCaidoSeAvisa() {
		ServicioPremios.caido = true;
		// This class has no @After method, so the finally block is what puts the prize service
		// back up for later tests.
		try {
			guardar("Peña", JUEVES, "12345", "6");
			abrir();
			pulsar(0, R.id.comprobar);
			Anfitrion.esperar();
			assertEquals(actividad.getString(R.alertas.msg_fecha_sorteo_erronea),
					texto(ShadowDialog.getLatestDialog(), R.id.text_comentario));
		} finally {
			ServicioPremios.caido = false;
		}
	}
}
