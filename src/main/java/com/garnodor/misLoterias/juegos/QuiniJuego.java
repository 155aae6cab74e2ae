/*
 * Parses per-match data from the first object of the JSON array into two lists of string maps, one
 * map per match. listaResultados keeps each match's local, visitante, marcador and signo.
 * listaPartidos keeps a "local-visitante" label and one datos string, which holds either the match
 * date or the score and sign. A draw dated before now whose combinacion is still the text "null"
 * gets esAnterior false and estado "enCurso". A JSONException leaves both lists empty.
 */
package com.garnodor.misLoterias.juegos;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuiniJuego extends Juego {
    private static final String TAG = "QuiniJuego";
    /**
     * Non-null after the data constructor: it is created first and replaced by an empty list on
     * failure.
     */
    protected ArrayList<HashMap<String, String>> listaPartidos;
    /**
     * Stays null when the JSON has no partidos key.
     */
    protected ArrayList<HashMap<String, String>> listaResultados;
    public QuiniJuego() {
    }

    public QuiniJuego(Date fecha, boolean esPrimero, JSONArray json, String nEstado){
        super(fecha, esPrimero, json);
        this.listaPartidos = new ArrayList<>();
        // A null state becomes the empty string, so later string calls on estado do not throw.
        estado = nEstado == null? "":nEstado;
        Log.i(TAG, "Estado antes check "+estado);
        try {
            JSONObject jsonObj = json.getJSONObject(0);
            // This overrides what the caller and Juego set for a draw whose date has passed but
            // whose combinacion is still the literal text "null". A missing combinacion key throws
            // JSONException here, which skips all match parsing.
            if((fecha.before(Calendar.getInstance().getTime())) && jsonObj.getString("combinacion").equals("null")){
                esAnterior = false;
                estado = "enCurso";
                Log.i(TAG, jsonObj.getString("fecha_sorteo"));
                Log.i(TAG, fecha + "Estado despues check "+estado);
            }
            Log.i(TAG, "Estado jornada "+estado);
            if(jsonObj.has("partidos")){
                listaResultados = new ArrayList<>();
                JSONArray resultados = jsonObj.getJSONArray("partidos");
                for (int i = 0; i < resultados.length(); i++) {
                    JSONObject datosPartidos= resultados.getJSONObject(i);
                    // Missing keys become empty strings instead of throwing.
                    String local  = datosPartidos.has("local")?datosPartidos.getString("local"):"";
                    String visitante = datosPartidos.has("visitante")?datosPartidos.getString("visitante"):"";
                    String marcador = datosPartidos.has("marcador")?datosPartidos.getString("marcador"):"";
                    String signo = datosPartidos.has("signo")?datosPartidos.getString("signo"):"";
                    HashMap<String, String> mapaResultados = new HashMap<>();
                    mapaResultados.put("local", local);
                    mapaResultados.put("visitante", visitante);
                    mapaResultados.put("marcador", marcador);
                    mapaResultados.put("signo", signo);
                    listaResultados.add(mapaResultados);
                }
                if(jsonObj.has("partidos")){
                    JSONArray arrayPartidos = jsonObj.getJSONArray("partidos");
                    for(int i = 0; i<arrayPartidos.length(); i++){
                        JSONObject objectPartido = arrayPartidos.getJSONObject(i);
                        String local = objectPartido.has("local")?objectPartido.getString("local"):"";
                        String visitante = objectPartido.has("visitante")?objectPartido.getString("visitante"):"";
                        // For local "A" and visitante "B" the label is "A-B"; with both keys
                        // missing it is just "-".
                        String partido =  local+"-"+visitante;
                        String fechaPartido = objectPartido.has("fecha")?objectPartido.getString("fecha"):null;
                        String signo = objectPartido.has("signo")?objectPartido.getString("signo"):"";
                        String marcador = objectPartido.has("marcador")?objectPartido.getString("marcador"):"";
                        String datos;
                        // The literal text "null" counts as no date. With a date, datos holds the
                        // date; without one, datos holds marcador, ten spaces and signo.
                        if(fechaPartido!= null && !fechaPartido.equals("null")) {
                            // Backslashes are stripped so that an escaped form of the yyyy/MM/dd
                            // HH:mm:ss pattern can parse.
                            fechaPartido = fechaPartido.replace("\\", "");
                            SimpleDateFormat formatoActual = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            Date dateObj = null;
                            try {
                                dateObj = formatoActual.parse(fechaPartido);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Reorders the parsed date to day/month/year and keeps the time of
                            // day.
                            SimpleDateFormat formatoDeseado = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            // A date in another format is shown as received.
                            if (dateObj != null) {
                                fechaPartido = formatoDeseado.format(dateObj);
                            }
                            datos = fechaPartido;
                        }else{
                            datos = marcador+"          "+signo;
                        }
                        HashMap<String, String> mapaPartido = new HashMap<>();
                        mapaPartido.put("partido", partido);
                        mapaPartido.put("datos", datos);
                        listaPartidos.add(mapaPartido);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Both lists are replaced, which drops any entries parsed before the failure.
            this.listaResultados = new ArrayList<>();
            this.listaPartidos = new ArrayList<>();
        }
    }
}
