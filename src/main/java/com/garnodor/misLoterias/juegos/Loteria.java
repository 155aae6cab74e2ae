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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de una lotería.
 * <p>
 * Se generan dos vistas diferentes. Una para la lotería de la que se ha recibido su resultado, y otra donde
 * se muestra el correspondiente aviso para la lotería de la que se va a publicar el próximo sorteo.
 *
 * @see Juego
 */

public class Loteria extends Juego {

    private static final String TAG = "Loteria";

    private ArrayList<String> cuartoPremio;
    private String primerPremio;
    private String segundoPremio;
    private String tercerPremio;
    private ArrayList<String> quintoPremio;
    private String serie;
    private String fraccion;
    private ArrayList<String> reintegros;
    private String precio;
    private String nombre;

    public Loteria() {
    }

    /**
     * Constructor de la clase "{@link Loteria}", que extiende de "{@link Juego}"
     * <p>
     * Lee un JSONArray y, dependiendo de si contiene los premios del anterior sorteo o del siguiente,
     * carga los datos para cada una de las vistas.
     *
     * @param fecha      Fecha en la que se jugó el sorteo
     * @param esPrimero  Indicador que se pasa al constructor de "{@link Juego}"
     * @param json       JSONArray con los premios o notica sobre el siguiente sorteo
     * @param precio     Cadena con el precio del décimo del siguiente sorteo
     */
    public Loteria(Date fecha, boolean esPrimero, JSONArray json, String precio) {
        super(fecha, esPrimero, json);

        Log.i(TAG, "Loading");
        // The price is stored before parsing, so posterior() still has it when the JSON is
        // unreadable.
        this.precio = precio;
        try {
            JSONObject sorteo = json.getJSONObject(0);
            //Informacion general del sorteo
            nombre = sorteo.has("nombre") ? sorteo.getString("nombre") : "";
            // The fallback is the text "null", not an empty string, because anterior() hides serie
            // and fraccion when they equal "null" (ignoring case). It must stay in step with that
            // check.
            fraccion = sorteo.has("fraccion") ? sorteo.getString("fraccion") : "null";
            serie = sorteo.has("serie") ? sorteo.getString("serie") : "null";

            //Premios del sorteo
            JSONObject premios = sorteo.getJSONObject("combinacion");
            // The count is taken before any prize is read, so it reflects the keys received, not
            // the keys this class understands.
            int numPremios = premios.length();
            /* El número de premios varía según el sorteo; los que se muestran dependen
               del tamaño de la combinación recibida */

            primerPremio = premios.has("primer_premio") ? premios.getString("primer_premio") : "";
            //Si el primer premio es "null", el sorteo aún no se ha celebrado y se muestra la vista del próximo sorteo
            if (primerPremio.equals("null")) esAnterior = false;

            // JSON keys are case-sensitive. The first prize uses "primer_premio" while the others
            // start with a capital letter, and a mismatch silently falls back to the default.
            segundoPremio = premios.has("Segundo_premio") ? premios.getString("Segundo_premio") : "";

            // numPremios counts every key in "combinacion", including the first and second prizes.
            // Three or more keys load the third prize. Cuarto and quinto load only when there are
            // exactly five keys, so a four- or six-key combination shows neither.
            if (numPremios >= 3) {
                tercerPremio = premios.has("Tercer_premio") ? premios.getString("Tercer_premio") : "";

                if (numPremios == 5) {
                    // The list is created even when the key is absent. A non-null cuartoPremio
                    // only means the five-key case, and anterior() then shows the title even over
                    // an empty list.
                    cuartoPremio = new ArrayList<>();
                    if (premios.has("Cuarto_premio")) {
                        JSONArray cuartosPremios = premios.getJSONArray("Cuarto_premio");
                        for (int i = 0; i < cuartosPremios.length(); i++)
                            cuartoPremio.add(cuartosPremios.getString(i));
                    }

                    quintoPremio = new ArrayList<>();
                    if (premios.has("Quinto_premio")) {
                        JSONArray quintosPremios = premios.getJSONArray("Quinto_premio");
                        for (int i = 0; i < quintosPremios.length(); i++)
                            quintoPremio.add(quintosPremios.getString(i));
                    }
                }
            }
            // This has its own catch so a bad "reintegros" entry does not throw away the prizes
            // already parsed. The list is replaced so no partly filled list survives.
            try {
                reintegros = new ArrayList<>();
                if (sorteo.has("reintegros")) {
                    JSONArray jsonReintegros = sorteo.getJSONArray("reintegros");
                    for (int i = 0; i < jsonReintegros.length(); ++i) reintegros.add(jsonReintegros.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A fresh list drops any entries added before the failure, and it keeps reintegros
                // non-null for anterior().
                reintegros = new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            nombre = "";
            primerPremio = "";
            segundoPremio = "";
            serie = "null";
            fraccion = "null";
            reintegros = new ArrayList<>();
        }
    }

    /**
     * Método genérico que prepara y genera la vista teniendo en cuenta la clase hija que la ha implementado.
     * <p>
     * Dependiendo de si el JSONArray recibido tiene o no premios, generará una vista u otra.
     *
     *
     * @param inflater           Infla la vista desde su archivo .xml
     * @param container          Vista contenedor
     * @param savedInstanceState Objeto que guarda una sesion anterior de esta vista
     * @return Vista correspondiente a la lotería actual
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.i(TAG, "Generando vista");
        View v;
        //Depende del valor del dato esAnterior de la loteria el fragmento tendra una vista determinada
        if (esAnterior) {
            v = anterior(inflater, container, savedInstanceState);
        } else {
            v = posterior(inflater, container, savedInstanceState);
        }
        return v;
    }

    /**
     * Genera la vista para cuando los resultados de una lotería ya se han publicado.
     *
     * @param inflater           Infla la vista desde su archivo .xml
     * @param container          Vista contenedor
     * @param savedInstanceState Objeto que guarda una sesion anterior de esta vista
     * @return Vista correspondiente a la lotería actual
     */
    private View anterior(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_loteria_anterior, container, false);

        try {

            //--- DEFINICION DE VISTAS
            TextView nombreV = layout.findViewById(R.id.txt_nombre);
            TextView primerPremioV = layout.findViewById(R.id.txt_primer_premio);
            TextView segundoPremioV = layout.findViewById(R.id.txt_segundo_premio);

            TextView tituloTercerPremioV = layout.findViewById(R.id.txt_titulo_premio3);
            TextView tituloCuartosPremiosV = layout.findViewById(R.id.txt_titulo_premio4);
            TextView tituloQuintosPremiosV = layout.findViewById(R.id.txt_titulo_premio5);
            TextView tercerPremioV = layout.findViewById(R.id.txt_tercer_premio);
            TextView fraccionV = layout.findViewById(R.id.txt_fraccion);
            TextView serieV = layout.findViewById(R.id.txt_serie);
            TextView reintegro1V = layout.findViewById(R.id.txt_reintegro1);
            TextView reintegro2V = layout.findViewById(R.id.txt_reintegro2);
            TextView reintegro3V = layout.findViewById(R.id.txt_reintegro3);

            TextView tituloPremio1V = layout.findViewById(R.id.txt_titulo_premio1);
            TextView tituloPremioEspecial = layout.findViewById(R.id.txt_titulo_especial);
            TextView tituloFraccionV = layout.findViewById(R.id.txt_titulo_fraccion);
            TextView tituloSerieV = layout.findViewById(R.id.txt_titulo_serie);
            TextView tituloPremio2V = layout.findViewById(R.id.txt_titulo_premio2);
            TextView tituloReintegrosV = layout.findViewById(R.id.txt_titulo_reintegros);
            //--- OPCIONES ACCESIBILIDAD
            SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
            boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
            // The colours are stored as strings and parsed on every use, so they must be in a
            // format Color.parseColor accepts, such as "#797979".
            String colorTexto = settings.getString("colorTexto", "#797979");
            String colorContenedor = settings.getString("colorContenedor", "#ffffff");
            // This preference holds a drawable resource id, not a colour. It is applied with
            // setBackgroundResource.
            int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

            if (accesibilidadActivada) {
                nombreV.setTextSize(24);
                tituloFraccionV.setTextSize(21);
                fraccionV.setTextSize(26);
                tituloSerieV.setTextSize(21);
                serieV.setTextSize(26);

                tituloPremio1V.setTextSize(26);
                tituloPremioEspecial.setTextSize(26);
                tituloPremio2V.setTextSize(26);
                tituloTercerPremioV.setTextSize(26);
                tituloCuartosPremiosV.setTextSize(26);
                tituloQuintosPremiosV.setTextSize(26);

                primerPremioV.setTextSize(31);
                segundoPremioV.setTextSize(31);
                tercerPremioV.setTextSize(31);

                tituloReintegrosV.setTextSize(21);
                reintegro1V.setTextSize(26);
                reintegro2V.setTextSize(26);
                reintegro3V.setTextSize(26);

                if (contrasteAlternativo) {

                    nombreV.setTextColor(Color.parseColor(colorTexto));
                    tituloPremio1V.setTextColor(Color.parseColor(colorTexto));
                    tituloPremioEspecial.setTextColor(Color.parseColor(colorTexto));
                    tituloTercerPremioV.setTextColor(Color.parseColor(colorTexto));
                    tituloCuartosPremiosV.setTextColor(Color.parseColor(colorTexto));
                    tituloQuintosPremiosV.setTextColor(Color.parseColor(colorTexto));
                    primerPremioV.setTextColor(Color.parseColor(colorTexto));
                    tercerPremioV.setTextColor(Color.parseColor(colorTexto));
                    tituloFraccionV.setTextColor(Color.parseColor(colorTexto));
                    fraccionV.setTextColor(Color.parseColor(colorTexto));
                    tituloSerieV.setTextColor(Color.parseColor(colorTexto));
                    serieV.setTextColor(Color.parseColor(colorTexto));
                    tituloPremio2V.setTextColor(Color.parseColor(colorTexto));
                    segundoPremioV.setTextColor(Color.parseColor(colorTexto));
                    tituloReintegrosV.setTextColor(Color.parseColor(colorTexto));
                    reintegro1V.setTextColor(Color.parseColor(colorTexto));
                    reintegro2V.setTextColor(Color.parseColor(colorTexto));
                    reintegro3V.setTextColor(Color.parseColor(colorTexto));

                    LinearLayout contenedorCombinacionLL = layout.findViewById(R.id.contenedor_combinacion);
                    LinearLayout contenedorEscrutinioLL = layout.findViewById(R.id.contenedor_escrutinio);

                    contenedorCombinacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    contenedorEscrutinioLL.setBackgroundColor(Color.parseColor(colorContenedor));

                }
            }

            ViewGroup escrutinioVG = layout.findViewById(R.id.escrutinio_content);

            //Establecemos los valores de los premios que se hayan cargado previamente
            nombreV.setText(nombre);
            // completarNumero pads to five digits, for example "123" becomes "00123", and longer
            // values pass unchanged. The leading space separates the number from its title.
            primerPremioV.setText(" " + completarNumero(primerPremio));
            segundoPremioV.setText(" " + completarNumero(segundoPremio));
            // tercerPremio is null when the combination had fewer than three keys. This is the
            // only place its title and value are made visible, and the guard also keeps
            // completarNumero from receiving null.
            if (tercerPremio != null) {
                tituloTercerPremioV.setVisibility(View.VISIBLE);
                tercerPremioV.setVisibility(View.VISIBLE);
                tercerPremioV.setText(completarNumero(tercerPremio));
            }

            //Si existe la lista de los cuartos premios, la generamos
            if (cuartoPremio != null) {

                // This looks up the same id as tituloCuartosPremiosV.
                TextView tvTituloCuartosPremios = layout.findViewById(R.id.txt_titulo_premio4);
                tvTituloCuartosPremios.setVisibility(View.VISIBLE);

                ViewGroup cuartosPremiosVG = layout.findViewById(R.id.contenedor_cuartos_premios);

                for (int i = 0; i < cuartoPremio.size(); i++) {

                    View premioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_premios_lnac, null);

                    //Recuperamos el numeral y lo asignamos
                    TextView tvActual = premioItem.findViewById(R.id.txt_premio);

                    String numero = cuartoPremio.get(i);
                    tvActual.setText(completarNumero(numero));
                    if (accesibilidadActivada) {
                        tvActual.setTextSize(31);
                        if (contrasteAlternativo) tvActual.setTextColor(Color.parseColor(colorTexto));
                    }

                    cuartosPremiosVG.addView(tvActual);
                }
            }

            //Si existe la lista de los quintos premios, la generamos
            if (quintoPremio != null) {

                // This looks up the same id as tituloQuintosPremiosV.
                TextView tvTituloQuintosPremios = layout.findViewById(R.id.txt_titulo_premio5);
                tvTituloQuintosPremios.setVisibility(View.VISIBLE);

                ViewGroup quintosPremiosVG = layout.findViewById(R.id.contenedor_quintos_premios);

                for (int i = 0; i < quintoPremio.size(); i++) {

                    View premioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_premios_lnac, null);

                    //Recuperamos el numeral y lo asignamos
                    TextView tvActual = premioItem.findViewById(R.id.txt_premio);

                    String numero = quintoPremio.get(i);
                    tvActual.setText(completarNumero(numero));
                    if (accesibilidadActivada) {
                        tvActual.setTextSize(31);
                        if (contrasteAlternativo) tvActual.setTextColor(Color.parseColor(colorTexto));
                    }

                    quintosPremiosVG.addView(tvActual);
                }
            }

            //Si serie o fraccion vienen como "null" las ocultamos
            if (serie.equalsIgnoreCase("null")) {
                tituloSerieV.setVisibility(View.GONE);
                serieV.setVisibility(View.GONE);
            } else {
                serieV.setText(" " + serie);
            }
            if (fraccion.equalsIgnoreCase("null")) {
                tituloFraccionV.setVisibility(View.GONE);
                fraccionV.setVisibility(View.GONE);
            } else {
                // The trailing spaces are part of the displayed text and pad the fraction value.
                fraccionV.setText(" " + fraccion + "    ");
            }

            // Only the first three reintegros are shown and any extra entries are ignored. With
            // fewer than three, the remaining views keep their layout text.
            if (reintegros.size() > 0) reintegro1V.setText(reintegros.get(0));
            if (reintegros.size() > 1) reintegro2V.setText(reintegros.get(1));
            if (reintegros.size() > 2) reintegro3V.setText(reintegros.get(2));


            //Cargamos datos plantilla escrutinio
            ViewGroup titulosEscrutinio = layout.findViewById(R.id.titulos_escrutinio);

            //--- Establecemos el tamaño de los textos
            if (accesibilidadActivada) {

                //Cambiamos los tamaños de los textos de los títulos del escrutinio
                for (int j = 0; j < titulosEscrutinio.getChildCount(); j++) {
                    // Only TextView children are restyled, and other children of the titles row
                    // are left as they are.
                    View v = titulosEscrutinio.getChildAt(j);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextSize(16);
                        if (contrasteAlternativo) ((TextView) v).setTextColor(Color.parseColor(colorTexto));

                    }
                }

                TextView tituloAcertantesV = layout.findViewById(R.id.text_titulo_acertantes);
                // With larger text sizes, the winners column title is replaced by a short label.
                tituloAcertantesV.setText("Acts");

                Button botonComprobarV = layout.findViewById(R.id.boton_comprobar_anteriores);
                botonComprobarV.setTextSize(24);
                Button botonGestionV = layout.findViewById(R.id.boton_gestion_anteriores);
                botonGestionV.setTextSize(24);
                if (contrasteAlternativo) {
                    botonComprobarV.setTextColor(Color.parseColor(colorTexto));
                    botonComprobarV.setBackgroundResource(fondoBoton);

                    botonGestionV.setTextColor(Color.parseColor(colorTexto));
                    botonGestionV.setBackgroundResource(fondoBoton);
                }
            }

            //Generamos los diversos resultados del escrutinio
            for (int j = 0; j < listaEscrutinio.size(); j++) {

                View escrutinioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_escrutinio, null);

                escrutinioVG.addView(escrutinioItem);

                //Recuperamos el tipo
                TextView tipoV = escrutinioItem.findViewById(R.id.txt_tipo);

                //Recuperamos la cantidad de ganadores
                TextView ganadoresV = escrutinioItem.findViewById(R.id.txt_ganadores);
                // The winners count is always hidden, yet it is still styled and filled below.
                // Showing it needs only this line changed.
                ganadoresV.setVisibility(View.GONE);

                //Recuperamos el valor del premio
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

                // Each entry of listaEscrutinio is read by the keys "tipo", "ganadores" and
                // "premio". A missing key gives null text.
                tipoV.setText(listaEscrutinio.get(j).get("tipo"));
                ganadoresV.setText(listaEscrutinio.get(j).get("ganadores"));
                premioV.setText(Util.valorEuros(listaEscrutinio.get(j).get("premio")));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return layout;
    }

    /**
     * Genera la vista para cuando se anuncia el próximo sorteo de la lotería.
     *
     * @param inflater           Infla la vista desde su archivo .xml
     * @param container          Vista contenedor
     * @param savedInstanceState Objeto que guarda una sesion anterior de esta vista
     * @return Vista correspondiente a la lotería actual
     */
    private View posterior(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_loteria_proximo, container, false);
        try {
            //--- DEFINICION DE VISTAS
            TextView nombreV = layout.findViewById(R.id.txt_nombre);
            TextView tituloPrecioV = layout.findViewById(R.id.txt_titulo_precio);
            TextView precioV = layout.findViewById(R.id.txt_precio);
            Button botonComprobar = layout.findViewById(R.id.boton_comprobar_decimo);
            Button botonLocalizar = layout.findViewById(R.id.boton_buscar_decimo);
            Button botonGestion = layout.findViewById(R.id.boton_gestion);
            Button botonJuego = layout.findViewById(R.id.boton_acceder_loteria);

            //--- OPCIONES ACCESIBILIDAD
            SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
            boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
            String colorTexto = settings.getString("colorTexto", "#797979");
            String colorContenedor = settings.getString("colorContenedor", "#ffffff");
            int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

            // The sizes below are in scaled pixels, which is the default unit of
            // setTextSize(float).
            if (accesibilidadActivada) {
                nombreV.setTextSize(26);
                tituloPrecioV.setTextSize(26);
                precioV.setTextSize(31);
                botonComprobar.setTextSize(24);
                botonLocalizar.setTextSize(24);
                botonGestion.setTextSize(24);
                botonJuego.setTextSize(24);

                if (contrasteAlternativo) {
                    nombreV.setTextColor(Color.parseColor(colorTexto));
                    tituloPrecioV.setTextColor(Color.parseColor(colorTexto));
                    precioV.setTextColor(Color.parseColor(colorTexto));
                    botonComprobar.setTextColor(Color.parseColor(colorTexto));
                    botonLocalizar.setTextColor(Color.parseColor(colorTexto));
                    botonGestion.setTextColor(Color.parseColor(colorTexto));
                    botonJuego.setTextColor(Color.parseColor(colorTexto));

                    botonComprobar.setBackgroundResource(fondoBoton);
                    botonLocalizar.setBackgroundResource(fondoBoton);
                    botonGestion.setBackgroundResource(fondoBoton);
                    botonJuego.setBackgroundResource(fondoBoton);

                    LinearLayout contenedor = layout.findViewById(R.id.contenedor_proximo_sorteo);
                    contenedor.setBackgroundColor(Color.parseColor(colorContenedor));
                }
            }
            //Establecemos valores
            nombreV.setText(nombre);
            precioV.setText(Util.valorEuros(precio));
        } catch (Exception e) {
            // As in anterior(), a failure leaves the view partly filled but still returned.
            e.printStackTrace();
        }
        return layout;
    }

    /**
     * Método privado que a un número se le añaden ceros a la izquierda hasta que tienen el tamaño adecuado,
     * cinco posiciones
     *
     * @param numero Número que se desea completar con ceros a la izquierda
     * @return Cadena con el número pasado por parámetro y los ceros a la izquierda
     */
    private String completarNumero(String numero) {
        while (numero.length() < 5) numero = "0" + numero;
        return numero;
    }
}
