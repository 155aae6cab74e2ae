/*
 * Holds one draw's data as protected strings for subclasses to render. The constructor reads the
 * first object of a JSON array, formats the jackpot, copies the other fields as text and builds a
 * list of prize-tier maps. esAnterior is first taken from the date and then replaced by whether
 * recaudacion holds a value. A JSONException resets the fields it reads to empty strings and an
 * empty list.
 */
package com.garnodor.misLoterias.juegos;

import android.util.Log;

import com.garnodor.misLoterias.TrackedFragment;
import com.garnodor.misLoterias.utilidad.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Juego extends TrackedFragment {

    protected boolean noCargado;
    protected Date fecha;
    /**
     * True when the draw counts as held; GordoPrimitiva uses it to choose the results layout over
     * the upcoming one.
     */
    protected boolean esAnterior;

    //datos
    protected String bote;
    protected String diaSemana;
    protected String estado;
    protected String combinacion;
    protected String apuestas;
    protected String recaudacion;
    protected String fondoBote;
    protected String premios;
    protected String reintegro1;
    protected String reintegro2;
    protected String reintegro3;
    /**
     * Each map holds tipo, ganadores, premio and, when present, ganadores_eu.
     */
    protected ArrayList<HashMap<String, String>> listaEscrutinio;

    private static final String TAG = "Juego";


    public Juego() {
    }

    public Juego(Date jfecha, boolean esPrimero,JSONArray json){
        this.fecha = jfecha;

        // This date-based value is provisional: it survives only when a JSONException skips the
        // recaudacion check below.
        esAnterior = fecha.before(Calendar.getInstance().getTime());

        try {
            // Only the first element is read; an empty array throws JSONException and ends in the
            // reset below.
            JSONObject jsonObj = json.getJSONObject(0);

            bote = jsonObj.has("premio_bote") ? Util.valorEuros(jsonObj.getString("premio_bote")) : "";
            diaSemana = jsonObj.has("dia_semana") ? jsonObj.getString("dia_semana") : "";
            estado = jsonObj.has("estado") ? jsonObj.getString("estado") : "";
            combinacion = jsonObj.has("combinacion") ? jsonObj.getString("combinacion") : "";
            apuestas = jsonObj.has("apuestas") ? jsonObj.getString("apuestas") : "";
            recaudacion = jsonObj.has("recaudacion") ? jsonObj.getString("recaudacion") : "";

            Log.i(TAG, "RECAUDACION" + recaudacion);

            // un sorteo con recaudacion ya se ha celebrado
            if(recaudacion.equals("null") || recaudacion.equals("")){
                // getString returns "null" for a JSON null, so a null, empty or missing
                // recaudacion marks the draw as not held.
                esAnterior = false;
            }else{
                esAnterior = true;
            }

            fondoBote = jsonObj.has("fondo_bote") ? jsonObj.getString("fondo_bote") : "";
            premios = jsonObj.has("premios") ? jsonObj.getString("premios") : "";



            listaEscrutinio = new ArrayList<>();

            // A tier without tipo, ganadores or premio stops the loop there: tiers added before it
            // stay, later ones are dropped, and the other fields are kept.
            try{
                if(jsonObj.has("escrutinio")){

                    JSONArray escrutinio = jsonObj.getJSONArray("escrutinio");

                    for (int i = 0; i < escrutinio.length(); i++) {

                        JSONObject datosEscrutinio = escrutinio.getJSONObject(i);
                        String tipo = datosEscrutinio.getString("tipo");
                        String ganadores = datosEscrutinio.getString("ganadores");
                        String premio = datosEscrutinio.getString("premio");
                        HashMap<String, String> mapaEscrutinio = new HashMap<String, String>();

                        mapaEscrutinio.put("tipo", tipo);
                        mapaEscrutinio.put("ganadores", ganadores);
                        if (datosEscrutinio.has("ganadores_eu")) {
                            mapaEscrutinio.put("ganadores_eu", datosEscrutinio.getString("ganadores_eu"));
                        }

                        mapaEscrutinio.put("premio", premio);

                        listaEscrutinio.add(mapaEscrutinio);

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        } catch (JSONException e) {
            e.printStackTrace();

            // Resets to empty values so that subclasses get strings and an empty list instead of
            // null.
            bote = "";
            diaSemana = "";
            estado = "";
            combinacion = "";
            apuestas = "";
            recaudacion = "";
            fondoBote = "";
            premios = "";
            listaEscrutinio = new ArrayList<>();
        }
    }


    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getDiaSemana() {
        return diaSemana;
    }
  }
