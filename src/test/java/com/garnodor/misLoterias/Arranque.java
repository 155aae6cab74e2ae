/*
 * Runs the real start path from end to end and renders the resulting window into an image, so the
 * main screen can be looked at without a device. MainActivity is built from the intent the splash
 * started, so it gets whatever extras the splash put in.
 */
package com.garnodor.misLoterias;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host: the stub server, a Spanish (Spain) device, the
 * launcher activity, the 1.5 s of the splash, the MainActivity it asks for and its network tasks;
 * then writes the screen to target/arranque.png. Run it with: mvn -B test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rES")
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Anfitrion.preparar();
		SplashVariableActivity splash = Robolectric.setupActivity(SplashVariableActivity.class);
		Anfitrion.pasar(1500);
		Intent siguiente = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
		Anfitrion.esperar();

		View pantalla = main.getWindow().getDecorView();
		// In native graphics mode the canvas draws real pixels; the bitmap takes the decor view's
		// size from the layout done during setup.
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		// The target directory must already exist; each run overwrites the file, and PNG ignores
		// the quality value of 100 because it is lossless.
		try (FileOutputStream salida = new FileOutputStream(new File("target", "arranque.png"))) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Pantalla de inicio en target/arranque.png");
	}
}
