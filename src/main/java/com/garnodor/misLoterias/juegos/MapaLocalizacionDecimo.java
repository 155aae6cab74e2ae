/*
 * Shows a map centred on one point taken from the fragment's arguments, with a marker there and
 * the user's own location layer turned on. While its view lives, it holds the shared static
 * MainActivity.noMapa at false.
 */
package com.garnodor.misLoterias.juegos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.TrackedFragment;

/**
 * Mapa del botón "cómo llegar": centrado en el punto de venta (argumentos lat y lng, Strings), con
 * una marca en él y la posición del usuario.
 */
public class MapaLocalizacionDecimo extends TrackedFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mapa_localizacion_decimo, container, false);
		// The map comes from a child map fragment declared in the inflated layout, found by its id
		// through the child fragment manager.
		GoogleMap mapa = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapaLocalizacion)).getMap();
		// Both arguments must be present and numeric text; Double.valueOf turns, for example,
		// "40.4" into 40.4.
		LatLng punto = new LatLng(Double.valueOf(getArguments().getString("lat")),
				Double.valueOf(getArguments().getString("lng")));
		mapa.setMyLocationEnabled(true);
		mapa.addMarker(new MarkerOptions().position(punto));
		// Zoom 15 is passed with the point, so moving and zooming happen in one animation.
		mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(punto, 15));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.noMapa = false;
	}

	@Override
	public void onDestroyView() {
		// noMapa goes back to true before the parent tears the view down.
		MainActivity.noMapa = true;
		super.onDestroyView();
	}
}
