// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API v2). It stands for
// the renderer: it draws nothing, but keeps the markers, the camera (target and zoom) and the
// listeners, and works out the visible region from the camera and the view's size in Web Mercator,
// with 256 dp tiles as the real map.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	private static final double TESELA = 256;
	private static final float ZOOM_MIN = 2, ZOOM_MAX = 21;

	private final View vista;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private int siguienteId = 0;
	private CameraPosition camara = new CameraPosition(new LatLng(0, 0), ZOOM_MIN);
	private boolean myLocationEnabled = false;
	private OnCameraChangeListener onCameraChangeListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap(View vista) {
		this.vista = vista;
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + siguienteId++, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Moves the camera, then tells the OnCameraChangeListener on the main thread, as the real map
	 * does once a move ends.
	 */
	public void animateCamera(CameraUpdate update) {
		// The camera takes its new place at once, with no animation, so getCameraPosition already
		// gives it before the listener runs.
		if (update.bounds != null) {
			// With bounds before the view's first layout, the real map throws
			// IllegalStateException; here encuadrar uses the screen's size instead.
			camara = encuadrar(update.bounds, update.padding);
		} else {
			camara = new CameraPosition(update.target, limitarZoom(update.zoom));
		}
		final CameraPosition nueva = camara;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(nueva);
				}
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return camara;
	}

	public Projection getProjection() {
		double mundo = TESELA * densidad() * Math.pow(2, camara.zoom);
		double cx = x(camara.target.longitude) * mundo;
		double cy = y(camara.target.latitude) * mundo;
		double medioAncho = ancho() / 2.0, medioAlto = alto() / 2.0;
		LatLng suroeste = new LatLng(latitud((cy + medioAlto) / mundo), longitud((cx - medioAncho) / mundo));
		LatLng noreste = new LatLng(latitud((cy - medioAlto) / mundo), longitud((cx + medioAncho) / mundo));
		return new Projection(new VisibleRegion(new LatLngBounds(suroeste, noreste)));
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Only stores the flag; the real map also shows its my-location layer when this is set.
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/**
	 * Not in the real API: the markers on the map, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/**
	 * Not in the real API: stands for the user tapping the info window of a marker.
	 */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/**
	 * Centre and the largest zoom at which the bounds fit inside the view less the padding.
	 */
	private CameraPosition encuadrar(LatLngBounds bounds, int padding) {
		double oeste = x(bounds.southwest.longitude), este = x(bounds.northeast.longitude);
		double norte = y(bounds.northeast.latitude), sur = y(bounds.southwest.latitude);
		LatLng centro = new LatLng(latitud((norte + sur) / 2), longitud((oeste + este) / 2));
		double base = TESELA * densidad();
		double zoomAncho = log2((ancho() - 2 * padding) / ((este - oeste) * base));
		double zoomAlto = log2((alto() - 2 * padding) / ((sur - norte) * base));
		return new CameraPosition(centro, limitarZoom((float) Math.min(zoomAncho, zoomAlto)));
	}

	private static float limitarZoom(float zoom) {
		return Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, zoom));
	}

	private static double log2(double valor) {
		return Math.log(valor) / Math.log(2);
	}

	// World coordinates from 0 to 1, west to east and north to south.
	private static double x(double longitud) {
		return (longitud + 180) / 360;
	}

	private static double y(double latitud) {
		double seno = Math.sin(Math.toRadians(latitud));
		return 0.5 - Math.log((1 + seno) / (1 - seno)) / (4 * Math.PI);
	}

	private static double longitud(double x) {
		return x * 360 - 180;
	}

	private static double latitud(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	// Before the view's first layout the map takes the screen's size.
	private int ancho() {
		return vista.getWidth() > 0 ? vista.getWidth() : vista.getResources().getDisplayMetrics().widthPixels;
	}

	private int alto() {
		return vista.getHeight() > 0 ? vista.getHeight() : vista.getResources().getDisplayMetrics().heightPixels;
	}

	private float densidad() {
		return vista.getResources().getDisplayMetrics().density;
	}
}
