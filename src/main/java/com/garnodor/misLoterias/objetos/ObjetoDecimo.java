/*
 * Holds one saved ticket as a mutable bean with an int id and six string fields. Number, fraction,
 * series and amount stay text, so a value such as "00123" keeps its leading zeros and no
 * arithmetic is done here.
 */
package com.garnodor.misLoterias.objetos;

/**
 * Un décimo guardado (una fila de la tabla decimos). La fecha va como "yyyyMMdd".
 */
public class ObjetoDecimo {

	private int id;
	/**
	 * Because fecha is in yyyyMMdd form, sorting these strings also sorts them by day.
	 */
	private String nombre, fecha, numero, fraccion, serie, importe;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getFraccion() {
		return fraccion;
	}

	public void setFraccion(String fraccion) {
		this.fraccion = fraccion;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getImporte() {
		return importe;
	}

	public void setImporte(String importe) {
		this.importe = importe;
	}
}
