/*
 * A fragment that shows one number with its weekday and draw date above a list of sales points. It
 * also shows a line whose text depends on the terminal flag. All data comes from its arguments,
 * including listaPuntos, a list of string maps keyed by the TAG_ constants. The same list feeds
 * both the row adapter and the click handler. Tapping a row copies that point's fields into a new
 * bundle and replaces fragment_container with InfoPuntoVenta, on the back stack.
 */
package com.garnodor.misLoterias.juegos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.TrackedFragment;
import com.garnodor.misLoterias.geolocalizacion.InfoPuntoVenta;
import com.garnodor.misLoterias.utilidad.Util;
import com.garnodor.misLoterias.views.ListItemDistancia;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListadoLocalizacionDecimo extends TrackedFragment {
    
    /**
     * Keys of each point map in listaPuntos. The click handler reads them and republishes some
     * under different bundle names.
     */
    public final static String TAG_LATITUD = "lat";
    public final static String TAG_LONGITUD = "lng";
    public final static String TAG_DIRECCION = "direccion";
    public final static String TAG_CODIGO_CONMIGO = "codigoConmigo";
    public final static String TAG_DISTANCIA = "distancia";
    public final static String TAG_CALIFICACION = "calificacionPunto";
    public final static String TAG_ADMIN = "admon";
    public final static String TAG_TELEFONO = "telefono";
    public final static String TAG_EMAIL = "email";
    public final static String TAG_URL = "url";
    public final static String TAG_CP = "cp";
    public final static String TAG_DIRECCION_L = "direccionl";
    public final static String TAG_LOCALIDAD_L = "localidadl";
    public final static String TAG_ADMIN_L = "admonl";
    public final static String TAG_LOCALIDAD = "localidad";
    public final static String TAG_PROVINCIA = "provincia";

    /**
     * Replaced in onCreateView by the list from the arguments. The adapter and the click handler
     * then share one list, so row positions index it directly.
     */
    ArrayList<HashMap<String, String>> listaPuntos = new ArrayList<>();
    private BaseAdapter baseAdapter;
    String diaSemana, fechaParaMostrar, numero, series, sorteo, url;
    boolean terminal;
    TextView numeroView, diaSemanaView, fechaView, tituloJuegoView, tituloNumeroView, terminalView;
    ListView listaView;
    private boolean accesibilidadActivada = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_listado_localizacion_decimo, container, false);

        diaSemana = getArguments().getString("diaSemana");
        fechaParaMostrar = getArguments().getString("fechaParaMostrar");
        numero = getArguments().getString("numero");
        // Defaults to false when absent, which selects the plain availability text instead of the
        // terminal one.
        terminal = getArguments().getBoolean("terminal", false);
        series = getArguments().getString("series");
        // The argument must hold an ArrayList of HashMap<String, String>. The cast is unchecked,
        // so a different element type fails only when a row is read.
        listaPuntos = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("listaPuntos");
        listaView = (ListView) view.findViewById(R.id.listview_admins);

        numeroView = (TextView) view.findViewById(R.id.txt_numero_decimo);
        numeroView.setText(numero);
        diaSemanaView = (TextView) view.findViewById(R.id.txt_dia_semana);
        fechaView = (TextView) view.findViewById(R.id.txt_fecha);
        tituloJuegoView = (TextView) view.findViewById(R.id.txt_juego);
        tituloNumeroView = (TextView) view.findViewById(R.id.txt_titulo_numero);
        terminalView = (TextView) view.findViewById(R.id.txt_terminal);

        /************ ACCESIBILIDAD ************/
        SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // Kept in a field, though in this class it is read only here.
        accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
        boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
        String colorTexto = settings.getString("colorTexto", "#797979");
        String background = settings.getString("background", "#505050");
        String colorContenedor= settings.getString("colorContenedor", "#ffffff");

        if (accesibilidadActivada) {
            tituloJuegoView.setTextSize(28);
            tituloNumeroView.setTextSize(26);
            numeroView.setTextSize(31);
            diaSemanaView.setTextSize(24);
            fechaView.setTextSize(24);
            terminalView.setTextSize(20);

            // Contrast colours apply only when accessibility is also on. Each colour falls back to
            // its default when the preference is missing.
            if (contrasteAlternativo) {
                tituloJuegoView.setTextColor(Color.parseColor(colorTexto));
                tituloNumeroView.setTextColor(Color.parseColor(colorTexto));
                numeroView.setTextColor(Color.parseColor(colorTexto));
                diaSemanaView.setTextColor(Color.parseColor(colorTexto));
                fechaView.setTextColor(Color.parseColor(colorTexto));
                terminalView.setTextColor(Color.parseColor(colorTexto));


                // Looked up only in this branch, since only the contrast theme recolours the
                // background and the number's container.
                RelativeLayout fondoRL =(RelativeLayout)view.findViewById(R.id.fondo);
                LinearLayout contenedorDecimoLL=(LinearLayout)view.findViewById(R.id.contenedor_decimo);

                fondoRL.setBackgroundColor(Color.parseColor(background));
                contenedorDecimoLL.setBackgroundColor(Color.parseColor(colorContenedor));
            }
        }

        numeroView.setText(numero);

        if (terminal) {
            terminalView.setText(getResources().getString(R.string.numero_disponible_en_terminal));
        } else {
            terminalView.setText(getResources().getString(R.string.numero_disponible_en));
        }

        // Fallback if parsing fails. If fechaParaMostrar is not in yyyy-MM-dd HH:mm:ss form, the
        // exception is printed and the header shows today's date.
        Date fechaSorteoActual = new Date();

		try {
			fechaSorteoActual = Util.getFechaDateFormateada(fechaParaMostrar, "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}

        diaSemanaView.setText(diaSemana);
        fechaView.setText(Util.getFechaStringFormateada(fechaSorteoActual, "dd/MM/yyyy"));

        // ListItemDistancia builds the rows from the same list the click handler indexes.
        baseAdapter = new ListItemDistancia(getActivity(), listaPuntos);
        listaView.setAdapter(baseAdapter);

        listaView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // Row position maps straight to the list index because adapter and handler share
                // listaPuntos.
                HashMap<String, String> punto = listaPuntos.get(position);

                // The manager that holds this fragment, so InfoPuntoVenta takes this fragment's
                // place in fragment_container.
                FragmentManager fragmentManager = getFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();

                // Always true from this screen, set alongside the point's fields.
                bundle.putBoolean("localizacionDecimo", true);

                bundle.putString("calificacionPunto", punto.get(TAG_CALIFICACION));

                //PUNTO DE VENTA
                bundle.putString("admin", punto.get(TAG_ADMIN));
                bundle.putString("codigoConmigo", punto.get(TAG_CODIGO_CONMIGO));
                bundle.putString("direccion", punto.get(TAG_DIRECCION));
                bundle.putString("lat", punto.get(TAG_LATITUD));
                bundle.putString("lng", punto.get(TAG_LONGITUD));
                bundle.putString("cp", punto.get(TAG_CP));
                bundle.putString("localidad", punto.get(TAG_LOCALIDAD));
                bundle.putString("provincia", punto.get(TAG_PROVINCIA));
                bundle.putString("telefono", punto.get(TAG_TELEFONO));
                bundle.putString("email", punto.get(TAG_EMAIL));
                // The map's "url" value is passed on as "web", just as "admon" is passed on as
                // "admin". Any key missing from the map puts a null string in the bundle.
                bundle.putString("web", punto.get(TAG_URL));

                Fragment fragment = new InfoPuntoVenta();
                fragment.setArguments(bundle);

                fragmentTransaction.replace(R.id.fragment_container, fragment);
                // On the back stack, so Back pops InfoPuntoVenta and returns to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return view;
    }

}
