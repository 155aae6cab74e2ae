// Stand-in for com.google.android.gms.location.LocationClient (Google Play services location): it
// hands on to Android's LocationManager, using the best enabled provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager locationManager;
	private final ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<android.location.LocationListener> escuchas = new ArrayList<android.location.LocationListener>();
	private boolean conectado = false;

	/**
	 * failedListener is dropped, so onConnectionFailed is never called here, unlike Play services,
	 * which reports a failed connection to it.
	 */
	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	/**
	 * Reports onConnected on the main thread, unless disconnect() comes first.
	 */
	@Override
	public void connect() {
		conectado = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (conectado) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	/**
	 * Stops the updates asked for while connected.
	 */
	@Override
	public void disconnect() {
		conectado = false;
		for (android.location.LocationListener escucha : escuchas) {
			locationManager.removeUpdates(escucha);
		}
		escuchas.clear();
	}

	/**
	 * Last known location of the best enabled provider, or null.
	 */
	public Location getLastLocation() {
		String proveedor = locationManager.getBestProvider(new Criteria(), true);
		return proveedor == null ? null : locationManager.getLastKnownLocation(proveedor);
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		// Only the priority and interval are taken from the request; its other settings, such as
		// fastest interval, expiration or number of updates, are ignored, unlike Play services.
		Criteria criterio = new Criteria();
		if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
			criterio.setAccuracy(Criteria.ACCURACY_FINE);
		}
		String proveedor = locationManager.getBestProvider(criterio, true);
		if (proveedor == null) {
			return;
		}
		android.location.LocationListener escucha = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		escuchas.add(escucha);
		locationManager.requestLocationUpdates(proveedor, request.getInterval(), 0, escucha, Looper.getMainLooper());
	}
}
