/*
 * Declares juegoCargado, a single callback that receives a boolean load result.
 */
package com.garnodor.misLoterias.juegos;

public interface JuegoCallbackInterface {

    void juegoCargado(boolean cargado);

}
