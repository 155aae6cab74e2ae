/*
 * Callback reporting whether the fragment at a given position loaded.
 */
package com.garnodor.misLoterias.juegos;

public interface FragmentLoadedInterface {
	void onFragmentLoaded(int fragmentPos, boolean success);
}
