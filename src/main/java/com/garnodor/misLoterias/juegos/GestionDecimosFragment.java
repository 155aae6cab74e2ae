/*
 * Manages a list of ticket records: it shows the stored entries sorted by draw date and lets the
 * user add, edit, check and delete them. onCreateView reads the display preferences and wires the
 * buttons. It then runs TestDatabase, which opens and closes the store off the main thread before
 * mostrarDecimos builds the list. The add and edit dialogs share one layout and put their widgets
 * into the same fields, so configEditNumDecimo, configEditDecimales, camposValidos and
 * onActivityResult always act on whichever dialog was opened last. A draw date is kept only when a
 * URL lookup for that day returns an array, and saving uses the values camposValidos has just
 * validated.
 */
package com.garnodor.misLoterias.juegos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.TrackedFragment;
import com.garnodor.misLoterias.geolocalizacion.DataManager;
import com.garnodor.misLoterias.objetos.ObjetoDecimo;
import com.garnodor.misLoterias.persistencia.JSONParser;
import com.garnodor.misLoterias.utilidad.Util;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Fragment whose fields act as shared scratch state between its dialogs, the date lookup, the
 * scanner result and validation. A handler that opens a dialog rebinds these fields, and the
 * others read them later.
 */
public class GestionDecimosFragment extends TrackedFragment {

    /**
     * Inflated fragment layout; mostrarDecimos looks up its container in it every time the list is
     * rebuilt.
     */
    private View rootView;
    /**
     * Colour strings passed to Color.parseColor when contrast mode is on; the defaults below apply
     * when no preference has been saved.
     */
    private String colorTexto;
    private String background;
    private String colorContenedor;
    /**
     * Drawable resource id used as the button background in contrast mode.
     */
    private int fondoBoton;
    /**
     * Only takes effect inside an accesibilidadActivada check; every contrast block in this class
     * is nested in one.
     */
    private boolean contrasteAlternativo;
    /**
     * Store created in onCreateView and used by TestDatabase and mostrarDecimos; the dialog
     * handlers create their own DataManager instead.
     */
    DataManager datosDecimos;
    /**
     * Scratch date parts overwritten by inicializarDatePicker (month 0-based) and getFechaActual
     * (month 1-based), so no caller should rely on them between calls.
     */
    int anio;
    int mes;
    int dia;
    /**
     * Values set by camposValidos, or by the check handler from a stored record, and read when a
     * record is built.
     */
    String fraccion;
    String serie;
    String importe;
    String fechaParaMostrar;
    String numero;
    /**
     * Zero-padded year, month and day from formatFecha, used for the lookup query and for the
     * dd/MM/yyyy text.
     */
    String anioSorteo;
    String mesSorteo;
    String diaSorteo;
    /**
     * Draw date as yyyyMMdd; reformatFecha and the check handler cut it by fixed positions.
     */
    String fechaSorteo;
    /**
     * Written on the background thread and read in onPostExecute; null means the chosen date was
     * rejected.
     */
    JSONArray jsonArrayFecha;
    String diaSemana;
    String numSorteo;
    /**
     * Date text of the open dialog; camposValidos treats an empty text as no date chosen.
     */
    private TextView fechaT;
    ImageView botonEscanear;
    /**
     * Values from the last scanner result, copied into the dialog fields in onActivityResult.
     */
    String codigoCamara = "";
    String serieCamara = "";
    String fraccionCamara = "";
    EditText editNumDecimo;
    EditText editSerie;
    EditText editFraccion;
    EditText editImporte;
    /**
     * Rebound each time the add or edit dialog opens, so the shared helpers see the current
     * dialog's widgets.
     */
    private EditText nombreE;
    private EditText numeroE;
    private EditText fraccionE;
    private EditText serieE;
    private EditText importeE;
    DatePicker datePicker;
    private Date fecha;
    private boolean fechaAnterior = false;
    /**
     * Re-entry guard for the amount watcher: false marks the next text change as made by the
     * watcher itself.
     */
    protected boolean userChanged = true;
    protected boolean accesibilidadActivada = false;

    /**
     * Request code that onActivityResult matches to know a result came from the scanner.
     */
    public static final int RECUPERAR_DATOS_ESCANER = 100;

    /**
     * Builds the screen. It reads preferences, wires the "new" and back buttons, applies
     * accessibility styling and starts TestDatabase, whose completion fills the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gestion_decimos, container, false);

        // Must exist before TestDatabase runs, because that task opens and closes this same
        // instance.
        datosDecimos = new DataManager(getActivity());

        // Private preferences file; each read falls back to the default given when the key is
        // missing.
        SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
        contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
        colorTexto = settings.getString("colorTexto", "#797979");
        background = settings.getString("background", "#505050");
        colorContenedor = settings.getString("colorContenedor", "#ffffff");
        fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

        // Opens a fresh add dialog on each click and rebinds the shared widget fields to it.
        Button botonNuevo = (Button)rootView.findViewById(R.id.boton_nuevo);
        botonNuevo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Dialog per click, so listeners from earlier dialogs stay on widgets that
                // are no longer shown.
                final Dialog nuevoDecimo = new Dialog(getActivity(), R.style.CustomAlert);
                nuevoDecimo.setContentView(R.layout.dialog_decimo);
                TextView tituloT = (TextView)nuevoDecimo.findViewById(R.id.text_titulo_editor);
                tituloT.setText(R.string.nuevo_decimo);
                nuevoDecimo.show();

                // These assignments must run before configEditNumDecimo and configEditDecimales,
                // which attach listeners to whatever these fields hold at that moment.
                fechaT = (TextView)nuevoDecimo.findViewById(R.id.text_fecha);
                nombreE = (EditText)nuevoDecimo.findViewById(R.id.edit_nombre_decimo);
                numeroE = (EditText)nuevoDecimo.findViewById(R.id.edit_numero_decimo);
                fraccionE = (EditText)nuevoDecimo.findViewById(R.id.edit_fraccion);
                serieE = (EditText)nuevoDecimo.findViewById(R.id.edit_serie);
                importeE = (EditText)nuevoDecimo.findViewById(R.id.edit_importe);

                // Scanning hides the dialog, starts the scanner activity and shows the dialog
                // again. The result arrives later in onActivityResult, which writes into the
                // shared fields that still point at this dialog.
                botonEscanear = (ImageView)nuevoDecimo.findViewById(R.id.bt_escanear);
                botonEscanear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nuevoDecimo.dismiss();
                        lanzarCamara();
                        nuevoDecimo.show();
                    }
                });
                // Pads the number to five digits whenever focus moves on or off the number field.
                configEditNumDecimo();

                TextView textoNombreT = (TextView)nuevoDecimo.findViewById(R.id.text_nombre);
                TextView textoNumeroT = (TextView)nuevoDecimo.findViewById(R.id.text_numero);
                TextView textoFraccionT = (TextView)nuevoDecimo.findViewById(R.id.text_fraccion);
                TextView textoSerie = (TextView)nuevoDecimo.findViewById(R.id.text_serie);
                TextView textoImporte = (TextView)nuevoDecimo.findViewById(R.id.text_importe);
                final TextView textofechaT = (TextView)nuevoDecimo.findViewById(R.id.text_titulo_fecha);

                // Accessibility mode enlarges the text and shortens the fraction label; contrast
                // colours are applied only inside it.
                if(accesibilidadActivada){
                    tituloT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    fechaT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                    nombreE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
                    nombreE.setHint("Nombre d\u00e9cimo");
                    numeroE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                    fraccionE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                    serieE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                    importeE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                    textoNombreT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textoNumeroT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textoFraccionT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textoFraccionT.setText("Fracc:");
                    textoSerie.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textoImporte.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textofechaT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    if(contrasteAlternativo){
                        tituloT.setTextColor(Color.parseColor(colorTexto));
                        fechaT.setTextColor(Color.parseColor(colorTexto));
                        fechaT.setBackgroundColor(Color.parseColor(background));
                        nombreE.setTextColor(Color.parseColor(colorTexto));
                        numeroE.setTextColor(Color.parseColor(colorTexto));
                        fraccionE.setTextColor(Color.parseColor(colorTexto));
                        serieE.setTextColor(Color.parseColor(colorTexto));
                        importeE.setTextColor(Color.parseColor(colorTexto));
                        nombreE.setBackgroundColor(Color.parseColor(background));
                        numeroE.setBackgroundColor(Color.parseColor(background));
                        fraccionE.setBackgroundColor(Color.parseColor(background));
                        serieE.setBackgroundColor(Color.parseColor(background));
                        importeE.setBackgroundColor(Color.parseColor(background));
                        textoNombreT.setTextColor(Color.parseColor(colorTexto));
                        textoNumeroT.setTextColor(Color.parseColor(colorTexto));
                        textoFraccionT.setTextColor(Color.parseColor(colorTexto));
                        textoSerie.setTextColor(Color.parseColor(colorTexto));
                        textoImporte.setTextColor(Color.parseColor(colorTexto));
                        textofechaT.setTextColor(Color.parseColor(colorTexto));
                        LinearLayout fondoContenedorLL = (LinearLayout)nuevoDecimo.findViewById(R.id.contenedor_dialog_decimo);
                        fondoContenedorLL.setBackgroundColor(Color.parseColor(colorContenedor));
                    }
                }

                // Placed after importeE is bound so the amount watcher attaches to this dialog's
                // field.
                configEditDecimales();

                Button botonAceptar = (Button)nuevoDecimo.findViewById(R.id.boton_aceptar);
                botonAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Comprobar que todos los campos estan informados
                        if (camposValidos()) {
                            // numero, fraccion, serie and importe come from the fields that
                            // camposValidos just filled. fechaSorteo is set once the date lookup
                            // accepts a date. Only the name is read straight from the widget.
                            ObjetoDecimo decimo = new ObjetoDecimo();
                            decimo.setNombre(nombreE.getText().toString());
                            decimo.setFecha(fechaSorteo);
                            decimo.setNumero(numero);
                            decimo.setFraccion(fraccion);
                            decimo.setSerie(serie);
                            decimo.setImporte(importe);
                            // Hands the new record to putDecimo and then rebuilds the list from
                            // datosDecimos; the dialog closes only when validation passed,
                            // otherwise an alert shows and the input stays.
                            DataManager datosDecimo = new DataManager(getActivity());
                            datosDecimo.putDecimo(decimo);
                            // refrescar la lista de decimos
                            mostrarDecimos();
                            nuevoDecimo.dismiss();
                        }
                    }
                });
                // Closing discards the dialog, but the shared fields keep whatever camposValidos
                // last stored.
                Button botonCancelar = (Button)nuevoDecimo.findViewById(R.id.boton_cancelar);
                botonCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nuevoDecimo.dismiss();
                    }
                });

                // Button styling follows the same accessibility and contrast rules as the fields.
                if(accesibilidadActivada){
                    botonAceptar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    botonCancelar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    if(contrasteAlternativo){
                        botonAceptar.setTextColor(Color.parseColor(colorTexto));
                        botonCancelar.setTextColor(Color.parseColor(colorTexto));
                        botonAceptar.setBackgroundResource(fondoBoton);
                        botonCancelar.setBackgroundResource(fondoBoton);
                    }
                }

                // Tapping the date text opens a date chooser; the chosen date is committed only
                // after the lookup accepts it.
                nuevoDecimo.findViewById(R.id.text_fecha).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A separate dialog on top of the editor; datePicker is rebound to its
                        // picker on every opening.
                        final Dialog buscarFecha = new Dialog(getActivity(), R.style.CustomAlert);
                        buscarFecha.setContentView(R.layout.dialog_datepicker);
                        buscarFecha.show();

                        datePicker = (DatePicker)buscarFecha.findViewById(R.id.datePicker);
                        // Starts the picker on today's date each time, not on the date already
                        // shown.
                        inicializarDatePicker();

                        // Accept pads the picked date, then queries the draw-date URL off the main
                        // thread.
                        Button botonAceptar = (Button)buscarFecha.findViewById(R.id.boton_aceptar);
                        botonAceptar.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Obtener fecha seleccionada y dejarla con el formato adecuado
                                formatFecha();

                                // ejecutar en un hilo aparte. Conectar con el servicio sobre los sorteos
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        JSONParser jParser = new JSONParser(getActivity());
                                        // Query carries game_id=LNAC and the date as yyyyMMdd,
                                        // built from the padded parts formatFecha just stored.
                                        jsonArrayFecha = jParser.getJSONFromUrl(getString(R.url.fechav3) + "?game_id=LNAC&fecha_sorteo="+anioSorteo+mesSorteo+diaSorteo);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        // The fragment may have been detached while the request
                                        // ran, and getResources would then throw, so the result is
                                        // dropped.
                                        if (!isAdded()) return;
                                        // Only a non-null array commits the date; on a rejection
                                        // or a cancel, fechaSorteo and the shown text stay as they
                                        // were.
                                        if (jsonArrayFecha != null) {
                                            fechaSorteo = anioSorteo+mesSorteo+diaSorteo;
                                            // Shown as dd/MM/yyyy, the same form reformatFecha
                                            // produces from the stored yyyyMMdd.
                                            fechaT.setText(diaSorteo+"/"+mesSorteo+"/"+   anioSorteo);
                                            buscarFecha.dismiss();
                                        } else {
                                            // On a rejected date the picker stays open so another
                                            // day can be tried.
                                            Util.alertaAcept(getActivity(),
                                                    getResources().getString(R.alertas.tit_aviso),
                                                    getResources().getString(R.alertas.msg_fecha_sorteo_erronea));
                                        }
                                    }

                                }.execute();

                            }
                        });
                        // Cancel closes only the picker; the editor dialog underneath stays open.
                        Button botonCancelar = (Button)buscarFecha.findViewById(R.id.boton_cancelar);
                        botonCancelar.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buscarFecha.dismiss();
                            }
                        });

                        // Picker styling follows the same accessibility and contrast rules as the
                        // editor.
                        TextView textoFechaT = (TextView)buscarFecha.findViewById(R.id.text_seleccion_fecha);
                        if(accesibilidadActivada){
                            textoFechaT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            botonAceptar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                            botonCancelar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                            if(contrasteAlternativo){
                                textoFechaT.setTextColor(Color.parseColor(colorTexto));
                                botonAceptar.setTextColor(Color.parseColor(colorTexto));
                                botonCancelar.setTextColor(Color.parseColor(colorTexto));
                                botonAceptar.setBackgroundResource(fondoBoton);
                                botonCancelar.setBackgroundResource(fondoBoton);
                                LinearLayout fondoDatepicker = (LinearLayout)buscarFecha.findViewById(R.id.contenedor_datepicker);
                                fondoDatepicker.setBackgroundColor(Color.parseColor(colorContenedor));
                            }
                        }

                    }
                });
            }
        });

        // Leaves the screen by popping the fragment back stack.
        Button botonCancelar = (Button)rootView.findViewById(R.id.boton_cancelar);
        botonCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // Enlarges the screen title and buttons; contrast mode also recolours the screen
        // background.
        if(accesibilidadActivada) {
            TextView nombreJuegoT = (TextView)rootView.findViewById(R.id.txt_juego);
            nombreJuegoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            botonCancelar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            botonNuevo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            if(contrasteAlternativo){
                nombreJuegoT.setTextColor(Color.parseColor(colorTexto));
                botonCancelar.setTextColor(Color.parseColor(colorTexto));
                botonNuevo.setTextColor(Color.parseColor(colorTexto));
                botonCancelar.setBackgroundResource(fondoBoton);
                botonNuevo.setBackgroundResource(fondoBoton);
                RelativeLayout fondoRL = (RelativeLayout)rootView.findViewById(R.id.fondo);
                fondoRL.setBackgroundColor(Color.parseColor(background));
            }
        }

        // Opens and closes the store off the main thread; its onPostExecute then calls
        // mostrarDecimos on the main thread.
        new TestDatabase().execute();

        return rootView;
    }

    /**
     * Rebuilds the whole list from the store. It runs on start and after every add, edit and
     * delete, and each row gets its own edit, check and delete handlers bound to that record's id.
     */
    private void mostrarDecimos(){
        final ViewGroup decimoVG = (ViewGroup)rootView.findViewById(R.id.container_decimos);
        // Clearing first stops repeated refreshes from stacking duplicate rows.
        decimoVG.removeAllViews();
        List<ObjetoDecimo> listaDecimos;
        listaDecimos = datosDecimos.getDecimos();
        // Sorts ascending by the yyyyMMdd string: the fixed width and year-first order make text
        // order match date order. Each stored record needs a non-null date here.
        Collections.sort(listaDecimos, new Comparator<ObjetoDecimo>() {
            @Override
            public int compare(ObjetoDecimo decimo1, ObjetoDecimo decimo2) {
                return decimo1.getFecha().compareTo(decimo2.getFecha());
            }
        });
        // One inflated item per record, added before its views are filled in.
        for (int i = 0; i < listaDecimos.size(); i++) {
            View decimoItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_decimo, null);
            decimoVG.addView(decimoItem);

            TextView tituloFechaDecimoT = (TextView)decimoItem.findViewById(R.id.text_titulo_fecha);
            TextView tituloFraccionDecimoT = (TextView)decimoItem.findViewById(R.id.text_titulo_fraccion);
            TextView tituloSerieDecimoT = (TextView)decimoItem.findViewById(R.id.text_titulo_serie);
            TextView tituloImporteDecimoT = (TextView)decimoItem.findViewById(R.id.text_titulo_importe);
            TextView editarDecimoT = (TextView)decimoItem.findViewById(R.id.text_editar);
            TextView comprobarDecimoT = (TextView)decimoItem.findViewById(R.id.text_comprobar);
            TextView borrarDecimoT = (TextView)decimoItem.findViewById(R.id.text_borrar);
            TextView nombreDecimoT = (TextView)decimoItem.findViewById(R.id.text_nombre);
            TextView fechaDecimoT = (TextView)decimoItem.findViewById(R.id.text_fecha);
            TextView numeroDecimoT = (TextView)decimoItem.findViewById(R.id.text_numero_decimo);
            TextView fraccionDecimoT = (TextView)decimoItem.findViewById(R.id.text_fraccion);
            TextView serieDecimoT = (TextView)decimoItem.findViewById(R.id.text_serie);
            TextView importeDecimoT = (TextView)decimoItem.findViewById(R.id.text_importe);

            // Per-row accessibility sizing and contrast colours, matching the dialogs.
            if(accesibilidadActivada){
                tituloFechaDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tituloFraccionDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tituloFraccionDecimoT.setText("Fracc:");
                tituloSerieDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tituloImporteDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                editarDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                comprobarDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                borrarDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                nombreDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                fechaDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                numeroDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                fraccionDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                serieDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                importeDecimoT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                if(contrasteAlternativo){
                    tituloFechaDecimoT.setTextColor(Color.parseColor(colorTexto));
                    tituloFraccionDecimoT.setTextColor(Color.parseColor(colorTexto));
                    tituloSerieDecimoT.setTextColor(Color.parseColor(colorTexto));
                    tituloImporteDecimoT.setTextColor(Color.parseColor(colorTexto));
                    editarDecimoT.setTextColor(Color.parseColor(colorTexto));
                    comprobarDecimoT.setTextColor(Color.parseColor(colorTexto));
                    borrarDecimoT.setTextColor(Color.parseColor(colorTexto));
                    nombreDecimoT.setTextColor(Color.parseColor(colorTexto));
                    fechaDecimoT.setTextColor(Color.parseColor(colorTexto));
                    numeroDecimoT.setTextColor(Color.parseColor(colorTexto));
                    fraccionDecimoT.setTextColor(Color.parseColor(colorTexto));
                    serieDecimoT.setTextColor(Color.parseColor(colorTexto));
                    importeDecimoT.setTextColor(Color.parseColor(colorTexto));
                    numeroDecimoT.setBackgroundColor(Color.parseColor(background));
                    fraccionDecimoT.setBackgroundColor(Color.parseColor(background));
                    serieDecimoT.setBackgroundColor(Color.parseColor(background));
                    importeDecimoT.setBackgroundColor(Color.parseColor(background));
                    LinearLayout contenedorDecimoLL = (LinearLayout)decimoItem.findViewById(R.id.contenedor_decimo);
                    contenedorDecimoLL.setBackgroundColor(Color.parseColor(colorContenedor));
                }
            }

            nombreDecimoT.setText(listaDecimos.get(i).getNombre());
            // Shows the stored yyyyMMdd as dd/MM/yyyy.
            fechaDecimoT.setText(reformatFecha(listaDecimos.get(i).getFecha()));
            numeroDecimoT.setText(listaDecimos.get(i).getNumero());
            fraccionDecimoT.setText(listaDecimos.get(i).getFraccion());
            serieDecimoT.setText(listaDecimos.get(i).getSerie());
            // An empty amount leaves the text as the layout has it; any other amount is formatted
            // by Util.valorEuros.
            if (!listaDecimos.get(i).getImporte().equals("")) {
                importeDecimoT.setText(Util.valorEuros(listaDecimos.get(i).getImporte()));
            }

            // Captured per row so each row's handlers refer to its own record; the handlers reload
            // that record by this id.
            final String id = String.valueOf(listaDecimos.get(i).getId());
            // Edit opens the same dialog layout as add, prefilled from the stored record, and
            // updates the record instead of adding one.
            decimoItem.findViewById(R.id.editar).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog editarDecimo = new Dialog(getActivity(), R.style.CustomAlert);
                    editarDecimo.setContentView(R.layout.dialog_decimo);
                    final TextView titulo = (TextView)editarDecimo.findViewById(R.id.text_titulo_editor);
                    titulo.setText(R.string.editar_decimo);
                    editarDecimo.show();

                    // Rebinding makes the shared helpers, validation and the scanner result act on
                    // this edit dialog.
                    fechaT = (TextView)editarDecimo.findViewById(R.id.text_fecha);
                    nombreE = (EditText)editarDecimo.findViewById(R.id.edit_nombre_decimo);
                    numeroE = (EditText)editarDecimo.findViewById(R.id.edit_numero_decimo);
                    fraccionE = (EditText)editarDecimo.findViewById(R.id.edit_fraccion);
                    serieE = (EditText)editarDecimo.findViewById(R.id.edit_serie);
                    importeE = (EditText)editarDecimo.findViewById(R.id.edit_importe);
                    configEditNumDecimo();

                    TextView textoNombreT = (TextView)editarDecimo.findViewById(R.id.text_nombre);
                    TextView textoNumeroT = (TextView)editarDecimo.findViewById(R.id.text_numero);
                    TextView textoFraccionT = (TextView)editarDecimo.findViewById(R.id.text_fraccion);
                    TextView textoSerie = (TextView)editarDecimo.findViewById(R.id.text_serie);
                    TextView textoImporte = (TextView)editarDecimo.findViewById(R.id.text_importe);
                    TextView textofechaT = (TextView)editarDecimo.findViewById(R.id.text_titulo_fecha);

                    // Same hide, scan and reshow sequence as in the add dialog.
                    botonEscanear = (ImageView)editarDecimo.findViewById(R.id.bt_escanear);
                    botonEscanear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editarDecimo.dismiss();
                            lanzarCamara();
                            editarDecimo.show();
                        }
                    });

                    // Same accessibility and contrast styling as the add dialog.
                    if(accesibilidadActivada){
                        titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        fechaT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                        nombreE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
                        nombreE.setHint("Nombre d\u00e9cimo");
                        numeroE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                        fraccionE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                        serieE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                        importeE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
                        textoNombreT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        textoNumeroT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        textoFraccionT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        textoFraccionT.setText("Fracc:");
                        textoSerie.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        textoImporte.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        textofechaT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        if(contrasteAlternativo){
                            titulo.setTextColor(Color.parseColor(colorTexto));
                            fechaT.setTextColor(Color.parseColor(colorTexto));
                            fechaT.setBackgroundColor(Color.parseColor(background));
                            nombreE.setTextColor(Color.parseColor(colorTexto));
                            numeroE.setTextColor(Color.parseColor(colorTexto));
                            fraccionE.setTextColor(Color.parseColor(colorTexto));
                            serieE.setTextColor(Color.parseColor(colorTexto));
                            importeE.setTextColor(Color.parseColor(colorTexto));
                            nombreE.setBackgroundColor(Color.parseColor(background));
                            numeroE.setBackgroundColor(Color.parseColor(background));
                            fraccionE.setBackgroundColor(Color.parseColor(background));
                            serieE.setBackgroundColor(Color.parseColor(background));
                            importeE.setBackgroundColor(Color.parseColor(background));
                            textoNombreT.setTextColor(Color.parseColor(colorTexto));
                            textoNumeroT.setTextColor(Color.parseColor(colorTexto));
                            textoFraccionT.setTextColor(Color.parseColor(colorTexto));
                            textoSerie.setTextColor(Color.parseColor(colorTexto));
                            textoImporte.setTextColor(Color.parseColor(colorTexto));
                            textofechaT.setTextColor(Color.parseColor(colorTexto));
                            LinearLayout fondoContenedorLL = (LinearLayout)editarDecimo.findViewById(R.id.contenedor_dialog_decimo);
                            fondoContenedorLL.setBackgroundColor(Color.parseColor(colorContenedor));
                        }
                    }

                    // The amount watcher is attached before the stored amount is set below, so the
                    // prefilled text also passes through it.
                    configEditDecimales();

                    DataManager datosDecimo = new DataManager(getActivity());
                    ObjetoDecimo decimo = new ObjetoDecimo();
                    // Loads the record by id to prefill every field.
                    decimo = datosDecimo.getDecimo(id);
                    nombreE.setText(decimo.getNombre());
                    numeroE.setText(decimo.getNumero());
                    fraccionE.setText(decimo.getFraccion());
                    serieE.setText(decimo.getSerie());
                    importeE.setText(decimo.getImporte());
                    // Prefilling fechaSorteo lets the user save without choosing a date again; the
                    // shown text also satisfies the date check in camposValidos.
                    fechaSorteo = decimo.getFecha();
                    fechaT.setText(reformatFecha(fechaSorteo));

                    // On valid input it builds a record with the same id and passes it to
                    // updateDecimo, then refreshes the list.
                    Button botonAceptar = (Button)editarDecimo.findViewById(R.id.boton_aceptar);
                    botonAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Comprobar que todos los campos estan informados
                            if (camposValidos()) {
                                ObjetoDecimo decimo = new ObjetoDecimo();
                                decimo.setNombre(nombreE.getText().toString());
                                decimo.setFecha(fechaSorteo);
                                decimo.setNumero(numero);
                                decimo.setFraccion(fraccion);
                                decimo.setSerie(serie);
                                decimo.setImporte(importe);
                                // The id was kept as a string for the closures and is turned back
                                // into an int here.
                                decimo.setId(Integer.valueOf(id));
                                DataManager datosDecimo = new DataManager(getActivity());
                                datosDecimo.updateDecimo(decimo);
                                // refrescar la lista de decimos
                                mostrarDecimos();
                                editarDecimo.dismiss();
                            }
                        }
                    });
                    // Cancel drops the edits; the stored record is left unchanged.
                    Button botonCancelar = (Button)editarDecimo.findViewById(R.id.boton_cancelar);
                    botonCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editarDecimo.dismiss();
                        }
                    });

                    // Button styling as in the add dialog.
                    if(accesibilidadActivada){
                        botonAceptar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        botonCancelar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        if(contrasteAlternativo){
                            botonAceptar.setTextColor(Color.parseColor(colorTexto));
                            botonCancelar.setTextColor(Color.parseColor(colorTexto));
                            botonAceptar.setBackgroundResource(fondoBoton);
                            botonCancelar.setBackgroundResource(fondoBoton);
                        }
                    }

                    // Date chooser for editing; it works like the one in the add dialog, with the
                    // rejection message written out here.
                    editarDecimo.findViewById(R.id.text_fecha).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog buscarFecha = new Dialog(getActivity(), R.style.CustomAlert);
                            buscarFecha.setContentView(R.layout.dialog_datepicker);
                            buscarFecha.show();

                            datePicker = (DatePicker)buscarFecha.findViewById(R.id.datePicker);
                            // Resets the picker to today, not to the record's current date.
                            inicializarDatePicker();

                            Button botonAceptar = (Button)buscarFecha.findViewById(R.id.boton_aceptar);
                            botonAceptar.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Obtener fecha seleccionada y dejarla con el formato adecuado
                                    formatFecha();

                                    // ejecutar en un hilo aparte. Conectar con el servicio sobre los sorteos
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            JSONParser jParser = new JSONParser(getActivity());
                                            // Same lookup as in the add dialog: game_id=LNAC plus
                                            // the padded yyyyMMdd date.
                                            jsonArrayFecha = jParser.getJSONFromUrl(getString(R.url.fechav3) + "?game_id=LNAC&fecha_sorteo="+anioSorteo+mesSorteo+diaSorteo);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            // Drops the result when the fragment is no longer
                                            // attached.
                                            if (!isAdded()) return;
                                            // A non-null array commits the new date; otherwise the
                                            // previous one stays.
                                            if (jsonArrayFecha != null) {
                                                fechaSorteo = anioSorteo+mesSorteo+diaSorteo;
                                                fechaT.setText(diaSorteo+"/"+mesSorteo+"/"+   anioSorteo);
                                                buscarFecha.dismiss();
                                            } else {
                                                // Alert text and title are passed inline rather than
                                                // from resources.
                                                Util.alertaAcept(getActivity(),
                                                        "No existe un sorteo de Loter\u00EDa Nacional " +
                                                                "para la fecha seleccionada",
                                                        "Por favor, int\u00E9ntelo con otra fecha.");
                                            }
                                        }

                                    }.execute();

                                }
                            });
                            // Cancel closes only the picker.
                            Button botonCancelar = (Button)buscarFecha.findViewById(R.id.boton_cancelar);
                            botonCancelar.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    buscarFecha.dismiss();
                                }
                            });

                            // Picker styling as in the add dialog.
                            TextView textoFechaT = (TextView)buscarFecha.findViewById(R.id.text_seleccion_fecha);
                            if(accesibilidadActivada){
                                textoFechaT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                botonAceptar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                                botonCancelar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                                if(contrasteAlternativo){
                                    textoFechaT.setTextColor(Color.parseColor(colorTexto));
                                    botonAceptar.setTextColor(Color.parseColor(colorTexto));
                                    botonCancelar.setTextColor(Color.parseColor(colorTexto));
                                    botonAceptar.setBackgroundResource(fondoBoton);
                                    botonCancelar.setBackgroundResource(fondoBoton);
                                    LinearLayout fondoDatepicker = (LinearLayout)buscarFecha.findViewById(R.id.contenedor_datepicker);
                                    fondoDatepicker.setBackgroundColor(Color.parseColor(colorContenedor));
                                }
                            }

                        }
                    });
                }
            });
            // Check loads the record, copies its values into the shared fields, and then either
            // warns that the draw has not happened yet or starts ComprobarDecimoTask.
            decimoItem.findViewById(R.id.comprobar).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataManager datosDecimo = new DataManager(getActivity());
                    ObjetoDecimo decimo = new ObjetoDecimo();
                    decimo = datosDecimo.getDecimo(id);
                    numero = decimo.getNumero();
                    fraccion = decimo.getFraccion();
                    serie = decimo.getSerie();
                    importe = decimo.getImporte();
                    fechaSorteo = decimo.getFecha();
                    // Reads the year from the first four characters of yyyyMMdd; getFechaActual
                    // below overwrites anio again.
                    anio = Integer.valueOf(fechaSorteo.substring(0,4));
                    // Saber si es posterior a la fecha actual y establecer un aviso dicendo
                    // que todavia no se ha realizado el sorteo
                    Date fechaActual = new Date();
                    try {
                        // fechaActual stays as the current moment if building today's date fails.
                        fechaActual = getFechaActual();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Obtener fecha del sorteo seleccionado
                    Date fDecimo = new Date();
                    try {
                        // The draw date is parsed from its yyyyMMdd form; on failure fDecimo keeps
                        // the current moment.
                        fDecimo = Util.getFechaDateFormateada(fechaSorteo, "yyyyMMdd");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A draw date later than today shows the "not yet drawn" alert; anything else
                    // goes on to the check task.
                    if (fDecimo.after(fechaActual)) {
                        Util.alertaAcept(getActivity(),
                                getResources().getString(R.alertas.tit_aviso),
                                getResources().getString(R.alertas.msg_sorteo_no_realizado));
                    } else {
                        // The task receives the loaded record and the activity.
                        new ComprobarDecimoTask(decimo, getActivity()).execute();
                    }
                }
            });
            // Delete asks for confirmation in a two-button dialog before removing the record.
            decimoItem.findViewById(R.id.borrar).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog confirmBorrado = new Dialog(getActivity(), R.style.CustomAlert);
                    confirmBorrado.setContentView(R.layout.dialog_acept_cancel);
                    final TextView titulo = (TextView)confirmBorrado.findViewById(R.id.text_titulo);
                    final TextView comentario = (TextView)confirmBorrado.findViewById(R.id.text_comentario);
                    titulo.setText(R.string.borrar_decimo);
                    comentario.setText("\u00BFSeguro que quieres borrar este d\u00e9cimo?");
                    confirmBorrado.show();
                    confirmBorrado.findViewById(R.id.boton_aceptar).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Local store instance; it deletes the row's record by id and then
                            // rebuilds the list, which also removes this row.
                            DataManager datosDecimos = new DataManager(getActivity());
                            datosDecimos.deleteDecimo(id);
                            mostrarDecimos();
                            confirmBorrado.dismiss();
                        }
                    });
                    // Cancel leaves the record in place.
                    confirmBorrado.findViewById(R.id.boton_cancelar).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmBorrado.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the picker to today. Calendar.MONTH is 0-based, which is what DatePicker.init expects,
     * so it is passed unchanged; no change listener is attached.
     */
    private void inicializarDatePicker(){
        // recuperar fecha actual
        Calendar calendar = Calendar.getInstance();
        dia = calendar.get(Calendar.DAY_OF_MONTH);
        mes = calendar.get(Calendar.MONTH);
        anio = calendar.get(Calendar.YEAR);
        datePicker.init(anio, mes, dia, null);
    }

    /**
     * Builds today's date as dd/MM/yyyy text and parses it, so only day, month and year are
     * carried.
     */
    private Date getFechaActual() throws ParseException {
        // recuperar fecha actual
        Calendar calendar = Calendar.getInstance();
        dia = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, so 1 is added; month index 0 becomes "1". No zero-padding is
        // done, so day 5 gives text beginning "5/1/".
        mes = calendar.get(Calendar.MONTH)+1;
        anio = calendar.get(Calendar.YEAR);
        return Util.getFechaDateFormateada(dia+"/"+mes+"/"+anio, "dd/MM/yyyy");
    }

    /**
     * Turns yyyyMMdd into dd/MM/yyyy by fixed positions: chars 0-3 are the year, 4-5 the month,
     * 6-7 the day. A string shorter than eight characters throws StringIndexOutOfBoundsException.
     */
    private String reformatFecha(String fecha){
        String anioFecha = fecha.substring(0,4);
        String mesFecha = fecha.substring(4,6);
        String diaFecha = fecha.substring(6,8);
        return diaFecha+"/"+mesFecha+"/"+anioFecha;
    }

    /**
     * Takes the padded parts of the picker's date: month index 2 becomes "03" and day 7 becomes
     * "07". The lookup asks for them as yyyyMMdd; onPostExecute keeps that as fechaSorteo only if
     * the draw exists, and shows them as dd/MM/yyyy.
     */
    private void formatFecha(){
        anioSorteo = String.valueOf(datePicker.getYear());
        mesSorteo = String.valueOf(datePicker.getMonth()+1);
        // Padding keeps the fixed widths that the yyyyMMdd substrings in reformatFecha and the
        // sort order depend on.
        if (mesSorteo.length()<2) mesSorteo = "0"+mesSorteo;
        diaSorteo = String.valueOf(datePicker.getDayOfMonth());
        if (diaSorteo.length()<2) diaSorteo = "0"+diaSorteo;
    }

    /**
     * Opens and then closes the store off the main thread; an IOException on open is printed and
     * close still runs.
     */
    private class TestDatabase extends AsyncTask<Void, Void, Void> {
        @Override protected
        Void doInBackground(Void... params) {

            try {
                datosDecimos.open();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Close this connection
            datosDecimos.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips the refresh when the fragment has been detached, since mostrarDecimos needs
            // the activity and the layout.
            if (!isAdded()) return;
            mostrarDecimos();
        }
    }

    /**
     * Attaches a watcher to the current amount field that keeps it in the form digits, one comma,
     * at most two decimals. It is called once per dialog, and each dialog has a new importeE.
     */
    private void configEditDecimales(){

        importeE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // el cambio lo ha hecho el propio listener: solo recolocar el cursor
                if (!userChanged) {
                    userChanged = true;
                    importeE.setSelection(s.length());
                    return;
                }

                String text = s.toString();

                // A typed dot becomes a comma, so "2.5" becomes "2,5"; later checks go on using
                // the local text.
                if(text.contains(".")){
                    text = text.replace(".",",");
                    userChanged = false;
                    importeE.setText(text);
                }

                // A leading comma becomes "0,", so ",5" becomes "0," and the digits after the
                // comma are dropped.
                if(text.length()>0 && text.substring(0,1).equals(","))  {
                    text = "0,";
                    userChanged = false;
                    importeE.setText(text);
                }

                // No aceptar mas de una coma
                if(getOcurrences(text, ',') > 1) {
                    text = text.substring(0, text.length()-1);
                    userChanged = false;
                    importeE.setText(text);
                }

                // Eliminar si meten mas de dos decimales
                if(text.contains(",")) {
                    String[] partes = text.split(",");
                    if(partes.length > 1 && partes[1].length() > 2) {
                        text = partes[0] + ","+partes[1].substring(0,2);
                        userChanged = false;
                        importeE.setText(text);
                    }
                }

                String[] partes = text.split(",");

                // Catches text that still has two commas between digits after the single-character
                // trim. A pasted "1,2,3,4" is first trimmed to "1,2,3,", which splits into three
                // parts, so it is cut at its last comma to "1,2,3".
                if (partes.length > 2) {
                    int last = text.lastIndexOf(",");
                    userChanged = false;
                    importeE.setText(text.substring(0, last));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Counts the given character by scanning the whole string; an empty string gives 0.
     */
    private int getOcurrences(String s, char caracter){
        int counter=0;
        for(int i=0; i<s.length(); i++)  {
            if(s.charAt(i) == caracter) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Checks the dialog fields in a fixed order: number, name, series, fraction, amount, date. It
     * alerts and returns false at the first failure, and stores the normalised values in numero,
     * serie, fraccion and importe for the caller to save.
     */
    private boolean camposValidos(){

        numero = numeroE.getText().toString();
        int valor = 0;
        float valorf = 0f;
        if (numero.equals("")){
            Util.alertaAcept(getActivity(),
                    getResources().getString(R.alertas.tit_aviso),
                    getResources().getString(R.alertas.msg_numero_obligatorio));
            return false;
        } else {
            // Left-pads the number with zeros to five digits, so "42" becomes "00042"; longer
            // input is kept as it is.
            while (numero.length()<5) {
                numero = "0"+numero;
            }
            // The name is checked only after the number has been padded.
            if (nombreE.getText().toString().equals("")) {
                Util.alertaAcept(getActivity(),
                        getResources().getString(R.alertas.tit_aviso),
                        getResources().getString(R.alertas.msg_nombre_obligatorio));
                return false;
            }
            try {
                if (serieE.getText().toString().equals("")) {
                    // An empty series defaults to "1" and is written back to the field, so the
                    // saved value is "1".
                    serieE.setText("1");
                }
                valor = Integer.valueOf(serieE.getText().toString());
                // A series below 1 clears the field and alerts.
                if (valor < 1) {
                    // avisar de valor incorrecto
                    serieE.setText("");
                    Util.alertaAcept(getActivity(),
                            getResources().getString(R.alertas.tit_aviso),
                            getResources().getString(R.alertas.msg_valor_serie));
                    return false;
                }
            } catch (NumberFormatException exc) {
                // no es un numero
            }
            serie = serieE.getText().toString();
            try {
                if (fraccionE.getText().toString().equals("")) {
                    // An empty fraction defaults to "1", written back to the field.
                    fraccionE.setText("1");
                }
                valor = Integer.valueOf(fraccionE.getText().toString());
                // A fraction outside 1 to 10 clears the field and alerts.
                if ((valor < 1) || (valor > 10)) {
                    // avisar de valor incorrecto
                    fraccionE.setText("");
                    Util.alertaAcept(getActivity(),
                            getResources().getString(R.alertas.tit_aviso),
                            getResources().getString(R.alertas.msg_valor_fraccion));
                    return false;
                }
            } catch (NumberFormatException exc) {
                // no es un numero
            }
            fraccion = fraccionE.getText().toString();
            try {
                importe = importeE.getText().toString();
                // The comma is turned back into a dot for Float.valueOf, so "2,50" becomes "2.50"
                // and 2.5, and importe keeps the dot form. Values outside 0.01 to 999.99 clear the
                // field and alert.
                importe = importe.replace(",", ".");
                valorf = Float.valueOf(importe);
                if ((valorf < 0.01) || (valorf > 999.99)) {
                    // avisar de valor incorrecto
                    importeE.setText("");
                    Util.alertaAcept(getActivity(),
                            getResources().getString(R.alertas.tit_aviso),
                            getResources().getString(R.alertas.msg_valor_importe));
                    return false;
                }
            } catch (NumberFormatException exc) {
                // no es un numero
            }
            // The date text is filled only by an accepted lookup or by the edit prefill, so an
            // empty text means no valid draw date has been chosen.
            if (fechaT.getText().toString().equals("")) {
                Util.alertaAcept(getActivity(),
                        getResources().getString(R.alertas.tit_aviso),
                        getResources().getString(R.alertas.msg_fecha_obligatoria));
                return false;
            }
        }
        return true;
    }

    /**
     * Pads the number field when it gains or loses focus, so "7" is shown as "00007"; an empty
     * field is left alone.
     */
    private void configEditNumDecimo(){

        numeroE.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override public void onFocusChange(View v, boolean hasFocus){
                // rellenar con ceros a la izquierda hasta cinco cifras
                numero = numeroE.getText().toString();

                if (!numero.equals("")){
                    while (numero.length()<5) {
                        numero = "0"+numero;
                    }
                    numeroE.setText(numero);
                }
            }
        });
    }

    /**
     * Starts the scanner activity and waits for its result under RECUPERAR_DATOS_ESCANER.
     */
    private void lanzarCamara(){

        Intent lanzarCamara = new Intent(getActivity(), EscanerCodigoBarras.class);
        startActivityForResult(lanzarCamara, RECUPERAR_DATOS_ESCANER);
    }

    /**
     * Handles only a successful scanner result. It reads the number, series and fraction extras
     * and writes them into the last-opened dialog's fields; a cancelled scan changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RECUPERAR_DATOS_ESCANER && resultCode == Activity.RESULT_OK) {

            // Recuperar datos y cargarlos en pantalla
            codigoCamara = data.getStringExtra("numeroDecimo");
            serieCamara = data.getStringExtra("serie");
            fraccionCamara = data.getStringExtra("fraccion");
            serieE.setText(serieCamara);
            fraccionE.setText(fraccionCamara);
            // Setting the number does not pad it; padding happens on the next focus change or in
            // camposValidos.
            numeroE.setText(codigoCamara);

        }

    }

}
