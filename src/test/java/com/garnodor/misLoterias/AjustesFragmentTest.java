/*
 * Drives the settings screen of a running MainActivity under Robolectric, clicking its controls
 * and checking the saved preferences, the visibility of views, text sizes and colours, dialogs and
 * toasts, and the records the stub push service keeps. Before each test, abrirAjustes marks the
 * legal notice as accepted and the user as logged in, starts the app through Anfitrion and opens
 * settings from the side menu. Every click goes through pulsar, which waits for the app's
 * background tasks, so the checks see their results.
 */
package com.garnodor.misLoterias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServicioPush;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AjustesFragmentTest {

	/**
	 * These are set anew before each test; ajustes is the root view of the fragment in the
	 * container at that moment, so a test that leaves the screen still holds the old views.
	 */
	private SharedPreferences prefs;
	private MainActivity main;
	private View ajustes;

	/** Starts the app logged in and opens Ajustes from the side menu. */
	@Before
	public void abrirAjustes() throws Exception {
		Anfitrion.preparar();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS, 0);
		// loginDate is stamped with the current time; without Aceptado the legal notice dialog
		// would open on start, as MainActivityTest shows.
		prefs.edit().putBoolean("Aceptado", true).putBoolean("logeado", true)
				.putLong("loginDate", System.currentTimeMillis()).commit();
		main = Anfitrion.arrancar();
		main.findViewById(R.id.item_ajustes).performClick();
		// Lets 300 ms of looper time pass, so work the menu click posts for later runs before the
		// container's fragment is read.
		Anfitrion.pasar(300);
		ajustes = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	/**
	 * Clicks a settings view, then runs the looper until the app's tasks are done.
	 */
	private void pulsar(int id) {
		ajustes.findViewById(id).performClick();
		Anfitrion.esperar();
	}

	private int visibilidad(int id) {
		return ajustes.findViewById(id).getVisibility();
	}

	private int imagen(int id) {
		// Drawables are compared by the resource id they were made from, because separate loads of
		// one resource are not equal objects.
		return shadowOf(((ImageView) ajustes.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String texto(Dialog dialogo) {
		return ((TextView) dialogo.findViewById(R.id.text_comentario)).getText().toString();
	}

	@Test
	public void recordarLoginYSusDias() {
		// Credentials are saved first, so that turning remembering off can be seen to blank
		// userName.
		prefs.edit().putString("userName", "ana").putString("password", "clave").commit();
		// The first press turns remembering off, and the second turns it back on.
		pulsar(R.id.toggle_record_login);
		assertFalse(prefs.getBoolean("recordar", true));
		assertEquals("", prefs.getString("userName", null));
		assertEquals(View.GONE, visibilidad(R.id.contenedor_dias_recuerdo));

		pulsar(R.id.toggle_record_login);
		assertTrue(prefs.getBoolean("recordar", false));
		assertEquals(View.VISIBLE, visibilidad(R.id.contenedor_dias_recuerdo));
		// With no days set, the label shows the siempre string.
		assertEquals(main.getString(R.string.siempre),
				((TextView) ajustes.findViewById(R.id.tv_dias_record_login)).getText().toString());

		pulsar(R.id.iv_editar_dias);
		((EditText) ajustes.findViewById(R.id.edit_dias)).setText("3");
		// antes is taken before the accept press, so fechaRecordar can be checked to be stamped at
		// or after it.
		long antes = System.currentTimeMillis();
		pulsar(R.id.iv_aceptar_dias);
		assertEquals(3, prefs.getInt("diasRecuerdo", 0));
		assertTrue(prefs.getLong("fechaRecordar", 0) >= antes);
		assertEquals("3", ((TextView) ajustes.findViewById(R.id.tv_dias_record_login)).getText().toString());
		assertEquals(View.GONE, visibilidad(R.id.edit_dias));
	}

	@Test
	public void accesibilidadYContrastesRestilanAjustesYElMenu() {
		TextView opcion = (TextView) ajustes.findViewById(R.id.tv_record_login);
		ViewGroup fila = (ViewGroup) main.findViewById(R.id.item_sorteos);
		// The menu row's label is its second child, at index 1.
		TextView textoMenu = (TextView) fila.getChildAt(1);
		pulsar(R.id.toggle_accesibilidad);
		assertTrue(prefs.getBoolean("accesibilidadActivada", false));
		assertEquals(View.VISIBLE, visibilidad(R.id.contenedor_contrastes));
		// With accessibility on, the option text becomes 22 and the menu text 20; turning it off
		// brings both back to 16.
		assertEquals(22f, opcion.getTextSize(), 0f);
		assertEquals(20f, textoMenu.getTextSize(), 0f);

		// Choice, colorTexto stored, screen background, option text, menu text, menu row background.
		Object[][] temas = {
				{ R.id.tv_negro_blanco, "#373737", "#e6e6e6", "#797979", "#ffffff", R.drawable.selector_boton_menu_lat },
				{ R.id.tv_blanco_negro, "#ffffff", "#222222", "#ffffff", "#ffffff", R.drawable.selector_boton_menu_lat },
				{ R.id.tv_azul_amarillo, "#0000d4", "#dddd00", "#0000d4", "#0000d4", R.drawable.selector_boton_amarillo_menu_lat },
				{ R.id.tv_amarillo_azul, "#ffff00", "#000055", "#ffff00", "#ffff00", R.drawable.selector_boton_azul_menu_lat } };
		// The themes are picked in turn on the same screen, so each round also shows that the
		// colours of the previous theme were replaced.
		for (Object[] tema : temas) {
			pulsar((Integer) tema[0]);
			assertEquals(tema[1], prefs.getString("colorTexto", null));
			assertEquals(Color.parseColor((String) tema[2]), ((ColorDrawable) ajustes.findViewById(R.id.fondo).getBackground()).getColor());
			assertEquals(Color.parseColor((String) tema[3]), opcion.getCurrentTextColor());
			assertEquals(Color.parseColor((String) tema[4]), textoMenu.getCurrentTextColor());
			assertEquals(tema[5], shadowOf(fila.getBackground()).getCreatedFromResId());
		}
		// fondoBoton ends as the button drawable of the last theme picked, yellow text on dark
		// blue.
		assertEquals(R.drawable.selector_boton_letra_amarilla, prefs.getInt("fondoBoton", 0));

		pulsar(R.id.toggle_accesibilidad);
		assertFalse(prefs.getBoolean("accesibilidadActivada", true));
		// Turning accessibility off also clears contrasteAlternativo, not just the main flag.
		assertFalse(prefs.getBoolean("contrasteAlternativo", true));
		assertEquals(View.GONE, visibilidad(R.id.contenedor_contrastes));
		assertEquals(16f, opcion.getTextSize(), 0f);
		assertEquals(16f, textoMenu.getTextSize(), 0f);
	}

	@Test
	public void notificacionesSeRegistranEnElServidorPushYSeDanDeBaja() {
		// The notifications icon opens an information dialog whose text is checked.
		pulsar(R.id.img_notificaciones);
		assertEquals(main.getString(R.alertas.msg_icono_alertas), texto(ShadowDialog.getLatestDialog()));

		// The stub keeps its records in a static list, so it is cleared to make the count below
		// belong to this test alone.
		ServicioPush.registros.clear();
		// ANDROID_ID is fixed so that refUser can be compared with a known value.
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		pulsar(R.id.toggle_notificaciones);
		// A non-empty IdRegistro after the press means registration stored a token, and that same
		// token must be what the server received.
		String id = prefs.getString("IdRegistro", "");
		assertFalse(id.isEmpty());
		assertEquals(R.drawable.switch_on, imagen(R.id.toggle_notificaciones));
		assertEquals(1, ServicioPush.registros.size());
		Map<String, String> registro = ServicioPush.registros.get(0);
		assertEquals(id, registro.get("deviceToken"));
		assertEquals("9774d56d682e549c", registro.get("refUser"));
		assertEquals("ACME", registro.get("refCompany"));
		assertEquals("refacme", registro.get("refApp"));

		// The second press unregisters: IdRegistro is blanked and the switch shows off.
		pulsar(R.id.toggle_notificaciones);
		assertEquals("", prefs.getString("IdRegistro", null));
		assertEquals(R.drawable.switch_off, imagen(R.id.toggle_notificaciones));
	}

	@Test
	public void sinRedElRegistroPushAvisaDelError() {
		ServicioPush.registros.clear();
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pulsar(R.id.toggle_notificaciones);

		// The toast text is fixed, and no request reaches the stub.
		assertEquals("Error de configuración", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.switch_off, imagen(R.id.toggle_notificaciones));
		assertTrue(ServicioPush.registros.isEmpty());
	}

	@Test
	public void sinServidorPushElRegistroAvisaDelErrorYNoSeGuarda() throws Exception {
		// The server is started again right after the press and before the checks, so later tests
		// find it running even when an assertion here fails.
		StubServer.stop();
		pulsar(R.id.toggle_notificaciones);
		StubServer.start();

		assertEquals("Error de configuración", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("IdRegistro", ""));
	}

	@Test
	public void salirDeAjustesMientrasSeRegistraTerminaElRegistro() {
		// From here on, new AsyncTasks are held and not run; the next test's setup calls preparar,
		// which ends the holding.
		List<Runnable> tareas = Anfitrion.retener();
		ServicioPush.registros.clear();
		// The click starts registration, but its task only waits in tareas while Back leaves the
		// settings screen.
		ajustes.findViewById(R.id.toggle_notificaciones).performClick();
		main.onBackPressed();
		Anfitrion.esperar();
		// The first held task is the registration; it runs after the fragment is gone and must
		// still store the token and reach the server.
		tareas.get(0).run();
		Anfitrion.esperar();

		assertFalse(prefs.getString("IdRegistro", "").isEmpty());
		assertEquals(1, ServicioPush.registros.size());
	}

	@Test
	public void cerrarSesionVuelveAlMenuSinSesion() {
		// A cookie is set first so that its removal on logout can be seen.
		CookieManager.getInstance().setCookie("http://localhost:8765", "sesion=ana");
		pulsar(R.id.boton_cerrar_sesion);

		assertFalse(prefs.getBoolean("logeado", true));
		// Menu child 0 is the logged-out layout.
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.menuFlipper)).getDisplayedChild());
		assertNull(CookieManager.getInstance().getCookie("http://localhost:8765"));
		assertEquals(main.getString(R.alertas.msg_has_cerrado_sesion), texto(ShadowDialog.getLatestDialog()));
	}
}
