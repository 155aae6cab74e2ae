package com.garnodor.misLoterias.juegos;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.objetos.ObjetoDecimo;
import com.garnodor.misLoterias.persistencia.JSONParser;
import com.garnodor.misLoterias.utilidad.Util;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks one décimo: reads the draw for the ticket's date, then fetches that draw's prize list,
 * and shows PremioDecimo or an alert.
 */
public class ComprobarDecimoTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "ComprobarDecimoTask";

	private FragmentActivity activity;
	private ObjetoDecimo mDecimo;
	JSONArray jsonArrayFecha;

	private ProgressDialog progress;
	private Date fecha;

	private boolean fechaAnterior = false;

	String errorFecha;

	String diaSemana;// Nombre del día de la semana
	String numero;
	int dia;// Número del día dentro del mes
	int mes;// Identificación del mes
	int anio;// Año del sorteo
	String anioSorteo;// Año del sorteo tomado de la fecha del servicio
	String fechaSorteo;

	String fechaParaMostrar;

	String primerPremio;
	String premio;
	String serie;
	String fraccion;
	public String sorteoTipo;// Tipo de sorteo: Navidad, Niño, Sábado especial,
							 // San Ildefonso o vacío
	String importe;// Importe del décimo
	String serieEspecial;
	String fraccionEspecial;
	String numSorteo;

	protected boolean userChanged = true;

	private boolean accesibilidadActivada = false;

	/** Indica si ha habido un error al obtener los datos del sorteo */
	private boolean errorConexion = false;

	boolean premioEspecial;
	boolean premioGordo;

	public ComprobarDecimoTask(ObjetoDecimo decimo, FragmentActivity activity) {
		this.activity = activity;
		this.mDecimo = decimo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progress = new ProgressDialog(activity);
		progress.setMessage(activity.getString(R.string.comprobando_decimo));
		progress.show();
	}

	@Override
	protected Void doInBackground(Void... args) {
		premioEspecial = false;
		premioGordo = false;
		errorConexion = false;

		JSONParser jParser = new JSONParser(activity);
		// First request: the draw held on the ticket's date. A null answer is treated as a
		// connection error.
		jsonArrayFecha = jParser.getJSONFromUrl(activity.getString(R.url.fechav3) + "?game_id=LNAC&fecha_sorteo=" + mDecimo.getFecha());
		Log.i(TAG, String.valueOf(jsonArrayFecha));
		if (jsonArrayFecha != null) {
			try {
				JSONObject objeto = jsonArrayFecha.getJSONObject(0);

				numSorteo = objeto.getString("num_sorteo");
				// Pads the draw number to three digits, e.g. "7" becomes "007". The padded value
				// goes into the prize URL and into the "sorteo" argument.
				while (numSorteo.length() < 3) {
					numSorteo = "0" + numSorteo;
				}

				try {
					// The value is not used. This only checks that "escrutinio" exists as an
					// array. If it is missing, errorConexion is set and the prize request is
					// skipped.
					objeto.getJSONArray("escrutinio");
				} catch (Exception e) {
					// Escrutinio null
					Log.i(TAG, "Escrutinio null");
					errorConexion = true;
				}

				if (!errorConexion) {
					diaSemana = objeto.getString("dia_semana");

					fechaParaMostrar = objeto.getString("fecha_sorteo");
					// The year is the text before the first '-' in fecha_sorteo.
					anioSorteo = fechaParaMostrar.substring(0, fechaParaMostrar.indexOf("-"));
					Log.i(TAG, "anioSorteo = " + anioSorteo);

					JSONObject jsonObject = jParser.getJSONObjectFromUrl(activity.getString(R.url.premio_decimo) + "?numSorteo=" + numSorteo + "&anio=" + anioSorteo);
					String resultado = jParser.getInputString();
					Log.i(TAG, resultado);
					// A response that is not an object is a failure. Else the raw response text is
					// searched in three spellings. Any occurrence of "error" counts as a failure,
					// wherever it appears.
					if (jsonObject == null || resultado.contains("error") || resultado.contains("Error") || resultado.contains("ERROR")) {
						// Hay error con la fecha del sorteo.
						errorConexion = true;
					} else {
						sorteoTipo = "";
						serieEspecial = "";
						fraccionEspecial = "";

						String tipo = jsonObject.getString("tipoSorteo");
						String tipoGeneral = jsonObject.getString("tipoSorteoGeneral");
						if (tipo.equalsIgnoreCase("N") && tipoGeneral.equalsIgnoreCase("T")) {
							// Navidad
							sorteoTipo = activity.getString(R.string.tipo_navidad);
						} else if (tipo.equalsIgnoreCase("B") && tipoGeneral.equalsIgnoreCase("B")) {
							// Nino
							sorteoTipo = activity.getString(R.string.tipo_ninio);
						} else if (tipo.equalsIgnoreCase("S") && tipoGeneral.equalsIgnoreCase("S")) {
							// Sabado
							sorteoTipo = activity.getString(R.string.tipo_sabado_especial);
						} else if (tipo.equalsIgnoreCase("V") && tipoGeneral.equalsIgnoreCase("S")) {
							// Sorteo extraordinario San Ildefonso
							sorteoTipo = activity.getString(R.string.tipo_san_ildefonso);
						}

						JSONArray resultadoArray = jsonObject.getJSONArray("compruebe");
						// Stops at the first row whose "decimo" equals the ticket number. Rows
						// before a match set premio to "0".
						premio = "0";
						for (int i = 0; i < resultadoArray.length(); i++) {
							JSONObject row = resultadoArray.getJSONObject(i);

							if (row.getString("decimo").equals(mDecimo.getNumero())) {
								premio = row.getString("premio");
								break;
							} else {
								premio = "0";
							}
						}

						JSONObject especial = jsonObject.optJSONObject("premioEspecial");
						if (especial != null) {
							String numAgraciado = especial.getString("decimo");
							fraccionEspecial = especial.getString("fraccion");
							serieEspecial = especial.getString("serie");

							// Serie o fracción vacías. Saber si es el gordo
							if (mDecimo.getFraccion().equals("") || mDecimo.getSerie().equals("")) {
								if (mDecimo.getNumero().equals(numAgraciado)) {
									// Has ganado el gordo
									premioGordo = true;
								}
							} else {
								try {
									if (mDecimo.getNumero().equals(numAgraciado) && Integer.parseInt(fraccionEspecial) == Integer.parseInt(mDecimo.getFraccion())
											&& Integer.parseInt(serieEspecial) == Integer.parseInt(mDecimo.getSerie())) {
										// Has ganado un premio especial
										premio = especial.getString("premio");
										premioEspecial = true;
									}
								} catch (NumberFormatException e) {
									// Una fracción o serie que no es un número no es la del premio especial
								}
							}
						}

						/*
						 * Importe del décimo.
						 */
						Log.i(TAG, "Importe decimo = " + mDecimo.getImporte());
						// Turns the amount into a string of cents. Examples: "20" becomes "2000",
						// "20.5" becomes "2050", "1,000.00" becomes "100000". centimos includes
						// the point, so ".5" has length 2 and gets a trailing "0", "." gets "00".
						String importeNuevo = mDecimo.getImporte().replace(",", "");
						if (importeNuevo.contains(".")) {
							// El importe contiene decimales
							String centimos = importeNuevo.substring(importeNuevo.indexOf("."));
							if (centimos.length() < 3) {
								importeNuevo += "00".substring(centimos.length() - 1);
							}
							importeNuevo = importeNuevo.replace(".", "");
						} else if (!importeNuevo.equals("")) {
							importeNuevo += "00";
						}

						if (!importeNuevo.equals("") && Long.valueOf(premio) > 0) {
							/*
							 * Si el importe es diferente al valor por defecto,
							 * modificar el premio.
							 */
							int importeNuevoNum = Integer.valueOf(importeNuevo);
							int importePorDefecto = jsonObject.getInt("importePorDefecto");
							if (importeNuevoNum != importePorDefecto) {
								// Rescales the prize to the ticket's amount. It multiplies first, so
								// no remainder is lost. Example: 300000 * 500 / 2000 = 75000.
								long premioNuevo = (Long.valueOf(premio) * importeNuevoNum) / importePorDefecto;
								premio = String.valueOf(Math.round(premioNuevo));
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
	protected void onPostExecute(Void result) {
		// Runs on the UI thread. The dialog is closed before either the result or the alert is
		// shown.
		progress.dismiss();

		if (!errorConexion) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putBoolean("provisional", false);
			bundle.putString("diaSemana", diaSemana);
			bundle.putString("fechaParaMostrar", fechaParaMostrar);
			bundle.putString("numero", mDecimo.getNumero());
			// The draw id is the year followed by the three-digit number.
			bundle.putString("sorteo", anioSorteo + numSorteo);
			bundle.putString("sorteoTipo", sorteoTipo);
			bundle.putString("fraccion", mDecimo.getFraccion());
			bundle.putString("serie", mDecimo.getSerie());
			bundle.putBoolean("premioEspecial", premioEspecial);
			bundle.putBoolean("premioGordo", premioGordo);
			bundle.putString("premio", premio);
			bundle.putString("fraccionEspecial", fraccionEspecial);
			bundle.putString("serieEspecial", serieEspecial);

			Fragment fragment = new PremioDecimo();
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragment_container, fragment);
			// Kept on the back stack so Back returns to the previous screen.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			// Error al obtener los datos del sorteo. No muestra el premio
			Util.alertaAcept(activity, activity.getString(R.alertas.tit_aviso), activity.getString(R.alertas.msg_fecha_sorteo_erronea));
		}
	}
}
