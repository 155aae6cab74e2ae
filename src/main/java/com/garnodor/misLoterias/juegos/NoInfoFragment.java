/*
 * Shows one centred text view, built in code with no layout, telling the user there are no more
 * draws that way; it keeps no state.
 */
package com.garnodor.misLoterias.juegos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Página de un extremo del pager cuando en esa dirección no hay más sorteos.
 */
public class NoInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView texto = new TextView(getActivity());
		texto.setGravity(Gravity.CENTER);
		texto.setText("No hay información de más sorteos");
		return texto;
	}
}
