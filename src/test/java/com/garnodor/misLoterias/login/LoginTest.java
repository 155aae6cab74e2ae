/*
 * Robolectric tests of the sign-in screen opened from the side menu, with the app's preferences
 * seeded and checked directly. Sign-in runs in a WebView: tapping Entrar loads a javascript: URL,
 * and the page answers through the interface registered as "Android". The tests call that
 * interface's getConexion with true or false themselves to stand for the page's answer. They then
 * check the stored credentials and flags, the dialog shown and the screen the app moves to. The
 * static MainActivity.loginTime, set by a successful sign-in, is cancelled after each test.
 */
package com.garnodor.misLoterias.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnodor.misLoterias.Anfitrion;
import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.Sorteos;
import com.garnodor.misLoterias.WebViewFragment;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The preference file the app reads, so each test seeds it before starting the app and reads
	 * the app's writes back from it.
	 */
	private SharedPreferences prefs;
	private MainActivity main;

	@Before
	public void preparar() throws Exception {
		Anfitrion.preparar();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS, 0);
		prefs.edit().putBoolean("Aceptado", true).commit();
	}

	@After
	public void pararTemporizador() {
		// loginTime is static and outlives the activity, so a timer left running could still fire
		// during later tests.
		if (MainActivity.loginTime != null) {
			MainActivity.loginTime.cancel();
		}
	}

	/** Starts the app and opens "conexión" from the side menu. */
	private Login abrirLogin() {
		main = Anfitrion.arrancar();
		main.findViewById(R.id.item_conexion).performClick();
		// The container is read only after Anfitrion.pasar(300); the cast throws
		// ClassCastException if anything but Login is on show.
		Anfitrion.pasar(300);
		return (Login) actual();
	}

	private Fragment actual() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static WebView web(Fragment fragment) {
		return (WebView) fragment.getView().findViewById(R.id.webView);
	}

	/** Taps Entrar; returns the interface the sign-in page's script calls back. */
	private Login.WebAppInterface entrar(Login login) {
		login.getView().findViewById(R.id.btn_entrar).performClick();
		// The interface is taken after the click, under the name "Android" that the page calls;
		// calling getConexion on it stands for the page's answer.
		return (Login.WebAppInterface) shadowOf(web(login)).getJavascriptInterface("Android");
	}

	private static void escribir(Login login, int id, String texto) {
		((EditText) login.getView().findViewById(id)).setText(texto);
	}

	private static String texto(Dialog dialogo, int id) {
		return ((TextView) dialogo.findViewById(id)).getText().toString();
	}

	/** The page's HTML as the server answers it (an error status throws). */
	private static String pagina(String url) throws Exception {
		// The "\\A" delimiter makes the whole stream one token; an empty body makes next throw
		// NoSuchElementException, and an HTTP error status makes openStream throw.
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void accesoCorrectoGuardaLosDatosYAbreSorteosConElMenuDeSesion() throws Exception {
		Login login = abrirLogin();
		String acceso = main.getString(R.url.acceso);
		assertEquals(acceso, shadowOf(web(login)).getLastLoadedUrl());
		String html = pagina(acceso);
		assertTrue(html.contains("id=\"loginName\"") && html.contains("id=\"passwordtext\"")
				&& html.contains("button_siguiente"));

		escribir(login, R.id.edit_user, "ana");
		escribir(login, R.id.edit_pass, "clave");
		Login.WebAppInterface interfaz = entrar(login);
		// Entrar runs a script in the loaded page through a javascript: URL, not a new address.
		assertTrue(shadowOf(web(login)).getLastLoadedUrl().startsWith("javascript:"));
		// loginDate must be no more than one second before this moment, so a date kept from an
		// older sign-in fails the check.
		long antes = System.currentTimeMillis();
		interfaz.getConexion(true);

		assertTrue(prefs.getBoolean("logeado", false));
		assertTrue(prefs.getLong("loginDate", 0) >= antes - 1000);
		assertEquals("ana", prefs.getString("userName", null));
		assertEquals("clave", prefs.getString("password", null));
		assertNotNull(MainActivity.loginTime);
		Dialog exito = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.alertas.msg_acceso_guardando), texto(exito, R.id.text_comentario));

		// Only accepting the success dialog moves the app on to Sorteos.
		exito.findViewById(R.id.boton_aceptar).performClick();
		Anfitrion.esperar();
		assertTrue(actual() instanceof Sorteos);
		// The header's menu icon opens the pane; it slides as the screen is drawn.
		main.onMenuIconClick(null);
		Anfitrion.pasar(300);
		main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// Child 1 of menuFlipper must be on show once signed in, after drawing the window onto a
		// 480x800 bitmap lets the pane slide.
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.menuFlipper)).getDisplayedChild());
	}

	@Test
	public void elAccesoAvisadoDesdeElHiloDelPuenteMuestraElExito() throws Exception {
		Login login = abrirLogin();
		escribir(login, R.id.edit_user, "ana");
		escribir(login, R.id.edit_pass, "clave");
		Login.WebAppInterface interfaz = entrar(login);
		// The WebView bridge calls interface methods off the main thread, so the answer comes from
		// a thread of its own; join waits for it, and esperar runs before the dialog is read.
		Thread puente = new Thread(() -> interfaz.getConexion(true));
		puente.start();
		puente.join();
		Anfitrion.esperar();

		assertTrue(prefs.getBoolean("logeado", false));
		assertEquals(main.getString(R.alertas.msg_acceso_guardando),
				texto(ShadowDialog.getLatestDialog(), R.id.text_comentario));
	}

	@Test
	public void sinRecordarElAccesoNoGuardaLosDatos() {
		// With recordar false the sign-in still succeeds, but userName stays at its default and
		// the dialog says msg_acceso_sin_guardar.
		prefs.edit().putBoolean("primerInicio", false).putBoolean("recordar", false).commit();
		Login login = abrirLogin();
		escribir(login, R.id.edit_user, "ana");
		escribir(login, R.id.edit_pass, "clave");
		entrar(login).getConexion(true);

		assertEquals(main.getString(R.alertas.msg_acceso_sin_guardar),
				texto(ShadowDialog.getLatestDialog(), R.id.text_comentario));
		assertEquals("", prefs.getString("userName", ""));
		assertTrue(prefs.getBoolean("logeado", false));
	}

	@Test
	public void datosErroneosAvisanYRecarganLaPaginaDeAcceso() {
		prefs.edit().putBoolean("primerInicio", false).putBoolean("recordar", true)
				.putString("userName", "ana").putString("password", "mala").commit();
		// With recordar true, the saved name and password fill the form as Login opens.
		Login login = abrirLogin();
		assertEquals("ana", ((EditText) login.getView().findViewById(R.id.edit_user)).getText().toString());
		assertEquals("mala", ((EditText) login.getView().findViewById(R.id.edit_pass)).getText().toString());

		// A false answer must show tit_datos_erroneos, reload the acceso page and leave logeado
		// false; the default true in getBoolean makes a missing key fail too.
		entrar(login).getConexion(false);
		assertEquals(main.getString(R.alertas.tit_datos_erroneos),
				texto(ShadowDialog.getLatestDialog(), R.id.text_titulo));
		Anfitrion.esperar();
		assertEquals(main.getString(R.url.acceso), shadowOf(web(login)).getLastLoadedUrl());
		assertFalse(prefs.getBoolean("logeado", true));
	}

	@Test
	public void unCampoVacioAvisaSinDejarElProgresoEncima() {
		Login login = abrirLogin();
		escribir(login, R.id.edit_user, "ana");
		// Only the name is written, so the empty password must stop the sign-in with
		// rellene_usuario_contr.
		entrar(login);

		assertEquals(main.getString(R.alertas.rellene_usuario_contr),
				texto(ShadowDialog.getLatestDialog(), R.id.text_comentario));
		// Any ProgressDialog shown on the way must have been dismissed again.
		for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
			if (dialogo instanceof ProgressDialog) {
				assertFalse(dialogo.isShowing());
			}
		}
	}

	@Test
	public void losDatosRecordadosSeOlvidanPasadosLosDias() {
		// Three days since remembering against a two-day limit: 3 > 2, so opening Login must
		// forget the name and password, set recordar false and diasRecuerdo 0.
		long haceTresDias = System.currentTimeMillis() - 3 * 86400000L;
		prefs.edit().putBoolean("primerInicio", false).putBoolean("recordar", true).putInt("diasRecuerdo", 2)
				.putLong("fechaRecordar", haceTresDias).putString("userName", "ana")
				.putString("password", "clave").commit();
		Login login = abrirLogin();

		assertEquals("", ((EditText) login.getView().findViewById(R.id.edit_user)).getText().toString());
		assertEquals("", prefs.getString("password", null));
		assertFalse(prefs.getBoolean("recordar", true));
		assertEquals(0, prefs.getInt("diasRecuerdo", -1));
	}

	@Test
	public void olvidoYRegistroAbrenSusPaginas() throws Exception {
		// Each row pairs a link's view id with the URL resource its WebViewFragment must load.
		int[][] enlaces = { { R.id.tv_olvidar_pass, R.url.contrasenia_olvidada }, { R.id.btn_registro, R.url.registro } };
		Login login = abrirLogin();
		for (int[] enlace : enlaces) {
			login.getView().findViewById(enlace[0]).performClick();
			Anfitrion.esperar();
			String url = main.getString(enlace[1]);
			assertEquals(url, shadowOf(web((WebViewFragment) actual())).getLastLoadedUrl());
			assertTrue(pagina(url).contains("<h1>"));
			main.getSupportFragmentManager().popBackStackImmediate();
			// Popping the back stack returns to Login, which is taken again from the container for
			// the next link.
			login = (Login) actual();
		}
	}
}
