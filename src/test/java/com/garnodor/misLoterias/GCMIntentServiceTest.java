/*
 * Checks that a push message reaching the app ends as a notification that opens MainActivity. It
 * first resolves, through the manifest, which service handles the receive action, then feeds that
 * same intent to GCMIntentService and reads the notification it posted.
 */
package com.garnodor.misLoterias;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Test
	public void unMensajePushAvisaYAbreLaApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("payload", "Bote de 100 millones").putExtra("message_id", "7");
		// The service the system would start for this intent, made as the system makes it.
		String servicio = app.getPackageManager().resolveService(push, 0).serviceInfo.name;
		assertEquals(GCMIntentService.class.getName(), servicio);
		// create and handleIntent run synchronously on this thread, so no waiting is needed.
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();

		// The notification is looked up by id 0, so the service must post with that id.
		Notification aviso = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals("GARNODOR", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text must be the payload extra, unchanged.
		assertEquals("Bote de 100 millones", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent must aim at MainActivity by class name.
		assertEquals(MainActivity.class.getName(),
				shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
