/*
 * Builds and keeps the date-ordered list of draw fragments for one game, fetching draw data one
 * day at a time off the UI thread. A constructor seeds the list with two LoadingFragment
 * placeholders and starts a search, and updatePager starts later ones from the newest or oldest
 * game held. Each search runs CargarDatos, whose background loop leaves the found draw in json,
 * its date in calendar and side values in estado, precio, jsonEstadisticas and anterior. The
 * callback in getJuegoFragment reads those shared fields to build a Juego, insert it and notify
 * FragmentLoadedInterface, so one search must report before the next starts, which estaCargando
 * lets callers check.
 */
package com.garnodor.misLoterias.juegos;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.persistencia.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuegosFragmentsProvider {

    /**
     * Day offsets added to calendar when stepping; they also serve as the search direction
     * reported to the listener and choose which end of the list gets a NoInfoFragment.
     */
    public static final int ANTERIOR  = -1;
    public static final int SIGUIENTE = 1;

    private static final String TAG = "JuegosFragmentProvider";
    /**
     * Date being probed; getFecha and the search loop move it, and a search that stops on a draw
     * leaves it on that draw's date, which the callback hands to the Juego constructor.
     */
    private Calendar            calendar;

    /**
     * Index 0 and the last index hold edge placeholders (LoadingFragment, or NoInfoFragment once a
     * search that way fails), with games between them; insertions trim back to 12 entries, so at
     * most ten games are held.
     */
    private ArrayList<Fragment>  fragments;
    /**
     * True from the start of a search until its callback has inserted the result.
     */
    private boolean              cargando;
    private String               codigoJuego;
    private Activity             activity;
    /**
     * Read by the background loop: on a first load it makes the loop pass over draws with takings
     * and, for LAQU and QGOL, run the backward jornada walk.
     */
    private boolean              esPrimero;
    /**
     * Draw array for the probed date; null when a search ends means nothing was found, and the
     * callback clears it after use.
     */
    private JSONArray            json;
    private JSONArray            jsonQ;
    private JSONObject           jsonEstadisticas;
    /**
     * Looked up in mapaEstados by id_sorteo for LAQU and QGOL, then passed to Quiniela or
     * Quinigol.
     */
    public String                estado;
    public String                precio;
    /**
     * Maps id_sorteo to estado; filled from the proximos list on a first LAQU or QGOL load and
     * reused by later searches.
     */
    private HashMap<String, String> mapaEstados;
    /**
     * Maps id_sorteo to precio for LNAC; filled while the list holds only the two placeholders.
     */
    private HashMap<String, String> mapaPrecios;
    private FragmentLoadedInterface loadedCallback;

    /**
     * Set by the search: false when it stopped on a draw whose recaudacion is "null" or "0", true
     * when a non-first search stopped on a draw with takings; the callback uses it to pick which
     * neighbour to compare dates against.
     */
    public boolean               anterior;

    private ArrayList<Fragment>  fragmentsAnteriores, fragmentsSiguientes;
    private boolean              cargaOtro;
    private int                  ultimaDireccion;

    /**
     * Starts from the current date with esPrimero set, so the first search moves past draws with
     * takings until it meets one without recaudacion or runs out of passes.
     */
    public JuegosFragmentsProvider(String codigoJuego, Activity activity, FragmentLoadedInterface callback) {
        Log.i(TAG, codigoJuego);
        this.activity = activity;
        this.codigoJuego = codigoJuego;
        this.loadedCallback = callback;
        calendar = Calendar.getInstance();
        fragments = new ArrayList<Fragment>();
        fragmentsAnteriores = new ArrayList<Fragment>();
        fragmentsSiguientes = new ArrayList<Fragment>();
        cargando = true;
        fragments.add(new LoadingFragment());
        fragments.add(new LoadingFragment());

        getJuegoFragment(true, SIGUIENTE);
    }

    /**
     * Starts from inicio as an ordinary search, so it stops on the first draw found going forward
     * from that date.
     */
    public JuegosFragmentsProvider(Date inicio, String codigoJuego, Activity activity, FragmentLoadedInterface callback) {
        Log.i(TAG, codigoJuego);
        this.activity = activity;
        this.codigoJuego = codigoJuego;
        this.loadedCallback = callback;
        calendar = Calendar.getInstance();
        calendar.setTime(inicio);
        fragments = new ArrayList<Fragment>();
        fragmentsAnteriores = new ArrayList<Fragment>();
        fragmentsSiguientes = new ArrayList<Fragment>();
        cargando = true;
        fragments.add(new LoadingFragment());
        fragments.add(new LoadingFragment());

        getJuegoFragment(false, SIGUIENTE);
    }

    /**
     * Searches one day past the newest game (SIGUIENTE) or one day before the oldest (ANTERIOR);
     * if that end already holds a NoInfoFragment it reports failure at once with no network call.
     */
    public void updatePager(int direccionBusqueda) {
        cargando = true;
        ultimaDireccion = direccionBusqueda;
        if (direccionBusqueda == SIGUIENTE) {
            if (fragments.get(fragments.size() - 1) instanceof NoInfoFragment) {
                cargando = false;
                loadedCallback.onFragmentLoaded(SIGUIENTE, false);
            } else {
                // size - 2 is the newest game, just inside the trailing placeholder.
                getFecha(fragments.get(fragments.size() - 2), SIGUIENTE);
                getJuegoFragment(false, SIGUIENTE);
            }
        } else {
            if (direccionBusqueda == ANTERIOR) {
                // A NoInfoFragment next to it means the first search found nothing, so there is no
                // game to search back from.
                if (fragments.get(0) instanceof NoInfoFragment || fragments.get(1) instanceof NoInfoFragment) {
                    cargando = false;
                    loadedCallback.onFragmentLoaded(ANTERIOR, false);
                } else {
                    // Index 1 is the oldest game, just inside the leading placeholder.
                    getFecha(fragments.get(1), ANTERIOR);
                    getJuegoFragment(false, ANTERIOR);
                }
            }
        }
    }

    public void cargarOtro(int direccion) {
        cargaOtro = direccion != ultimaDireccion;
    }

    /**
     * The fragment must be a Juego; calendar moves to its date plus direccion days, so ANTERIOR
     * yields the day before that game.
     */
    private void getFecha(Fragment fragment, int direccion) {
        calendar.setTime(((Juego) fragment).getFecha());
        calendar.add(Calendar.DATE, direccion);
    }

    public boolean estaCargando() {
        return cargando;
    }

    /**
     * The field copy of esPrimero is what the background loop reads; the callback uses the
     * parameter.
     */
    private void getJuegoFragment(boolean esPrimero, int direccionBusqueda) {
        this.esPrimero = esPrimero;

        new CargarDatos(direccionBusqueda, new JuegoCallbackInterface() {

            @Override
            public void juegoCargado(boolean existe) {
                if (existe) {
                    Juego juego = null;
                    try {
                        Log.i(TAG, "Juego cargado");
                        // The game code picks the Juego subclass; only LNAC receives precio, only
                        // LAQU and QGOL receive estado.
                        if (codigoJuego.equals("LNAC")) {
                            juego = new Loteria(calendar.getTime(), esPrimero, json, precio);
                        } else if (codigoJuego.equals("LAPR")) {
                            juego = new Primitiva(calendar.getTime(), esPrimero, json);
                        } else if (codigoJuego.equals("EMIL")) {
                            juego = new Euromillones(calendar.getTime(), esPrimero, json);
                        } else if (codigoJuego.equals("BONO")) {
                            juego = new Bonoloto(calendar.getTime(), esPrimero, json);
                        } else if (codigoJuego.equals("ELGR")) {
                            juego = new GordoPrimitiva(calendar.getTime(), esPrimero, json);
                        } else if (codigoJuego.equals("LAQU")) {
                            juego = new Quiniela(calendar.getTime(), esPrimero, json, jsonEstadisticas, estado);
                            // The statistics belong to this one jornada, so they are dropped once
                            // handed over.
                            jsonEstadisticas = null;
                        } else if (codigoJuego.equals("QGOL")) {
                            juego = new Quinigol(calendar.getTime(), esPrimero, json, estado);
                        } else if (codigoJuego.equals("LOTU")) {
                            juego = new Lototurf(calendar.getTime(), esPrimero, json);
                        } else if (codigoJuego.equals("QUPL")) {
                            juego = new QuintuplePlus(calendar.getTime(), esPrimero, json);
                        }
                        json = null;

                        // Not flagged anterior: if the new game is later than the newest one it
                        // goes before the trailing placeholder, and overflow drops the leading
                        // placeholder and the oldest game, then puts a LoadingFragment back at 0;
                        // otherwise it goes after the leading placeholder and overflow trims the
                        // tail. Example: ten games plus two placeholders is 12; inserting makes
                        // 13, removing two leaves 11, and the new placeholder restores 12.
                        if (!anterior) {
                            if (((Juego) fragments.get(fragments.size() - 2)).getFecha().before(juego.getFecha())) {
                                fragments.add(fragments.size() - 1, juego);
                                if (fragments.size() > 12) {
                                    fragments.remove(0);
                                    fragments.remove(0);
                                    fragments.add(0, new LoadingFragment());
                                }
                            } else {
                                fragments.add(1, juego);
                                if (fragments.size() > 12) {
                                    fragments.remove(fragments.size() - 1);
                                    fragments.remove(fragments.size() - 1);
                                    fragments.add(new LoadingFragment());
                                }
                            }
                        } else {
                            if (anterior) {
                                // Same placement, but judged against the oldest game at index 1.
                                if (((Juego) fragments.get(1)).getFecha().after(juego.getFecha())) {
                                    fragments.add(1, juego);
                                    if (fragments.size() > 12) {
                                        fragments.remove(fragments.size() - 1);
                                        fragments.remove(fragments.size() - 1);
                                        fragments.add(new LoadingFragment());
                                    }
                                } else {
                                    fragments.add(fragments.size() - 1, juego);
                                    if (fragments.size() > 12) {
                                        fragments.remove(0);
                                        fragments.remove(0);
                                        fragments.add(0, new LoadingFragment());
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        // On the first load both entries are LoadingFragments, so casting index
                        // size - 2 to Juego throws and this path puts the game between the two
                        // placeholders.
                        fragments.add(fragments.size() - 1, juego);
                    }
                }
                Log.i(TAG, "Fragments size "+fragments.size());
                // cargando is cleared before notifying so the listener can start the next search;
                // the second argument is true when nothing was found.
                cargando = false;
                loadedCallback.onFragmentLoaded(direccionBusqueda, !existe);
            }

        }).execute();
    }

    public class CargarDatos extends AsyncTask<Void, Void, Void> {

        private int                  direccionBusqueda;
        private JuegoCallbackInterface callback;

        public CargarDatos(int direccionBusqueda, JuegoCallbackInterface callback) {
            this.callback = callback;
            this.direccionBusqueda = direccionBusqueda;
        }

        /**
         * Probes one day per pass, stepping calendar by direccionBusqueda; it exits on a stopping
         * draw with calendar left on its date, on a JSON error, or once contador reaches
         * iteraciones.
         */
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "Buscando datos");
            int contador = 0;
            // contador counts passes since the last draw passed over, so the limit is that many
            // days without a stopping draw; LAQU and QGOL allow 30 instead of 7.
            int iteraciones = 7;
            if (codigoJuego.equals("LAQU") || codigoJuego.equals("QGOL"))
                iteraciones = 30;

            do {

                JSONParser jParser = new JSONParser(activity);
                // Getting JSON from URL

                json = null;
                // Builds year, two-digit month and two-digit day; Calendar months start at zero,
                // hence the + 1.
                String fechaStringdiaActual = String.valueOf(calendar.get(Calendar.YEAR))
                        + String.format("%02d", (calendar.get(Calendar.MONTH) + 1))
                        + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

                Log.i(TAG, fechaStringdiaActual);
                // LNAC is queried on fechav2, every other game on fechav3.
                if (codigoJuego.equals("LNAC")) {
                    json = jParser.getJSONFromUrl(activity.getApplicationContext().getString(R.url.fechav2) + "?game_id="
                            + codigoJuego + "&fecha_sorteo="
                            + fechaStringdiaActual);

                } else {
                    json = jParser.getJSONFromUrl(activity.getApplicationContext().getString(R.url.fechav3) + "?game_id="
                            + codigoJuego + "&fecha_sorteo="
                            + fechaStringdiaActual);
                }
                if (json != null) {
                    if (codigoJuego.equals("LAQU") || codigoJuego.equals("QGOL")) {

                        // First load only: pass 0 fetches the next 60 draws to build mapaEstados
                        // instead of probing a date, and passes 1 to 15 each probe one day further
                        // back through cal.
                        if (esPrimero) {
                            // Find real jornada
                            Log.i(TAG, "***************Verificar jornada");
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(calendar.getTime());
                            for (int i = 0; i < 16; i++) {
                                // ========= Quiniela =============
                                jParser = new JSONParser(activity);
                                jsonQ = null;

                                cal.add(Calendar.DATE, -1);
                                fechaStringdiaActual = String.valueOf(cal.get(Calendar.YEAR))
                                        + String.format("%02d", (cal.get(Calendar.MONTH) + 1))
                                        + String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));

                                Log.i(TAG, "Busqueda jornada " + fechaStringdiaActual);

                                if (i == 0) {
                                    JSONArray jsonEstados = jParser.getJSONFromUrl(activity.getApplicationContext().getString(R.url.proximosv3) + "?game_id="
                                            + codigoJuego + "&num=60");
                                    mapaEstados = new HashMap<String, String>();
                                    for (int j = 0; jsonEstados != null && j < jsonEstados.length(); j++) {
                                        Log.i(TAG, "Sorteo " + j);
                                        try {
                                            JSONObject jsonSorteo = jsonEstados.getJSONObject(j);
                                            mapaEstados.put(jsonSorteo.getString("id_sorteo"), jsonSorteo.getString("estado"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    jParser = null;
                                } else
                                    jsonQ = jParser.getJSONFromUrl(activity.getApplicationContext().getString(R.url.fechav3) + "?game_id="
                                            + codigoJuego + "&fecha_sorteo="
                                            + fechaStringdiaActual);
                                if (jsonQ != null) {
                                    Log.i(TAG, "jsonQ not null?" + jsonQ);
                                    try {
                                        // A draw whose combinacion is the text "null" becomes the
                                        // current draw and moves calendar to its date, and the
                                        // walk goes on; the first earlier draw with a combinacion
                                        // ends it, and days with no draw are passed over.
                                        if (jsonQ.getJSONObject(0).getString("combinacion").equals("null")) {
                                            Log.i(TAG, "calendarq = " + cal.getTime());
                                            calendar.setTime(cal.getTime());
                                            json = jsonQ;
                                            continue;
                                        } else {
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.i(TAG, e.toString());
                                    }
                                }

                            }
                            // The jornada kept by the walk takes its estado from mapaEstados as well.
                            estado = mapaEstados.get(json.optJSONObject(0).optString("id_sorteo"));
                        } else {
                            // Later searches reuse the map from the first load; if it is absent or
                            // the draw lacks id_sorteo, the exception is caught and estado keeps
                            // its earlier value.
                            try {
                                JSONObject jsonMap = json.getJSONObject(0);
                                estado = mapaEstados.get(jsonMap.getString("id_sorteo"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        if (codigoJuego.equals("LNAC")) {
                            precio = "0";
                            // Only the two placeholders present means no game has been added yet,
                            // so the price list is fetched then and reused afterwards.
                            if (fragments.size() < 3) {
                                JSONArray jsonProximos = jParser.getJSONFromUrl(activity.getApplicationContext().getString(R.url.proximosv3) + "?game_id="
                                        + codigoJuego + "&num=60");
                                mapaPrecios = new HashMap<String, String>();
                                JSONObject jsonMap;
                                for (int j = 0; jsonProximos != null && j < jsonProximos.length(); j++) {
                                    Log.i(TAG, "Sorteo " + j);
                                    jsonMap = jsonProximos.getJSONObject(j);
                                    try {
                                        mapaPrecios.put(jsonMap.getString("id_sorteo"), jsonMap.getString("precio"));
                                        Log.i(TAG, jsonMap.getString("precio"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            // A parse failure or absent map sets precio back to "0"; an id missing
                            // from the map gives null.
                            try {
                                JSONObject jsonMap = json.getJSONObject(0);
                                precio = mapaPrecios.get(jsonMap.getString("id_sorteo"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                precio = "0";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        precio = "0";
                    }

                    try {
                        // The season text is cut at its first hyphen, keeping the part before it,
                        // and sent with the jornada to the estadisticas endpoint.
                        if (codigoJuego.equals("LAQU")) {
                            jsonEstadisticas = null;
                            JSONObject jsonSorteo = json.getJSONObject(0);
                            if (jsonSorteo.has("temporada") && jsonSorteo.has("jornada")) {
                                String temporada = jsonSorteo.getString("temporada");
                                temporada = temporada.substring(0, temporada.indexOf("-"));
                                String jornada = jsonSorteo.getString("jornada");
                                jsonEstadisticas = jParser.getJSONObjectFromUrl(activity.getString(R.url.estadisticas) + "?temporada=" + temporada
                                        + "&jornada=" + jornada);
                            }
                        }
                        // A draw with recaudacion "null" or "0" stops any search, first load
                        // included.
                        if (json.getJSONObject(0).getString("recaudacion").equals("null")
                                || json.getJSONObject(0).getString("recaudacion").equals("0")) {
                            anterior = false;
                            Log.i(TAG, "Saliendo del bucle " + anterior);
                            break;
                        } else {
                            // A draw with takings stops an ordinary search; a first load resets
                            // contador and keeps stepping.
                            if (!esPrimero) {
                                anterior = true;
                                Log.i(TAG, "Saliendo del bucle " + anterior);
                                break;
                            }
                        }
                        contador = 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed draw counts as none found, so onPostExecute reports no info.
                        json = null;
                        break;
                    }
                }
                // Reached only when this pass found no stopping draw; every break skips it, so
                // calendar stays on the found date.
                calendar.add(Calendar.DATE, direccionBusqueda);
                contador++;
                if (contador == iteraciones)
                    break;
            } while (true);

            return null;
        }

        /**
         * Runs on the UI thread once the loop ends, so list changes happen there.
         */
        protected void onPostExecute(Void result) {
            if (json != null) {
                callback.juegoCargado(true);
            } else {
                Log.i(TAG, "Json null");
                // The empty end is marked with a NoInfoFragment, which updatePager checks to
                // refuse further searches that way.
                Fragment fragment = new NoInfoFragment();
                if (direccionBusqueda == SIGUIENTE) {
                    fragments.set(fragments.size() - 1, fragment);
                } else {
                    if (direccionBusqueda == ANTERIOR) {
                        fragments.set(0, fragment);
                    }
                }
                callback.juegoCargado(false);
            }
        }
    }

    /**
     * Returns the live list itself, which later searches keep changing.
     */
    public ArrayList<Fragment> getFragments() {
        return fragments;
    }

}
