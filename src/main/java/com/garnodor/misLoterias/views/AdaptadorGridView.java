/*
 * Binds a list of BuscarPorFechaItem to grid cells inflated from the layout id given at
 * construction. Each cell's img_celda is set to the item's bitmap and its txt_celda to the item's
 * label, so the layout must contain both ids.
 */
package com.garnodor.misLoterias.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.juegos.BuscarPorFechaItem;

import java.util.ArrayList;

/**
 * Celdas de la búsqueda por fecha, una por juego y en el orden de la lista.
 */
public class AdaptadorGridView extends ArrayAdapter<BuscarPorFechaItem> {

	/**
	 * The cell layout resource used for every position.
	 */
	private int layout;

	public AdaptadorGridView(Context context, int layout, ArrayList<BuscarPorFechaItem> datos) {
		super(context, layout, datos);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View celda = convertView;
		// A recycled cell is reused and only rebound, so both fields are set again below each
		// time; a new cell is inflated without being attached, because the grid adds it itself.
		if (celda == null) {
			celda = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		BuscarPorFechaItem item = getItem(position);
		((ImageView) celda.findViewById(R.id.img_celda)).setImageBitmap(item.getIcono());
		((TextView) celda.findViewById(R.id.txt_celda)).setText(item.getTexto());
		return celda;
	}
}
