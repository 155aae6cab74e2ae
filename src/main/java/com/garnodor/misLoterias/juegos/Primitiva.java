/*
 * Displays one Primitiva draw as a fragment, either as a past result or as the upcoming draw. The
 * constructor passes the date, flag and JSON to Juego, then reads the Joker number and the Joker
 * prize table from the first JSON object. onCreateView picks anterior or posterior from the
 * inherited esAnterior flag. Both view builders read the same keys from the "preferencias"
 * SharedPreferences to enlarge text and, with alternative contrast, recolour it. anterior splits
 * the inherited combinacion string into six numbers, complementario and reintegro, then inflates
 * one item_escrutinio row per prize category for the main table and for the Joker table.
 */
package com.garnodor.misLoterias.juegos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.utilidad.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Primitiva extends Juego {
    private static final String TAG = "Primitiva";
    /**
     * Starts empty, so with no Joker in the JSON the Joker line is blank and
     * getCombinacionJokerFormateada returns the string unchanged.
     */
    private String combinacionJoker = "";
    /**
     * One map per Joker prize category, in JSON order, each with the keys tipo, ganadores and
     * premio; anterior reads all three keys from every entry.
     */
    private ArrayList<HashMap<String, String>> listaEscrutinioJoker;
    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay; it leaves combinacionJoker empty and listaEscrutinioJoker null.
     */
    public Primitiva() {
    }

    /**
     * Reads only json[0]. Without a "joker" key combinacionJoker stays empty, and without
     * "escrutinio_joker" listaEscrutinioJoker stays null.
     */
    public Primitiva(Date fecha, boolean esPrimero, JSONArray json){
        // Juego receives the same date, flag and array first, so inherited fields such as
        // combinacion and listaEscrutinio are set before the Joker data is read here.
        super(fecha, esPrimero, json);
        Log.i(TAG, "Loading");
        try {
            // An empty array makes getJSONObject(0) throw, which the catch below handles.
            JSONObject jsonObj = json.getJSONObject(0);
            if(jsonObj.has("joker")){
                JSONObject jsonJoker = jsonObj.getJSONObject("joker");
                // A joker object without a combinacion key also leaves the empty string.
                combinacionJoker = jsonJoker.has("combinacion")? jsonJoker.getString("combinacion"):"";
            }
            if(jsonObj.has("escrutinio_joker")){
                listaEscrutinioJoker = new ArrayList<>();
                JSONArray escrutinioJocker = jsonObj.getJSONArray("escrutinio_joker");
                for (int j = 0; j < escrutinioJocker.length(); j++) {
                    JSONObject datosEscrutinio = escrutinioJocker.getJSONObject(j);
                    // getString throws if any of the three keys is missing; the loop then ends in
                    // the catch, and the rows added before the failure stay in the list.
                    String tipo = datosEscrutinio.getString("tipo");
                    String ganadores = datosEscrutinio.getString("ganadores");
                    String premio = datosEscrutinio.getString("premio");

                    HashMap<String, String> mapaEscrutinioJoker = new HashMap<>();
                    mapaEscrutinioJoker.put("tipo", tipo);
                    mapaEscrutinioJoker.put("ganadores", ganadores);
                    mapaEscrutinioJoker.put("premio", premio);
                    listaEscrutinioJoker.add(mapaEscrutinioJoker);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only the Joker number is reset here; listaEscrutinioJoker keeps whatever was built
            // before the failure.
            combinacionJoker = "";

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "Generando vista");
        View view;
        // esAnterior comes from Juego: true selects the past-result layout, false the
        // upcoming-draw layout.
        if(esAnterior){
            view = anterior(inflater, container, savedInstanceState);
        }else{
            view = posterior(inflater, container, savedInstanceState);
        }
        return view;
    }


    private View anterior(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // Every lookup and parse below sits in one try, so any exception stops filling at that
        // point and the partly filled view is still returned.
        View view = inflater.inflate(R.layout.fragment_primitiva_anterior, container, false);
        try {
            TextView jokerV = view.findViewById(R.id.txt_joker);
            TextView numero1V = view.findViewById(R.id.txt_num1);
            TextView numero2V = view.findViewById(R.id.txt_num2);
            TextView numero3V = view.findViewById(R.id.txt_num3);
            TextView numero4V = view.findViewById(R.id.txt_num4);
            TextView numero5V = view.findViewById(R.id.txt_num5);
            TextView numero6V = view.findViewById(R.id.txt_num6);
            TextView complementarioTituloV = view.findViewById(R.id.txt_titulo_complementario);
            TextView complementarioV = view.findViewById(R.id.txt_complementario);
            TextView reintegroTituloV = view.findViewById(R.id.txt_titulo_reintegro);
            TextView reintegroV = view.findViewById(R.id.txt_reintegro);
            TextView apuestasTituloV= view.findViewById(R.id.txt_titulo_apuestas);
            TextView recaudacionTituloV= view.findViewById(R.id.txt_titulo_recaudacion);
            TextView boteTituloV= view.findViewById(R.id.txt_titulo_bote);
            TextView premiosTituloV= view.findViewById(R.id.txt_titulo_premios);
            TextView apuestasV= view.findViewById(R.id.txt_apuestas);
            TextView recaudacionV= view.findViewById(R.id.txt_recaudacion);
            TextView boteV= view.findViewById(R.id.txt_bote);
            TextView premiosV= view.findViewById(R.id.txt_premios);
            // Same preference file and keys as posterior; the defaults apply when no value was
            // ever stored, and circulo holds a drawable resource id rather than a colour.
            SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
            boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
            String colorTexto = settings.getString("colorTexto", "#797979");
            String colorContenedor = settings.getString("colorContenedor", "#ffffff");
            int circulo = settings.getInt("circulo", R.drawable.circulo);

            // Accessibility mode sets the balls, complementario and reintegro text to size 20 and
            // the money figures to 16, and stacks complementario and reintegro vertically with no
            // padding.
            if (accesibilidadActivada) {
                jokerV.setTextSize(20);
                numero1V.setTextSize(20);
                numero2V.setTextSize(20);
                numero3V.setTextSize(20);
                numero4V.setTextSize(20);
                numero5V.setTextSize(20);
                numero6V.setTextSize(20);
                complementarioTituloV.setTextSize(20);
                complementarioV.setTextSize(20);
                reintegroTituloV.setTextSize(20);
                reintegroV.setTextSize(20);
                LinearLayout complementarioReintegro = view.findViewById(R.id.contendero_complementario_reintegro);
                complementarioReintegro.setOrientation(LinearLayout.VERTICAL);
                complementarioV.setPadding(0, 0,0, 0);
                apuestasTituloV.setTextSize(16);
                recaudacionTituloV.setTextSize(16);
                boteTituloV.setTextSize(16);
                premiosTituloV.setTextSize(16);
                apuestasV.setTextSize(16);
                recaudacionV.setTextSize(16);
                boteV.setTextSize(16);
                premiosV.setTextSize(16);
                // Alternative contrast only takes effect inside accessibility mode;
                // Color.parseColor throws IllegalArgumentException on a malformed stored colour,
                // which ends the method through the outer catch.
                if (contrasteAlternativo) {
                    jokerV.setTextColor(Color.parseColor(colorTexto));
                    numero1V.setTextColor(Color.parseColor(colorTexto));
                    numero2V.setTextColor(Color.parseColor(colorTexto));
                    numero3V.setTextColor(Color.parseColor(colorTexto));
                    numero4V.setTextColor(Color.parseColor(colorTexto));
                    numero5V.setTextColor(Color.parseColor(colorTexto));
                    numero6V.setTextColor(Color.parseColor(colorTexto));
                    // The six balls also switch their background to the stored circle drawable;
                    // the Joker text keeps its layout background.
                    numero1V.setBackgroundResource(circulo);
                    numero2V.setBackgroundResource(circulo);
                    numero3V.setBackgroundResource(circulo);
                    numero4V.setBackgroundResource(circulo);
                    numero5V.setBackgroundResource(circulo);
                    numero6V.setBackgroundResource(circulo);
                    complementarioTituloV.setTextColor(Color.parseColor(colorTexto));
                    complementarioV.setTextColor(Color.parseColor(colorTexto));
                    reintegroTituloV.setTextColor(Color.parseColor(colorTexto));
                    reintegroV.setTextColor(Color.parseColor(colorTexto));
                    apuestasTituloV.setTextColor(Color.parseColor(colorTexto));
                    recaudacionTituloV.setTextColor(Color.parseColor(colorTexto));
                    boteTituloV.setTextColor(Color.parseColor(colorTexto));
                    premiosTituloV.setTextColor(Color.parseColor(colorTexto));
                    apuestasV.setTextColor(Color.parseColor(colorTexto));
                    recaudacionV.setTextColor(Color.parseColor(colorTexto));
                    boteV.setTextColor(Color.parseColor(colorTexto));
                    premiosV.setTextColor(Color.parseColor(colorTexto));



                    // The four section containers, including the Joker prize section, take the
                    // stored container colour.
                    LinearLayout contenedorCombinacionLL = view.findViewById(R.id.contenedor_combinacion);
                    LinearLayout contenedorRecaudacionLL = view.findViewById(R.id.contenedor_recaudacion);
                    LinearLayout contenedorEscrutinioLL = view.findViewById(R.id.contenedor_escrutinio);
                    LinearLayout contenedorEscrutinioJokerLL = view.findViewById(R.id.contenedor_escrutinio_joker);
                    contenedorCombinacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    contenedorRecaudacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    contenedorEscrutinioLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    contenedorEscrutinioJokerLL.setBackgroundColor(Color.parseColor(colorContenedor));
                }
            }
            // Empty containers that receive one inflated row per prize category further down.
            ViewGroup vgEscrutinio = view.findViewById(R.id.escrutinio_content);
            ViewGroup vgEscrutinioJoker  = view.findViewById(R.id.escrutinio_content_joker);
            // Expects the six numbers separated by " - ", followed by a C part and an R part. For
            // example, with "01 - 02 - 03 - 04 - 05 - 06 C(07) R(8)", the text up to the space
            // before C splits into the six numbers. complementario is the two characters starting
            // two past C ("07") and reintegro the single character two past R ("8"). Without a C,
            // indexOf returns -1 and substring throws, leaving the balls empty.
            String combinacionGanadora = combinacion.substring(0, combinacion.indexOf("C") - 1);
            String[] numeros = combinacionGanadora.split(" - ");
            String complementario = combinacion.substring(combinacion.indexOf("C") + 2, combinacion.indexOf("C") + 4);
            String reintegro = combinacion.substring(combinacion.indexOf("R") + 2, combinacion.indexOf("R") + 3);
            numero1V.setText(numeros[0]);
            numero2V.setText(numeros[1]);
            numero3V.setText(numeros[2]);
            numero4V.setText(numeros[3]);
            numero5V.setText(numeros[4]);
            numero6V.setText(numeros[5]);
            complementarioV.setText(" " +complementario);
            reintegroV.setText(" " +reintegro);
            // The Joker number is shown in groups of three digits by
            // getCombinacionJokerFormateada.
            jokerV.setText(getCombinacionJokerFormateada(combinacionJoker));
            apuestasV.setText(Util.valorEuros(apuestas));
            recaudacionV.setText(Util.valorEuros(recaudacion));
            boteV.setText(Util.valorEuros(fondoBote));
            premiosV.setText(Util.valorEuros(premios));
            ViewGroup titulosEscrutinio = view.findViewById(R.id.titulos_escrutinio);
            View v;
            // In accessibility mode every TextView child of the header row is enlarged and, with
            // alternative contrast, recoloured, while other children are skipped; the winners
            // header is also shortened to "Acts".
            if (accesibilidadActivada) {
                for(int i = 0; i<titulosEscrutinio.getChildCount(); i++){
                    v = titulosEscrutinio.getChildAt(i);
                    if(v instanceof TextView) {
                        ((TextView) v).setTextSize(16);
                        if (contrasteAlternativo) {
                            ((TextView) v).setTextColor(Color.parseColor(colorTexto));
                        }
                    }
                }
                TextView tituloAcertantesV = view.findViewById(R.id.text_titulo_acertantes);
                tituloAcertantesV.setText("Acts");
            }
            //Agregamos la lista de escrutinio
            for (int i = 0; i < listaEscrutinio.size(); i++) {
                //inflamos el xml que con el que queremos mostrar l información
                View escrutinioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_escrutinio, null);
                //agregamos el xml creado al contenedor

                vgEscrutinio.addView(escrutinioItem);

                // Fields are looked up on the row itself, so attaching it to vgEscrutinio before
                // filling it does not change which views are found.
                TextView tipoView = escrutinioItem.findViewById(R.id.txt_tipo);
                TextView ganadoresView = escrutinioItem.findViewById(R.id.txt_ganadores);
                TextView premioView = escrutinioItem.findViewById(R.id.txt_premio);
                if (accesibilidadActivada) {
                    tipoView.setTextSize(16);
                    ganadoresView.setTextSize(16);
                    premioView.setTextSize(16);
                    if (contrasteAlternativo) {
                        tipoView.setTextColor(Color.parseColor(colorTexto));
                        ganadoresView.setTextColor(Color.parseColor(colorTexto));
                        premioView.setTextColor(Color.parseColor(colorTexto));
                    }
                }
                // "Aciertos" is shortened to "Acrtos" in every row, whether or not accessibility
                // is on; ganadores is shown as received, while premio goes through
                // Util.valorEuros.
                String tipo = listaEscrutinio.get(i).get("tipo");
                tipo = tipo.replace("Aciertos", "Acrtos");
                tipoView.setText(tipo);
                ganadoresView.setText(listaEscrutinio.get(i).get("ganadores"));
                premioView.setText(Util.valorEuros(listaEscrutinio.get(i).get("premio")));
            }

            // The Joker header row gets the same size and colour treatment, but no header text is
            // shortened.
            ViewGroup titulosEscrutinioJoker = view.findViewById(R.id.titulos_escrutinio_joker);
            if (accesibilidadActivada) {
                for(int i = 0; i<titulosEscrutinioJoker.getChildCount(); i++){
                    v = titulosEscrutinioJoker.getChildAt(i);
                    if(v instanceof TextView) {
                        ((TextView) v).setTextSize(16);
                        if (contrasteAlternativo) {
                            ((TextView) v).setTextColor(Color.parseColor(colorTexto));
                        }
                    }
                }
            }
            //Agregamos la lista de escrutinio
            for (int i = 0; i < listaEscrutinioJoker.size(); i++) {
                //inflamos el xml que con el que queremos mostrar l información
                View escrutinioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_escrutinio, null);
                //agregamos el xml creado al contenedor

                vgEscrutinioJoker.addView(escrutinioItem);

                TextView tipoView = escrutinioItem.findViewById(R.id.txt_tipo);
                TextView ganadoresView = escrutinioItem.findViewById(R.id.txt_ganadores);
                // Joker rows hide the winners column, though ganadores is still styled and filled
                // below.
                ganadoresView.setVisibility(View.GONE);
                TextView premioView = escrutinioItem.findViewById(R.id.txt_premio);
                if (accesibilidadActivada) {
                    tipoView.setTextSize(16);
                    ganadoresView.setTextSize(16);
                    premioView.setTextSize(16);
                    if (contrasteAlternativo) {
                        tipoView.setTextColor(Color.parseColor(colorTexto));
                        ganadoresView.setTextColor(Color.parseColor(colorTexto));
                        premioView.setTextColor(Color.parseColor(colorTexto));
                    }
                }
                tipoView.setText(listaEscrutinioJoker.get(i).get("tipo"));
                ganadoresView.setText(listaEscrutinioJoker.get(i).get("ganadores"));
                premioView.setText(Util.valorEuros(listaEscrutinioJoker.get(i).get("premio")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returned even after a caught failure, holding whatever was filled before it.
        return view;
    }

    private View posterior(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // The upcoming-draw layout holds only the jackpot, its title and the play button.
        View view = inflater.inflate(R.layout.fragment_primitiva_proximo, container, false);
        try {
            TextView boteV= view.findViewById(R.id.txt_bote);
            TextView tituloBoteV= view.findViewById(R.id.txt_titulo_bote);
            Button botonJuego = view.findViewById(R.id.boton_acceder_primitiva);
            // estado comes from Juego; a null estado throws here and is caught by this inner try,
            // so the rest of the view is still built. A case-insensitive "cerrado" hides the play
            // button.
            try {
                if(estado.equalsIgnoreCase("cerrado")){
                    botonJuego.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
            boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
            String colorTexto = settings.getString("colorTexto", "#797979");
            String colorContenedor = settings.getString("colorContenedor", "#ffffff");
            // Drawable resource id for the button background, defaulting to the selector.
            int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);
            // Accessibility sizes are 31 for the jackpot, 26 for its title and 24 for the button.
            if (accesibilidadActivada) {
                boteV.setTextSize(31);
                tituloBoteV.setTextSize(26);
                botonJuego.setTextSize(24);
                if (contrasteAlternativo) {
                    boteV.setTextColor(Color.parseColor(colorTexto));
                    tituloBoteV.setTextColor(Color.parseColor(colorTexto));
                    botonJuego.setTextColor(Color.parseColor(colorTexto));
                    botonJuego.setBackgroundResource(fondoBoton);
                    LinearLayout contenedor = view.findViewById(R.id.contenedor_bote);
                    contenedor.setBackgroundColor(Color.parseColor(colorContenedor));
                }
            }
            // bote is shown as stored in Juego, without passing through Util.valorEuros.
            boteV.setText(bote);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Inserts a space every three characters counted from the right, so "1234567" becomes "1 234
     * 567": the loop starts at index 4, inserts there, then inserts at 1, and stops at -2. Working
     * from the right keeps the lower insert positions valid. Strings of three characters or fewer,
     * including the empty default, come back unchanged.
     */
    private String getCombinacionJokerFormateada(String combinacion){
        StringBuilder sb = new StringBuilder(combinacion);
        int intervalo = 3;
        for(int i = sb.length() - intervalo; i > 0; i-=intervalo){
            sb.insert(i, ' ');
        }
        return sb.toString();
    }

}
