package com.garnodor.misLoterias.exceptions;

/**
 * Clase para lanzar mi propia excepción
 * al parsear el JSON.
 *
 */

public class ErrorParsearJSONException extends Exception {

	/**
	 * Carries only a message; no cause is chained.
	 */
	public ErrorParsearJSONException(String detailMessage) {
		super(detailMessage);
	}

}
