/*
 * Refreshes the local table of sales points from a remote JSON list, and decides from a stored
 * timestamp whether such a refresh is due. cargarDatos downloads the array through JSONParser and
 * keeps only the entries that have both coordinates. Only after the whole array has parsed does it
 * clear and refill the table through DataManager. tocaActualizar reads and rewrites
 * "ultimaActulizacion" in the "preferencias" shared preferences, so a call that reports a refresh
 * as due also records it.
 */
package com.garnodor.misLoterias.geolocalizacion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.persistencia.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActualizarBaseDatos extends FragmentActivity {
	
	private String TAG_LATITUD = "latitud";
	private String TAG_LONGITUD = "longitud";
	private String TAG_ADMINISTRACION = "administracion";
	private String TAG_DIRECCION = "direccion";
	
	public static boolean actualizar = false;
	
	private static final String ARCHIVO_PREFERENCIAS = "preferencias";

	private DataManager todosDatos;
	private Context context;

	public ActualizarBaseDatos(Context context){
		this.context = context;
		this.todosDatos = new DataManager(context);
	}

	/**
	 * Crea la base de datos y guarda los datos en esta.
	 */
	public void cargarDatos() {
		
		try {
			todosDatos.open();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		todosDatos.close();
		
		JSONParser jParser = new JSONParser((Activity) MainActivity.context);
		JSONArray json = jParser.getJSONFromUrl(context.getString(R.url.puntos_venta));
		// With no downloaded array the method returns before deleting anything, so the stored
		// sales points stay as they were.
		if (json == null) {
			return;
		}
		List<ObjetoPuntoVentaRow> listaRows = new ArrayList<ObjetoPuntoVentaRow>();

		try {
			for (int i = 0; i < json.length(); i++) {
				ObjetoPuntoVentaRow puntoVentaRow = new ObjetoPuntoVentaRow();
				JSONObject datos = json.getJSONObject(i);
				
				String latitud = datos.getString(TAG_LATITUD);
				String longitud = datos.getString(TAG_LONGITUD);
				// Entries with an empty latitude or longitude are skipped, while a missing key
				// throws JSONException and ends the whole load at the catch below.
				if(!latitud.isEmpty() && !longitud.isEmpty()){
					puntoVentaRow.setLatitud(Double.valueOf(datos.getString(TAG_LATITUD)));
					puntoVentaRow.setLongitud(Double.valueOf(datos.getString(TAG_LONGITUD)));
					puntoVentaRow.setAdmin(datos.getString(TAG_ADMINISTRACION));
					puntoVentaRow.setDireccion(datos.getString(TAG_DIRECCION));
					puntoVentaRow.setJson(String.valueOf(datos));
					listaRows.add(puntoVentaRow);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// This is reached only when every entry has parsed, so the old rows are replaced by the
		// new list as a whole; an empty array clears the table.
		todosDatos.deletePuntosVenta();
		todosDatos.putPuntoVenta(listaRows);
	}

	/**
	 * Indica si han transcurrido más de 29 días desde la última actualización.
	 */
	public boolean tocaActualizar() {
		boolean tocaActualizar;
		long diaEnMiliseg = 86400000;
		long fechaActual = Calendar.getInstance().getTimeInMillis();
		// Both times become whole days since the epoch by integer division. If the last update was
		// on day 100, day 130 gives 30 > 29 and an update is due, while day 129 gives 29 and it is
		// not.
		int diasFechaActual = (int) (fechaActual / diaEnMiliseg);
		SharedPreferences settings = context.getSharedPreferences(ARCHIVO_PREFERENCIAS,MODE_PRIVATE);
		long ultimaActulizacion = settings.getLong("ultimaActulizacion", 0);
		int diasUltimaActulizacion = (int) (ultimaActulizacion / diaEnMiliseg);
		if (diasFechaActual - diasUltimaActulizacion > 29) {
			tocaActualizar = true;
		} else {
			tocaActualizar = false;
		}
		// The current time is stored only when an update is due; otherwise the last update's time
		// is kept, so the next call still measures from it.
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("ultimaActulizacion", tocaActualizar ? fechaActual : ultimaActulizacion);
		editor.commit();
		return tocaActualizar;
	}
}
