/*
 * Builds the Lototurf draw screen as a fragment view, choosing between a past-draw result layout
 * and an upcoming-draw jackpot layout from the inherited esAnterior flag. anterior fills the six
 * winning numbers, caballo and reintegro parsed from combinacion, four money figures, and one
 * prize-table row per listaEscrutinio entry. posterior shows only the bote text and a play button.
 * Both read the "preferencias" SharedPreferences: accesibilidadActivada enlarges text, and only
 * when it is on does contrasteAlternativo also apply the stored text, container and button
 * colours. Any exception while filling is printed and the partly filled layout is still returned.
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

import java.util.Date;

import org.json.JSONArray;

/**
 * Renders draw data held in fields inherited from Juego (esAnterior, combinacion, listaEscrutinio,
 * bote, apuestas, recaudacion, fondoBote, premios); this class only maps them onto views.
 */
public class Lototurf extends Juego {

    private static final String TAG = "Lototurf";

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must stay
     * even though it sets nothing.
     */
    public Lototurf() {
    }

    /**
     * Hands date, first-draw flag and JSON straight to Juego; any parsing of the JSON happens
     * there, not here.
     */
    public Lototurf(Date fecha, boolean esPrimero, JSONArray json) {
        super(fecha, esPrimero, json);
        Log.i(TAG, "Loading");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.i(TAG, "Generando vista");

        View v;

        if (esAnterior) {
            v = anterior(inflater, container, savedInstanceState);
        } else {
            v = posterior(inflater, container, savedInstanceState);
        }

        return v;

    }


    /**
     * Builds the result view: inflate without attaching, look up every view, apply accessibility
     * styling, then parse and fill. All steps share one try block, so a failure at any point
     * leaves the later views at their layout defaults.
     */
    private View anterior(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_lototurf_anterior, container, false);

        try {

            TextView num1V = layout.findViewById(R.id.txt_num1);
            TextView num2V = layout.findViewById(R.id.txt_num2);
            TextView num3V = layout.findViewById(R.id.txt_num3);
            TextView num4V = layout.findViewById(R.id.txt_num4);
            TextView num5V = layout.findViewById(R.id.txt_num5);
            TextView num6V = layout.findViewById(R.id.txt_num6);

            TextView caballoV = layout.findViewById(R.id.txt_caballo);
            TextView reintegroV = layout.findViewById(R.id.txt_reintegro);

            TextView apuestasTituloV = layout.findViewById(R.id.txt_titulo_apuestas);
            TextView recaudacionTituloV = layout.findViewById(R.id.txt_titulo_recaudacion);
            TextView boteTituloV = layout.findViewById(R.id.txt_titulo_bote);
            TextView premiosTituloV = layout.findViewById(R.id.txt_titulo_premios);

            TextView apuestasV = layout.findViewById(R.id.txt_apuestas);
            TextView recaudacionV = layout.findViewById(R.id.txt_recaudacion);
            TextView boteV = layout.findViewById(R.id.txt_bote);
            TextView premiosV = layout.findViewById(R.id.txt_premios);

            // Settings are read on every view creation, so a preference change shows up the next
            // time the fragment view is built.
            SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);

            boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
            boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
            String colorTexto = settings.getString("colorTexto", "#797979");
            String colorContenedor = settings.getString("colorContenedor", "#ffffff");
            // circulo is stored as a drawable resource id, not a colour string; the default is the
            // plain circle drawable.
            int circulo = settings.getInt("circulo", R.drawable.circulo);

            if (accesibilidadActivada) {

                ViewGroup contenedorBolasVG = layout.findViewById(R.id.contenedor_bolas);

                // Only direct TextView children of contenedor_bolas are the balls; any other child
                // type is skipped, not descended into.
                for (int i = 0; i < contenedorBolasVG.getChildCount(); i++) {

                    View v = contenedorBolasVG.getChildAt(i);

                    if (v instanceof TextView) {

                        ((TextView) v).setTextSize(20);
                        if (contrasteAlternativo) {
                            ((TextView) v).setTextColor(Color.parseColor(colorTexto));
                            ((TextView) v).setBackgroundResource(circulo);
                        }

                    }
                }

                ViewGroup caballoReintegroVG = layout.findViewById(R.id.contenedor_caballo_reintegro);

                // Each child of contenedor_caballo_reintegro is cast to ViewGroup, so every child
                // there must be a layout. A plain view would throw ClassCastException, jump to the
                // catch and leave the numbers unfilled.
                for (int i = 0; i < caballoReintegroVG.getChildCount(); i++) {

                    ViewGroup subContenedor = (ViewGroup) caballoReintegroVG.getChildAt(i);

                    for (int j = 0; j < subContenedor.getChildCount(); j++) {

                        View v = subContenedor.getChildAt(j);

                        if (v instanceof TextView) {

                            ((TextView) v).setTextSize(20);
                            if (contrasteAlternativo) {
                                ((TextView) v).setTextColor(Color.parseColor(colorTexto));
                            }

                        }
                    }
                }

                // Same container as caballoReintegroVG, fetched again as LinearLayout so its
                // orientation can be switched to vertical in accessibility mode.
                LinearLayout caballoReintegro = layout.findViewById(R.id.contenedor_caballo_reintegro);
                caballoReintegro.setOrientation(LinearLayout.VERTICAL);

                caballoV.setPadding(0, 0, 0, 0);

                apuestasTituloV.setTextSize(16);
                recaudacionTituloV.setTextSize(16);
                boteTituloV.setTextSize(16);
                premiosTituloV.setTextSize(16);

                apuestasV.setTextSize(16);
                recaudacionV.setTextSize(16);
                boteV.setTextSize(16);
                premiosV.setTextSize(16);

                if (contrasteAlternativo) {

                    apuestasTituloV.setTextColor(Color.parseColor(colorTexto));
                    recaudacionTituloV.setTextColor(Color.parseColor(colorTexto));
                    boteTituloV.setTextColor(Color.parseColor(colorTexto));
                    premiosTituloV.setTextColor(Color.parseColor(colorTexto));

                    apuestasV.setTextColor(Color.parseColor(colorTexto));
                    recaudacionV.setTextColor(Color.parseColor(colorTexto));
                    boteV.setTextColor(Color.parseColor(colorTexto));
                    premiosV.setTextColor(Color.parseColor(colorTexto));

                    LinearLayout contenedorCombinacionLL = layout.findViewById(R.id.contenedor_combinacion);
                    LinearLayout contenedorRecaudacionLL = layout.findViewById(R.id.contenedor_recaudacion);
                    LinearLayout contenedorEscrutinioLL = layout.findViewById(R.id.contenedor_escrutinio);

                    contenedorCombinacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    contenedorRecaudacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    contenedorEscrutinioLL.setBackgroundColor(Color.parseColor(colorContenedor));

                }
            }

            // ESCRUTINIO

            ViewGroup escrutinioVG = layout.findViewById(R.id.escrutinio_content);

            // combinacion is sliced around the first 'C' and the first 'R', so neither letter may
            // appear earlier in the string. For "01 - 05 - 12 - 20 - 27 - 30 C 4 R 7", everything
            // before " C" splits on " - " into six numbers. Caballo is the number starting two
            // places after C, of one or two digits, and reintegro the single character two places
            // after R, giving 4 and 7.
            String combinacionGanadora = combinacion.substring(0, combinacion.indexOf("C") - 1);
            // The split must yield at least six parts, because numeros[0] to numeros[5] are read
            // below; fewer throw ArrayIndexOutOfBoundsException and abort the rest of the fill.
            String[] numeros = combinacionGanadora.split(" - ");
            String caballo = combinacion.substring(combinacion.indexOf("C") + 2).split("\\D")[0];
            String reintegro = combinacion.substring(combinacion.indexOf("R") + 2, combinacion.indexOf("R") + 3);


            num1V.setText(numeros[0]);
            num2V.setText(numeros[1]);
            num3V.setText(numeros[2]);
            num4V.setText(numeros[3]);
            num5V.setText(numeros[4]);
            num6V.setText(numeros[5]);

            caballoV.setText(" " + caballo);
            reintegroV.setText(" " + reintegro);

            // These four amounts go through Util.valorEuros, while posterior shows bote as given.
            apuestasV.setText(Util.valorEuros(apuestas));
            recaudacionV.setText(Util.valorEuros(recaudacion));
            boteV.setText(Util.valorEuros(fondoBote));
            premiosV.setText(Util.valorEuros(premios));

            ViewGroup titulosEscrutinio = layout.findViewById(R.id.titulos_escrutinio);

            // The table header gets the same 16sp and colour treatment as the rows added below.
            if (accesibilidadActivada) {

                for (int i = 0; i < titulosEscrutinio.getChildCount(); i++) {

                    View v = titulosEscrutinio.getChildAt(i);

                    if (v instanceof TextView) {

                        ((TextView) v).setTextSize(16);
                        if (contrasteAlternativo) {
                            ((TextView) v).setTextColor(Color.parseColor(colorTexto));
                        }

                    }
                }

                TextView tituloAcertantesV = layout.findViewById(R.id.text_titulo_acertantes);
                // In accessibility mode the winners column title is replaced by the fixed short
                // text "Acts".
                tituloAcertantesV.setText("Acts");
            }


            // One item_escrutinio row is added per entry, in list order. Inflating with a null
            // parent drops the row root's XML layout_* attributes, so addView gives it the
            // container's default layout params.
            for (int i = 0; i < listaEscrutinio.size(); i++) {

                View escrutinioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_escrutinio, null);
                escrutinioVG.addView(escrutinioItem);

                TextView tipoV = escrutinioItem.findViewById(R.id.txt_tipo);
                TextView ganadoresV = escrutinioItem.findViewById(R.id.txt_ganadores);
                TextView premioV = escrutinioItem.findViewById(R.id.txt_premio);

                if (accesibilidadActivada) {

                    tipoV.setTextSize(16);
                    ganadoresV.setTextSize(16);
                    premioV.setTextSize(16);

                    if (contrasteAlternativo) {
                        tipoV.setTextColor(Color.parseColor(colorTexto));
                        ganadoresV.setTextColor(Color.parseColor(colorTexto));
                        premioV.setTextColor(Color.parseColor(colorTexto));
                    }
                }

                // Each entry is a map read by the keys "tipo", "ganadores" and "premio". A missing
                // "tipo" returns null, and the replace calls then throw into the catch.
                String tipo = listaEscrutinio.get(i).get("tipo");
                // Strips the words anywhere in the text, for example "5 Números" becomes "5".
                tipo = tipo.replace(" Números", "");
                tipo = tipo.replace(" Ganador", "");

                tipoV.setText(tipo);
                ganadoresV.setText(listaEscrutinio.get(i).get("ganadores"));
                premioV.setText(Util.valorEuros(listaEscrutinio.get(i).get("premio")));



            }

        } catch (Exception e) {
            // Errors are only logged. The inflated layout is returned either way, so the screen
            // shows whatever was filled before the failure.
            e.printStackTrace();
        }

        return layout;
    }

    /**
     * Builds the upcoming-draw view: jackpot title and amount plus the play button, styled by the
     * same preference rules as anterior.
     */
    private View posterior(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_lototurf_proximo, container, false);

        try {

            TextView boteV = layout.findViewById(R.id.txt_bote);
            TextView tituloBoteV = layout.findViewById(R.id.txt_titulo_bote);
            Button botonJuego = layout.findViewById(R.id.boton_acceder_lototurf);

            SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
            boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
            String colorTexto = settings.getString("colorTexto", "#797979");
            String colorContenedor = settings.getString("colorContenedor", "#ffffff");
            // fondoBoton, like circulo, is a stored drawable resource id, applied only under
            // alternative contrast.
            int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

            if (accesibilidadActivada) {
                boteV.setTextSize(31);
                tituloBoteV.setTextSize(26);
                botonJuego.setTextSize(24);
                if (contrasteAlternativo) {
                    boteV.setTextColor(Color.parseColor(colorTexto));
                    tituloBoteV.setTextColor(Color.parseColor(colorTexto));
                    botonJuego.setTextColor(Color.parseColor(colorTexto));
                    botonJuego.setBackgroundResource(fondoBoton);
                    LinearLayout contenedor = layout.findViewById(R.id.contenedor_bote);
                    contenedor.setBackgroundColor(Color.parseColor(colorContenedor));
                }
            }

            boteV.setText(bote);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return layout;
    }
}
