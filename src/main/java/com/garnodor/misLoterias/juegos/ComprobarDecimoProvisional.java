/*
 * Lets the user enter or scan a lottery ticket number, with optional series, fraction and amount
 * played, and checks it against the provisional results for today's date. onCreateView wires up
 * the fields and buttons. The check button validates and pads the input into the fragment's
 * fields, then starts the JSONParse task. That task fetches the draw data and the prize list in
 * the background and writes the outcome into more fields. Its onPostExecute reads them and either
 * opens PremioDecimo with a Bundle or shows an alert. The focus and text listeners keep the amount
 * field in comma-decimal form with at most two decimals.
 */
package com.garnodor.misLoterias.juegos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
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

public class ComprobarDecimoProvisional extends TrackedFragment {

	
	public static final String TAG = "ComprobarDecimo";
	
	/**
	 * Request code that both scan controls pass to startActivityForResult and that
	 * onActivityResult matches to copy the scanned data into the fields.
	 */
	public static final int RECUPERAR_DATOS_ESCANER = 100;
	
	EditText editNumDecimo, editSerie, editFraccion, editImporte;
	/**
	 * Normalised input set by the check button and read by JSONParse. numero is padded to five
	 * digits and importe is the amount in hundredths as digits only. serie and fraccion hold the
	 * raw field text, which may be empty.
	 */
	String numero, serie, fraccion, importe;
	TextView nombreJuego, tituloNumero, tituloFraccion, tituloSerie, tituloImporte, seleccionFecha;
	/**
	 * Draw type label that JSONParse fills from the response's type codes; it stays empty when no
	 * known pair of codes matches.
	 */
	public String sorteoTipo;

	DatePicker datePicker;
	int dia, mes, anio;
	String fechaSorteo, numSorteo, diaSemana, fechaParaMostrar, anioSorteo;
	JSONArray jsonArrayFecha;
	private Date fecha;

	/**
	 * Filled by JSONParse: the special prize's fraction and series, and the prize amount as a
	 * string, which is "0" when the number has no prize.
	 */
	String fraccionEspecial, serieEspecial, premio;
	/**
	 * premioEspecial is set only when number, fraction and series all match the special prize.
	 * premioGordo is set when only the number matches and the fraction or series was left empty.
	 * Both are reset at the start of every check.
	 */
	boolean premioEspecial, premioGordo;
	/**
	 * Set by JSONParse when either request fails, the response mentions an error or parsing
	 * throws; onPostExecute then shows an alert instead of the result.
	 */
	private boolean errorConexion = false;
	private boolean fechaAnterior = false;
	/**
	 * False only while this code itself calls setText on the amount field, so the TextWatcher can
	 * tell its own edits from the user's and does not reformat them again.
	 */
	protected boolean userChanged = true;
	private boolean accesibilidadActivada = false;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.activity_comprobar_decimo_provisional, container, false);

		editNumDecimo = (EditText) rootview.findViewById(R.id.edit_numero_decimo);
		editSerie = (EditText) rootview.findViewById(R.id.edit_serie);
		editFraccion = (EditText) rootview.findViewById(R.id.edit_fraccion);
		editImporte = (EditText) rootview.findViewById(R.id.edit_importe);
		nombreJuego = (TextView) rootview.findViewById(R.id.txt_juego);
		tituloNumero = (TextView) rootview.findViewById(R.id.txt_titulo_numero);
		tituloFraccion = (TextView) rootview.findViewById(R.id.txt_titulo_fraccion);
		tituloSerie = (TextView) rootview.findViewById(R.id.txt_titulo_serie);
		tituloImporte = (TextView) rootview.findViewById(R.id.txt_titulo_importe);
		seleccionFecha = (TextView) rootview.findViewById(R.id.txt_seleccion_fecha);

		configEditDecimales();
		configEditNumDecimo();
		
		// Display settings come from the "preferencias" file. The colour strings go to
		// Color.parseColor, so stored values must be in a form it accepts, like the defaults.
		final SharedPreferences settings = (getActivity()).getSharedPreferences("preferencias", Context.MODE_PRIVATE);

		accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
		boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
		String colorTexto = settings.getString("colorTexto", "#797979");
		String background = settings.getString("background", "#505050");
		String colorContenedor = settings.getString("colorContenedor", "#ffffff");
		int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

		// Accessibility mode enlarges every text and shortens the fraction title to fit. The
		// contrast colours below apply only when both settings are on.
		if(accesibilidadActivada){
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

			if(contrasteAlternativo){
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
				
				RelativeLayout fondoRL = (RelativeLayout) rootview.findViewById(R.id.fondo);
				LinearLayout contenedorDecimoLL = (LinearLayout) rootview.findViewById(R.id.contenedor_decimo);
				LinearLayout contentedorDatepickerLL = (LinearLayout) rootview.findViewById(R.id.contenedor_datepicker);

				fondoRL.setBackgroundColor(Color.parseColor(background));
				contenedorDecimoLL.setBackgroundColor(Color.parseColor(colorContenedor));
				contentedorDatepickerLL.setBackgroundColor(Color.parseColor(colorContenedor));
			}
		}

		//Listener de los botones para lanzar la actividad escaner
		ImageView ivEscanearDecimo = (ImageView) rootview.findViewById(R.id.bt_escanear);
		// The image and the button do the same thing: they open the scanner and expect a result
		// under RECUPERAR_DATOS_ESCANER.
		ivEscanearDecimo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent lanzarCamara = new Intent(getActivity(), EscanerCodigoBarras.class);
				startActivityForResult(lanzarCamara, RECUPERAR_DATOS_ESCANER);
			}
		});
		Button btEscanearDecimo = (Button) rootview.findViewById(R.id.boton_escanear);
		btEscanearDecimo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent lanzarCamara = new Intent(getActivity(), EscanerCodigoBarras.class);
				startActivityForResult(lanzarCamara, RECUPERAR_DATOS_ESCANER);
			}
		});

		Button botonComprobarDecimo = (Button) rootview.findViewById(R.id.boton_comprobar);
		botonComprobarDecimo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The draw date is always today, formatted as yyyyMMdd with zero-padded month and
				// day; Calendar months start at 0, hence the +1.
				Calendar c = Calendar.getInstance();
				String sanio = String.valueOf(c.get(Calendar.YEAR));
				anioSorteo = sanio;
				String smes = String.valueOf(c.get(Calendar.MONTH)+1);
				if(smes.length()<2){
					smes = "0"+smes;
				}
				String sdia = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
				if(sdia.length()<2){
					sdia = "0"+sdia;
				}

				// An empty number stops the check with an alert. Otherwise the number is
				// left-padded to five digits, e.g. "123" becomes "00123", because results are
				// matched by string equality.
				numero = editNumDecimo.getText().toString();
				if(!numero.equals("")){
					while (numero.length()<5) {
						numero = "0" + numero;
					}

					try{
						if(editSerie.getText().toString().equals("")){
							editSerie.setText("");
						}
						// Empty or non-numeric text makes Integer.valueOf throw, and the catch
						// lets it through, so a blank series is passed on as "". Only a number
						// below 1 clears the field and aborts with an alert.
						int valor = Integer.valueOf(editSerie.getText().toString());
						if(valor<1){
							editSerie.setText("");
							Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.msg_valor_serie));
							return;
						}
					}catch(NumberFormatException nfe){}
					
					serie = editSerie.getText().toString();

					try{
						if(editFraccion.getText().toString().equals("")){
							editFraccion.setText("");
						}
						// The fraction follows the same pattern: a blank passes, and a number
						// outside 1 to 10 clears the field and aborts.
						int valor = Integer.valueOf(editFraccion.getText().toString());
						if(valor<1||valor>10){
							editFraccion.setText("");
							Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.msg_valor_fraccion));
							return;
						}
					}catch(NumberFormatException nfe){}
					
					fraccion = editFraccion.getText().toString();

					// After the comma becomes a point, the amount must parse to between 0.01 and
					// 999.99. An empty field throws inside the try and leaves importe as "", which
					// later skips prize scaling.
					try{
						importe = editImporte.getText().toString();
						importe = importe.replace(",", ".");
						float valor = Float.valueOf(importe);
						if(valor<0.01||valor>999.99){
							editImporte.setText("");
							Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.msg_valor_importe));
							return;
						}
						// Converts the amount to hundredths as a digit string. "2.5" is padded to
						// "2.50" and becomes "250", "20." becomes "20.00" and then "2000", and
						// "20" with no point becomes "2000".
						if(importe.contains(".")){
							String centimos = importe.substring(importe.indexOf("."));
							if(centimos.length()<3){
								importe = importe + "00".substring(centimos.length()-1);
							}
							importe = importe.replace(".", "");
						}else{
							importe = importe + "00";
						}	
						
					}catch(NumberFormatException nfe){}

					fechaSorteo = sanio + smes + sdia;
					// Each click starts a new task, which reads numero, serie, fraccion, importe
					// and fechaSorteo from the fragment's fields.
					new JSONParse().execute();
				} else {
					
					Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.msg_numero_obligatorio));
				}
			}
		});
		Button botonCancelar = (Button) rootview.findViewById(R.id.boton_cancelar);
		botonCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});
		
		// The buttons get the same accessibility treatment as the texts, plus the stored
		// background drawable when contrast is on.
		if(accesibilidadActivada){
			botonComprobarDecimo.setTextSize(24);
			botonCancelar.setTextSize(24);

			if(contrasteAlternativo){
				botonComprobarDecimo.setTextColor(Color.parseColor(colorTexto));
				botonCancelar.setTextColor(Color.parseColor(colorTexto));
				botonComprobarDecimo.setBackgroundResource(fondoBoton);
				botonCancelar.setBackgroundResource(fondoBoton);
			}
		}
		
		return rootview;
	}



	/**
	 * Pads the number to five digits whenever the field gains or loses focus, e.g. "42" shows as
	 * "00042"; an empty field is left alone.
	 */
	private void configEditNumDecimo() {
		editNumDecimo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				numero = editNumDecimo.getText().toString();
				if(!numero.equals("")){
					while (numero.length()<5) {
						numero = "0" + numero;
					}
					editNumDecimo.setText(numero);
				}
			}
		});
	

	}



	private void configEditDecimales() {
		//Da formato al importe con coma decimal y dos decimales
		editImporte.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				importe = editImporte.getText().toString();
				// On any focus change, a non-empty amount is completed to two decimals: "5"
				// becomes "5,00" and "5,5" becomes "5,50". This setText passes through the
				// TextWatcher below with userChanged still true.
				if(!importe.equals("")){
					if(!importe.contains(",")){
						importe = importe+",00";
					}else{
						String centimos = importe.substring(importe.lastIndexOf(","));
						if(centimos.length()<3){
							importe = importe + "0";
						}
					}
					editImporte.setText(importe);
				}
			}
		});
		// Rewrites each user edit of the amount into comma-decimal form, calling setText whenever
		// it changes something.
		editImporte.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// A change caused by one of the setText calls below only restores the flag and
				// moves the cursor to the end, so the rewrite never runs on its own output.
				if(!userChanged){
					userChanged = true;
					editImporte.setSelection(s.length());
				} else{
					String newText = s.toString();

					// The rules run in order on the same newText. A point becomes a comma, a
					// leading comma becomes "0,", and a second comma is dropped by removing the
					// last character. Decimals beyond two are cut, e.g. "12,345" becomes "12,34".
					if(newText.contains(".")){
						newText = newText.replace(".", ",");
						userChanged = false;
						editImporte.setText(newText);
					}
					if(newText.length()>0 && newText.substring(0, 1).equals(",")){
						newText = "0,";
						userChanged = false;
						editImporte.setText(newText);
					}
					if(getOcurrences(newText, ',') > 1){
						newText = newText.substring(0, (newText.length()-1));
						userChanged = false;
						editImporte.setText(newText);
					}
					if(newText.contains(",")){
						String  temp[] = newText.split(",");

						if(temp.length > 1 && temp[1].length() > 2){
							newText = temp[0] + "," + temp[1].substring(0, 2);
							userChanged = false;
							editImporte.setText(newText);
						}
					}
					// Splitting on commas gives more than two parts only when several commas
					// remain, and the text is then cut at the last comma.
					String[] temp = newText.split(",");
					if(temp.length > 2){
						int last = newText.lastIndexOf(",");
						userChanged = false;
						editImporte.setText(newText.substring(0, last));
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	/**
	 * Counts how many characters of the string equal the given one; it is used to spot a second
	 * comma.
	 */
	private int getOcurrences(String sequence, char search) {
		int counter = 0;
		for (int i = 0; i < sequence.length(); i++) {
			if(sequence.charAt(i) == search) {
				counter++;
			}
		}
		return counter;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the scanner request is handled. On success its "numeroDecimo", "serie" and
		// "fraccion" extras go into the text fields. The local serie and fraccion hide the fields
		// of the same name, so padding and validation wait until the check button is pressed.
		switch(requestCode){

		case RECUPERAR_DATOS_ESCANER:
			if(resultCode == Activity.RESULT_OK){
				String codigo = data.getStringExtra("numeroDecimo");
				String serie = data.getStringExtra("serie");
				String fraccion = data.getStringExtra("fraccion");
				editNumDecimo.setText(codigo);
				editSerie.setText(serie);
				editFraccion.setText(fraccion);
			}
			break;
			
			default:
				break;
		}
	}

	
	/**
	 * Runs one check. onPreExecute shows a progress dialog and doInBackground makes two requests
	 * and fills the result fields. onPostExecute then runs on the main thread, dismisses the
	 * dialog and shows the outcome.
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
			// The flags are cleared first so that a result from an earlier check in this fragment
			// cannot carry over.
			premioEspecial = false;
			premioGordo = false;
			errorConexion = false;

			JSONParser jParser = new JSONParser(actividad);
			//Comprobar si en esa fecha hay Decimo provisional.

			jsonArrayFecha = jParser.getJSONFromUrl(actividad.getString(R.url.fechav3)+"?game_id=LNAC&fecha_sorteo="+fechaSorteo);
			
			// A null array, an empty one (getJSONObject(0) throws) or a missing key all end with
			// errorConexion set.
			if (jsonArrayFecha != null) {
				try {
					JSONObject fechaLoteria = jsonArrayFecha.getJSONObject(0);
					numSorteo = fechaLoteria.getString("num_sorteo");
					// The draw number is left-padded to three digits, e.g. "5" becomes "005", and
					// later appended to the year to form the "sorteo" value.
					while (numSorteo.length()<3) {
						numSorteo = "0" + numSorteo;
					}
					diaSemana = fechaLoteria.getString("dia_semana");
					fechaParaMostrar = fechaLoteria.getString("fecha_sorteo");

					//JSon de resultado de decimo provisional
					JSONObject jsonObjectResultadoDecimo = jParser.getJSONObjectFromUrl(actividad.getString(R.url.premio_decimo_provisional));

					// getInputString gives the raw text of the last request, which is both logged
					// and searched below for error markers.
					String texto = jParser.getInputString();
					Log.i(TAG, texto);
					// A response that is not an object, or any casing of "error" listed here in the
					// raw response text, is treated as the service being unavailable.
					if(jsonObjectResultadoDecimo != null && !texto.contains("error") && !texto.contains("Error") && !texto.contains("ERROR")){
						
						sorteoTipo = "";
						serieEspecial = "";
						fraccionEspecial = "";

						String tipoSorteo = jsonObjectResultadoDecimo.getString("tipoSorteo");
						String tipoSorteoGeneral = jsonObjectResultadoDecimo.getString("tipoSorteoGeneral");
						
						// Only these four pairs of tipoSorteo and tipoSorteoGeneral give a label;
						// any other pair leaves sorteoTipo empty.
						if(tipoSorteo.equalsIgnoreCase("N") && tipoSorteoGeneral.equalsIgnoreCase("T")){
							sorteoTipo = actividad.getString(R.string.tipo_navidad);
						}else if(tipoSorteo.equalsIgnoreCase("B") && tipoSorteoGeneral.equalsIgnoreCase("B")){
							sorteoTipo = actividad.getString(R.string.tipo_ninio);
						}else if(tipoSorteo.equalsIgnoreCase("S") && tipoSorteoGeneral.equalsIgnoreCase("S")){
							sorteoTipo = actividad.getString(R.string.tipo_sabado_especial);
						}else if(tipoSorteo.equalsIgnoreCase("V") && tipoSorteoGeneral.equalsIgnoreCase("S")){
							sorteoTipo = actividad.getString(R.string.tipo_san_ildefonso);
						}
						
						// The first entry whose "decimo" string equals the padded number sets the
						// prize. With no match, or an empty list, premio stays "0".
						JSONArray jsonArrayCompruebe = jsonObjectResultadoDecimo.getJSONArray("compruebe");
						premio = "0";
						for (int i = 0; i < jsonArrayCompruebe.length(); i++) {

							JSONObject jsonObjectResultado = jsonArrayCompruebe.getJSONObject(i);

							if(jsonObjectResultado.getString("decimo").equals(numero)){
								premio = jsonObjectResultado.getString("premio");
								break;
							} else {
								premio = "0";
							}
						}
						
						// The special prize is optional; without it neither flag is set and premio
						// comes only from the list above.
						JSONObject jsonObjectPremioEspecial = jsonObjectResultadoDecimo.optJSONObject("premioEspecial");
						
						if(jsonObjectPremioEspecial!=null){
							String numEspecial = jsonObjectPremioEspecial.getString("decimo");
							
							fraccionEspecial = jsonObjectPremioEspecial.getString("fraccion");
							serieEspecial = jsonObjectPremioEspecial.getString("serie");
							
							// When both fraction and series are given, the special prize replaces
							// premio only if number, fraction and series all match. They are
							// compared as integers, so "05" equals "5". Otherwise a number match
							// alone marks premioGordo without changing premio.
							if(!fraccion.equals("") && !serie.equals("")){
								try{
									if(numero.equals(numEspecial) && Integer.parseInt(fraccionEspecial)==Integer.parseInt(fraccion) && Integer.parseInt(serieEspecial)==Integer.parseInt(serie)){
										//Es premio especial SOLO si ha especificado fraccion y serie
										premio = jsonObjectPremioEspecial.getString("premio");
										premioEspecial = true;
									}
								}catch(NumberFormatException nfe){
									//Una fraccion o serie que no es un numero no es la del premio especial
								}
							}else{
								//Si no ha especificado fraccion y serie es IGUAL al gordo.
								if(numero.equals(numEspecial)){
									premioGordo = true;
								}
							}
						}
						// Scaling happens only when an amount was entered, the prize is above zero
						// and the amount differs from importePorDefecto. The amount is in
						// hundredths, so 20,00 arrives here as 2000.
						if(!importe.equals("")){
							long premioLong = Long.valueOf(premio);
							if(premioLong>0){
								//Calcular premio proporcional a la cantidad jugada
								int importeJugado= Integer.valueOf(importe);
								int importeDecimo= jsonObjectResultadoDecimo.getInt("importePorDefecto");
								
								if(importeJugado!=importeDecimo){
									// Scales the prize by the amount played, both in hundredths.
									// It multiplies first, so no remainder is lost: premio 20000,
									// default 2000 and played 1000 give 20000 * 1000 / 2000 = 10000.
									premioLong = Math.round(premioLong * importeJugado / importeDecimo);
									premio = String.valueOf(premioLong);
								}
							}
						}
						
					} else{
						errorConexion = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorConexion = true;
				}
			} else{
				errorConexion = true;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {

			progress.dismiss();
			// The dialog is dismissed before this check so it never stays on screen. If the
			// fragment is no longer attached, the result is dropped because there is no host to
			// show it in.
			if(!isAdded()){
				return;
			}

			// The result screen gets every value in a Bundle, with "provisional" set to true.
			// Replacing the container and adding the transaction to the back stack lets Back
			// return to this form.
			if(!errorConexion){
				FragmentManager myFragmentManager = getFragmentManager();
				FragmentTransaction fragTransaction = myFragmentManager.beginTransaction();
				Fragment myFragment;
				Bundle resultado = new Bundle();
				resultado.putBoolean("provisional", true);
				resultado.putString("diaSemana", diaSemana);
				resultado.putString("fechaParaMostrar", fechaParaMostrar);
				resultado.putString("numero", numero);
				resultado.putString("sorteo", anioSorteo + numSorteo);
				resultado.putString("sorteoTipo", sorteoTipo);
				resultado.putString("fraccion", fraccion);
				resultado.putString("serie", serie);
				resultado.putBoolean("premioEspecial", premioEspecial);
				resultado.putBoolean("premioGordo", premioGordo);
				resultado.putString("premio", premio);
				resultado.putString("fraccionEspecial", fraccionEspecial);
				resultado.putString("serieEspecial", serieEspecial);
				myFragment = new PremioDecimo();
				myFragment.setArguments(resultado);
				fragTransaction.replace(R.id.fragment_container, myFragment);
				fragTransaction.addToBackStack(null);
				fragTransaction.commit();
			} else{
				// Any failure, from the network to parsing, ends in the same service-unavailable
				// alert, and the form stays as it was.
				Util.alertaAcept(getActivity(), getString(R.alertas.tit_servicio_no_disponible), getString(R.alertas.msg_no_provisional));
			}
		}
		
	}//fin de la clase AsyncTask

}//fin de la clase ComprobarDecimoProvisional
