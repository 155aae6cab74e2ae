/*
 * Holds the figures of one lottery draw as strings and lists, and for the two football pools game
 * codes also downloads a round's matches and, for LAQU only, per-match statistics. Other code
 * fills most fields through plain setters. setPartidosJornada builds a query URL from a string
 * resource plus the game code, fetches a JSON array through JSONParser, and reads the season and
 * round number. It then appends one map per match to listaPartidos and, for LAQU, calls
 * setEstadisticas, which depends on that season and round. Most JSON parse failures are printed
 * and then replaced by an empty value or a null.
 */
package com.garnodor.misLoterias.objetos;

import android.app.Activity;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.persistencia.JSONParser;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ---------------------------------------- CLASE LOTERIA ----------------------------------------
public class LoteriaObj implements Serializable {

    /**
     * Fixed stream id, so saved instances keep matching this class when its compiled shape
     * changes.
     */
    private static final long serialVersionUID = -973136953321106845L;
    private static final String TAG = "LoteriaObj";

    /**
     * Transient, so an instance read back from a stream has a null activity. Such an instance
     * cannot build URLs or run JSONParser in setPartidosJornada or setEstadisticas; only the
     * constructor sets this field.
     */
    private transient Activity activity;
    private String nombre, estado, fecha, diaSemana, precio;
    private String temporada, jornada;
    private String primerPremio, segundoPremio, tercerPremio, fraccion, serie, bote, combinacion, premios, apuestas, recaudacion, fondoBote, reintegro1, reintegro2, reintegro3;
    /**
     * The list of refunds starts empty in the constructor. The fourth and fifth prize lists start
     * null and stay null until their setters run.
     */
    private ArrayList<String> reintegros, cuartoPremio, quintoPremio;
    private String jokerActivo, jokerBote, jokerGameId, jokerIdAsociado, jokerCombinacion;
    private String fechaJornada;
    /**
     * The match and statistics lists are created here, not in the constructor, and are never
     * cleared. Each further call to setPartidosJornada appends to the same lists.
     */
    private ArrayList<HashMap<String, String>> listaPartidos = new ArrayList<>(), listaEstadisticas = new ArrayList<>(), listaEscrutinio, listaResultados, listaEscrutinioJoker;
    private JSONArray jsonArrayFechaJornada;
    private JSONObject jsonObjectEstadisticas;
    /**
     * Both flags default to false. estadisticas becomes true only when setEstadisticas receives a
     * non-null statistics object.
     */
    private boolean estadisticas, esProximo;

    /**
     * Each of these names is used twice: as the key read from the downloaded JSON and as the key
     * of the maps handed to callers through getPartidosJornada and getEstadisticas.
     */
    public static final String TAG_PARTIDOS = "partidos";
    public static final String TAG_JORNADA = "jornada";
    public static final String TAG_TEMPORADA = "temporada";
    public static final String TAG_FECHA = "fecha";
    public static final String TAG_LOCAL = "local";
    public static final String TAG_VISITANTE = "visitante";
    public static final String TAG_MARCADOR = "marcador";
    public static final String TAG_SIGNO = "signo";
    public static final String TAG_PARTIDO = "partido";
    public static final String TAG_DATOS = "datos";
    public static final String TAG_VALOR1 = "valor1";
    public static final String TAG_VALORX = "valorx";
    public static final String TAG_VALOR2 = "valor2";
    public static final String TAG_VALOR0L = "valor0l";
    public static final String TAG_VALOR1L = "valor1l";
    public static final String TAG_VALOR2L = "valor2l";
    public static final String TAG_VALORML = "valorml";
    public static final String TAG_VALOR0V = "valor0v";
    public static final String TAG_VALOR1V = "valor1v";
    public static final String TAG_VALOR2V = "valor2v";
    public static final String TAG_VALORMV = "valormv";

    // --------------------- CONSTRUCTOR ---------------------

    public LoteriaObj(Activity activity) {
        // Most text fields start as empty strings so getters return "" before data arrives.
        // tercerPremio, cuartoPremio, quintoPremio, estado, temporada, jornada and fechaJornada
        // start null, so their getters or later uses must allow for null.
        this.activity = activity;
        this.nombre = "";
        this.fecha = "";
        this.diaSemana = "";
        this.precio = "";
        this.primerPremio = "";
        this.segundoPremio = "";
        this.tercerPremio = null;
        this.cuartoPremio = null;
        this.quintoPremio = null;
        this.fraccion = "";
        this.serie = "";
        this.bote = "";
        this.combinacion = "";
        this.premios = "";
        this.apuestas = "";
        this.recaudacion = "";
        this.fondoBote = "";
        this.jokerActivo = "";
        this.jokerBote = "";
        this.jokerGameId = "";
        this.jokerIdAsociado = "";
        this.jokerCombinacion = "";
        this.reintegro1 = "";
        this.reintegro2 = "";
        this.reintegro3 = "";
        this.reintegros = new ArrayList<>();
        this.listaEscrutinio = new ArrayList<>();
        this.listaResultados = new ArrayList<>();
        this.listaEscrutinioJoker = new ArrayList<>();
    }

    // --------------------- OBTENER Y ESTABLECER ---------------------

    public boolean esProximo() {
        return this.esProximo;
    }

    public ArrayList<String> getReintegros() {
        return this.reintegros;
    }

    public void setReintegros(ArrayList<String> reintegros) {
        this.reintegros = reintegros;
    }

    public void setEsProximo(boolean esProximo) {
        this.esProximo = esProximo;
    }

    public String getReintegro1() {
        return this.reintegro1;
    }

    public void setReintegro1(String reintegro1) {
        this.reintegro1 = reintegro1;
    }

    public String getReintegro2() {
        return this.reintegro2;
    }

    public void setReintegro2(String reintegro2) {
        this.reintegro2 = reintegro2;
    }

    public String getReintegro3() {
        return this.reintegro3;
    }

    public void setReintegro3(String reintegro3) {
        this.reintegro3 = reintegro3;
    }

    public String getRecaudacion() {
        return this.recaudacion;
    }

    public void setRecaudacion(String recaudacion) {
        this.recaudacion = recaudacion;
    }

    public String getFondoBote() {
        return this.fondoBote;
    }

    public void setFondoBote(String fondoBote) {
        this.fondoBote = fondoBote;
    }

    public ArrayList<HashMap<String, String>> getListaEscrutinio() {
        return this.listaEscrutinio;
    }

    public void setListaEscrutinio(ArrayList<HashMap<String, String>> listaEscrutinio) {
        if (!listaEscrutinio.equals("null")) {
            this.listaEscrutinio = listaEscrutinio;
        }
    }

    public ArrayList<HashMap<String, String>> getListaEscrutinioJoker() {
        return this.listaEscrutinioJoker;
    }

    public void setListaEscrutinioJoker(ArrayList<HashMap<String, String>> listaEscrutinioJoker) {
        this.listaEscrutinioJoker = listaEscrutinioJoker;
    }

    public ArrayList<HashMap<String, String>> getListaResultados() {
        return this.listaResultados;
    }

    public void setListaResultados(ArrayList<HashMap<String, String>> listaResultados) {
        this.listaResultados = listaResultados;
    }

    public String getCombinacion() {
        return this.combinacion;
    }

    public void setCombinacion(String combinacion) {
        this.combinacion = combinacion;
    }

    public String getPremios() {
        return this.premios;
    }

    public void setPremios(String premios) {
        this.premios = premios;
    }

    public String getApuestas() {
        return this.apuestas;
    }

    public void setApuestas(String apuestas) {
        this.apuestas = apuestas;
    }

    public String getBote() {
        return bote;
    }

    public void setBote(String bote) {
        this.bote = bote;
    }

    public String getPrimerPremio() {
        return primerPremio;
    }

    public void setPrimerPremio(String primerPremio) {
        // The literal text "null" is ignored and the previous value is kept, which is "" after
        // construction. A Java null argument throws NullPointerException, so callers must pass a
        // string.
        if (!primerPremio.equals("null")) {
            this.primerPremio = primerPremio;
        }
    }

    public String getSegundoPremio() {
        return segundoPremio;
    }

    public void setSegundoPremio(String segundoPremio) {
        if (!segundoPremio.equals("null")) {
            this.segundoPremio = segundoPremio;
        }
    }

    public String getTercerPremio() {
        return tercerPremio;
    }

    public void setTercerPremio(String tercerPremio) {
        if (!tercerPremio.equals("null")) {
            this.tercerPremio = tercerPremio;
        }
    }

    public ArrayList<String> getCuartoPremio() {
        return cuartoPremio;
    }

    public void setCuartoPremio(ArrayList<String> cuartosPremios) {
        if (!cuartosPremios.equals("null")) {
            this.cuartoPremio = cuartosPremios;
        }
    }

    public ArrayList<String> getQuintoPremio() {
        return quintoPremio;
    }

    public void setQuintoPremio(ArrayList<String> quintosPremios) {
        if (!quintosPremios.equals("null")) {
            this.quintoPremio = quintosPremios;
        }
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

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getDiaSemana() {
        return this.diaSemana;
    }

    public void setDiaSemana(String diaSemana) {
        this.diaSemana = diaSemana;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getJokerActivo() {
        return this.jokerActivo;
    }

    public void setJokerActivo(String jokerActivo) {
        // Like the prize setters, the joker setters skip the text "null" and keep the prior value,
        // "" by default.
        if (!jokerActivo.equals("null")) {
            this.jokerActivo = jokerActivo;
        }
    }

    public String getJokerBote() {
        return this.jokerBote;
    }

    public void setJokerBote(String jokerBote) {
        if (!jokerBote.equals("null")) {
            this.jokerBote = jokerBote;
        }
    }

    public String getJokerGameId() {
        return this.jokerGameId;
    }

    public void setJokerGameId(String jokerGameId) {
        if (!jokerGameId.equals("null")) {
            this.jokerGameId = jokerGameId;
        }
    }

    public String getJokerIdAsociado() {
        return this.jokerIdAsociado;
    }

    public void setJokerIdAsociado(String jokerIdAsociado) {
        if (!jokerIdAsociado.equals("null")) {
            this.jokerIdAsociado = jokerIdAsociado;
        }
    }

    public String getJokerCombinacion() {
        return this.jokerCombinacion;
    }

    public void setJokerCombinacion(String jokerCombinacion) {
        if (!jokerCombinacion.equals("null")) {
            this.jokerCombinacion = jokerCombinacion;
        }
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getEstado() {
        return estado;
    }

    public void setTemporada(String temporada) {
        // Keeps only the text before the first hyphen, so "ab-cd" becomes "ab". The argument must
        // contain a hyphen; without one indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        this.temporada = temporada.substring(0, temporada.indexOf("-"));
    }

    public void setJornada(String jornada) {
        this.jornada = jornada;
    }

    /**
     * Must run before getPartidosJornada, hayEstadisticas or getEstadisticas return anything
     * useful. It does network I/O through JSONParser and needs the activity given to the
     * constructor.
     */
    public void setPartidosJornada(String fechaId, String codigoJuego) {

        String url;
        // Stored before the request so the same value serves as the fecha_sorteo parameter
        // appended below.
        this.fechaJornada = fechaId;

        // Url Fecha segun LAQU o QGOL
        if (codigoJuego.equals("LAQU")) {
            // Any code other than LAQU is treated as QGOL; only LAQU later triggers the statistics
            // download.
            url = activity.getString(R.url.fechav3) + "?game_id=LAQU&fecha_sorteo=";
        } else {
            url = activity.getString(R.url.fechav3) + "?game_id=QGOL&fecha_sorteo=";
        }

        // Obtener partidos de la jornada
        JSONParser jParser = new JSONParser(activity);
        // fechaId is appended to the query string as is. A null response leaves the match list
        // unchanged and skips straight to the statistics check.
        this.jsonArrayFechaJornada = jParser.getJSONFromUrl(url + this.fechaJornada);

        // Si no es null se cargan los datos
        if (this.jsonArrayFechaJornada != null) {

            JSONObject objectJornada = null;
            try {
                // Only the first element of the response is read. Any further elements are
                // ignored. A missing or unreadable one reads as a round with no fields.
                objectJornada = this.jsonArrayFechaJornada.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
                objectJornada = new JSONObject();
            }

            try {
                this.temporada = objectJornada.getString(TAG_TEMPORADA);
                // Same hyphen cut as setTemporada. A season without a hyphen throws
                // StringIndexOutOfBoundsException, which the JSONException handler does not catch.
                this.temporada = this.temporada.substring(0, this.temporada.indexOf("-"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.jornada = objectJornada.getString(TAG_JORNADA);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray arrayPartidos = null;
            try {
                // Reads the same key as TAG_PARTIDOS. A missing array becomes an empty one, so the
                // loop adds no matches.
                arrayPartidos = objectJornada.getJSONArray("partidos");
            } catch (JSONException e1) {
                e1.printStackTrace();
                arrayPartidos = new JSONArray();
            }


            // Por cada partido guardar la informacion en un hashmap
            for (int i = 0; i < arrayPartidos.length(); i++) {

                JSONObject objectPartido = null;
                try {
                    objectPartido = arrayPartidos.getJSONObject(i);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                String local = null;
                try {
                    local = objectPartido.getString(TAG_LOCAL);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                String visitante = null;
                try {
                    visitante = objectPartido.getString(TAG_VISITANTE);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Built before either team is checked, so a team that failed to read appears as
                // the text "null" in this label.
                String partido = local + "-" + visitante;
                String datos;
                String fechaPartido = null;
                String signo = null;
                String marcador = null;

                try {
                    // A match carries either a start date or a result. With a date it shows when
                    // it is played; otherwise it shows score and sign. If the sign is missing, the
                    // exception is thrown before the score is read, so both stay null.
                    if (objectPartido.has(TAG_FECHA)) {
                        fechaPartido = objectPartido.getString(TAG_FECHA);
                    } else {
                        signo = objectPartido.getString(TAG_SIGNO);
                        marcador = objectPartido.getString(TAG_MARCADOR);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (fechaPartido != null) {

                    // Drops backslashes, which may arrive escaping the slashes, so the text
                    // matches the yyyy/MM/dd HH:mm:ss pattern below.
                    fechaPartido = fechaPartido.replace("\\", "");

                    SimpleDateFormat formatoActual = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = formatoActual.parse(fechaPartido);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Only the order of the date fields changes, from year/month/day to
                    // day/month/year. The time part is kept as is. A date in another format is
                    // shown as received.
                    SimpleDateFormat formatoDeseado = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    if (date != null) {
                        fechaPartido = formatoDeseado.format(date);
                    }

                    datos = fechaPartido;

                } else {

                    // Score and sign are joined by ten spaces. A score of "2-1" with sign "1"
                    // gives "2-1          1". A missing value shows as "null".
                    datos = marcador + "          " + signo;
                }

                HashMap<String, String> mapaPartido = new HashMap<>();
                mapaPartido.put(TAG_PARTIDO, partido);
                mapaPartido.put(TAG_DATOS, datos);
                // Match maps are added in the order of the JSON array, so a list position is the
                // match's place in the round.
                listaPartidos.add(mapaPartido);
            }
        }

        // Si la loteria es LAQU comprobar si hay estadisticas
        if (codigoJuego.equals("LAQU")) {
            // Runs even when the round request returned null. The statistics query then uses
            // whatever season and round the fields already hold, possibly null.
            setEstadisticas();
        }
        // Clears the parsed response once read. The field is not transient and Android's org.json
        // types are not Serializable, so a leftover value would break serialization of this
        // object.
        this.jsonArrayFechaJornada = null;
    }


    /**
     * Returns the live list, not a copy, so changes by the caller show here too.
     */
    public ArrayList<HashMap<String, String>> getPartidosJornada() {
        return this.listaPartidos;
    }

    /**
     * Stays false until setEstadisticas has run and received data; it is always false for QGOL
     * objects.
     */
    public boolean hayEstadisticas() {
        return estadisticas;
    }

    public ArrayList<HashMap<String, String>> getEstadisticas() {
        return listaEstadisticas;
    }

    /**
     * Depends on temporada and jornada having been set, normally by setPartidosJornada just
     * before. listaEstadisticas is filled in a fixed order that the reader of getEstadisticas has
     * to follow.
     */
    private void setEstadisticas() {

        // Obtener estadisticas de los partidos
        JSONParser jParser = new JSONParser(activity);
        // Season and round go into the query string unencoded; a null field becomes the text
        // "null".
        this.jsonObjectEstadisticas = jParser.getJSONObjectFromUrl(activity.getString(R.url.estadisticas) + "?temporada=" + this.temporada + "&jornada=" + this.jornada);

        // Si no es null se cargan los datos
        if (this.jsonObjectEstadisticas != null) {

            // Set as soon as any object arrives, even an empty one, so the flag only means a
            // response was received.
            estadisticas = true;

            // Reads keys "0" up to length minus two, so the last key of the object is never read.
            // With 17 keys, i runs 0 to 15.
            for (int i = 0; i < this.jsonObjectEstadisticas.length() - 1; i++) {

                String index = String.valueOf(i);

                JSONObject jsongObjectPartido = null;
                try {
                    jsongObjectPartido = this.jsonObjectEstadisticas.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or unreadable key gives an entry with no values, so the later
                    // entries keep their places.
                    jsongObjectPartido = new JSONObject();
                }

                // Primeros 14 (0 a 13) son de quiniela
                String valor1 = null;
                String valorx = null;
                String valor2 = null;

                // Los demas son del gol de local y visitante
                String valor0l = null;
                String valor1l = null;
                String valor2l = null;
                String valorml = null;

                String valor0v = null;
                String valor1v = null;
                String valor2v = null;
                String valormv = null;

                HashMap<String, String> mapaEstadisticas;

                // The first fourteen entries each give one map with the 1, X and 2 values. Each
                // later entry gives two maps, local then visitor. With i from 0 to 15 that makes
                // 14 + 2 × 2 = 18 list entries.
                if (i < 14) {

                    try {
                        valor1 = jsongObjectPartido.getString("valor1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        valorx = jsongObjectPartido.getString("valorx");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        valor2 = jsongObjectPartido.getString("valor2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mapaEstadisticas = new HashMap<>();
                    mapaEstadisticas.put(TAG_VALOR1, valor1);
                    mapaEstadisticas.put(TAG_VALORX, valorx);
                    mapaEstadisticas.put(TAG_VALOR2, valor2);

                } else {

                    // Only the first of these reads uses a TAG constant; the rest use the same
                    // text written literally.
                    try {
                        valor0l = jsongObjectPartido.getString(TAG_VALOR0L);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        valor1l = jsongObjectPartido.getString("valor1l");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        valor2l = jsongObjectPartido.getString("valor2l");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        valorml = jsongObjectPartido.getString("valorml");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        valor0v = jsongObjectPartido.getString("valor0v");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        valor1v = jsongObjectPartido.getString("valor1v");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        valor2v = jsongObjectPartido.getString("valor2v");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        valormv = jsongObjectPartido.getString("valormv");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The local-team map goes in before the visitor map is built, so for these
                    // entries the local map is always directly followed by its visitor map.
                    HashMap<String, String> mapaEstadisticas1 = new HashMap<>();

                    mapaEstadisticas1.put(TAG_VALOR0L, valor0l);
                    mapaEstadisticas1.put(TAG_VALOR1L, valor1l);
                    mapaEstadisticas1.put(TAG_VALOR2L, valor2l);
                    mapaEstadisticas1.put(TAG_VALORML, valorml);
                    this.listaEstadisticas.add(mapaEstadisticas1);

                    mapaEstadisticas = new HashMap<>();

                    mapaEstadisticas.put(TAG_VALOR0V, valor0v);
                    mapaEstadisticas.put(TAG_VALOR1V, valor1v);
                    mapaEstadisticas.put(TAG_VALOR2V, valor2v);
                    mapaEstadisticas.put(TAG_VALORMV, valormv);
                }
                // In the first branch this adds the 1/X/2 map; in the second it adds the visitor
                // map, the local one having been added above. Values that failed to read are
                // stored as null.
                this.listaEstadisticas.add(mapaEstadisticas);
            }

        } else {

            estadisticas = false;
        }

        // Cleared after reading, for the same serialization reason as the round response.
        this.jsonObjectEstadisticas = null;
    }
}
