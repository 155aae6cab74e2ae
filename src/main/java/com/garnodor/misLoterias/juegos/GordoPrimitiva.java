/*
 * Renders one draw as a fragment view and picks a results layout or an upcoming-draw layout from
 * the esAnterior flag that the Juego constructor sets. Both paths read the "preferencias" shared
 * preferences. With accessibility on, text is enlarged, and with alternative contrast the text,
 * containers and backgrounds are also recolored from stored values. The results path splits
 * combinacion into five numbers plus one reintegro character, shows amounts through
 * Util.valorEuros and inflates one row per prize tier in listaEscrutinio. Each path wraps its work
 * in a try block that prints the stack trace and still returns the layout as far as it got filled.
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

public class GordoPrimitiva extends Juego {

    private static final String TAG = "GordoPrimitiva";


    /**
     * Leaves every Juego field unset and esAnterior false, so a fragment built this way goes
     * through posterior.
     */
    public GordoPrimitiva() {
    }

    /**
     * All parsing of the draw data happens in the Juego constructor; this subclass only adds a log
     * line.
     */
    public GordoPrimitiva(Date jfecha, boolean esPrimero,JSONArray json) {

        super(jfecha,esPrimero,json);
        Log.i(TAG, "Loading");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "Generando vista");
        View v;
        // The flag depends on whether the draw data carried a recaudacion value, not only on the
        // date; see the Juego constructor.
        if(esAnterior){
            v = anterior(inflater, container, savedInstanceState);
        }else{
            v = posterior(inflater, container, savedInstanceState);
        }
        return v;
    }

    private View anterior(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        View layout = inflater.inflate(R.layout.fragment_gordo_anterior, container, false);
        try {
            //COMPONENTES ANTERIOR
            TextView num1V;
            TextView num2V;
            TextView num3V;
            TextView num4V;
            TextView num5V;
            TextView numClaveV;
            TextView tituloNumClaveV;
            TextView apuestasTituloV;
            TextView recaudacionTituloV;
            TextView boteTituloV;
            TextView premiosTituloV;
            TextView apuestasV;
            TextView recaudacionV;
            TextView boteV;
            TextView premiosV;

            num1V = (TextView)layout.findViewById(R.id.txt_num1);
            num2V = (TextView)layout.findViewById(R.id.txt_num2);
            num3V = (TextView)layout.findViewById(R.id.txt_num3);
            num4V = (TextView)layout.findViewById(R.id.txt_num4);
            num5V = (TextView)layout.findViewById(R.id.txt_num5);
            numClaveV = (TextView)layout.findViewById(R.id.txt_num_clave);
            tituloNumClaveV= (TextView)layout.findViewById(R.id.txt_titulo_num_clave);
            apuestasTituloV = (TextView)layout.findViewById(R.id.txt_titulo_apuestas);
            recaudacionTituloV = (TextView)layout.findViewById(R.id.txt_titulo_recaudacion);
            boteTituloV = (TextView)layout.findViewById(R.id.txt_titulo_bote);
            premiosTituloV = (TextView)layout.findViewById(R.id.txt_titulo_premios);
            apuestasV = (TextView)layout.findViewById(R.id.txt_apuestas);
            recaudacionV = (TextView)layout.findViewById(R.id.txt_recaudacion);
            boteV = (TextView)layout.findViewById(R.id.txt_bote);
            premiosV = (TextView)layout.findViewById(R.id.txt_premios);

            // SHARED PREFERENCES

            SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            // Without stored values, accessibility and contrast are off, text is grey, containers
            // are white and the ball background is the circulo drawable, whose resource id is
            // stored as an int.
            boolean accesibilidadActivada  = settings.getBoolean("accesibilidadActivada", false);
            boolean contrasteAlternativo  = settings.getBoolean("contrasteAlternativo", false);
            String colorTexto = settings.getString("colorTexto", "#797979");
            String colorContenedor = settings.getString("colorContenedor", "#ffffff");
            int circulo = settings.getInt("circulo", R.drawable.circulo);


            if(accesibilidadActivada){

                // Only TextView children of the ball container are restyled; with contrast on,
                // each one also gets the stored circle drawable as its background.
                ViewGroup contenedorBolasVG = (ViewGroup)layout.findViewById(R.id.contenedor_bolas);

                for(int i=0;i<contenedorBolasVG.getChildCount();i++){
                    View v = contenedorBolasVG.getChildAt(i);
                    if(v instanceof TextView){
                        ((TextView)v).setTextSize(20);
                        if(contrasteAlternativo){
                            ((TextView) v).setTextColor(Color.parseColor(colorTexto));
                            ((TextView) v).setBackgroundResource(circulo);

                        }
                    }
                }

                // setTextSize(float) takes scaled pixels: 20 for numClave and its title, 16 for
                // the four totals and their titles.
                tituloNumClaveV.setTextSize(20);
                numClaveV.setTextSize(20);
                apuestasTituloV.setTextSize(16);
                recaudacionTituloV.setTextSize(16);
                boteTituloV.setTextSize(16);
                premiosTituloV.setTextSize(16);
                apuestasV.setTextSize(16);
                recaudacionV.setTextSize(16);
                boteV.setTextSize(16);
                premiosV.setTextSize(16);

                if(contrasteAlternativo){
                    tituloNumClaveV.setTextColor(Color.parseColor(colorTexto));
                    numClaveV.setTextColor(Color.parseColor(colorTexto));
                    apuestasTituloV.setTextColor(Color.parseColor(colorTexto));
                    recaudacionTituloV.setTextColor(Color.parseColor(colorTexto));
                    boteTituloV.setTextColor(Color.parseColor(colorTexto));
                    premiosTituloV.setTextColor(Color.parseColor(colorTexto));
                    apuestasV.setTextColor(Color.parseColor(colorTexto));
                    recaudacionV.setTextColor(Color.parseColor(colorTexto));
                    boteV.setTextColor(Color.parseColor(colorTexto));
                    premiosV.setTextColor(Color.parseColor(colorTexto));

                    LinearLayout contenedorCombinacionLL = (LinearLayout)layout.findViewById(R.id.contenedor_combinacion);
                    LinearLayout contenedorRecaudacionLL = (LinearLayout)layout.findViewById(R.id.contenedor_recaudacion);
                    LinearLayout contenedorEscrutinioLL = (LinearLayout)layout.findViewById(R.id.contenedor_escrutinio);

                    // Stored colors are parsed at each use, so a malformed string makes
                    // Color.parseColor throw IllegalArgumentException, which the outer catch
                    // absorbs, leaving the later views unfilled.
                    contenedorCombinacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    contenedorRecaudacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    contenedorEscrutinioLL.setBackgroundColor(Color.parseColor(colorContenedor));
                }
            }

            ViewGroup escrutinioVG = (ViewGroup)layout.findViewById(R.id.escrutinio_content);

            // The combination is everything before the character ahead of the first "R", split on
            // " - ". The reintegro is the single character two places after "R". For "1 - 2 - 3 -
            // 4 - 5 R:7", "R" sits at index 18, so substring(0, 17) gives the five numbers and
            // substring(20, 21) gives "7". With no "R", indexOf returns -1 and substring(0, -2)
            // throws.
            String combinacionGanadora = combinacion.substring(0 , combinacion.indexOf("R") - 1);
            String[] numeros = combinacionGanadora.split(" - ");
            String reintegro = combinacion.substring(combinacion.indexOf("R") + 2 ,combinacion.indexOf("R") +3);

            // Fewer than five parts throws ArrayIndexOutOfBoundsException here, before any amount
            // is shown.
            num1V.setText(numeros[0]);
            num2V.setText(numeros[1]);
            num3V.setText(numeros[2]);
            num4V.setText(numeros[3]);
            num5V.setText(numeros[4]);
            numClaveV.setText(reintegro);

            // Juego stores apuestas, recaudacion, fondoBote and premios as raw strings, so they
            // are formatted here, while bote is already formatted at parse time.
            apuestasV.setText(Util.valorEuros(apuestas));
            recaudacionV.setText(Util.valorEuros(recaudacion));

            boteV.setText(Util.valorEuros(fondoBote));
            premiosV.setText(Util.valorEuros(premios));

            //inicializo la parte del escrutinio

            ViewGroup titulosEscrutinio = (ViewGroup)layout.findViewById(R.id.titulos_escrutinio);
            if(accesibilidadActivada){

                for(int i=0;i<titulosEscrutinio.getChildCount();i++){
                    View v = titulosEscrutinio.getChildAt(i);
                    if(v instanceof TextView){
                        ((TextView)v).setTextSize(16);
                        if(contrasteAlternativo){
                            ((TextView) v).setTextColor(Color.parseColor(colorTexto));
                        }

                    }
                }

                // With accessibility on, the winners column header is also set to "Acts".
                TextView tituloAcertantesV = (TextView)layout.findViewById(R.id.text_titulo_acertantes);
                tituloAcertantesV.setText("Acts");

            }


            // Adds one item_escrutinio row per prize tier, in list order. Inflating with a null
            // parent drops the row root's XML layout params, so addView gives it escrutinioVG's
            // default ones.
            for(int i =0 ; i < listaEscrutinio.size() ; i++){
                View escrutinioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_escrutinio, null);
                escrutinioVG.addView(escrutinioItem);


                TextView tipoV;
                TextView ganadoresV;
                TextView premioV;

                tipoV = (TextView)escrutinioItem.findViewById(R.id.txt_tipo);
                ganadoresV = (TextView)escrutinioItem.findViewById(R.id.txt_ganadores);
                premioV = (TextView)escrutinioItem.findViewById(R.id.txt_premio);

                if(accesibilidadActivada){

                    tipoV.setTextSize(16);
                    ganadoresV.setTextSize(16);
                    premioV.setTextSize(16);

                    if(contrasteAlternativo){
                        tipoV.setTextColor(Color.parseColor(colorTexto));
                        ganadoresV.setTextColor(Color.parseColor(colorTexto));
                        premioV.setTextColor(Color.parseColor(colorTexto));

                    }
                }


                // Only tipo, ganadores and premio are shown, and only premio goes through
                // Util.valorEuros; ganadores_eu, which Juego may store, is not read.
                tipoV.setText(listaEscrutinio.get(i).get("tipo"));
                ganadoresV.setText(listaEscrutinio.get(i).get("ganadores"));
                premioV.setText(Util.valorEuros(listaEscrutinio.get(i).get("premio")));

            }

        } catch (Exception e) {
            // Any failure skips the remaining steps, but the partly filled layout is still
            // returned below.
            e.printStackTrace();
        }
        return layout;
    }

    private View posterior(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Shows only the jackpot and the access button, styled by the same accessibility
        // preferences as the results layout.
        View layout = inflater.inflate(R.layout.fragment_gordo_proximo, container, false);
            try {
                //COMPONENTES PROXIMO JUEGO

                TextView boteV;
                TextView tituloBoteV;
                Button botonJuego;

                boteV = (TextView)layout.findViewById(R.id.txt_bote);
                tituloBoteV = (TextView)layout.findViewById(R.id.txt_titulo_bote);
                botonJuego = (Button)layout.findViewById(R.id.boton_acceder_gordo);

                // SHARED PREFERENCES

                SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                boolean accesibilidadActivada  = settings.getBoolean("accesibilidadActivada", false);
                boolean contrasteAlternativo  = settings.getBoolean("contrasteAlternativo", false);
                String colorTexto = settings.getString("colorTexto", "#797979");
                String colorContenedor = settings.getString("colorContenedor", "#ffffff");
                // fondoBoton is a drawable resource id and defaults to selector_boton.
                int fondoBoton  = settings.getInt("fondoBoton", R.drawable.selector_boton);


                if(accesibilidadActivada){
                    // Larger sizes than the results layout: 31 for the amount, 26 for its title
                    // and 24 for the button.
                    boteV.setTextSize(31);
                    tituloBoteV.setTextSize(26);
                    botonJuego.setTextSize(24);

                    if(contrasteAlternativo){
                        boteV.setTextColor(Color.parseColor(colorTexto));
                        tituloBoteV.setTextColor(Color.parseColor(colorTexto));
                        botonJuego.setTextColor(Color.parseColor(colorTexto));
                        botonJuego.setBackgroundResource(fondoBoton);
                        LinearLayout contenedor = (LinearLayout)layout.findViewById(R.id.contenedor_bote);
                        contenedor.setBackgroundColor(Color.parseColor(colorContenedor));
                    }

                }

                // bote was already passed through Util.valorEuros in Juego, or is empty when the
                // data had no premio_bote.
                boteV.setText(bote);

            } catch (Exception e) {
                // Failures here likewise leave the layout returned as far as it was filled.
                e.printStackTrace();
            }
        return layout;
    }
}
