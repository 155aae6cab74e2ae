/*
 * Shows a placeholder page with a spinner and a loading label; it reads no arguments and keeps no
 * state, so any number of instances can be made.
 */
package com.garnodor.misLoterias.juegos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Página de un extremo del pager mientras se cargan más sorteos.
 */
public class LoadingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built in code, with no layout resource: a vertical, centred column with the
		// default spinner above a fixed Spanish label.
		LinearLayout vista = new LinearLayout(getActivity());
		vista.setOrientation(LinearLayout.VERTICAL);
		vista.setGravity(Gravity.CENTER);
		vista.addView(new ProgressBar(getActivity()));
		TextView texto = new TextView(getActivity());
		texto.setText("Cargando sorteos...");
		vista.addView(texto);
		return vista;
	}
}
