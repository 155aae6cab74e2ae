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
 * Clase que se encarga de controlar los aspectos gráficos del juego Quintuple Plus
 */
public class QuintuplePlus extends Juego {

    public QuintuplePlus() {
    }

    public QuintuplePlus(Date fecha, boolean esPrimero, JSONArray json) {
        super(fecha,esPrimero,json);
        Log.i(TAG,"Loading");
    }

    private static final String TAG = "QuintuplePlus";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG,"Generando vista");
        View v;
        // The previous-draw layout is used when esAnterior is true, otherwise the upcoming-draw
        // layout.
        if(esAnterior){
            v = anterior(inflater,container,savedInstanceState);

        }
        else {
            v = posterior(inflater,container,savedInstanceState);
        }
        return v;
    }

    /**
     * Crea y rellena los datos de la vista correspondiente a la descripción de los datos del
     * sorteo anterior del juego.
     * @param container contenedor padre de la vista.
     * @param savedInstanceState objeto con capacidad de serialización para traspasar instancia
     *                           entre actividades.
     * @return Vista con datos
     */
    private View anterior(LayoutInflater inflater, @Nullable ViewGroup container,
                          @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_quintuple_anterior, container, false);
        // Any failure lands in the catch and the layout is still returned. Styling runs before the
        // data is filled, so a parsing error leaves a styled view with empty numbers.
        try{
                //cargo el layout y asigno a cada text view su lugar
                TextView tvNum1 = layout.findViewById(R.id.txt_num1);
                TextView tvNum2 = layout.findViewById(R.id.txt_num2);
                TextView tvNum3 = layout.findViewById(R.id.txt_num3);
                TextView tvNum4 = layout.findViewById(R.id.txt_num4);
                TextView tvNum5 = layout.findViewById(R.id.txt_num5);
                TextView tvNum6 = layout.findViewById(R.id.txt_num6);
                TextView apuestasTituloV = layout.findViewById(R.id.txt_titulo_apuestas);
                TextView recaudacionTituloV = layout.findViewById(R.id.txt_titulo_recaudacion);
                TextView boteTituloV = layout.findViewById(R.id.txt_titulo_bote);
                TextView premiosTituloV = layout.findViewById(R.id.txt_titulo_premios);
                TextView apuestasV = layout.findViewById(R.id.txt_apuestas);
                TextView recaudacionV = layout.findViewById(R.id.txt_recaudacion);
                TextView boteV = layout.findViewById(R.id.txt_bote);
                TextView premiosV = layout.findViewById(R.id.txt_premios);

                //cargo el shared preferences donde se guardaron las preferencias de accesibilidad
                SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
                boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
                String colorTexto = settings.getString("colorTexto", "#797979");
                String colorContenedor = settings.getString("colorContenedor", "#ffffff");
                // circulo is a drawable resource id saved as an int, and R.drawable.circulo is the
                // fallback.
                int circulo = settings.getInt("circulo",R.drawable.circulo);
                //compruebo los parámetros de accesibilidad para configurar la vista
                if(accesibilidadActivada){
                    //aumento la letra de los números correspondientes a la combinacion
                    ViewGroup tablaBolas1 = layout.findViewById(R.id.colum1);
                    //recorro los items de la tabla
                    for(int i=0;i<tablaBolas1.getChildCount();i++){
                        // Every child of colum1 must be a ViewGroup, or the cast throws and the
                        // rest of the view stays unstyled.
                        ViewGroup subContenedor = (ViewGroup) tablaBolas1.getChildAt(i);
                        //recorro los textView hijos de los items
                        for(int j=0;j<subContenedor.getChildCount();j++){
                            View child = subContenedor.getChildAt(j);
                            //si el hijo es un textView lo configuro
                            if (child instanceof TextView) {
                                ((TextView)child).setTextSize(20f);
                                // The params are changed in place without requestLayout. That
                                // works because the view is not attached yet, so the first layout
                                // picks them up. A parent whose params are not MarginLayoutParams
                                // throws ClassCastException.
                                LinearLayout.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((TextView)child).getLayoutParams();
                                // setMargins takes raw pixels, not dp.
                                mlp.setMargins(26, 0, 0, 0);
                                if(contrasteAlternativo){
                                    ((TextView)child).setTextColor(Color.parseColor(colorTexto));
                                    // Only children at odd positions (1, 3, ...) of each row get
                                    // the circle background; the even ones keep theirs.
                                    if(j%2!=0) ((TextView) child).setBackgroundResource(circulo);
                                }
                            }
                        }
                    }
                    //segunda tabla, igual que la primera
                    ViewGroup tablaBolas2 = layout.findViewById(R.id.colum2);
                    for(int i=0;i<tablaBolas2.getChildCount();i++){
                        View item = tablaBolas2.getChildAt(i);
                        /*si el item es un LinearLayout le coloco un padding para que se vea
                         más agrupada la información.*/
                        if(item instanceof LinearLayout){
                            ((LinearLayout) item).setPadding(0,0,0,5);
                        }
                        // The instanceof check above only guards the padding, not this cast.
                        ViewGroup subContenedor = (ViewGroup) tablaBolas2.getChildAt(i);
                        for(int j=0;j<subContenedor.getChildCount();j++){
                            View child = subContenedor.getChildAt(j);
                            if(child instanceof TextView){
                                ((TextView)child).setTextSize(20f);
                                LinearLayout.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((TextView)child).getLayoutParams();
                                mlp.setMargins(26, 0, 0, 0);
                                if(contrasteAlternativo){
                                    ((TextView)child).setTextColor(Color.parseColor(colorTexto));
                                    if(j%2!=0) ((TextView) child).setBackgroundResource(circulo);
                                }
                            }
                        }
                    }
                    //quito los márgenes del número del segundo clasificado (no está en ninguna tabla)
                    LinearLayout.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tvNum6.getLayoutParams();
                    // tvNum6 sits outside both tables, so the 26 px margin given to the table
                    // numbers is not applied to it.
                    mlp.setMargins(0, 0, 0, 0);

                    //cambio la orientación de los contenedores de carrera
                    LinearLayout contenedorCarreras = layout.findViewById(R.id.contenedor_carreras);
                    // With accessibility on, the race containers stack vertically to make room for
                    // the larger text.
                    contenedorCarreras.setOrientation(LinearLayout.VERTICAL);

                    //aumento el tamaño de los textView de recaudación
                    apuestasTituloV.setTextSize(16f);
                    recaudacionTituloV.setTextSize(16f);
                    boteTituloV.setTextSize(16f);
                    premiosTituloV.setTextSize(16f);
                    apuestasV.setTextSize(16f);
                    recaudacionV.setTextSize(16f);
                    boteV.setTextSize(16f);
                    premiosV.setTextSize(16f);

                    // Color.parseColor throws IllegalArgumentException on a malformed stored
                    // colour, and that is caught at the end of the method.
                    if (contrasteAlternativo) {
                        //modifico los colores de los textView
                        apuestasTituloV.setTextColor(Color.parseColor(colorTexto));
                        recaudacionTituloV.setTextColor(Color.parseColor(colorTexto));
                        boteTituloV.setTextColor(Color.parseColor(colorTexto));
                        premiosTituloV.setTextColor(Color.parseColor(colorTexto));
                        apuestasV.setTextColor(Color.parseColor(colorTexto));
                        recaudacionV.setTextColor(Color.parseColor(colorTexto));
                        boteV.setTextColor(Color.parseColor(colorTexto));
                        premiosV.setTextColor(Color.parseColor(colorTexto));
                        //cambio el color de fondo de los contenedores
                        LinearLayout contenedorCombinacionLL = (LinearLayout)layout.findViewById(R.id.contenedor_combinacion);
                        LinearLayout contenedorRecaudacionLL = (LinearLayout)layout.findViewById(R.id.contenedor_recaudacion);
                        LinearLayout contenedorEscrutinioLL = (LinearLayout)layout.findViewById(R.id.contenedor_escrutinio);
                        contenedorCombinacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                        contenedorRecaudacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
                        contenedorEscrutinioLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    }
                }
                //cargo donde se dibujará el escrutinio
                ViewGroup escrutinioVG = layout.findViewById(R.id.escrutinio_content);
                //ahora modifico el formato en el que tenemos los datos de la combinacion para ser mostrados en los text view de forma correcta
                String combinacionGanadora = combinacion.substring(0,combinacion.indexOf("C")-1);
                // Fewer than five parts makes numeros[4] throw ArrayIndexOutOfBoundsException, so
                // tvNum5 and later fields stay unset.
                String[] numeros = combinacionGanadora.split(" - ");
                // The number starting two places after "C", of one or two digits, is read: in the
                // example above that is "5" at index 20.
                String segundoClasificado = combinacion.substring(combinacion.indexOf("C")+2).split("\\D")[0];

                tvNum1.setText(numeros[0]);
                tvNum2.setText(numeros[1]);
                tvNum3.setText(numeros[2]);
                tvNum4.setText(numeros[3]);
                tvNum5.setText(numeros[4]);
                tvNum6.setText(segundoClasificado);
                apuestasV.setText(Util.valorEuros(apuestas));
                recaudacionV.setText(Util.valorEuros(recaudacion));
                boteV.setText(Util.valorEuros(fondoBote));
                premiosV.setText(Util.valorEuros(premios));
                ViewGroup titulosEscrutinio = layout.findViewById(R.id.titulos_escrutinio);
                //si la accesibilidad está activada configuro el escrutinio
                if(accesibilidadActivada){
                    for(int i=0;i<titulosEscrutinio.getChildCount();i++){
                        View titulo = titulosEscrutinio.getChildAt(i);
                        if(titulo instanceof TextView){
                            ((TextView)titulo).setTextSize(16f);
                            if(contrasteAlternativo){
                                ((TextView)titulo).setTextColor(Color.parseColor(colorTexto));
                            }
                        }
                    }
                    TextView  tituloAcertantesV = layout.findViewById(R.id.text_titulo_acertantes);
                    // The shorter title makes room for the 16sp header text.
                    tituloAcertantesV.setText("Acts");
                }
                for(int i=0;i<listaEscrutinio.size();i++){
                    // With a null parent, the layout_ attributes of the item's root are dropped,
                    // and addView gives it default layout params.
                    View escrutinioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_escrutinio,null);
                    escrutinioVG.addView(escrutinioItem);
                    TextView tipoV = escrutinioItem.findViewById(R.id.txt_tipo);
                    TextView ganadoresV = escrutinioItem.findViewById(R.id.txt_ganadores);
                    TextView premioV = escrutinioItem.findViewById(R.id.txt_premio);
                    if(accesibilidadActivada){
                        tipoV.setTextSize(16f);
                        ganadoresV.setTextSize(16f);
                        premioV.setTextSize(16f);
                        if(contrasteAlternativo){
                            tipoV.setTextColor(Color.parseColor(colorTexto));
                            ganadoresV.setTextColor(Color.parseColor(colorTexto));
                            premioV.setTextColor(Color.parseColor(colorTexto));
                        }
                    }
                    String tipo = listaEscrutinio.get(i).get("tipo");
                    //elimino las palabras que no son necesarias para que resulte más fácil comprender el escrutinio
                    tipo=tipo.replace(" Números", "");
                    tipo=tipo.replace(" solo", "");
                    tipo=tipo.replace(" resguardo", "");
                    tipo=tipo.replace(" Números", "");
                    tipo=tipo.replace(" Caballos", "");
                    tipo=tipo.replace(" Ganadores", "Gan.");
                    tipo=tipo.replace("Carrera", "");
                    tipo=tipo.replace(" Ganador", "");
                    tipoV.setText(tipo);
                    ganadoresV.setText(listaEscrutinio.get(i).get("ganadores"));
                    premioV.setText(Util.valorEuros(listaEscrutinio.get(i).get("premio")));
                }
                // Both exits return the same inflated view, filled or not.
                return layout;
            }catch(Exception e){
                e.printStackTrace();
            }
        return layout;
    }
    /**
     * Crea y rellena los datos de la vista correspondiente a la descripción de los datos del
     * siguiente sorteo del juego.
     * @param container contenedor padre de la vista.
     * @param savedInstanceState objeto con capacidad de serialización para traspasar instancia
     *                           entre actividades.
     * @return Vista con datos
     */
    private View posterior(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_quintuple_proximo, container, false);
        try{
            TextView boteV = layout.findViewById(R.id.txt_bote);
            TextView tituloBoteV = layout.findViewById(R.id.txt_titulo_bote);
            Button botonJuego = layout.findViewById(R.id.boton_acceder_quintuple);

            SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
            boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
            String colorTexto = settings.getString("colorTexto", "#797979");
            String colorContenedor = settings.getString("colorContenedor", "#ffffff");
            // fondoBoton is a drawable resource id, and R.drawable.selector_boton is the fallback.
            int fondoBoton = settings.getInt("fondoBoton",R.drawable.selector_boton);

            if(accesibilidadActivada){
                boteV.setTextSize(31f);
                tituloBoteV.setTextSize(26f);
                botonJuego.setTextSize(24f);
                if(contrasteAlternativo){
                    boteV.setTextColor(Color.parseColor(colorTexto));
                    tituloBoteV.setTextColor(Color.parseColor(colorTexto));
                    botonJuego.setTextColor(Color.parseColor(colorTexto));
                    botonJuego.setBackgroundResource(fondoBoton);
                    LinearLayout contenedor =  layout.findViewById(R.id.contenedor_bote);
                    contenedor.setBackgroundColor(Color.parseColor(colorContenedor));
                }
            }

            // The jackpot text is set last, so an exception while styling leaves it empty.
            boteV.setText(bote);
        }catch(Exception e){
            e.printStackTrace();
        }

        return layout;
    }
}
