/*
 * Checks how a login session ends: a start more than 19 minutes after the stored login time logs
 * the user out, and so does the side menu's disconnect row, which also returns to the draws list.
 * Each test writes the login flag, the login time and a session cookie, starts MainActivity
 * through Anfitrion, and then reads back the flag, the cookie and which child the menu's
 * ViewFlipper shows. preparar must run first, because it sets the preferences field that
 * arrancarConSesionDe writes to.
 */
package com.garnodor.misLoterias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SesionTest {

	/**
	 * Origin the session cookie is set on and read back from; once the session is cleared,
	 * getCookie returns null for it.
	 */
	private static final String WEB = "http://localhost:8765";
	private SharedPreferences prefs;

	@Before
	public void preparar() throws Exception {
		Anfitrion.preparar();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS, 0);
		// The terms are marked as accepted before every start, in the preferences file
		// MainActivity names.
		prefs.edit().putBoolean("Aceptado", true).commit();
	}

	/** Starts the app logged in since the given minutes, with the session's cookie. */
	private MainActivity arrancarConSesionDe(int minutos) {
		// With minutos = 21, the login time is 21 × 60000 = 1,260,000 ms before now. The long
		// literal keeps the product in long arithmetic.
		prefs.edit().putBoolean("logeado", true)
				.putLong("loginDate", System.currentTimeMillis() - minutos * 60000L).commit();
		CookieManager.getInstance().setCookie(WEB, "sesion=ana");
		MainActivity main = Anfitrion.arrancar();
		return main;
	}

	/**
	 * Index of the menu ViewFlipper's shown child: the tests expect 1 while logged in and 0 once
	 * logged out.
	 */
	private static int menu(MainActivity main) {
		return ((ViewFlipper) main.findViewById(R.id.menuFlipper)).getDisplayedChild();
	}

	@Test
	public void unArranquePasados19MinutosCierraLaSesion() {
		// Ten minutes is under the limit, so the flag stays set and the menu shows its logged-in
		// child.
		MainActivity reciente = arrancarConSesionDe(10);
		assertTrue(prefs.getBoolean("logeado", false));
		assertEquals(1, menu(reciente));

		// This second start uses the same preferences and cookie store. At 21 minutes the login is
		// past the limit, so the start clears the flag and the cookie and switches the menu back.
		MainActivity tardio = arrancarConSesionDe(21);
		assertFalse(prefs.getBoolean("logeado", true));
		assertEquals(0, menu(tardio));
		assertNull(CookieManager.getInstance().getCookie(WEB));
	}

	@Test
	public void desconexionDelMenuCierraLaSesionYVuelveASorteos() {
		MainActivity main = arrancarConSesionDe(1);
		// The tap is followed by Anfitrion.pasar(300) before the session state is read.
		main.findViewById(R.id.item_desconexion).performClick();
		Anfitrion.pasar(300);

		assertFalse(prefs.getBoolean("logeado", true));
		assertEquals(0, menu(main));
		assertNull(CookieManager.getInstance().getCookie(WEB));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Sorteos);
	}
}
