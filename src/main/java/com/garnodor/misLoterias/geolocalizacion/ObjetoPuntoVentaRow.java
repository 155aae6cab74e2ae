/*
 * Carries the five values that DatabaseHelper names as its PuntosVenta columns (lat, long,
 * administracion, direccion and json) as a mutable bean. Unlike ObjetoMarker it has no id field.
 * Every field stays null or 0.0 until its setter runs.
 */
package com.garnodor.misLoterias.geolocalizacion;

/**
 * Un punto de venta descargado, listo para guardar en la tabla PuntosVenta.
 */
public class ObjetoPuntoVentaRow {

	private double latitud, longitud;
	private String admin, direccion, json;

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
