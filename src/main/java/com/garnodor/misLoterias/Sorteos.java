/*
 * Inflates the main screen of latest draws and, when the stored accessibility preference is on,
 * enlarges and may recolor its text by walking the view tree. Settings come from the private
 * "preferencias" file, the same file WebViewFragment reads and writes. Each time the fragment
 * resumes, a hidden description view briefly becomes visible so it can send an accessibility focus
 * event, then it is hidden again. onResume uses the descripcion field that onCreateView sets, so
 * it depends on onCreateView having run first.
 */
package com.garnodor.misLoterias;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fragmento de la página principal. Contiene los últimos sorteos de cada
 * juego.
 */

public class Sorteos extends Fragment {


	private RelativeLayout menu;

	// Layout principal donde están los ultimos sorteos.
	private ViewGroup contenedorJuegosVG;

	private ListView menuOptions;

	private boolean accesibilidadActivada;
	
	private static final String ARCHIVO_PREFERENCIAS = "preferencias";
	
	TextView descripcion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_sorteos, container,
				false);
		

		SharedPreferences settings = getActivity().getSharedPreferences(
				ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);

		// Read again on every onCreateView; a missing key counts as false, so the layout stays as
		// inflated.
		accesibilidadActivada = settings.getBoolean("accesibilidadActivada",
				false);

		contenedorJuegosVG = (ViewGroup) view
				.findViewById(R.id.contenedor_juegos);

		if (accesibilidadActivada) {

			boolean contrasteAlternativo = settings.getBoolean(
					"contrasteAlternativo", false);

			// These defaults apply only when the keys were never stored. Color.parseColor throws
			// IllegalArgumentException if a stored value is not a valid color string.
			String colorTexto = settings.getString("colorTexto", "#797979");
			String background = settings.getString("background", "#505050");
			
			final TextView gordo = (TextView) view.findViewById(R.id.txt_gordo);
			gordo.setText(R.string.gordo_corto);
			
			if(contrasteAlternativo) {
				RelativeLayout fondo = (RelativeLayout)view.findViewById(R.id.container);
				fondo.setBackgroundColor(Color.parseColor(background));
			}
			
			

			// Walks exactly three levels: container, then RelativeLayout children, then
			// RelativeLayout grandchildren, then TextView great-grandchildren. TextViews at any
			// other depth, or under a group that is not a RelativeLayout, keep their original size
			// and color.
			for (int i = 0; i < contenedorJuegosVG.getChildCount(); i++) {

				if (contenedorJuegosVG.getChildAt(i) instanceof RelativeLayout) {
					ViewGroup subContenedor = (ViewGroup) contenedorJuegosVG
							.getChildAt(i);

					for (int j = 0; j < subContenedor.getChildCount(); j++) {

						View v = subContenedor.getChildAt(j);

						if (v instanceof RelativeLayout) {
							ViewGroup subSubContenedor = (ViewGroup) subContenedor
									.getChildAt(j);

							for (int k = 0; k < subSubContenedor
									.getChildCount(); k++) {

								View hijo = subSubContenedor.getChildAt(k);

								if (hijo instanceof TextView) {

									((TextView) hijo).setTextSize(18f);
									// Size 18 applies whenever accessibility is on; the stored
									// text color is added only in alternative contrast mode.
									if (contrasteAlternativo)
										((TextView) hijo).setTextColor(Color
												.parseColor(colorTexto));

								}

							}
						}
					}

				}

			}

		}
		
		descripcion = (TextView) view.findViewById(R.id.descripcion);
		

		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The view is visible only long enough to send the focused event, so accessibility
		// services can announce it; it is then set back to GONE and takes no layout space.
		descripcion.setVisibility(View.VISIBLE);
		descripcion.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		descripcion.setVisibility(View.GONE);

	}
	


}
