package com.garnodor.misLoterias;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Este servicio maneja las notificaciones GCM que se crean cuando la aplicación
 * esta en el primer plano o en segundo plano.
 * Esta clase se inicia cuando se recibe una notificación del GCM.
 */


public class GCMIntentService extends IntentService {

	/**
	 * Constructor. 
	 *  
	 * @param name
	 *            nombre
	 */

	public GCMIntentService(String name) {
		super(name);
	}

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Obtenemos en el intent los datos que nos mandan a traves del GCM.
		intent.getExtras();

		// Obtenemos una instancia del Google Cloud Messaging.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// El tipo de mensaje debe ser 'gcm'.
		String messageType = gcm.getMessageType(intent);

		// Only ordinary data messages raise a notification; any other type reported by
		// getMessageType is ignored.
		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			
			// Recogemos el contenido.
			String payload = intent.getExtras().getString("payload");
			intent.getExtras().getString("message_id");
			
			// Creamos una notificación
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("GARNODOR").setContentText(payload);

			Intent resultIntent = new Intent(this, MainActivity.class);

			// The back stack is built from MainActivity's declared parents, so Back from the
			// opened screen follows that chain.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

			stackBuilder.addParentStack(MainActivity.class);

			stackBuilder.addNextIntent(resultIntent);
			

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message
			// and refreshes its extras.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
					0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Fixed id 0 means each new message replaces the previous notification instead of
			// adding another.
			mNotificationManager.notify(0, mBuilder.build());

		}
	}
}
