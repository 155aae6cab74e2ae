/*
 * Lets the user check a lottery ticket's number, series, fraction and amount paid against the draw
 * held on the date picked, then shows the result on a `PremioDecimo` screen. `onCreateView` wires
 * the inputs and buttons, which may be pre-filled by the barcode scanner through
 * `onActivityResult`. Pressing check validates and normalises the inputs into shared fields, then
 * starts `JSONParse`. That task runs two requests: the first finds the draw for the date, the
 * second fetches its prize list. Results go into more shared fields, which `onPostExecute` packs
 * into the arguments of the next fragment; any failure ends in a wrong-date alert instead.
 */
package com.garnodor.misLoterias.juegos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

public class ComprobarDecimo extends TrackedFragment  {


	public static final String TAG = "ComprobarDecimo";
	/**
	 * Request code shared by both scan triggers; `onActivityResult` reads the scanner's extras
	 * only when this code comes back with `RESULT_OK`.
	 */
	public static final int RECUPERAR_DATOS_ESCANER= 100;

	EditText editNumDecimo, editFraccion, editSerie, editImporte;
	TextView nombreJuego, tituloFraccion, tituloNumero, tituloSerie, tituloImporte, seleccionFecha;
	String numero, fraccion, serie, importe, fechaSorteo, errorFecha, 
	premio, primerPremio, fraccionEspecial, serieEspecial, diaSemana, fechaParaMostrar, 
	numSorteo, anioSorteo;
	DatePicker datePicker;
	/**
	 * Guard for the amount's `TextWatcher`: set to false just before a programmatic `setText`, so
	 * the nested `onTextChanged` that call fires only restores the flag and moves the cursor,
	 * instead of reformatting again.
	 */
	protected boolean userChanged = true;
	private Date fecha;
	private boolean fechaAnterior = false;
	private boolean accesibilidadActivada = false;
	/**
	 * Set by the background task on any failure, not just a network one: no draw for the date, no
	 * scrutiny, an error reply or a JSON problem. `onPostExecute` chooses between the result
	 * screen and the alert on it alone.
	 */
	private boolean errorConexion = false;
	JSONArray jsonArrayFecha;
	boolean premioEspecial, premioGordo;
	public String sorteoTipo;
	/**
	 * Starting date of the picker, with `mes` zero-based as `Calendar` and `DatePicker` use it;
	 * the pre-Honeycomb branch re-initialises with these same values.
	 */
	int dia, mes, anio;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_comprobar_decimo, container, false);

		// The fragment must be created with an arguments bundle. When `fechaAnterior` is true, it
		// must also carry a `Date` under "fecha", since `inicializarDatePicker` reads it before
		// anything else.
		fechaAnterior = getArguments().getBoolean("fechaAnterior");
		if (fechaAnterior) {
			fecha = (Date) getArguments().getSerializable("fecha");
		}
		editNumDecimo = (EditText) view.findViewById(R.id.edit_numero_decimo);
		editSerie = (EditText) view.findViewById(R.id.edit_serie);
		editFraccion = (EditText) view.findViewById(R.id.edit_fraccion);
		editImporte = (EditText) view.findViewById(R.id.edit_importe);
		nombreJuego = (TextView) view.findViewById(R.id.txt_juego);
		tituloNumero = (TextView) view.findViewById(R.id.txt_titulo_numero);
		tituloFraccion = (TextView) view.findViewById(R.id.txt_titulo_fraccion);
		tituloSerie = (TextView) view.findViewById(R.id.txt_titulo_serie);
		tituloImporte = (TextView) view.findViewById(R.id.txt_titulo_importe);
		seleccionFecha = (TextView) view.findViewById(R.id.txt_seleccion_fecha);

		datePicker = (DatePicker) view.findViewById(R.id.datePicker);

		// Must run after `datePicker` and the `fecha` argument are set, because it reads both.
		inicializarDatePicker();


		configEditDecimales();

		configEditNumDecimo();

		SharedPreferences settings = getActivity().getSharedPreferences(
				"preferencias", Context.MODE_PRIVATE);
		// With accessibility off, the sizes and colours from the layout are kept. Contrast colours
		// apply only when both flags are set, and are parsed from stored hex strings.
		accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
		boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
		String colorTexto = settings.getString("colorTexto", "#797979");
		String background = settings.getString("background", "#505050");
		String colorContenedor = settings.getString("colorContenedor", "#ffffff");
		int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);



		if (accesibilidadActivada) {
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

			if (contrasteAlternativo) {
				editNumDecimo.setTextColor(Color.parseColor(colorTexto));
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

				RelativeLayout fondoRL = (RelativeLayout) view.findViewById(R.id.fondo);
				LinearLayout contenedorDecimoLL = (LinearLayout) view.findViewById(R.id.contenedor_decimo);
				LinearLayout contentedorDatepickerLL = (LinearLayout) view.findViewById(R.id.contenedor_datepicker);
				fondoRL.setBackgroundColor(Color.parseColor(background));
				contenedorDecimoLL.setBackgroundColor(Color.parseColor(colorContenedor));
				contentedorDatepickerLL.setBackgroundColor(Color.parseColor(colorContenedor));
			}

		}

		ImageView ivEscanearDecimo = (ImageView) view.findViewById(R.id.bt_escanear);
		ivEscanearDecimo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent lanzarCamara = new Intent(getActivity(), EscanerCodigoBarras.class);
				startActivityForResult(lanzarCamara, RECUPERAR_DATOS_ESCANER);
			}
		});

		Button btEscanearDecimo = (Button) view.findViewById(R.id.boton_escanear);
		btEscanearDecimo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent lanzarCamara = new Intent(getActivity(), EscanerCodigoBarras.class);
				startActivityForResult(lanzarCamara, RECUPERAR_DATOS_ESCANER);
			}
		});




		Button botonComprobarDecimo = (Button) view.findViewById(R.id.boton_comprobar);
		botonComprobarDecimo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// `datePicker.getMonth()` is zero-based, hence the +1. Month and day are padded to
				// two digits, so `fechaSorteo` ends up as year, month and day run together, e.g.
				// month index 0 with day 7 gives "…0107".
				String anio = String.valueOf(datePicker.getYear());
				anioSorteo = anio;
				String mes = String.valueOf(datePicker.getMonth()+1);
				if (mes.length()<2) {
					mes = "0" + mes;
				}
				String dia = String.valueOf(datePicker.getDayOfMonth());
				if (dia.length()<2) {
					dia = "0" + dia;
				}

				numero = editNumDecimo.getText().toString();

				// Ticket numbers are compared as five-digit strings, so "123" becomes "00123",
				// matching the "decimo" values in the prize list.
				if (!numero.equals("")) {
					while (numero.length()<5) {
						numero = "0" + numero;
					}
				} else {
					Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso),
							getResources().getString(R.alertas.msg_numero_obligatorio));
					return;
				}

				try {
					// A series below 1 clears the field and stops the check. Text that does not
					// parse as an integer skips this check and is kept as typed.
					if (!editSerie.getText().toString().equals("")) {
						int valor = Integer.valueOf(editSerie.getText().toString());
						if (valor<1) {
							editSerie.setText("");
							Util.alertaAcept(getActivity(), 
									getResources().getString(R.alertas.tit_aviso),
									getResources().getString(R.alertas.msg_valor_serie));
							return;
						}
					}
				} catch (NumberFormatException nfe){

				}
				serie = editSerie.getText().toString();

				// The fraction must be from 1 to 10 when given; an empty fraction stays "" and
				// later means the special prize is only matched on the number.
				try {
					if (!editFraccion.getText().toString().equals("")) {
						int valor = Integer.valueOf(editFraccion.getText().toString());
						if (valor<1 || valor>10) {
							editFraccion.setText("");
							Util.alertaAcept(getActivity(),
									getResources().getString(R.alertas.tit_aviso),
									getResources().getString(R.alertas.msg_valor_fraccion));
							return;
						}
					}
				} catch (NumberFormatException nfe){

				}
				fraccion = editFraccion.getText().toString();

				// The amount is turned into whole hundredths with no separator: "5,5" becomes
				// "5.5", then "5.50", then "550"; "12" becomes "1200". An empty amount fails to
				// parse, so `importe` stays "" and the background task skips prize scaling.
				try {
					importe = editImporte.getText().toString();
					importe = importe.replace(",", ".");
					float valor = Float.valueOf(importe);
					// Accepted range is 0.01 to 999.99; anything outside clears the field and
					// stops the check.
					if (valor<0.01 || valor>999.99) {
						editImporte.setText("");
						Util.alertaAcept(getActivity(),
								getResources().getString(R.alertas.tit_aviso),
								getResources().getString(R.alertas.msg_valor_importe));
						return;
					} else if (importe.contains(".")) {
						// The substring includes the dot, so a length under 3 means fewer than
						// two decimal digits, which are padded to two ("5." becomes "5.00").
						String centimos = importe.substring(importe.indexOf("."));
						if (centimos.length()<3) {
							importe = importe+"00".substring(centimos.length()-1);
						}
						importe = importe.replace(".", "");
					} else {
						importe = importe+"00";
					}
				} catch (NumberFormatException nfe){

				}

				fechaSorteo = anio+mes+dia;

				// Every input field the task reads (`numero`, `serie`, `fraccion`, `importe`,
				// `fechaSorteo`, `anioSorteo`) has been set above, before the task starts.
				new JSONParse().execute();

			}

		});




		Button botonCancelar = (Button) view.findViewById(R.id.boton_cancelar);
		botonCancelar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cancel leaves by popping this fragment off the back stack.
				getFragmentManager().popBackStackImmediate();	

			}
		});

		if (accesibilidadActivada) {
			botonComprobarDecimo.setTextSize(24);
			botonCancelar.setTextSize(24);

			if (contrasteAlternativo) {
				botonComprobarDecimo.setTextColor(Color.parseColor(colorTexto));
				botonCancelar.setTextColor(Color.parseColor(colorTexto));
				botonComprobarDecimo.setBackgroundResource(fondoBoton);
				botonCancelar.setBackgroundResource(fondoBoton);
			}

		}

		return view;




	}

	/**
	 * Pads on focus change in either direction, since `hasFocus` is not read. The amount gets two
	 * decimals after a comma ("5" gives "5,00", "5,5" gives "5,50"). The number gets leading zeros
	 * to five digits.
	 */
	private void configEditNumDecimo() {
		editImporte.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				importe = editImporte.getText().toString();

				if (!importe.equals("")) {
					if (!importe.contains(",")) {
						importe = importe+",00";
					} else {
						if (importe.substring(importe.lastIndexOf(",")).length()<3) {
							importe = importe+"0";
						}
					}
					// This `setText` goes through the amount's `TextWatcher` too, which leaves
					// comma-form text as it is.
					editImporte.setText(importe);
				}


			}
		});
		editNumDecimo.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				numero = editNumDecimo.getText().toString();

				if (!numero.equals("")) {
					while (numero.length()<5) {
						numero = "0" + numero;
					}
					editNumDecimo.setText(numero);
				}

			}
		});
	}

	/**
	 * Keeps the amount field in comma-decimal form while typing. A dot becomes a comma ("1.5"
	 * gives "1,5"). A leading comma becomes "0,". A second comma drops the last character ("1,2,"
	 * gives "1,2"). More than two decimals are cut ("1,234" gives "1,23"). Each rewrite works on
	 * the local `text`, so later checks see the earlier result within the same call.
	 */
	private void configEditDecimales() {

		editImporte.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs inside the `setText` made below: it only re-arms the flag and moves the
				// cursor to the end, because a programmatic replace would otherwise leave it
				// elsewhere.
				if (!userChanged) {
					userChanged = true;
					editImporte.setSelection(s.length());
				} else {

					String text = s.toString();
					if (text.contains(".")) {
						text = text.replace(".", ",");
						userChanged = false;
						editImporte.setText(text);
					}
					if (text.length()>0 && text.substring(0, 1).equals(",")) {
						text = "0,";
						userChanged = false;
						editImporte.setText(text);
					} 
					if (getOcurrences(text, ',')>1) {
						text = text.substring(0, text.length()-1);
						userChanged = false;
						editImporte.setText(text);
					} 
					if (text.contains(",")) {
						String[] partes = text.split(",");
						if (partes.length>1 && partes[1].length()>2) {
							text = partes[0] + "," + partes[1].substring(0, 2);
							userChanged = false;
							editImporte.setText(text);
						}
					} 
					// Catches text that still splits into more than two parts and keeps it only up
					// to its last comma.
					String[] partes = text.split(",");
					if (partes.length>2) {
						int last = text.lastIndexOf(",");
						userChanged = false;
						editImporte.setText(text.substring(0, last));
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Counts how often `caracter` appears in `s`; an empty string gives 0.
	 */
	private int getOcurrences(String s, char caracter) {

		int counter = 0;

		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == caracter) {
				counter++;
			}
		}

		return counter;
	}

	/**
	 * Starts the picker on today, or on the passed `fecha` when `fechaAnterior` is set. Its range
	 * runs from 1 January 1970 to the current moment, so future draws cannot be picked.
	 */
	private void inicializarDatePicker() {

		Calendar calendar = Calendar.getInstance();
		if (fechaAnterior) {
			calendar.setTime(fecha);
		}

		dia = calendar.get(Calendar.DAY_OF_MONTH);
		mes = calendar.get(Calendar.MONTH);
		anio = calendar.get(Calendar.YEAR);


		datePicker.init(anio, mes, dia, null);

		Calendar maxCalendar = Calendar.getInstance();
		Calendar minCalendar = Calendar.getInstance();
		minCalendar.set(1970, Calendar.JANUARY, 1);

		initDatePickerCompat(minCalendar, maxCalendar);

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RECUPERAR_DATOS_ESCANER && resultCode == Activity.RESULT_OK) {
			// The scanner's number, series and fraction go straight into the fields. The number is
			// not padded here; padding happens on focus change or when check is pressed.
			String codigo = data.getStringExtra("numeroDecimo");
			String serie = data.getStringExtra("serie");
			String fraccion = data.getStringExtra("fraccion");
			editNumDecimo.setText(codigo);
			editSerie.setText(serie);
			editFraccion.setText(fraccion);
		}

	}

	/**
	 * From Honeycomb on, the picker enforces the bounds itself. On older versions, the picker is
	 * re-initialised with a listener that moves any date outside the range back to the nearest
	 * bound.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initDatePickerCompat(final Calendar minCalendar, final Calendar maxCalendar)
	{

		if (datePicker == null) return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			datePicker.setMinDate(minCalendar.getTimeInMillis());
			datePicker.setMaxDate(maxCalendar.getTimeInMillis());  
		} 
		else 
		{
			final int minYear = minCalendar.get(Calendar.YEAR);

			final int minMonth = minCalendar.get(Calendar.MONTH);
			final int minDay = minCalendar.get(Calendar.DAY_OF_MONTH);
			final int maxYear = maxCalendar.get(Calendar.YEAR);

			final int maxMonth = maxCalendar.get(Calendar.MONTH);
			final int maxDay = maxCalendar.get(Calendar.DAY_OF_MONTH);
			datePicker.init(anio, mes, dia, new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
				{

					final Calendar newCalendar = Calendar.getInstance();
					newCalendar.set(year, monthOfYear, dayOfMonth);
					if (newCalendar.after(maxCalendar)) 
					{
						view.updateDate(maxYear, maxMonth, maxDay);
					} 
					else if (newCalendar.before(minCalendar))
					{
						view.updateDate(minYear, minMonth, minDay);
					}
					else
					{
						view.updateDate(year, monthOfYear, dayOfMonth);
					}     
				}
			});
		}
	}


	/**
	 * Looks up the result off the main thread. It reads the inputs prepared by the check button
	 * and writes `numSorteo`, `diaSemana`, `fechaParaMostrar`, `sorteoTipo`, `premio` and the
	 * special-prize fields, which `onPostExecute` then reads.
	 */
	private class JSONParse extends AsyncTask<Void, Void, Void> {
		// Taken when the check starts, so that leaving the screen meanwhile does not take it away
		private final Activity actividad = getActivity();

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(getActivity());
			progress.setMessage(getString(R.string.comprobando_decimo));
			progress.show();
		}
		@Override
		protected Void doInBackground(Void... args) {
			// Flags are reset on every run, so results from a previous check on this fragment do
			// not carry over.
			premioEspecial = false;
			premioGordo = false;
			errorConexion = false;
			JSONParser jParser = new JSONParser(actividad);



			String uriFecha = actividad.getString(R.url.fechav3);
			// The first request asks for the draw held on `fechaSorteo`; a null reply means no
			// usable data and goes straight to the error branch.
			jsonArrayFecha = jParser.getJSONFromUrl(uriFecha+"?game_id=LNAC&fecha_sorteo="+fechaSorteo);
			Log.i(TAG, String.valueOf(jsonArrayFecha));

			if (jsonArrayFecha!=null) {

				JSONObject sorteo;
				try {
					sorteo = jsonArrayFecha.getJSONObject(0);
					numSorteo = sorteo.getString("num_sorteo");
					// The draw number is padded to three digits ("5" gives "005"). That keeps
					// `anioSorteo+numSorteo` a fixed length in the "sorteo" argument passed on.
					while (numSorteo.length()<3) {
						numSorteo = "0" + numSorteo;
					}

					// sin escrutinio el sorteo no se puede comprobar
					try {
						sorteo.getJSONArray("escrutinio");
					} catch (Exception e) {
						Log.i(TAG, "Escrutinio null");
						errorConexion = true;
					}

					if (!errorConexion) {
						diaSemana = sorteo.getString("dia_semana");
						fechaParaMostrar = sorteo.getString("fecha_sorteo");

						// The second request fetches the prize list for that draw number and year.
						// The raw reply text is read from the parser right after, for the error
						// check below.
						JSONObject oComprobar =  jParser.getJSONObjectFromUrl(actividad.getString(R.url.premio_decimo)
								+"?numSorteo="+numSorteo+"&anio="+anioSorteo);
						String stringResultado = jParser.getInputString();
						Log.i(TAG, stringResultado);
						// Failure is a response that is not an object, or "error" in any of the
						// three casings within the raw response text.
						if (oComprobar == null || stringResultado.contains("error") || stringResultado.contains("Error") ||
								stringResultado.contains("ERROR")) {

							errorConexion = true;

						} else {

							sorteoTipo = "";
							serieEspecial = "";
							fraccionEspecial = "";

							String tipoSorteo = oComprobar.getString("tipoSorteo");
							String tipoSorteoGeneral = oComprobar.getString("tipoSorteoGeneral");
							// Only these four pairs of type codes name a special draw; any other
							// pair leaves `sorteoTipo` as "".
							if (tipoSorteo.equalsIgnoreCase("N") && tipoSorteoGeneral.equalsIgnoreCase("T")) {
								sorteoTipo = actividad.getString(R.string.tipo_navidad);
							} else if (tipoSorteo.equalsIgnoreCase("B") && tipoSorteoGeneral.equalsIgnoreCase("B")) {
								sorteoTipo = actividad.getString(R.string.tipo_ninio);
							} else if (tipoSorteo.equalsIgnoreCase("S") && tipoSorteoGeneral.equalsIgnoreCase("S")) {
								sorteoTipo = actividad.getString(R.string.tipo_sabado_especial);
							} else if (tipoSorteo.equalsIgnoreCase("V") && tipoSorteoGeneral.equalsIgnoreCase("S")) {
								sorteoTipo = actividad.getString(R.string.tipo_san_ildefonso);
							}
							//procesando jarray compruebe

							JSONArray jsonArray = oComprobar.getJSONArray("compruebe");

							premio = "0";
							// The first entry whose "decimo" equals the padded number sets the
							// prize. No match, or an empty list, leaves "0".
							for (int i= 0; i<jsonArray.length(); i++) {

								JSONObject oJuego = jsonArray.getJSONObject(i);

								if (oJuego.getString("decimo").equals(numero)) {
									premio = oJuego.getString("premio");
									break;
								} else {
									premio = "0";
								}

							}


							JSONObject especial = oComprobar.optJSONObject("premioEspecial");
							if (especial!=null) {
								String decimoEspecial = especial.getString("decimo");
								fraccionEspecial = especial.getString("fraccion");
								serieEspecial = especial.getString("serie");

								// Without both fraction and series, a number equal to the special
								// prize's only sets `premioGordo`, and the prize stays the
								// ordinary one. With both, all three must match, compared as
								// integers so "03" equals "3". The special prize then replaces the
								// ordinary one.
								if (fraccion.equals("") || serie.equals("")) {
									if (numero.equals(decimoEspecial)) {
										premioGordo = true;
									}
								} else {
									try {
										if (numero.equals(decimoEspecial) && 
												Integer.parseInt(fraccionEspecial)==Integer.parseInt(fraccion) &&
												Integer.parseInt(serieEspecial)==Integer.parseInt(serie)) {
											premio = especial.getString("premio");
											premioEspecial = true;
										}
									} catch (NumberFormatException nfe) {
										// A fraccion or serie that is not a number is not the special prize's.
									}
								}

							}


							// el premio se escala al importe del décimo introducido
							if (!importe.equals("")) {
								// Scaling only changes a non-zero prize whose paid amount differs
								// from "importePorDefecto", which is compared directly with the
								// hundredths value built from the input. E.g. prize 60000, default
								// 2000, entered "1000" gives round(60000/2000*1000) = 30000. The
								// division is done in double so fractional ratios are not
								// truncated.
								long premioAjustado = Long.valueOf(premio);


								if (premioAjustado>0) {

									int importeRecuperado = Integer.valueOf(importe);
									int importeTotalSorteo = oComprobar.getInt("importePorDefecto");
									if (importeRecuperado!=importeTotalSorteo) {

										premioAjustado = Math.round((double) premioAjustado/importeTotalSorteo*importeRecuperado);
										premio = String.valueOf(premioAjustado);
									}
								}
							}




						}

					}

				} catch (JSONException e) {

					e.printStackTrace();
					errorConexion = true;
				}


			} else {
				errorConexion = true;
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void args) {

			// The dialog is dismissed before the `isAdded` check, so it never stays on screen
			// after the fragment has gone. A fragment that has gone shows nothing further.
			progress.dismiss();
			if (!isAdded()) {
				return;
			}

			if (!errorConexion) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				Bundle bundle = new Bundle();
				bundle.putBoolean("provisional", false);
				bundle.putString("diaSemana", diaSemana);
				bundle.putString("fechaParaMostrar", fechaParaMostrar);
				bundle.putString("numero", numero);
				// "sorteo" joins the four-digit year from the picker with the three-digit padded
				// draw number.
				bundle.putString("sorteo", anioSorteo+numSorteo);
				bundle.putString("sorteoTipo", sorteoTipo);

				bundle.putString("fraccion", fraccion);
				bundle.putString("serie", serie);
				bundle.putBoolean("premioEspecial", premioEspecial);
				bundle.putBoolean("premioGordo", premioGordo);
				bundle.putString("premio", premio);
				bundle.putString("fraccionEspecial", fraccionEspecial);
				bundle.putString("serieEspecial", serieEspecial);

				Fragment nuevoFragmento = new PremioDecimo();
				nuevoFragmento.setArguments(bundle);

				// The result screen replaces this one in `fragment_container` and is added to the
				// back stack, so going back returns to the filled-in form.
				fragmentTransaction.replace(R.id.fragment_container, nuevoFragmento);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else {
				// Every failure, of either request or of the JSON, reaches the user as this same
				// wrong-draw-date alert.
				Util.alertaAcept(getActivity(), getString(R.alertas.tit_aviso),
						getString(R.alertas.msg_fecha_sorteo_erronea));
			}

		}
	}

}
