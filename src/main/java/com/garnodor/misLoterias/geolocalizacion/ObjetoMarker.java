/*
 * Holds one sales point for the map as a plain mutable bean: an int id, a latitude and a longitude
 * as doubles, and two text fields, each filled through its own setter.
 */
package com.garnodor.misLoterias.geolocalizacion;

/**
 * Un punto de venta para poner en el mapa.
 */
public class ObjetoMarker {

	/**
	 * The row id; it stays 0 until setId is called.
	 */
	private int id;
	private double latitud, longitud;
	private String admin, direccion;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
}
