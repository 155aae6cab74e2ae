// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging, Play
// services): it stands for the GCM service, making and keeping one registration id per sender
// for this app. Like it, register and unregister fail with IOException "SERVICE_NOT_AVAILABLE" while
// the device has no network to reach the service.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;
	private final SharedPreferences registros;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
		this.registros = context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * The ids live in the app's preferences, so every instance sees the same ones.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * The id made for this app and these senders the first time, the same one afterwards until
	 * unregister().
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		alcanzarServicio();
		String remitentes = TextUtils.join(",", senderIds);
		String id = registros.getString(remitentes, null);
		if (id == null) {
			// The id is made here from the package name, the senders and a random UUID, unlike
			// GCM, whose registration id is issued by its servers.
			id = context.getPackageName() + ":" + remitentes + ":" + UUID.randomUUID();
			registros.edit().putString(remitentes, id).commit();
		}
		return id;
	}

	/**
	 * Drops every id of this app.
	 */
	public void unregister() throws IOException {
		alcanzarServicio();
		registros.edit().clear().commit();
	}

	private void alcanzarServicio() throws IOException {
		NetworkInfo red = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (red == null || !red.isConnected()) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
	}

	public String getMessageType(Intent intent) {
		String tipo = intent.getStringExtra("message_type");
		return tipo == null ? MESSAGE_TYPE_MESSAGE : tipo;
	}
}
