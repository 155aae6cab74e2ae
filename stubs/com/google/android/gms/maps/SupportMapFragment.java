// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps Android API v2): a
// support Fragment, declared with a <fragment> tag, whose plain view stands for the map (no tiles
// are drawn) and whose GoogleMap keeps the markers and the camera.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap mapa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vista = new View(getActivity());
		mapa = new GoogleMap(vista);
		return vista;
	}

	/**
	 * Null until the fragment's view exists.
	 */
	public GoogleMap getMap() {
		return mapa;
	}
}
