/*
 * Lets the user enter a lottery ticket's number, series, fraction and amount, pick a draw date,
 * and check the ticket through two web requests before opening a result screen. onCreateView
 * inflates the form, applies the accessibility preferences and wires the scanner, check and cancel
 * buttons. The check handler validates and pads the inputs into the fragment's fields, then starts
 * the JSONParse task. That task runs both requests off the UI thread and writes the draw data into
 * the same fields. Its onPostExecute either replaces this fragment with PremioDecimoOld, passing
 * those values in a bundle, or shows the stored error message.
 */
package com.garnodor.misLoterias.juegos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.garnodor.misLoterias.persistencia.JSONParser;
import com.garnodor.misLoterias.utilidad.Util;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields are shared state between the click handler, the text and focus listeners
 * and the background task. Each check overwrites them, so they hold only the most recent check's
 * values.
 */
public class ComprobarDecimoOld extends TrackedFragment {

    TextView seleccionFecha, tituloNumero, tituloFraccion, tituloSerie, tituloImporte, nombreJuego;
    /**
     * anioSorteo and fechaSorteo are set by the check handler before the task starts. numSorteo,
     * diaSemana, fechaParaMostrar, errorFecha and the special-prize strings are written by the
     * task and read in onPostExecute.
     */
    String diaSemana, fechaParaMostrar, numSorteo, fechaSorteo, errorFecha, anioSorteo, primerPremio, fraccionEspecial, serieEspecial, premioEspecial;
    EditText editNumDecimo, editFraccion, editSerie, editImporte;
    DatePicker datePicker;
    /**
     * These hold the values sent to the server; numero and importe are also rewritten by the focus
     * listeners whenever their fields gain or lose focus.
     */
    String numero, fraccion, serie, importe;
    /**
     * Guard for the amount TextWatcher: it is set to false just before each programmatic setText,
     * so the callback that setText fires only resets the flag and moves the cursor instead of
     * reformatting again.
     */
    protected boolean userChanged = true;
    /**
     * Besides holding the first reply, a non-null value here is the success flag that
     * onPostExecute tests.
     */
    JSONArray jsonArrayFecha = null;
    /**
     * The month is zero-based as returned by Calendar.MONTH, which is what DatePicker.init
     * expects; initDatePickerCompat reuses these three values on old API levels.
     */
    int dia, anio, mes;
    private Date fecha;
    private boolean fechaAnterior = false;
    private boolean accesibilidadActivada = false;

    public final static String TAG = "ComprobarDecimo";
    /**
     * Request code matched in onActivityResult to recognise the scanner's reply.
     */
    public final static int RECUPERAR_DATOS_ESCANER = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.activity_comprobar_decimo, container, false);

        // The fragment needs an arguments bundle; when "fechaAnterior" is true, "fecha" must hold
        // a Date because inicializarDatePicker passes it to Calendar.setTime.
        fechaAnterior = getArguments().getBoolean("fechaAnterior");
        if (fechaAnterior) {
            fecha = (Date) getArguments().getSerializable("fecha");
        }

        editNumDecimo = (EditText) inflatedView.findViewById(R.id.edit_numero_decimo);
        editSerie = (EditText) inflatedView.findViewById(R.id.edit_serie);
        editFraccion = (EditText) inflatedView.findViewById(R.id.edit_fraccion);
        editImporte = (EditText) inflatedView.findViewById(R.id.edit_importe);
        nombreJuego = (TextView) inflatedView.findViewById(R.id.txt_juego);
        tituloNumero = (TextView) inflatedView.findViewById(R.id.txt_titulo_numero);
        tituloFraccion = (TextView) inflatedView.findViewById(R.id.txt_titulo_fraccion);
        tituloSerie = (TextView) inflatedView.findViewById(R.id.txt_titulo_serie);
        tituloImporte = (TextView) inflatedView.findViewById(R.id.txt_titulo_importe);
        seleccionFecha = (TextView) inflatedView.findViewById(R.id.txt_seleccion_fecha);
        datePicker = (DatePicker) inflatedView.findViewById(R.id.datePicker);

        // These run after every view lookup and after fecha is read, since they use datePicker,
        // the edit fields and fecha.
        inicializarDatePicker();
        configEditDecimales();
        configEditNumDecimo();

        // Si el dispositivo tiene seleccionado el modo de accesibilidad ..
        SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // All display settings come from the private "preferencias" file, with the hex strings
        // below as defaults when a key is missing.
        accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);

        boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
        String colorTexto = settings.getString("colorTexto", "#797979");
        String background = settings.getString("background", "#505050");
        String colorContenedor = settings.getString("colorContenedor", "#ffffff");
        // Stores a drawable resource id, not a colour, and is applied with setBackgroundResource.
        int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

        // The contrast colours are nested inside this branch, so contrasteAlternativo has no
        // effect unless accessibility is also on.
        if (accesibilidadActivada) {
            // Aumentar tamaño letra
            editNumDecimo.setTextSize(31);
            editSerie.setTextSize(31);
            editFraccion.setTextSize(31);
            editImporte.setTextSize(31);
            nombreJuego.setTextSize(28);
            tituloNumero.setTextSize(26);
            tituloFraccion.setTextSize(18);
            tituloFraccion.setText("Fracc.");
            tituloSerie.setTextSize(18);
            tituloImporte.setTextSize(18);
            seleccionFecha.setTextSize(18);

            // Si está seleccionado el modo de alto contraste ..
            if (contrasteAlternativo) {
                // Alterar color de texto y background
                editNumDecimo.setTextColor(Color.parseColor(colorTexto));
                // Color.parseColor throws IllegalArgumentException for a stored string it cannot
                // parse, so the saved values must be colour strings such as "#505050".
                editNumDecimo.setBackgroundColor(Color.parseColor(background));
                editSerie.setTextColor(Color.parseColor(colorTexto));
                editSerie.setBackgroundColor(Color.parseColor(background));
                editFraccion.setTextColor(Color.parseColor(colorTexto));
                editFraccion.setBackgroundColor(Color.parseColor(background));
                editImporte.setTextColor(Color.parseColor(colorTexto));
                editImporte.setBackgroundColor(Color.parseColor(background));

                nombreJuego.setTextColor(Color.parseColor(colorTexto));
                tituloNumero.setTextColor(Color.parseColor(colorTexto));
                tituloFraccion.setTextColor(Color.parseColor(colorTexto));
                tituloFraccion.setTextColor(Color.parseColor(colorTexto));
                tituloSerie.setTextColor(Color.parseColor(colorTexto));
                tituloImporte.setTextColor(Color.parseColor(colorTexto));
                seleccionFecha.setTextColor(Color.parseColor(colorTexto));

                RelativeLayout fondoRL = (RelativeLayout) inflatedView.findViewById(R.id.fondo);
                LinearLayout contenedorDecimoLL = (LinearLayout) inflatedView.findViewById(R.id.contenedor_decimo);
                LinearLayout contentedorDatepickerLL = (LinearLayout) inflatedView.findViewById(R.id.contenedor_datepicker);
                fondoRL.setBackgroundColor(Color.parseColor(background));
                contenedorDecimoLL.setBackgroundColor(Color.parseColor(colorContenedor));
                contentedorDatepickerLL.setBackgroundColor(Color.parseColor(colorContenedor));
            }
        }

        ImageView btEscanearDecimo = (ImageView) inflatedView.findViewById(R.id.bt_escanear);
        btEscanearDecimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lanzarCamara = new Intent(getActivity(), EscanerCodigoBarras.class);
                // Started from the fragment, so the result returns to this fragment's
                // onActivityResult with RECUPERAR_DATOS_ESCANER.
                startActivityForResult(lanzarCamara, RECUPERAR_DATOS_ESCANER);
            }
        });

        Button botonComprobarDecimo = (Button) inflatedView.findViewById(R.id.boton_comprobar);
        botonComprobarDecimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Obtenemos el año a buscar
                anioSorteo = String.valueOf(datePicker.getYear());

                // Obtenemos el mes a buscar
                String mesSorteo = String.valueOf(datePicker.getMonth() + 1);
                // getMonth is zero-based, so one is added before padding: March gives 2, then "3",
                // then "03".
                if (mesSorteo.length() < 2) {
                    mesSorteo = "0" + mesSorteo;
                }

                // Obtenemos el dia a buscar
                String diaSorteo = String.valueOf(datePicker.getDayOfMonth());
                if (diaSorteo.length() < 2) {
                    diaSorteo = "0" + diaSorteo;
                }

                // Obtenemos el número de décimo a buscar
                numero = editNumDecimo.getText().toString();

                // With an empty number the alert is shown and nothing else is read or sent.
                if (numero.equals("")) {
                    Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.msg_numero_obligatorio));
                } else {

                    // Left-pads to five digits, for example "123" becomes "00123"; longer input is
                    // kept as typed.
                    while (numero.length() < 5) {
                        numero = "0" + numero;
                    }

                    // Obtenemos la serie a buscar
                    try {
                        // An empty series is written back as "1". Values below 1 clear the field
                        // and stop the check. Non-numeric text raises NumberFormatException, which
                        // is caught, and the text is then used as typed.
                        if (editSerie.getText().toString().equals("")) {
                            editSerie.setText("1");
                        }
                        int serieInt = Integer.valueOf(editSerie.getText().toString());
                        if (serieInt < 1) {
                            editSerie.setText("");
                            Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.msg_valor_serie));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // No se usa realmente
                    }
                    serie = editSerie.getText().toString();

                    // Obtenemos la fraccion a buscar
                    try {
                        if (editFraccion.getText().toString().equals("")) {
                            editFraccion.setText("1");
                        }
                        int fraccionInt = Integer.valueOf(editFraccion.getText().toString());
                        // The fraction follows the same pattern as the series, but the accepted
                        // range is 1 to 10 inclusive.
                        if (fraccionInt < 1 || fraccionInt > 10) {
                            editFraccion.setText("");
                            Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.msg_valor_fraccion));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // No se usa realmente
                    }
                    fraccion = editFraccion.getText().toString();

                    // Obtenemos el importe acumulado a buscar
                    try {
                        importe = editImporte.getText().toString();
                        // The field shows a comma, but Float.valueOf needs a dot, so "2,50"
                        // becomes "2.50". The dot form stays in importe and is what gets sent in
                        // the URL.
                        importe = importe.replace(",", ".");
                        float importeFloat = Float.valueOf(importe);
                        // The amount must lie between 0.01 and 999.99. An empty field makes
                        // Float.valueOf throw NumberFormatException, which is caught, so an empty
                        // importe goes on to the request.
                        if (importeFloat < 0.01 || importeFloat > 999.99) {
                            editImporte.setText("");
                            Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.msg_valor_importe));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // No se usa realmente
                    }

                    // Date key in yyyymmdd form, for example 2013, "03" and "05" give "20130305".
                    fechaSorteo = anioSorteo + mesSorteo + diaSorteo;

                    // Hacemos la invocación al servicio web internamente
                    new JSONParse().execute();
                }
            }
        });


        Button botonCancelar = (Button) inflatedView.findViewById(R.id.boton_cancelar);
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this form off the back stack and returns to the previous screen.
                getFragmentManager().popBackStackImmediate();
            }
        });

        // The buttons are styled here, after their lookup, under the same two preference
        // conditions as the other views.
        if (accesibilidadActivada) {
            botonComprobarDecimo.setTextSize(24);
            botonCancelar.setTextSize(24);

            // Si está seleccionado el modo de alto contraste ..
            if (contrasteAlternativo) {
                botonComprobarDecimo.setTextColor(Color.parseColor(colorTexto));
                botonCancelar.setTextColor(Color.parseColor(colorTexto));
                botonComprobarDecimo.setBackgroundResource(fondoBoton);
                botonCancelar.setBackgroundResource(fondoBoton);
            }
        }

        return inflatedView;
    }

    // Rellenar con ceros en decimales
    private void configEditDecimales() {
        // The listener runs on both gaining and losing focus. It appends ",00" when there is no
        // comma, or a single "0" when fewer than two characters follow the last comma. For
        // example, "5" becomes "5,00", "5,5" becomes "5,50" and "5," becomes "5,0".
        editImporte.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                importe = editImporte.getText().toString();
                if (!importe.equals("")) {
                    if (!importe.contains(",")) {
                        importe = importe + ",00";
                    } else {
                        int length = importe.substring(importe.lastIndexOf(",")).length();
                        if (length < 3) {
                            importe = importe + "0";
                        }
                    }
                    editImporte.setText(importe);
                }
            }
        });

        editImporte.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This branch handles the callback fired by one of the setText calls below: it
                // clears the guard and puts the cursor at the end of the new text.
                if (!userChanged) {
                    userChanged = true;
                    editImporte.setSelection(s.length());
                } else {
                    String editText = s.toString();
                    // A typed dot is shown as a comma, so "3.5" becomes "3,5". setText fires this
                    // watcher again synchronously, and the false flag stops that nested call from
                    // reformatting.
                    if (editText.contains(".")) {
                        editText = editText.replace(".", ",");
                        userChanged = false;
                        editImporte.setText(editText);
                    }
                    if (editText.length() > 0) {
                        // A leading comma turns the whole text into "0,", so ",7" becomes "0," and
                        // any digits after the comma are dropped.
                        if (editText.substring(0, 1).equals(",")) {
                            editText = "0,";
                            userChanged = false;
                            editImporte.setText(editText);
                        }
                    }
                    // A second comma removes the last character, for example "1,2," becomes "1,2".
                    if (getOcurrences(editText, ',') > 1) {
                        editText = editText.substring(0, editText.length() - 1);
                        userChanged = false;
                        editImporte.setText(editText);
                    }

                    if (editText.contains(",")) {
                        String[] decimales = editText.split(",");
                        if (decimales.length > 1) {
                            // Decimals are cut to two places, so "1,234" becomes "1,23".
                            if (decimales[1].length() > 2) {
                                editText = decimales[0] + "," + decimales[1].substring(0, 2);
                                userChanged = false;
                                editImporte.setText(editText);
                            }
                        }
                    }
                    String[] decimales2 = editText.split(",");
                    // String.split drops trailing empty parts, so this catches text with two
                    // commas and digits after each, such as "1,2,3". That text is cut at the last
                    // comma to "1,2".
                    if (decimales2.length > 2) {
                        int lastCom = editText.lastIndexOf(",");
                        userChanged = false;
                        editImporte.setText(editText.substring(0, lastCom));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    // Rellenar con ceros en numero décimo
    private void configEditNumDecimo() {
        editNumDecimo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both focus gain and loss, padding a non-empty number to five digits, so
                // "42" becomes "00042".
                numero = editNumDecimo.getText().toString();
                if (!numero.equals("")) {
                    while (numero.length() < 5) {
                        numero = "0" + numero;
                    }
                    editNumDecimo.setText(numero);
                }
            }
        });

    }

    /**
     * Counts how many times c appears in text; it returns 0 for an empty string.
     */
    private int getOcurrences(String text, char c) {
        int counter = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                counter++;
            }
        }
        return counter;
    }

    private void inicializarDatePicker() {
        // Obtenemos la fecha actual
        Calendar c = Calendar.getInstance();

        // Si se recibe una fecha anterior, inicializamos el datePicker con ella
        if (fechaAnterior) {
            // The picker starts at today's date, or at the date passed in the arguments when
            // fechaAnterior is set.
            c.setTime(fecha);
        }

        dia = c.get(Calendar.DAY_OF_MONTH);
        mes = c.get(Calendar.MONTH);
        anio = c.get(Calendar.YEAR);

        // Here no listener is set; on API levels below 11, initDatePickerCompat calls init again
        // with a listener that keeps the date within bounds.
        datePicker.init(anio, mes, dia, null);

        // La fecha máxima seleccionable es el día de hoy
        Calendar maxCal = Calendar.getInstance();
        Calendar minCal = Calendar.getInstance();
        // Only the date fields are set, so minCal keeps the current time of day. The selectable
        // range runs from 1 January 1970 up to the moment maxCal was created.
        minCal.set(1970, Calendar.JANUARY, 1);

        initDatePickerCompat(minCal, maxCal);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECUPERAR_DATOS_ESCANER) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner must return extras under "numeroDecimo", "serie" and "fraccion". The
                // values are put in the fields unpadded; the number is padded only on a focus
                // change or when the check runs.
                String codigo = data.getStringExtra("numeroDecimo");
                String serie = data.getStringExtra("serie");
                String fraccion = data.getStringExtra("fraccion");
                editNumDecimo.setText(codigo);
                editSerie.setText(serie);
                editFraccion.setText(fraccion);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initDatePickerCompat(final Calendar minCalendar, final Calendar maxCalendar) {
        if (datePicker != null) {
            // From API 11 the picker enforces the bounds itself through setMinDate and setMaxDate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                datePicker.setMinDate(minCalendar.getTimeInMillis());
                datePicker.setMaxDate(maxCalendar.getTimeInMillis());
            } // api < 11
            else {
                final int minYear = minCalendar.get(Calendar.YEAR);
                final int minMonth = minCalendar.get(Calendar.MONTH);
                final int minDay = minCalendar.get(Calendar.DAY_OF_MONTH);

                final int maxYear = maxCalendar.get(Calendar.YEAR);
                final int maxMonth = maxCalendar.get(Calendar.MONTH);
                final int maxDay = maxCalendar.get(Calendar.DAY_OF_MONTH);

                // On older versions this init keeps the picker's date and installs the clamping
                // listener.
                datePicker.init(anio, mes, dia, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newCalendar = Calendar.getInstance();
                        newCalendar.set(year, monthOfYear, dayOfMonth);

                        if (newCalendar.after(maxCalendar)) {
                            view.updateDate(maxYear, maxMonth, maxDay);
                        } else if (newCalendar.before(minCalendar)) {
                            view.updateDate(minYear, minMonth, minDay);
                        } else {
                            view.updateDate(year, monthOfYear, dayOfMonth);
                        }
                    }
                });
            }
        }
    }

    /**
     * The task reads the inputs the click handler stored before execute and writes its results
     * into the fragment's fields; doInBackground runs off the UI thread and onPostExecute on it.
     */
    private class JSONParse extends AsyncTask<Void, Void, Void> {
        // Taken when the check starts, so that leaving the screen meanwhile does not take it away
        private final Activity actividad = getActivity();

        @Override
        protected Void doInBackground(Void... etc) {

            // Creating JSON Parser instance
            JSONParser jParser = new JSONParser(actividad);

            // Invocamos el servicio para conocer en que elemento se halla la información del día a comprobar
            jsonArrayFecha = jParser.getJSONFromUrl(actividad.getString(R.url.fechav3) + "?game_id=LNAC&fecha_sorteo=" + fechaSorteo);

            if (jsonArrayFecha != null) {

                try {
                    // Obtenemos el objeto que contiene la información necesaria (fecha, error,...)
                    JSONObject c = jsonArrayFecha.getJSONObject(0);

                    // Obtenemos el número de sorteo
                    numSorteo = c.getString("num_sorteo");

                    // Añadimos tantos ceros como sean necesarios para llegar a 3 dígitos
                    while (numSorteo.length() < 3) {
                        numSorteo = "0" + numSorteo;
                    }

                    // Obtenemos el día de la semana
                    diaSemana = c.getString("dia_semana");

                    // Obtenemos la fecha a mostrar
                    fechaParaMostrar = c.getString("fecha_sorteo");

                    // Obtenemos el objeto que contiene el escrutinio
                    JSONArray jsonArrayEscrutinio = c.getJSONArray("escrutinio");
                    // Obtenemos el objeto específico que contiene la información de premios del día
                    JSONObject c2 = jsonArrayEscrutinio.getJSONObject(0);
                    // Only the first escrutinio entry is checked. When its tipo is exactly "Premio
                    // Especial", the winning number, fraction and series are read from
                    // combinacion.
                    if (c2.getString("tipo").equals("Premio Especial")) {
                        // Obtenemos el premio especial
                        premioEspecial = c2.getString("premio");

                        // Obtenemos el objeto que contiene los boletos relacionados
                        JSONObject jsonObjectCombinacion = c.getJSONObject("combinacion");
                        primerPremio = jsonObjectCombinacion.getString("primer_premio");
                        fraccionEspecial = jsonObjectCombinacion.getString("fraccion");
                        serieEspecial = jsonObjectCombinacion.getString("serie");
                    } else {
                        // The special-prize fields are set to empty strings so that values from an
                        // earlier check are not passed on.
                        valoresVacios();
                    }


                    // Para comprobar el premio
                    String urlpremio = actividad.getString(R.url.premio_decimo_old) + "/?clave=" + anioSorteo + numSorteo + "&numero=" + numero + "&serie=" + serie + "&fraccion=" + fraccion + "&importe=" + importe;
                    jParser.getJSONFromUrl(urlpremio);

                    String stringResultado = jParser.getInputString();
                    Log.i(TAG, stringResultado);
                    // A reply containing "fechas" means the draw date is outside the accepted
                    // range. The message is built from the text starting at the last "entre",
                    // quotes are removed, and the array is cleared so that onPostExecute shows the
                    // alert.
                    if (stringResultado.contains("fechas")) {
                        // apartado para controlar el error de la fecha de sorteo
                        errorFecha = actividad.getString(R.alertas.msg_error_fecha) + " " + stringResultado.substring(stringResultado.lastIndexOf("entre"));
                        errorFecha = errorFecha.replace("\"", "");
                        jsonArrayFecha = null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sin datos del sorteo no se abre la pantalla del premio
                    errorFecha = actividad.getString(R.alertas.msg_fecha_sorteo_erronea);
                    jsonArrayFecha = null;
                }
            } else {
                // The array is already null here, so only the message needs setting.
                errorFecha = actividad.getString(R.alertas.msg_fecha_sorteo_erronea);
            }
            return null;
        }

        // Sin premio especial
        private void valoresVacios() {
            // Empty strings rather than null, so the result screen always gets a value for these
            // four keys.
            premioEspecial = "";
            primerPremio = "";
            fraccionEspecial = "";
            serieEspecial = "";
        }

        @Override
        protected void onPostExecute(Void args) {
            // The fragment may have been removed while the requests ran; getFragmentManager and
            // getString need it to be attached.
            if (!isAdded()) {
                return;
            }

            // A non-null array means both requests went through. It is cleared on a date-range
            // error or a reply without the draw's data, and stays null if the first request failed.
            if (jsonArrayFecha != null) {

                // Procedemos automáticamente a la pantalla de recepción de electura/manual
                FragmentManager fragmentManager = getFragmentManager();
                // The result screen replaces this form inside fragment_container.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Pasamos los datos necesarios
                Bundle bundle = new Bundle();
                bundle.putString("diaSemana", diaSemana);
                bundle.putString("fechaParaMostrar", fechaParaMostrar);
                bundle.putString("numero", numero);
                // The draw key combines the year and the three-digit draw number, the same key
                // that was sent in the prize request.
                bundle.putString("sorteo", (anioSorteo + numSorteo));
                bundle.putString("fraccion", fraccion);
                bundle.putString("serie", serie);
                bundle.putString("importe", importe);
                bundle.putString("premioEspecial", premioEspecial);
                bundle.putString("primerPremio", primerPremio);
                bundle.putString("fraccionEspecial", fraccionEspecial);
                bundle.putString("serieEspecial", serieEspecial);
                // Instanciamos un nuevo fragment
                Fragment fragment = new PremioDecimoOld();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                // Adding the transaction to the back stack lets Back return to this form, with the
                // inputs still in their fields.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            } else {
                // En caso de error en la fecha de sorteo o en la conexión, se muestra un aviso
                Util.alertaAcept(getActivity(), getString(R.alertas.tit_aviso), errorFecha);
            }
        }

    }

}
