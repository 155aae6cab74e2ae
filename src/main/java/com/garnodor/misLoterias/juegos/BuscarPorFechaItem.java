/*
 * Pairs a bitmap with a label, both fixed at construction, for AdaptadorGridView to bind into one
 * grid cell; neither is checked for null.
 */
package com.garnodor.misLoterias.juegos;

import android.graphics.Bitmap;

/**
 * Una celda de la búsqueda por fecha: icono y nombre del juego.
 */
public class BuscarPorFechaItem {

	private Bitmap icono;
	private String texto;

	public BuscarPorFechaItem(Bitmap icono, String texto) {
		this.icono = icono;
		this.texto = texto;
	}

	public Bitmap getIcono() {
		return icono;
	}

	public String getTexto() {
		return texto;
	}
}
