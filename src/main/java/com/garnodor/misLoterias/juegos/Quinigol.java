/*
 * Builds the screen for one Quinigol draw, either as a finished draw with match results, sales
 * figures and prize breakdown, or as an upcoming draw with its fixture list and jackpot. The view
 * callback picks one of two builders by the inherited esAnterior flag, and each builder inflates
 * its own layout, reads the "preferencias" file, and, when accessibility is on, enlarges text and
 * may recolour text and container backgrounds before filling rows. The lists, money amounts,
 * estado and bote it shows are inherited fields that are never set here. Any exception while
 * building is printed, and the partly filled layout is still returned.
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
 * Reuses the finished-draw layout and row items shared with the quiniela screens, changing only
 * the sign column title, while the upcoming draw has its own layout.
 */
public class Quinigol extends QuiniJuego {
    private static final String TAG = "Quiniela";

    /**
     * Android creates fragments again through a public no-argument constructor, so this one must
     * stay even though it sets nothing.
     */
    public Quinigol() {
    }

    /**
     * Hands all draw data to the superclass unchanged and only logs.
     */
    public Quinigol(Date fecha, boolean esPrimero, JSONArray json, String estado) {
        super(fecha, esPrimero, json, estado);
        Log.i(TAG, "Loading");
    }

    /**
     * Both branches return a freshly inflated root that is never attached to the container, so the
     * initial null is always overwritten.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "Generando vista");
        View v = null;

        if(esAnterior) {
            v = anterior(inflater, container, savedInstanceState);
        } else {
            v = posterior(inflater, container, savedInstanceState);
        }

        return v;
    }

    /**
     * Fills the finished-draw screen in a fixed order: header styling, results rows, money totals,
     * then prize rows. Rows are appended to containers from the layout, so a second call on the
     * same layout would duplicate them.
     */
    private View anterior(LayoutInflater inflater,
                          @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_quiniela_anterior,container,false);

        try {
            TextView apuestasTituloV = (TextView) layout.findViewById(R.id.txt_titulo_apuestas);
            TextView recaudacionTituloV = (TextView) layout.findViewById(R.id.txt_titulo_recaudacion);
            TextView boteTituloV = (TextView) layout.findViewById(R.id.txt_titulo_bote);
            TextView premiosTituloV = (TextView) layout.findViewById(R.id.txt_titulo_premios);

            TextView apuestasV = (TextView) layout.findViewById(R.id.txt_apuestas);
            TextView recaudacionV = (TextView) layout.findViewById(R.id.txt_recaudacion);
            TextView boteV = (TextView) layout.findViewById(R.id.txt_bote);
            TextView premiosV = (TextView) layout.findViewById(R.id.txt_premios);

            // The file name, keys and defaults must match wherever these
            // preferences are written.
            SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            // Reads the four settings once so every view below uses the same values; the colour
            // strings go to Color.parseColor, which throws on a malformed value, and the catch
            // then stops all later filling.
            boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
            boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
            String colorTexto = settings.getString("colorTexto", "#797979");
            String colorContenedor = settings.getString("colorContenedor", "#ffffff");

            // Colour changes are applied only when both flags are true; contrast alone does
            // nothing.
            if (accesibilidadActivada) {
                apuestasTituloV.setTextSize(16.0F);
                recaudacionTituloV.setTextSize(16.0F);
                boteTituloV.setTextSize(16.0F);
                premiosTituloV.setTextSize(16.0F);

                apuestasV.setTextSize(16.0F);
                recaudacionV.setTextSize(16.0F);
                boteV.setTextSize(16.0F);
                premiosV.setTextSize(16.0F);

                if (contrasteAlternativo) {
                    apuestasTituloV.setTextColor(Color.parseColor(colorTexto));
                    recaudacionTituloV.setTextColor(Color.parseColor(colorTexto));
                    boteTituloV.setTextColor(Color.parseColor(colorTexto));
                    premiosTituloV.setTextColor(Color.parseColor(colorTexto));

                    apuestasV.setTextColor(Color.parseColor(colorTexto));
                    recaudacionV.setTextColor(Color.parseColor(colorTexto));
                    boteV.setTextColor(Color.parseColor(colorTexto));
                    premiosV.setTextColor(Color.parseColor(colorTexto));

                    LinearLayout contenedorCombinacionLL = (LinearLayout) layout.findViewById(R.id.contenedor_combinacion);
                    LinearLayout contenedorRecaudacionLL = (LinearLayout) layout.findViewById(R.id.contenedor_recaudacion);
                    LinearLayout contenedorEscrutinioLL = (LinearLayout) layout.findViewById(R.id.contenedor_escrutinio);
                    contenedorCombinacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    contenedorRecaudacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    contenedorEscrutinioLL.setBackgroundColor(Color.parseColor(colorContenedor));
                }
            }

            // These three groups must exist in fragment_quiniela_anterior; a missing id gives null
            // and the first use throws into the catch.
            ViewGroup escrutinioVG = (ViewGroup) layout.findViewById(R.id.escrutinio_content);
            ViewGroup resultadosVG = (ViewGroup) layout.findViewById(R.id.resultados_content);
            ViewGroup titulosResultados = (ViewGroup) layout.findViewById(R.id.titulos_resultados);

            // Headers get 18sp, slightly larger than the 16sp used for data, and every direct
            // child of titulosResultados must be a ViewGroup or the cast throws.
            if(accesibilidadActivada) {
                for (int i = 0; i < titulosResultados.getChildCount(); i++) {
                    ViewGroup subContenedor = (ViewGroup) titulosResultados.getChildAt(i);
                    for (int j = 0; j < subContenedor.getChildCount(); j++) {
                        View v = subContenedor.getChildAt(j);
                        if (v instanceof TextView) {
                            ((TextView) v).setTextSize(18.0F);
                            if (contrasteAlternativo) {
                                ((TextView) v).setTextColor(Color.parseColor(colorTexto));
                            }
                        }
                    }
                }
            }

            TextView tvTituloSigno = (TextView)layout.findViewById(R.id.tvTituloSigno);
            // The shared layout's sign column title is replaced with the Quinigol wording.
            tvTituloSigno.setText(getString(R.string.signo_quinigol));

            // One row per result; inflating with a null root drops the item's own layout
            // parameters, so rows take the parent's defaults.
            for (int i = 0; i < listaResultados.size(); i++) {
                View resultadosItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_quiniela, null);
                resultadosVG.addView(resultadosItem);

                TextView numeroV = (TextView) resultadosItem.findViewById(R.id.txt_numero);
                TextView equiposV = (TextView) resultadosItem.findViewById(R.id.txt_equipos);
                TextView resultadoV = (TextView) resultadosItem.findViewById(R.id.txt_resultado);
                TextView signoV = (TextView) resultadosItem.findViewById(R.id.txt_signo);

                if(accesibilidadActivada) {
                    numeroV.setTextSize(16.0F);
                    equiposV.setTextSize(16.0F);
                    resultadoV.setTextSize(16.0F);
                    signoV.setTextSize(16.0F);
                    if(contrasteAlternativo){
                        numeroV.setTextColor(Color.parseColor(colorTexto));
                        equiposV.setTextColor(Color.parseColor(colorTexto));
                        resultadoV.setTextColor(Color.parseColor(colorTexto));
                        signoV.setTextColor(Color.parseColor(colorTexto));
                    }
                }
                // Row numbers are one-based, so the entry at index 0 shows "1".
                numeroV.setText(String.valueOf(i+1));
                // Teams are joined with a hyphen, so local "A" and visitante "B" show as "A-B";
                // marcador and signo are shown as stored.
                equiposV.setText(listaResultados.get(i).get("local")+"-"+listaResultados.get(i).get("visitante"));
                resultadoV.setText(listaResultados.get(i).get("marcador"));
                signoV.setText(listaResultados.get(i).get("signo"));
            }


            // Every money total goes through Util.valorEuros, unlike the raw winner counts below.
            apuestasV.setText(Util.valorEuros(apuestas));
            recaudacionV.setText(Util.valorEuros(recaudacion));
            boteV.setText(Util.valorEuros(fondoBote));
            premiosV.setText(Util.valorEuros(premios));

            ViewGroup titulosEscrutinio = (ViewGroup) layout.findViewById(R.id.titulos_escrutinio);

            // Unlike the results header, escrutinio headers are direct TextView children, and any
            // other view type is skipped.
            if(accesibilidadActivada) {
                for (int i = 0; i < titulosEscrutinio.getChildCount(); i++) {
                    View v = titulosEscrutinio.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextSize(16.0F);
                        if (contrasteAlternativo) {
                            ((TextView) v).setTextColor(Color.parseColor(colorTexto));
                        }
                    }
                }

                TextView tituloAcertantesV = (TextView) layout.findViewById(R.id.text_titulo_acertantes);
                // With accessibility on, the winners column title is replaced by the short literal
                // "Acts", whatever the layout's text was.
                tituloAcertantesV.setText("Acts");
            }

            // One prize row per escrutinio entry, in list order; only the prize amount is
            // formatted as euros, tipo and ganadores are shown as stored.
            for(int i=0; i<listaEscrutinio.size(); i++) {
                View escrutinioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_escrutinio,null);
                escrutinioVG.addView(escrutinioItem);

                TextView tipoV = (TextView) escrutinioItem.findViewById(R.id.txt_tipo);
                TextView ganadoresV = (TextView) escrutinioItem.findViewById(R.id.txt_ganadores);
                TextView premioV = (TextView) escrutinioItem.findViewById(R.id.txt_premio);

                if(accesibilidadActivada) {
                    tipoV.setTextSize(16.0F);
                    ganadoresV.setTextSize(16.0F);
                    premioV.setTextSize(16.0F);
                    if (contrasteAlternativo) {
                        tipoV.setTextColor(Color.parseColor(colorTexto));
                        ganadoresV.setTextColor(Color.parseColor(colorTexto));
                        premioV.setTextColor(Color.parseColor(colorTexto));
                    }
                }

                tipoV.setText(listaEscrutinio.get(i).get("tipo"));
                ganadoresV.setText(listaEscrutinio.get(i).get("ganadores"));
                premioV.setText(Util.valorEuros(listaEscrutinio.get(i).get("premio")));
            }
        }
        catch (Exception e) {
            // Anything already set before the failure stays on screen, and the remaining rows and
            // values are simply left out.
            e.printStackTrace();
        }

        return layout;
    }

    /**
     * Fills the upcoming-draw screen: status text, accessibility styling, the numbered match list,
     * then the jackpot.
     */
    private View posterior(LayoutInflater inflater,
                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_quinigol_proximo,container,false);

        try {
            TextView boteV = (TextView) layout.findViewById(R.id.txt_bote);
            TextView tituloBoteV = (TextView) layout.findViewById(R.id.txt_titulo_bote);
            TextView estadoJornadaV = (TextView) layout.findViewById(R.id.txt_estado_jornada);
            Button botonJuego = (Button) layout.findViewById(R.id.boton_acceder_quinigol);
            TextView tituloPartidosV = (TextView) layout.findViewById(R.id.titulo_partidos);

            // Only the exact value "enCurso" changes the status text; any other estado keeps the
            // layout's default.
            if(estado.equals("enCurso")) {
                estadoJornadaV.setText(R.string.jornada_en_curso);
            }

            SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
            boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
            String colorTexto = settings.getString("colorTexto", "#797979");
            String colorContenedor = settings.getString("colorContenedor", "#ffffff");
            // The button background is stored as a drawable resource id, and selector_boton is the
            // fallback when none was saved.
            int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

            // Uses larger sizes than the finished-draw screen (31sp values, 26sp title, 24sp
            // button), while match rows stay at 16sp.
            if (accesibilidadActivada) {
                boteV.setTextSize(31.0F);
                tituloBoteV.setTextSize(26.0F);
                estadoJornadaV.setTextSize(31.0F);
                botonJuego.setTextSize(24.0F);
                tituloPartidosV.setTextSize(16.0F);

                // The button gets both the text colour and the saved background, so the two
                // settings are meant to be chosen together.
                if(contrasteAlternativo) {
                    boteV.setTextColor(Color.parseColor(colorTexto));
                    tituloBoteV.setTextColor(Color.parseColor(colorTexto));
                    estadoJornadaV.setTextColor(Color.parseColor(colorTexto));
                    tituloPartidosV.setTextColor(Color.parseColor(colorTexto));
                    botonJuego.setTextColor(Color.parseColor(colorTexto));
                    botonJuego.setBackgroundResource(fondoBoton);
                    LinearLayout contenedor = (LinearLayout) layout.findViewById(R.id.contenedor_bote);
                    contenedor.setBackgroundColor(Color.parseColor(colorContenedor));
                    LinearLayout contenedorPartidos = (LinearLayout) layout.findViewById(R.id.contenedor_partidos);
                    contenedorPartidos.setBackgroundColor(Color.parseColor(colorContenedor));
                }
            }
        
            // Each match entry supplies "partido" and "datos"; rows are numbered from 1 in list
            // order.
            ViewGroup partidosVG = (ViewGroup) layout.findViewById(R.id.partidos_content);
            for (int i = 0; i < listaPartidos.size(); i++) {
                String partido = listaPartidos.get(i).get("partido");
                String datos = listaPartidos.get(i).get("datos");

                View partidosItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_quiniela_proximos, null);
                partidosVG.addView(partidosItem);

                TextView numeroV = (TextView) partidosItem.findViewById(R.id.txt_numero);
                TextView equiposV = (TextView) partidosItem.findViewById(R.id.txt_equipos);
                TextView datosV = (TextView) partidosItem.findViewById(R.id.txt_datos);

                if(accesibilidadActivada) {
                    numeroV.setTextSize(16.0F);
                    equiposV.setTextSize(16.0F);
                    datosV.setTextSize(16.0F);
                    if(contrasteAlternativo){
                        numeroV.setTextColor(Color.parseColor(colorTexto));
                        equiposV.setTextColor(Color.parseColor(colorTexto));
                        datosV.setTextColor(Color.parseColor(colorTexto));
                    }
                }

                numeroV.setText(String.valueOf(i + 1));
                equiposV.setText(listaPartidos.get(i).get("partido"));
                datosV.setText(listaPartidos.get(i).get("datos"));
            }

            // The jackpot and its title become visible only when bote is not the text "null";
            // otherwise their visibility is left as the layout declares it.
            if (!bote.equals("null")) {
                boteV.setText(bote);
                tituloBoteV.setVisibility(View.VISIBLE);
                boteV.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            // A failure here leaves the match list and jackpot partly filled, while the layout is
            // still returned.
            e.printStackTrace();
        }

        return layout;
    }
}
