/*
 * Lets the user enter a ticket number and a draw date, then finds the sale points that hold that
 * number and how far each is from the device. A search click pads the number and date and runs
 * LocalizarDecimo, which fetches the draw for that date, builds the listing url and starts
 * BuscarAdministraciones. That task turns each returned point into a map of display fields, sorts
 * the maps by distance and opens ListadoLocalizacionDecimo with them. The two tasks pass their
 * data through fields: fechaSorteo, numero, url, diaSemana and fechaParaMostrar. The location
 * client connects in onResume and disconnects in onPause, and its callbacks write latitud and
 * longitud, which the distances are measured from.
 */
package com.garnodor.misLoterias.juegos;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.TrackedFragment;
import com.garnodor.misLoterias.geolocalizacion.DataManager;
import com.garnodor.misLoterias.persistencia.JSONParser;
import com.garnodor.misLoterias.utilidad.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the connection and location callback for its own LocationClient, so no separate listener
 * objects are needed.
 */
public class BuscarDecimo extends TrackedFragment implements
		GooglePlayServicesClient.OnConnectionFailedListener,
		GooglePlayServicesClient.ConnectionCallbacks, LocationListener {
	public static final String TAG = "BuscarDecimo";
	/**
	 * Keys of each point map in listaPuntos. TAG_ADMIN_L and TAG_ADMIN hold the same code,
	 * TAG_DIRECCION_L and TAG_DIRECCION the same address, and TAG_LOCALIDAD_L holds "localidad
	 * (provincia)".
	 */
	public final static String TAG_LATITUD = "lat";
	public final static String TAG_LONGITUD = "lng";
	public final static String TAG_CALIFICACION = "calificacionPunto";
	public final static String TAG_ADMIN_L = "admonl";
	public final static String TAG_CODIGO_CONMIGO = "codigoConmigo";
	public final static String TAG_DIRECCION_L = "direccionl";
	public final static String TAG_LOCALIDAD_L = "localidadl";
	public final static String TAG_DISTANCIA = "distancia";
	public final static String TAG_ADMIN = "admon";
	public final static String TAG_DIRECCION = "direccion";
	public final static String TAG_CP = "cp";
	public final static String TAG_LOCALIDAD = "localidad";
	public final static String TAG_PROVINCIA = "provincia";
	public final static String TAG_TELEFONO = "telefono";
	public final static String TAG_EMAIL = "email";
	public final static String TAG_URL = "url";

	/**
	 * Written by LocalizarDecimo in the background and read in its onPostExecute.
	 */
	JSONArray jsonArrayFecha;
	String diaSemana, fechaParaMostrar;
	/**
	 * numero is the five-digit padded number and fechaSorteo the picked date as yyyyMMdd, both set
	 * on the search click.
	 */
	String numero, anioSorteo, numSorteo, fechaSorteo;
	public String sorteo;
	public String url;

	EditText editNumDecimo;
	TextView nombreJuego, tituloNumero, seleccionFecha;
	DatePicker datePicker;
	/**
	 * Today's date when the picker was set up; mes is zero-based, as Calendar gives it.
	 */
	int dia, mes, anio;

	private LocationRequest locationRequest;
	private LocationClient locationClient;
	private BaseAdapter baseAdapter;
	double latitud, longitud;
	/**
	 * While true, the next location update is stored and the flag is cleared, so onLocationChanged
	 * keeps only the first fix.
	 */
	boolean noInicializado = true;

	boolean accesibilidadActivada = false;

	/**
	 * Cleared and refilled on each listing result, then handed to the next fragment as a
	 * Serializable.
	 */
	ArrayList<HashMap<String, String>> listaPuntos = new ArrayList<HashMap<String, String>>();

	/**
	 * Inflates the search form, applies the saved accessibility styling, wires both buttons and
	 * sets up the location request; the location client itself only connects in onResume.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_buscar_decimo, container,
				false);

		editNumDecimo = (EditText) v.findViewById(R.id.edit_numero_decimo);
		nombreJuego = (TextView) v.findViewById(R.id.txt_juego);
		tituloNumero = (TextView) v.findViewById(R.id.txt_titulo_numero);
		seleccionFecha = (TextView) v.findViewById(R.id.txt_seleccion_fecha);

		datePicker = (DatePicker) v.findViewById(R.id.datePicker);
		SharedPreferences settings = getActivity().getSharedPreferences(
				"preferencias", Context.MODE_PRIVATE);
		accesibilidadActivada = settings.getBoolean("accesibilidadActivada",
				false);
		boolean contrasteAlternativo = settings.getBoolean(
				"contrasteAlternativo", false);
		String colorTexto = settings.getString("colorTexto", "#797979");
		String background = settings.getString("background", "#505050");
		String colorContenedor = settings.getString("colorContenedor",
				"#ffffff");
		int fondoBoton = settings.getInt("fondoBoton",
				R.drawable.selector_boton);

		// The colour strings go through Color.parseColor, so stored values must be parseable
		// colours such as the default "#797979".
		if (accesibilidadActivada == true) {
			editNumDecimo.setTextSize(31);
			nombreJuego.setTextSize(28);
			tituloNumero.setTextSize(26);
			seleccionFecha.setTextSize(18);

			if (contrasteAlternativo == true) {
				editNumDecimo.setTextColor(Color.parseColor(colorTexto));
				editNumDecimo.setBackgroundColor(Color.parseColor(background));
				nombreJuego.setTextColor(Color.parseColor(colorTexto));
				tituloNumero.setTextColor(Color.parseColor(colorTexto));
				seleccionFecha.setTextColor(Color.parseColor(colorTexto));
				RelativeLayout fondoRL = (RelativeLayout) v
						.findViewById(R.id.fondo);
				LinearLayout contenedorDecimoLL = (LinearLayout) v
						.findViewById(R.id.contenedor_decimo);
				LinearLayout contentedorDatepickerLL = (LinearLayout) v
						.findViewById(R.id.contenedor_datepicker);
				fondoRL.setBackgroundColor(Color.parseColor(background));
				contenedorDecimoLL
						.setBackgroundColor(Color.parseColor(colorContenedor));
				contentedorDatepickerLL
						.setBackgroundColor(Color.parseColor(colorContenedor));
			}
		}
		// The focus listener and the picker are ready before the search button can be pressed.
		configEditNumDecimo();
		inicializarDatePicker();

		Button botonBuscarDecimo = (Button) v.findViewById(R.id.boton_buscar);
		botonBuscarDecimo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String anio = String.valueOf(datePicker.getYear());

				// getMonth is zero-based, so month index 2 becomes "3" and then "03"; with the
				// padded day this makes fechaSorteo eight characters.
				String mes = String.valueOf(datePicker.getMonth() + 1);
				if (mes.length() < 2)
					mes = "0" + mes;

				String dia = String.valueOf(datePicker.getDayOfMonth());
				if (dia.length() < 2)
					dia = "0" + dia;

				numero = editNumDecimo.getText().toString();

				// An empty field shows the required-number alert. Otherwise the number is
				// left-padded to five digits, so "42" becomes "00042", and a longer entry is kept
				// as it is.
				if (!numero.equals("")) {
					while (numero.length() < 5) {
						numero = "0" + numero;
					}

					fechaSorteo = anio + mes + dia;

					new LocalizarDecimo().execute();

				} else {
					Util.alertaAcept(
							getActivity(),
							getResources().getString(
									R.alertas.tit_aviso),
							getResources().getString(
									R.alertas.msg_numero_obligatorio));
				}
			}
		});

		Button botonCancelar = (Button) v.findViewById(R.id.boton_cancelar);
		botonCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Returns to the fragment that was on screen before this one.
				getFragmentManager().popBackStack();
			}
		});

		// Creamos el objeto LocationRequest
		locationRequest = LocationRequest.create()
				// Usamos alta precisión
				.setInterval(1000)
				.setFastestInterval(16)
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationManager mLocationManager = (LocationManager) getActivity()
				.getSystemService(getActivity().LOCATION_SERVICE);
		// Asks for the best enabled provider; null means none is enabled, and the user gets the
		// GPS alert.
		String mejorProveedor = mLocationManager.getBestProvider(new Criteria(),
				true);
		if (mejorProveedor == null) {
			onProviderDisabled(mejorProveedor);
		}

		if (accesibilidadActivada == true) {
			botonBuscarDecimo.setTextSize(24);
			botonCancelar.setTextSize(24);

			if (contrasteAlternativo == true) {
				botonBuscarDecimo.setTextColor(Color.parseColor(colorTexto));
				botonCancelar.setTextColor(Color.parseColor(colorTexto));

				botonBuscarDecimo.setBackgroundResource(fondoBoton);
				botonCancelar.setBackgroundResource(fondoBoton);
			}
		}
		return v;
	}

	/**
	 * Sets the picker to today and, through initDatePickerCompat, stops it from going earlier than
	 * today.
	 */
	public void inicializarDatePicker() {
		Calendar calendar = Calendar.getInstance();
		dia = calendar.get(Calendar.DAY_OF_MONTH);
		mes = calendar.get(Calendar.MONTH);
		anio = calendar.get(Calendar.YEAR);
		datePicker.init(anio, mes, dia, null);
		initDatePickerCompat(calendar);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The client is built only once and reused across later resumes.
		setUpLocationClientIfRequired();
		locationClient.connect();
	}

	private void setUpLocationClientIfRequired() {
		if (locationClient == null) {
			locationClient = new LocationClient(getActivity(), this, this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the connect in onResume.
		locationClient.disconnect();
	}

	// Método para actualizar la localización
	@Override
	public void onLocationChanged(Location actual) {
		// Later updates still arrive at the requested interval but leave the stored position
		// unchanged.
		if (noInicializado) {
			latitud = actual.getLatitude();
			longitud = actual.getLongitude();
			noInicializado = false;
		}
	}

	// Conectado con Google Play Services
	@Override
	public void onConnected(Bundle connectionHint) {
		// Solicitamos la última localización conocida
		Location currentLocation = locationClient.getLastLocation();
		// The last known location may be null, and then the fields keep their earlier values until
		// an update arrives.
		if (currentLocation != null) {
			latitud = currentLocation.getLatitude();
			longitud = currentLocation.getLongitude();
		}
		locationClient.requestLocationUpdates(locationRequest, this);
	}

	// Desconectado con Google Play Services
	@Override
	public void onDisconnected() {
	}

	// Terminal no conectado con Google Play Services
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	// Avisa de que no hay proveedor de localización activo
	public void onProviderDisabled(String provider) {
		// Also called from onCreateView with a null provider; the argument is not read.
		Util.alertaAcept(getActivity(),
				getString(R.alertas.tit_aviso),
				getString(R.alertas.msg_gps_desactivado));
	}

	// Método para calcular la distancia en Km entre dos puntos de la Tierra
	public double getDistance(double latActual, double longActual,
			double lat2, double lng2) {
		// Haversine formula. For two points one degree of latitude apart on the same meridian,
		// dLat is about 0.017453, a is about 7.615e-5, c is about 0.017453, and the result is
		// about 111.19 km.
		int Radius = 6371;// radius of earth in Km
		double lat1 = latActual;
		double lng1 = longActual;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);

		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);

		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// The value is narrowed to float and widened back to double on return; the caller then
		// truncates it to whole kilometres.
		float dist = (float) (Radius * c);
		return dist;
	}

	// Método para volver a comprobar el numero despues de cambiar el focus de
	// edit_numero_decimo y asi corregirlo si es necesario
	private void configEditNumDecimo() {
		editNumDecimo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus and writes the five-digit padded number
				// back into the field.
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
	 * On Honeycomb and later, the minimum is set to one second before the calendar's instant. On
	 * older versions the picker is re-initialised with a listener that snaps any date before
	 * minCalendar back to it.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initDatePickerCompat(final Calendar minCalendar) {
		if (datePicker != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				datePicker.setMinDate(minCalendar.getTimeInMillis() - 1000);
			} else {
				final int minYear = minCalendar.get(Calendar.YEAR);
				final int minMonth = minCalendar.get(Calendar.MONTH);
				final int minDay = minCalendar.get(Calendar.DAY_OF_MONTH);

				datePicker.init(minYear, minMonth, minDay,
						new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Calendar newCalendar = Calendar.getInstance();

								// newCalendar keeps the current time of day, so a pick of the
								// minimum day itself is not before minCalendar and is accepted.
								newCalendar.set(year, monthOfYear, dayOfMonth);

								if (newCalendar.before(minCalendar)) {
									datePicker.updateDate(minYear, minMonth,
											minDay);
								} else {
									datePicker.updateDate(year, monthOfYear,
											dayOfMonth);
								}
							}
						});
			}
		}
	}

	/**
	 * Fetches the point listing from url on a background thread, then builds listaPuntos and opens
	 * the results fragment on the UI thread.
	 */
	private class BuscarAdministraciones extends AsyncTask<Void, Void, Void> {
		private JSONObject jsonObjectPuntos;

		@Override
		protected Void doInBackground(Void... args) {
			JSONParser jParser = new JSONParser(getActivity());
			jsonObjectPuntos = jParser.getJSONObjectFromUrl(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The result may arrive after the fragment has been detached, when getString and
			// getActivity can no longer be used.
			if (!isAdded())
				return;
			if (jsonObjectPuntos == null) {
				Util.alertaAcept(
						getActivity(),
						getString(R.alertas.tit_aviso),
						getString(R.alertas.msg_disponibilidad_decimos));
				return;
			}
			try {
				JSONArray jsonArrayPuntos = null;
				boolean terminal = false;
				String series = "";

				jsonArrayPuntos = jsonObjectPuntos.getJSONArray("results");
				listaPuntos.clear();

				for (int i = 0; i < jsonArrayPuntos.length(); i++) {
					JSONObject puntosVenta = jsonArrayPuntos.getJSONObject(i);

					String nombre = puntosVenta.getString("nombre");

					// Entries named as one of these three variants only set terminal and series
					// and are never listed; if there are several, the last series read is the one
					// kept.
					if ("Terminal".equals(nombre) || "Terminal.".equals(nombre)
							|| "Terminal. ".equals(nombre)) {
						terminal = true;
						series = puntosVenta.getString("series");
					} else {

						String calificacionPunto = getString(R.string.admin);
						DataManager datos = new DataManager(getActivity());
						// Points that DataManager cannot match by their coordinates return null
						// and are left out of the list.
						JSONObject datosPunto = datos.getPuntoVentaJson(
								puntosVenta.getDouble("lat"),
								puntosVenta.getDouble("lng"));

						if (datosPunto != null) {

							String codigoConmigo = datosPunto
									.getString("receptor");

							String admin = puntosVenta.getString("admon");
							// A usable admon keeps its last five characters, so "1234567" becomes
							// "34567". Otherwise the receptor code is shown instead, and the point
							// is labelled as a receptor.
							if (admin != null && !admin.equals("null")
									&& !admin.equals("0")) {
								int firstIndex = admin.length() - 5;
								if (firstIndex < 0)
									firstIndex = 0;
								admin = admin.substring(firstIndex);
							} else {
								admin = codigoConmigo;
								calificacionPunto = getString(R.string.receptor);
							}

							// Strips leading zeros, so "00042" becomes "42" and "00000" becomes an
							// empty string.
							while (admin.startsWith("0")) {
								Log.i(TAG, admin);
								admin = admin.substring(1);
							}
							Log.i(TAG, admin);

							String direccion = puntosVenta
									.getString("direccion");
							double lat = puntosVenta.getDouble("lat");
							double lng = puntosVenta.getDouble("lng");
							String cp = puntosVenta.getString("cp");
							String localidad = puntosVenta
									.getString("localidad");
							String provincia = puntosVenta
									.getString("provincia");
							String telefono = puntosVenta.getString("telefono");
							String email = puntosVenta.getString("email");

							String web = "";
							// url is optional in a point; when it cannot be read, web stays empty.
							try {
								web = puntosVenta.getString("url");
							} catch (Exception e) {
							}
							// The int cast truncates, so 3.8 km is shown as "3 km".
							int distancia = (int) getDistance(latitud,
									longitud, lat, lng);

							HashMap<String, String> mapaPuntos = new HashMap<String, String>();

							mapaPuntos
									.put(TAG_CALIFICACION, calificacionPunto);
							mapaPuntos.put(TAG_ADMIN_L, admin);
							mapaPuntos.put(TAG_CODIGO_CONMIGO, codigoConmigo);

							mapaPuntos.put(TAG_DIRECCION_L, direccion);
							mapaPuntos.put(TAG_LOCALIDAD_L, localidad + " ("
									+ provincia + ")");
							mapaPuntos.put(TAG_DISTANCIA, distancia + " km");
							mapaPuntos.put(TAG_ADMIN, admin);
							mapaPuntos.put(TAG_DIRECCION, direccion);
							mapaPuntos.put(TAG_LATITUD, String.valueOf(lat));
							mapaPuntos.put(TAG_LONGITUD, String.valueOf(lng));
							mapaPuntos.put(TAG_CP, cp);
							mapaPuntos.put(TAG_LOCALIDAD, localidad);
							mapaPuntos.put(TAG_PROVINCIA, provincia);
							mapaPuntos.put(TAG_TELEFONO, telefono);
							mapaPuntos.put(TAG_EMAIL, email);
							mapaPuntos.put(TAG_URL, web);

							listaPuntos.add(mapaPuntos);
						}
					}
				}

				// Removes the " km" suffix and compares the whole numbers, so the nearest points
				// come first.
				Collections.sort(listaPuntos,
						new Comparator<Map<String, String>>() {
							@Override
							public int compare(Map<String, String> lhs,
									Map<String, String> rhs) {

								String valor1 = lhs.get(TAG_DISTANCIA)
										.replace(" km", "");
								String valor2 = rhs.get(TAG_DISTANCIA)
										.replace(" km", "");

								return Integer.valueOf(valor1).compareTo(
										Integer.valueOf(valor2));
							}
						});

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				Bundle bundle = new Bundle();
				bundle.putString("diaSemana", diaSemana);
				bundle.putString("fechaParaMostrar", fechaParaMostrar);
				bundle.putString("numero", numero);
				bundle.putBoolean("terminal", terminal);
				bundle.putString("series", series);
				bundle.putSerializable("listaPuntos", listaPuntos);

				Fragment mListadoLocalizacionDecimo = new ListadoLocalizacionDecimo();
				mListadoLocalizacionDecimo.setArguments(bundle);

				fragmentTransaction
						.replace(R.id.fragment_container,
								mListadoLocalizacionDecimo);
				fragmentTransaction.addToBackStack(null);
				// commitAllowingStateLoss lets the replace go ahead even after the activity has
				// saved its state, though the transaction can then be lost when that state is
				// restored.
				fragmentTransaction.commitAllowingStateLoss();

			} catch (JSONException e) {
				e.printStackTrace();
				Util.alertaAcept(
						getActivity(),
						getString(R.alertas.tit_aviso),
						getString(R.alertas.msg_disponibilidad_decimos));
			}
		}
	}

	/**
	 * Fetches the draw for fechaSorteo, pads its number and builds the listing url.
	 * BuscarAdministraciones is started only when this succeeds.
	 */
	private class LocalizarDecimo extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... args) {
			JSONParser jParser = new JSONParser(getActivity());
			jsonArrayFecha = jParser.getJSONFromUrl(getString(R.url.fechav3)
					+ "?game_id=LNAC&fecha_sorteo=" + fechaSorteo);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isAdded())
				return;
			// A null array, an empty one or a draw without its fields shows the availability
			// alert.
			if (jsonArrayFecha != null) {
				try {
					// Only the first draw in the array is used.
					JSONObject fechaJson = jsonArrayFecha.getJSONObject(0);
					numSorteo = fechaJson.getString("num_sorteo");

					// Left-pads the draw number to three digits, so "7" becomes "007".
					while (numSorteo.length() < 3) {
						numSorteo = "0" + numSorteo;
					}

					diaSemana = fechaJson.getString("dia_semana");
					fechaParaMostrar = fechaJson.getString("fecha_sorteo");

					// The year is the one chosen in the picker, the first four characters of
					// fechaSorteo. For year Y and num_sorteo "7", sorteo becomes Y + "007".
					sorteo = fechaSorteo.substring(0, 4) + numSorteo;

					url = getString(R.url.listado_pv) + "?numero=" + numero
							+ "&sorteo=" + sorteo;

					new BuscarAdministraciones().execute();
				} catch (JSONException e) {
					e.printStackTrace();
					Util.alertaAcept(
							getActivity(),
							getString(R.alertas.tit_aviso),
							getString(R.alertas.msg_disponibilidad_decimos));
				}
			} else {
				Util.alertaAcept(
						getActivity(),
						getString(R.alertas.tit_aviso),
						getString(R.alertas.msg_disponibilidad_decimos));
			}
		}
	}
}
