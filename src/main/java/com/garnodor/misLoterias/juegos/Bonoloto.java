/*
 * Shows one Bonoloto draw as a screen, choosing between two layouts from the inherited esAnterior
 * flag: a finished draw with winning numbers, complementary, refund, money totals and a prize
 * table, or an upcoming draw with only its jackpot. Both paths read the same accessibility
 * preferences and, when enabled, enlarge text and optionally recolour it from stored colour
 * strings. Draw data comes from inherited fields (combinacion, apuestas, recaudacion, fondoBote,
 * premios, listaEscrutinio, bote). Any exception while filling a layout is printed, and the layout
 * is still returned with whatever was filled before the failure.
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

public class Bonoloto extends Juego {

  private static final String TAG = "Bonoloto";

  public Bonoloto() {
  }

  /**
   * Hands the date, flag and JSON array to the Juego constructor; nothing in this class parses the
   * JSON itself, so the fields read in onCreateView must already be set by that constructor.
   */
  public Bonoloto(Date fecha, boolean esPrimero, JSONArray json) {
    super(fecha, esPrimero, json);
    Log.i(TAG, "Loading");
  }


  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Log.i(TAG, "Generando vista");
    View v;
    // esAnterior alone picks the layout; the other branch's views are never inflated.
    if (esAnterior) {
      v = anterior(inflater, container, savedInstanceState);
    } else {
      v = posterior(inflater, container, savedInstanceState);
    }
    return v;
  }

  /**
   * Fills the finished-draw layout: styling first, then the numbers and totals, then one inflated
   * row per prize category.
   */
  private View anterior(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Log.i(TAG, "Bonoloto anterior");
    View layout = inflater.inflate(R.layout.fragment_bonoloto_anterior, container, false);
    try {
      TextView tvNum1 = (TextView) layout.findViewById(R.id.txt_num1);
      TextView tvNum2 = (TextView) layout.findViewById(R.id.txt_num2);
      TextView tvNum3 = (TextView) layout.findViewById(R.id.txt_num3);
      TextView tvNum4 = (TextView) layout.findViewById(R.id.txt_num4);
      TextView tvNum5 = (TextView) layout.findViewById(R.id.txt_num5);
      TextView tvNum6 = (TextView) layout.findViewById(R.id.txt_num6);
      TextView tvComplementario = (TextView) layout.findViewById(R.id.txt_complementario);
      TextView tvReintegro = (TextView) layout.findViewById(R.id.txt_reintegro);
      TextView apuestasTituloV = (TextView) layout.findViewById(R.id.txt_titulo_apuestas);
      TextView recaudacionTituloV = (TextView) layout.findViewById(R.id.txt_titulo_recaudacion);
      TextView boteTituloV = (TextView) layout.findViewById(R.id.txt_titulo_bote);
      TextView premiosTituloV = (TextView) layout.findViewById(R.id.txt_titulo_premios);
      TextView apuestasV = (TextView) layout.findViewById(R.id.txt_apuestas);
      TextView recaudacionV = (TextView) layout.findViewById(R.id.txt_recaudacion);
      TextView boteV = (TextView) layout.findViewById(R.id.txt_bote);
      TextView premiosV = (TextView) layout.findViewById(R.id.txt_premios);

      TextView reintegroSemanalV = (TextView) layout.findViewById(R.id.txt_reintegro_semanal);

      // posterior reads the same file and the same keys.
      SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
      boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
      boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
      String colorTexto = settings.getString("colorTexto", "#797979");
      String colorContenedor = settings.getString("colorContenedor", "#ffffff");
      // circulo holds a drawable resource id, not a colour; by default it is R.drawable.circulo.
      int circulo = settings.getInt("circulo", R.drawable.circulo);

      if (accesibilidadActivada) {
        ViewGroup contenedorBolasVG = (ViewGroup) layout.findViewById(R.id.contenedor_bolas);
        // Only direct TextView children of the ball container are resized, and they also get the
        // circle background under alternative contrast; other child types are skipped.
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

        ViewGroup complementarioReintegroVG = (ViewGroup) layout.findViewById(R.id.contenedor_complementario_reintegro);
        for (int i = 0; i < complementarioReintegroVG.getChildCount(); i++) {
          // Every child here is cast to ViewGroup, so the layout must nest its TextViews one level
          // down; a plain child would throw and jump to the catch, skipping all later filling.
          ViewGroup subContenedor = (ViewGroup) complementarioReintegroVG.getChildAt(i);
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

        // The same container is fetched again as a LinearLayout so the complementary and refund
        // blocks stack vertically, making room for the larger text.
        LinearLayout complementarioReintegro = (LinearLayout) layout.findViewById(R.id.contenedor_complementario_reintegro);
        complementarioReintegro.setOrientation(LinearLayout.VERTICAL);
        tvComplementario.setPadding(0, 0, 0, 0);

        reintegroSemanalV.setTextSize(16);
        apuestasTituloV.setTextSize(16);
        recaudacionTituloV.setTextSize(16);
        boteTituloV.setTextSize(16);
        premiosTituloV.setTextSize(16);
        apuestasV.setTextSize(16);
        recaudacionV.setTextSize(16);
        boteV.setTextSize(16);
        premiosV.setTextSize(16);


        if (contrasteAlternativo) {
          reintegroSemanalV.setTextColor(Color.parseColor(colorTexto));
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

      ViewGroup vgEscrutinio = (ViewGroup) layout.findViewById(R.id.escrutinio_content);
      // Numbers separated by " - ", followed by the complementary ("C") and the refund ("R")
      String combinacionGanadora = combinacion.substring(0, combinacion.indexOf("C") - 1);
      // The split must give at least six entries; fewer would throw on numeros[5] and end in the
      // catch with the balls partly filled.
      String[] numeros = combinacionGanadora.split(" - ");
      // For example, with "04 - 11 - 23 - 30 - 41 - 49 C 17 R 3", "C" sits at index 28, so the
      // numbers are substring(0, 27), the complementary is substring(30, 32) = "17", and the
      // refund is substring(35, 36) = "3"; one separator character is assumed after each letter.
      String complementario = combinacion.substring(combinacion.indexOf("C") + 2, combinacion.indexOf("C") + 4);
      String reintegro = combinacion.substring(combinacion.indexOf("R") + 2, combinacion.indexOf("R") + 3);

      tvNum1.setText(numeros[0]);
      tvNum2.setText(numeros[1]);
      tvNum3.setText(numeros[2]);
      tvNum4.setText(numeros[3]);
      tvNum5.setText(numeros[4]);
      tvNum6.setText(numeros[5]);
      tvComplementario.setText(" " + complementario);
      tvReintegro.setText(" " + reintegro);

      // The four totals go through Util.valorEuros, unlike the upcoming-draw jackpot, which is
      // shown as stored.
      apuestasV.setText(Util.valorEuros(apuestas));
      recaudacionV.setText(Util.valorEuros(recaudacion));
      boteV.setText(Util.valorEuros(fondoBote));
      premiosV.setText(Util.valorEuros(premios));

      ViewGroup titulosEscrutinio = (ViewGroup) layout.findViewById(R.id.titulos_escrutinio);

      // The prize-table header row is only restyled in accessibility mode; its children are
      // handled like the item rows below.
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

        TextView tituloAcertantesV = (TextView) layout.findViewById(R.id.text_titulo_acertantes);
        // The winners column title becomes the short "Acts" only in accessibility mode.
        tituloAcertantesV.setText("Acts");

      }

      // listaEscrutinio holds one map per prize category, read by the keys "tipo", "ganadores" and
      // "premio"; an empty list leaves only the header row.
      for (int i = 0; i < listaEscrutinio.size(); i++) {
        // Inflating with a null parent means the item root's own layout_ attributes are ignored,
        // and vgEscrutinio's defaults apply when it is added.
        View escrutinioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_escrutinio, null);
        // The row is attached before its texts are set; that order is harmless because the views
        // are looked up inside the item itself.
        vgEscrutinio.addView(escrutinioItem);
        TextView tipoView = (TextView) escrutinioItem.findViewById(R.id.txt_tipo);
        TextView ganadoresView = (TextView) escrutinioItem.findViewById(R.id.txt_ganadores);
        TextView premioView = (TextView) escrutinioItem.findViewById(R.id.txt_premio);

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
        String tipo = listaEscrutinio.get(i).get("tipo");
        // Shortening happens in both modes, e.g. "5 Aciertos" becomes "5 Acrtos"; a missing "tipo"
        // key gives null and throws here.
        tipo = tipo.replace("Aciertos", "Acrtos");
        tipoView.setText(tipo);
        ganadoresView.setText(listaEscrutinio.get(i).get("ganadores"));
        premioView.setText(Util.valorEuros(listaEscrutinio.get(i).get("premio")));
      }

      // On success the layout returns from inside the try; the later return only runs after a
      // caught exception.
      return layout;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return layout;
  }

  /**
   * Fills the upcoming-draw layout: reads the same preference keys, styles the jackpot and the
   * play button, then sets the jackpot text.
   */
  private View posterior(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.fragment_bonoloto_proximo, container, false);
    try {
      TextView boteV = (TextView) layout.findViewById(R.id.txt_bote);
      TextView tituloBoteV = (TextView) layout.findViewById(R.id.txt_titulo_bote);
      Button botonJuego = (Button) layout.findViewById(R.id.boton_acceder_bonoloto);

      SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
      boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
      boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
      String colorTexto = settings.getString("colorTexto", "#797979");
      String colorContenedor = settings.getString("colorContenedor", "#ffffff");
      // fondoBoton is a drawable resource id, used only under alternative contrast.
      int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

      if (accesibilidadActivada) {
        // The upcoming-draw screen uses larger sizes than the finished-draw screen because it
        // shows just these three elements.
        boteV.setTextSize(31);
        tituloBoteV.setTextSize(26);
        botonJuego.setTextSize(24);

        if (contrasteAlternativo) {
          boteV.setTextColor(Color.parseColor(colorTexto));
          tituloBoteV.setTextColor(Color.parseColor(colorTexto));
          botonJuego.setTextColor(Color.parseColor(colorTexto));
          // The button background is replaced only together with the recolouring, so the default
          // selector stays unless alternative contrast is on.
          botonJuego.setBackgroundResource(fondoBoton);
          LinearLayout contenedor = (LinearLayout) layout.findViewById(R.id.contenedor_bote);
          contenedor.setBackgroundColor(Color.parseColor(colorContenedor));
        }
      }

      // The jackpot text is set after styling and only if none of the lookups above threw;
      // otherwise it keeps the layout's own text.
      boteV.setText(bote);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return layout;
  }
}
