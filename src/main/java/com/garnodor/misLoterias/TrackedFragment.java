package com.garnodor.misLoterias;

import android.support.v4.app.Fragment;

/**
 * Base de las pantallas de la aplicación.
 */
public class TrackedFragment extends Fragment {
}
