/*
 * Starts the app under Robolectric in several states and checks what MainActivity shows first: the
 * path from the splash to the draws screen and its side menu, the legal notice until it is
 * accepted, the offer to download a newer version reported by the stub server, and the warning
 * when there is no network. Preferences are written before the activity starts, because the
 * activity reads them at start.
 */
package com.garnodor.misLoterias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.Html;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServicioVersion;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Context app;
	private SharedPreferences preferencias;

	@Before
	public void preparar() throws Exception {
		Anfitrion.preparar();
		app = RuntimeEnvironment.getApplication();
		preferencias = app.getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
	}

	@After
	public void restaurar() {
		// ultimaVersion is static on the stub, so without this reset a version set in one test
		// would carry into the next in the same JVM.
		ServicioVersion.ultimaVersion = null;
	}

	private static String texto(Dialog dialogo, int id) {
		return ((TextView) dialogo.findViewById(id)).getText().toString();
	}

	@Test
	public void elSplashAbreLaPantallaDeSorteosConElMenuLateral() {
		// Aceptado is set so that no legal notice shows, which the empty-dialog check below
		// depends on.
		preferencias.edit().putBoolean("Aceptado", true).commit();
		SplashVariableActivity splash = Robolectric.setupActivity(SplashVariableActivity.class);
		// 1.5 s of looper time covers the splash's wait, after which it has finished and asked for
		// MainActivity.
		Anfitrion.pasar(1500);
		assertTrue(splash.isFinishing());
		Intent siguiente = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
		Anfitrion.esperar();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Sorteos);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		ViewFlipper menu = main.findViewById(R.id.menuFlipper);
		assertEquals(0, menu.getDisplayedChild());
		assertNotNull(menu.getCurrentView().findViewById(R.id.item_conexion));
		preferencias.edit().putBoolean("logeado", true).commit();
		// configurarMenu reads logeado again and flips the menu to child 1, the logged-in layout
		// with item_desconexion.
		main.configurarMenu();
		assertEquals(1, menu.getDisplayedChild());
		assertNotNull(menu.getCurrentView().findViewById(R.id.item_desconexion));

		main.findViewById(R.id.item_aviso).performClick();
		Anfitrion.pasar(300);
		Dialog aviso = ShadowDialog.getLatestDialog();
		assertEquals("Aviso legal: ", texto(aviso, R.id.text_titulo));
		// Html.fromHtml removes the markup, so the comparison is made on plain text.
		assertEquals(Html.fromHtml(main.getString(R.string.texto_legal)).toString(),
				texto(aviso, R.id.text_comentario));

		// The count is taken before the click to show that picking Sorteos again pushes a new
		// entry, even though Sorteos is already showing.
		int pila = main.getSupportFragmentManager().getBackStackEntryCount();
		menu.getCurrentView().findViewById(R.id.item_sorteos).performClick();
		Anfitrion.pasar(300);
		assertEquals(pila + 1, main.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Sorteos);
	}

	@Test
	public void elAvisoLegalSeMuestraHastaQueSeAcepta() {
		MainActivity main = Anfitrion.arrancar();
		Dialog aviso = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.alertas.tit_aviso_legal), texto(aviso, R.id.text_titulo));
		assertEquals(Html.fromHtml(main.getString(R.string.texto_legal)).toString(),
				texto(aviso, R.id.text_comentario));

		aviso.findViewById(R.id.boton_aceptar).performClick();
		assertFalse(aviso.isShowing());
		assertTrue(preferencias.getBoolean("Aceptado", false));

		// On a second start with Aceptado saved, the list of all dialogs shown must not grow.
		int mostrados = ShadowDialog.getShownDialogs().size();
		Anfitrion.arrancar();
		assertEquals(mostrados, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void unaVersionNuevaEnElServidorOfreceDescargarla() {
		preferencias.edit().putBoolean("Aceptado", true).commit();
		// The stub reports 1.5, and the test expects this to count as newer than the installed
		// app.
		ServicioVersion.ultimaVersion = "1.5";
		MainActivity main = Anfitrion.arrancar();

		Dialog alerta = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.alertas.tit_aviso), texto(alerta, R.id.text_titulo));
		assertEquals(main.getString(R.alertas.msg_no_ultima_version), texto(alerta, R.id.text_comentario));
		assertEquals("Descargar", texto(alerta, R.id.boton_aceptar));
		assertEquals("Salir", texto(alerta, R.id.boton_cancelar));

		alerta.findViewById(R.id.boton_aceptar).performClick();
		Intent descarga = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, descarga.getAction());
		// Accepting opens a VIEW intent on the stub's download address.
		assertEquals(ServicioVersion.URL_DESCARGA, descarga.getDataString());
	}

	@Test
	public void unaVersionConDosPuntosTambienSeOfrece() {
		preferencias.edit().putBoolean("Aceptado", true).commit();
		// A version with three parts must be compared as well, not rejected, and still be offered.
		ServicioVersion.ultimaVersion = "1.0.1";
		MainActivity main = Anfitrion.arrancar();

		assertEquals(main.getString(R.alertas.msg_no_ultima_version),
				texto(ShadowDialog.getLatestDialog(), R.id.text_comentario));
	}

	@Test
	public void sinRedMuestraLosSorteosYAvisaDeLaConexion() {
		preferencias.edit().putBoolean("Aceptado", true).putString("codigoJuego", "BONO").commit();
		// With no active network the draws screen still appears, and a no-connection alert is
		// shown above it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Anfitrion.arrancar();

		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Sorteos);
		Dialog alerta = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.alertas.tit_aviso), texto(alerta, R.id.text_titulo));
		assertEquals(main.getString(R.alertas.msg_no_conexion), texto(alerta, R.id.text_comentario));
	}
}
