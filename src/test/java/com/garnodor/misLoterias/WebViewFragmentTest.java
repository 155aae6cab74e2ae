/*
 * Drives the in-app web pages from a logged-in start. Menu rows and the upcoming-draw buttons load
 * their URL resources into the WebView of the fragment in fragment_container, and the JavaScript
 * bridge registered as "Android" reports a lost session. The loaded URL and the bridge are read
 * from Robolectric's ShadowWebView. The same URL is also fetched directly to check the served
 * page. The tests then check the login flag, the warning dialog and the return to Sorteos.
 */
package com.garnodor.misLoterias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

	private SharedPreferences prefs;
	private MainActivity main;

	@Before
	public void arrancarConSesion() throws Exception {
		Anfitrion.preparar();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS, 0);
		// The login time is set to now, so the session is open when the pages load.
		prefs.edit().putBoolean("Aceptado", true).putBoolean("logeado", true)
				.putLong("loginDate", System.currentTimeMillis()).commit();
		main = Anfitrion.arrancar();
	}

	/**
	 * The fragment in fragment_container can change between taps, so the WebView is looked up
	 * again on every call.
	 */
	private WebView web() {
		return (WebView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
				.findViewById(R.id.webView);
	}

	/** The page's HTML as the server answers it (an error status throws). */
	private static String pagina(String url) throws Exception {
		// The \\A delimiter matches only at the start of input, so next() returns the whole body
		// as one token. An empty body would throw NoSuchElementException.
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void unaPaginaConSesionPerdidaCierraLaSesion() throws Exception {
		main.findViewById(R.id.item_cargar_monedero).performClick();
		Anfitrion.pasar(300);
		String url = main.getString(R.url.cargar_lotobolsa);
		ShadowWebView web = shadowOf(web());
		assertEquals(url, web.getLastLoadedUrl());
		// The page served for this URL carries login_text, the marker the injected script looks
		// for.
		assertTrue(pagina(url).contains("login_text"));

		// Robolectric runs no page, so onPageFinished is called by hand. The fragment then loads a
		// javascript: URL that mentions login_text.
		web.getWebViewClient().onPageFinished(web(), url);
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:") && web.getLastLoadedUrl().contains("login_text"));
		((WebViewFragment.WebAppInterface) web.getJavascriptInterface("Android")).getConexion(false);

		// getConexion(false), called just above as the script would call it, clears the login flag
		// and shows the lost-connection warning.
		assertFalse(prefs.getBoolean("logeado", true));
		Dialog aviso = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.alertas.perdida_conexion),
				((TextView) aviso.findViewById(R.id.text_comentario)).getText().toString());
		// Accepting the warning must take the app back to Sorteos.
		aviso.findViewById(R.id.boton_aceptar).performClick();
		Anfitrion.esperar();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Sorteos);
	}

	@Test
	public void laSesionPerdidaAvisadaDesdeElHiloDelPuenteMuestraElAviso() throws Exception {
		main.findViewById(R.id.item_cargar_monedero).performClick();
		Anfitrion.pasar(300);
		// The bridge is called from its own thread, as a WebView does on a device, and joined
		// before Anfitrion.esperar and the checks.
		WebViewFragment.WebAppInterface puente = (WebViewFragment.WebAppInterface) shadowOf(web()).getJavascriptInterface("Android");
		Thread hilo = new Thread(() -> puente.getConexion(false));
		hilo.start();
		hilo.join();
		Anfitrion.esperar();

		assertFalse(prefs.getBoolean("logeado", true));
		assertEquals(main.getString(R.alertas.perdida_conexion),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_comentario)).getText().toString());
	}

	@Test
	public void cadaBotonAbreSuPagina() throws Exception {
		// Each row holds the layout to inflate (or 0 to use the activity's own window, as for the
		// menu rows), the button id and the URL resource the tap must load.
		int[][] botones = { { 0, R.id.item_registro, R.url.registro }, { 0, R.id.item_jugar, R.url.jugar_web },
				{ R.layout.fragment_bonoloto_proximo, R.id.boton_acceder_bonoloto, R.url.acceso_bonoloto },
				{ R.layout.fragment_euromillon_proximo, R.id.boton_acceder_euromillon, R.url.acceso_euromillon },
				{ R.layout.fragment_gordo_proximo, R.id.boton_acceder_gordo, R.url.acceso_gordo },
				{ R.layout.fragment_loteria_proximo, R.id.boton_acceder_loteria, R.url.acceso_loteria },
				{ R.layout.fragment_lototurf_proximo, R.id.boton_acceder_lototurf, R.url.acceso_lototurf },
				{ R.layout.fragment_primitiva_proximo, R.id.boton_acceder_primitiva, R.url.acceso_primitiva },
				{ R.layout.fragment_quiniela_proximo, R.id.boton_acceder_quiniela, R.url.acceso_quiniela },
				{ R.layout.fragment_quinigol_proximo, R.id.boton_acceder_quinigol, R.url.acceso_quinigol },
				{ R.layout.fragment_quintuple_proximo, R.id.boton_acceder_quintuple, R.url.acceso_quintuple } };
		for (int[] boton : botones) {
			// Upcoming-draw buttons are found in a freshly inflated copy of their layout that is
			// not attached to any window, so the tap must open the page without that screen being
			// shown.
			View donde = boton[0] == 0 ? main.getWindow().getDecorView()
					: LayoutInflater.from(main).inflate(boton[0], null);
			donde.findViewById(boton[1]).performClick();
			Anfitrion.pasar(300);
			String url = main.getString(boton[2]);
			assertEquals(url, shadowOf(web()).getLastLoadedUrl());
			// The URL is the assertion message, so a failure names the row; every served page must
			// contain an <h1>.
			assertTrue(url, pagina(url).contains("<h1>"));
		}
	}
}
