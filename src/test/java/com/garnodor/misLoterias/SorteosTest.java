/*
 * Runs the home screen's game choice through two starts of MainActivity that share one preferences
 * file. Tapping the Primitiva tile stores its game code and shows its name. A fresh start shows
 * that name again, and tapping the logo stores NONE and puts Sorteos back in fragment_container.
 */
package com.garnodor.misLoterias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen's game tiles: a tile opens its game, the next start reopens it, the logo goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SorteosTest {

	@Test
	public void elJuegoElegidoSeReabreAlVolverAEmpezarYElLogoVuelveALaLista() throws Exception {
		Anfitrion.preparar();
		SharedPreferences preferencias = RuntimeEnvironment.getApplication()
				.getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		// Accepted terms are written before the first start, as in the other tests.
		preferencias.edit().putBoolean("Aceptado", true).commit();
		MainActivity actividad = Anfitrion.arrancar();
		actividad.findViewById(R.id.primitiva).performClick();
		Anfitrion.esperar();
		// The tap is persisted as "LAPR" under codigoJuego, the value the second start is checked
		// against.
		assertEquals("LAPR", preferencias.getString("codigoJuego", null));
		assertEquals("La Primitiva", ((TextView) actividad.findViewById(R.id.txt_juego)).getText().toString());

		// A new activity over the same preferences: the title shown here comes without any new
		// tap.
		actividad = Anfitrion.arrancar();
		assertEquals("La Primitiva", ((TextView) actividad.findViewById(R.id.txt_juego)).getText().toString());

		actividad.findViewById(R.id.img_logo).performClick();
		Anfitrion.esperar();
		assertEquals("NONE", preferencias.getString("codigoJuego", null));
		assertTrue(actividad.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Sorteos);
	}
}
