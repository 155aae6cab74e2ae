/*
 * Adapts a list of string maps, one per nearby point, into rows for an Android list view. getCount
 * sizes the list from the held list, and getView inflates a row layout and fills four text views
 * from the map at that position. Before filling them, getView reads the accessibility settings
 * from the "preferencias" store on every call and applies text size and colours.
 */
package com.garnodor.misLoterias.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lista de los puntos con su distancia
 * 
 */
public class ListItemDistancia extends BaseAdapter {
	
	/**
	 * Overwritten from preferences on every getView call, so its initial value matters only before
	 * the first row is built.
	 */
	private boolean accesibilidadActivada = false;	
	private Context context;
	// Inicializa inflater
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> listaPuntos;
	HashMap<String, String> mapaPuntos;

	public ListItemDistancia(Context context,
			ArrayList<HashMap<String, String>> ArregloPuntosCercanos) {
		this.context = context;
		// The adapter keeps the caller's list reference rather than a copy, so later changes to it
		// show up in getCount and getView.
		this.listaPuntos = ArregloPuntosCercanos;
	}

	@Override
	public int getCount() {
		return listaPuntos.size();
	}

	@Override
	public Object getItem(int position) {		
		// Returns the position boxed as an Integer, not the map, so getItemId's hashCode is the
		// position itself, e.g. 3 for row 3.
		return position;
	}

	@Override
	public long getItemId(int position) {		
		return this.getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.list_item_distancia,
				parent, false);
		mapaPuntos = listaPuntos.get(position);
		// Obtiene elementos para asignar datos a partir de listaPuntos
		TextView adminView = (TextView) itemView.findViewById(R.id.txt_admin);
		TextView direccionView = (TextView) itemView.findViewById(R.id.txt_direccion);		 
		TextView localidadView = (TextView) itemView.findViewById(R.id.txt_localidad);
		TextView distanciaView = (TextView) itemView.findViewById(R.id.txt_distancia);
        
		//leemos configuracion preferencias de accesibilidad
		final SharedPreferences settings = context.getSharedPreferences(
				"preferencias", Context.MODE_PRIVATE);
		// Settings are reread for each row, so a changed preference applies to rows built
		// afterwards.
		accesibilidadActivada     = settings.getBoolean("accesibilidadActivada", false);
		boolean contrasteAlternativoActivado 	= settings.getBoolean("contrasteAlternativo", false);
		String colorTexto 		  = settings.getString("colorTexto", "#797979");
		String colorContenedor 	  = settings.getString("colorContenedor", "#ffffff");
		//configuramos segun preferencias del usuario
		if(accesibilidadActivada){
			adminView.setTextSize(18.0F);
			direccionView.setTextSize(18.0F);
			localidadView.setTextSize(18.0F);
			distanciaView.setTextSize(18.0F);
			// Custom colours apply only when both accessibility and alternative contrast are on;
			// Color.parseColor throws IllegalArgumentException if a stored string is not a colour
			// such as "#797979".
			if(contrasteAlternativoActivado){
				adminView.setTextColor(Color.parseColor(colorTexto));
				direccionView.setTextColor(Color.parseColor(colorTexto));
				localidadView.setTextColor(Color.parseColor(colorTexto));
				distanciaView.setTextColor(Color.parseColor(colorTexto));
				
				LinearLayout fondoLL = (LinearLayout)itemView.findViewById(R.id.fondo);
				fondoLL.setBackgroundColor(Color.parseColor(colorContenedor));
			}
		}
			
		// Da el valor al item
		adminView.setText(mapaPuntos.get("calificacionPunto") +" " + mapaPuntos.get("admon"));
		direccionView.setText(mapaPuntos.get("direccion"));
		localidadView.setText(mapaPuntos.get("localidad"));
		distanciaView.setText(mapaPuntos.get("distancia"));

		return itemView;
	}
}
