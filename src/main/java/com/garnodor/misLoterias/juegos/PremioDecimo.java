/*
 * Shows the prize result for a single checked number as a fragment. Every value comes from the
 * fragment's arguments Bundle and is read in onCreateView. That method fills the
 * activity_premio_decimo layout and applies accessibility text sizes and colours from the
 * "preferencias" SharedPreferences. Optional parts are made visible only when their data calls for
 * it: draw name, fraccion/serie, the awarded fraccion/serie, the provisional notice and the tax
 * notice. The back button pops this fragment off the back stack.
 */
package com.garnodor.misLoterias.juegos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.TrackedFragment;
import com.garnodor.misLoterias.utilidad.Util;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;

public class PremioDecimo extends TrackedFragment {

    private boolean accesibilidadActivada = false;

    private String url;
    private String primerPremio;
    private String diaSemana;
    private String fechaParaMostrar;
    private String sorteo;
    private boolean provisional;
    private String numero;
    private String fraccion;
    private String serie;
    private String sorteoTipo;
    private boolean premioEspecial, premioGordo;
    private String premio;
    private String fraccionEspecial;
    private String serieEspecial;
    private String importe;

    /**
     * View references assigned in onCreateView and used only while building the screen.
     */
    TextView tituloJuegoView,
            nombreView,
            tituloNumeroView,
            tituloPremioView,
            numeroView,
            premioView,
            recuerdeProvisionalView,
            cambiosFiscalesView,
            diaSemanaView,
            fechaView,
            tituloFraccionView,
            tituloSerieView,
            tituloFraccionPremiadaView,
            tituloSeriePremiadaView;

    JSONArray jsonArrayPremio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_premio_decimo, container, false);

        // The arguments must exist and carry every key read here. sorteoTipo, fraccion and serie
        // are compared with equals below, so a missing string key ends in NullPointerException,
        // which nothing here catches.
        provisional = getArguments().getBoolean("provisional");
        diaSemana = getArguments().getString("diaSemana");
        fechaParaMostrar = getArguments().getString("fechaParaMostrar");
        numero = getArguments().getString("numero");
        fraccion = getArguments().getString("fraccion");
        serie = getArguments().getString("serie");
        sorteoTipo = getArguments().getString("sorteoTipo");
        premioEspecial = getArguments().getBoolean("premioEspecial");
        premioGordo = getArguments().getBoolean("premioGordo");
        premio = getArguments().getString("premio");
        fraccionEspecial = getArguments().getString("fraccionEspecial");
        serieEspecial = getArguments().getString("serieEspecial");

        tituloJuegoView = view.findViewById(R.id.txt_juego);
        nombreView = view.findViewById(R.id.txt_nombre);
        tituloNumeroView = view.findViewById(R.id.txt_titulo_numero);
        tituloPremioView = view.findViewById(R.id.txt_titulo_premio);
        numeroView = view.findViewById(R.id.txt_numero);
        premioView = view.findViewById(R.id.txt_premio);
        recuerdeProvisionalView = view.findViewById(R.id.txt_recuerde_provisional);
        // The provisional notice is only ever shown, never hidden, so when provisional is false it
        // keeps the visibility set in the layout.
        if (provisional) {
            recuerdeProvisionalView.setVisibility(View.VISIBLE);
        }
        cambiosFiscalesView = view.findViewById(R.id.txt_cambios_fiscales);
        diaSemanaView = view.findViewById(R.id.txt_dia_semana);
        fechaView = view.findViewById(R.id.txt_fecha);
        tituloFraccionView = view.findViewById(R.id.txt_titulo_fraccion);
        tituloSerieView = view.findViewById(R.id.txt_titulo_serie);
        tituloFraccionPremiadaView = view.findViewById(R.id.txt_titulo_fraccion_premiada);
        tituloSeriePremiadaView = view.findViewById(R.id.txt_titulo_serie_premiada);


        SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);

        accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
        boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
        String colorTexto = settings.getString("colorTexto", "#797979");
        // background colours the whole screen root, while colorContenedor colours only the inner
        // panel.
        String background = settings.getString("background", "#505050");
        String colorContenedor = settings.getString("colorContenedor", "#ffffff");
        int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

        if (accesibilidadActivada) {

            tituloJuegoView.setTextSize(28);
            tituloNumeroView.setTextSize(26);
            tituloPremioView.setTextSize(26);
            numeroView.setTextSize(31);
            premioView.setTextSize(31);
            recuerdeProvisionalView.setTextSize(18);
            cambiosFiscalesView.setTextSize(18);
            diaSemanaView.setTextSize(24);
            fechaView.setTextSize(24);
            tituloFraccionView.setTextSize(21);
            tituloSerieView.setTextSize(21);
            tituloFraccionPremiadaView.setTextSize(21);
            tituloSeriePremiadaView.setTextSize(21);

            if (contrasteAlternativo) {
                tituloJuegoView.setTextColor(Color.parseColor(colorTexto));
                tituloNumeroView.setTextColor(Color.parseColor(colorTexto));
                tituloPremioView.setTextColor(Color.parseColor(colorTexto));
                numeroView.setTextColor(Color.parseColor(colorTexto));
                premioView.setTextColor(Color.parseColor(colorTexto));
                recuerdeProvisionalView.setTextColor(Color.parseColor(colorTexto));
                cambiosFiscalesView.setTextColor(Color.parseColor(colorTexto));
                diaSemanaView.setTextColor(Color.parseColor(colorTexto));
                fechaView.setTextColor(Color.parseColor(colorTexto));
                tituloFraccionView.setTextColor(Color.parseColor(colorTexto));
                tituloSerieView.setTextColor(Color.parseColor(colorTexto));
                tituloFraccionPremiadaView.setTextColor(Color.parseColor(colorTexto));
                tituloSeriePremiadaView.setTextColor(Color.parseColor(colorTexto));

                RelativeLayout fondoRL = view.findViewById(R.id.fondo);
                LinearLayout contenedorDecimoLL = view.findViewById(R.id.contenedor_decimo);

                fondoRL.setBackgroundColor(Color.parseColor(background));
                contenedorDecimoLL.setBackgroundColor(Color.parseColor(colorContenedor));

            }
        }

        // An empty sorteoTipo leaves the name view with its layout visibility.
        if (!sorteoTipo.equals("")) {
            nombreView.setVisibility(View.VISIBLE);
            nombreView.setText(sorteoTipo);
        }

        numeroView.setText(numero);

        // Starts as the current time, so if fechaParaMostrar does not match "yyyy-MM-dd HH:mm:ss"
        // the screen shows today's date instead of failing.
        Date fechaSorteoActual = new Date();
        try {
            fechaSorteoActual = Util.getFechaDateFormateada(fechaParaMostrar, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        diaSemanaView.setText(diaSemana);
        fechaView.setText(Util.getFechaStringFormateada(fechaSorteoActual, "dd/MM/yyyy"));

        Button botonVolver = view.findViewById(R.id.boton_volver);
        // popBackStackImmediate removes this fragment at once and returns to the screen below it
        // on the back stack.
        botonVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        // The block is shown when either value is non-empty; the empty one is still displayed, as
        // blank text.
        if (!fraccion.equals("") || !serie.equals("")) {
            LinearLayout fraccionSerieView = view.findViewById(R.id.fraccion_serie);
            TextView fraccionView = view.findViewById(R.id.txt_fraccion);
            TextView serieView = view.findViewById(R.id.txt_serie);

            fraccionSerieView.setVisibility(View.VISIBLE);
            fraccionView.setText(fraccion);
            serieView.setText(serie);

            if (accesibilidadActivada) {
                fraccionView.setTextSize(26);
                serieView.setTextSize(26);
                if (contrasteAlternativo) {
                    fraccionView.setTextColor(Color.parseColor(colorTexto));
                    serieView.setTextColor(Color.parseColor(colorTexto));
                }
            }
        }
        // premio is an integer string formatted by Util.valorEurosCentimos; Integer.valueOf below
        // throws NumberFormatException for a non-integer or a value past Integer.MAX_VALUE.
        premioView.setText(Util.valorEurosCentimos(premio));
        // Any positive prize reveals the tax notice; "0" leaves it as in the layout.
        if (Integer.valueOf(premio) > 0) {
            cambiosFiscalesView.setVisibility(View.VISIBLE);
        }

        // premioEspecial takes precedence, so when both flags are set only the title changes and
        // the awarded fraccion/serie stay hidden. The local tituloPremioView refers to the same
        // view as the field.
        if (premioEspecial) {
            TextView tituloPremioView = view.findViewById(R.id.txt_titulo_premio);
            tituloPremioView.setText(R.string.premio_especial);
        } else if (premioGordo) {
            // The awarded fraccion and serie views get no accessibility sizing or colour, only the
            // titles styled earlier.
            LinearLayout fraccionSerieView = view.findViewById(R.id.fraccion_serie_premiados);
            TextView fraccionView = view.findViewById(R.id.txt_fraccion_premiada);
            TextView serieView = view.findViewById(R.id.txt_serie_premiada);

            fraccionSerieView.setVisibility(View.VISIBLE);
            fraccionView.setText(fraccionEspecial);
            serieView.setText(serieEspecial);
        }


        // The back button is styled last, after its listener, and uses the same preference rules
        // as the rest of the screen.
        if (accesibilidadActivada) {

            botonVolver.setTextSize(24);

            if (contrasteAlternativo) {
                botonVolver.setTextColor(Color.parseColor(colorTexto));
                botonVolver.setBackgroundResource(fondoBoton);
            }

        }

        return view;
    }
}
