/*
 * Wraps the SQLite database of DatabaseHelper for two tables: PuntosVenta, which holds sales
 * points with coordinates, names, addresses and each point's full JSON, and decimos, which holds
 * saved lottery tickets. Each query method takes a writable database from the helper and reads the
 * cursor row by row into model objects through cursorToMarker or cursorToDecimo. Query methods
 * close only the cursor, while the write methods close the database itself in the end. The
 * database field is overwritten by every call.
 */
package com.garnodor.misLoterias.geolocalizacion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnodor.misLoterias.objetos.ObjetoDecimo;
import com.garnodor.misLoterias.persistencia.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

	private static final String TAG = "DataManager";

	SQLiteDatabase database;
	DatabaseHelper databaseHelper;

	JSONObject jsonObject;

	/**
	 * Order matters: cursorToMarker reads these columns by index 0 to 4, so reordering them
	 * changes what each setter receives.
	 */
	String[] camposMarker = { DatabaseHelper.ID, DatabaseHelper.LAT, DatabaseHelper.LONG, DatabaseHelper.ADMIN, DatabaseHelper.DIRECCION };
	String[] camposPuntoVenta = { DatabaseHelper.JSON };
	/**
	 * cursorToDecimo reads these columns by index 0 to 6 in this order.
	 */
	String[] camposDecimo = { "_id",
							  "nombre", 
							  "fecha",
							  "numero", 
							  "fraccion",
							  "serie",
							  "importe"
							 };

/************************************* ADMIN BBDD E INFORMACIÓN PUNTOS DE VENTA **************************************/

	public DataManager(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	public void createDataBase() throws IOException {
		databaseHelper.createDataBase();
	}

	public void open() throws IOException {
		databaseHelper.open();
	}

	public void close() {
		databaseHelper.close();
	}

	public JSONObject getInfoPuntoVenta(int id) {
		
		String identificador = String.valueOf(id);

		database = databaseHelper.getWritableDatabase();

		// sentencia select
		Cursor cursor = database.query("PuntosVenta", camposPuntoVenta,
				"_id=?", new String[] { identificador }, null,
				null, null);
		cursor.moveToFirst();

		// Only the json column of the row with the given _id is read. On a JSONException the trace
		// is printed and the jsonObject field is returned as an earlier call left it, or null.
		try {
			jsonObject = new JSONObject(cursor.getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();

		return jsonObject;
	}

	public List<ObjetoMarker> getMarkers(double latitud, double longitud) {
		
		// The search box is the given point plus or minus 0.7 in latitude and 0.5 in longitude.
		// For 40.4, -3.7 it covers latitudes of about 39.7 to 41.1 and longitudes of about -4.2 to
		// -3.2, with the bounds included.
		String latMax = String.valueOf(latitud + 0.7);
		String latMin = String.valueOf(latitud - 0.7);
		String lngMax = String.valueOf(longitud + 0.5);
		String lngMin = String.valueOf(longitud - 0.5);

		database = databaseHelper.getWritableDatabase();

		List<ObjetoMarker> markers = new ArrayList<ObjetoMarker>();

		// sentencia select
		Cursor cursor = database
				.query("PuntosVenta", camposMarker,
						"lat <=? and lat >=? and long <=? and long >=?",
						new String[] { latMax, latMin, lngMax, lngMin }, null,
						null, null);

		// On an empty result moveToFirst leaves isAfterLast true, so the loop is skipped and an
		// empty list is returned; the same holds for the other list queries.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ObjetoMarker marker = cursorToMarker(cursor);
			markers.add(marker);
			cursor.moveToNext();
		}

		cursor.close();
		
		return markers;

	}

	public List<ObjetoMarker> addMarkers(double latMaxima, double latMinima,
			double lngMaxima, double lngMinima) {

		// Same query as getMarkers, but the caller supplies the four bounds directly, each
		// compared inclusively.
		String latMax = String.valueOf(latMaxima);
		String latMin = String.valueOf(latMinima);
		String lngMax = String.valueOf(lngMaxima);
		String lngMin = String.valueOf(lngMinima);

		database = databaseHelper.getWritableDatabase();

		List<ObjetoMarker> markers = new ArrayList<ObjetoMarker>();

		// sentencia select
		Cursor cursor = database
				.query("PuntosVenta", camposMarker,
						"lat <=? and lat >=? and long <=? and long >=?",
						new String[] { latMax, latMin, lngMax, lngMin }, null,
						null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ObjetoMarker marker = cursorToMarker(cursor);
			markers.add(marker);
			cursor.moveToNext();
		}

		cursor.close();

		return markers;

	}
	
	public List<ObjetoMarker> getAllMarkers() {
		

		database = databaseHelper.getWritableDatabase();

		List<ObjetoMarker> markers = new ArrayList<ObjetoMarker>();

		// sentencia select
		Cursor cursor = database.query("PuntosVenta", camposMarker, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ObjetoMarker marker = cursorToMarker(cursor);
			markers.add(marker);
			cursor.moveToNext();
		}

		cursor.close();
		
		return markers;

	}

	private ObjetoMarker cursorToMarker(Cursor cursor) {
		ObjetoMarker marker = new ObjetoMarker();
		marker.setId(cursor.getInt(0));
		marker.setLatitud(cursor.getDouble(1));
		marker.setLongitud(cursor.getDouble(2));
		marker.setAdmin(cursor.getString(3));
		marker.setDireccion(cursor.getString(4));

		return marker;
	}
	
/***************************************************** DECIMOS ************************************************************/

	public void putDecimo(ObjetoDecimo decimo) {
			
		// No _id is put, so its value is left to the table. The database is closed in finally
		// whether or not the insert threw.
		this.database = databaseHelper.getWritableDatabase();
		
		ContentValues valores = new ContentValues();
		
		valores.put("nombre", decimo.getNombre());
		valores.put("fecha", decimo.getFecha());
		valores.put("numero", decimo.getNumero());
		valores.put("fraccion", decimo.getFraccion());
		valores.put("serie", decimo.getSerie());
		valores.put("importe", decimo.getImporte());
	
		try {
			database.insert("decimos", null, valores);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		
	}
	
	public List<ObjetoDecimo> getDecimos() {

		database = databaseHelper.getWritableDatabase();

		List<ObjetoDecimo> decimos = new ArrayList<ObjetoDecimo>();

		// sentencia select
		Cursor cursor = database.query("decimos", camposDecimo, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ObjetoDecimo decimo = cursorToDecimo(cursor);
			decimos.add(decimo);
			cursor.moveToNext();
		}

		cursor.close();

		return decimos;

	}
	
	public ObjetoDecimo getDecimo(String id) {	
		
		database = databaseHelper.getWritableDatabase();

		Cursor cursor = database.query("decimos", camposDecimo, 
				"_id = ?", new String[] { id }, null, null, null);

		cursor.moveToFirst();

		ObjetoDecimo decimo = cursorToDecimo(cursor);
		cursor.close();

		return decimo;

	}
	
	public void updateDecimo(ObjetoDecimo decimo) {
		
		database = databaseHelper.getWritableDatabase();
		
		ContentValues valores = new ContentValues();		
		valores.put("nombre", decimo.getNombre());
		valores.put("fecha", decimo.getFecha());
		valores.put("numero", decimo.getNumero());
		valores.put("fraccion", decimo.getFraccion());
		valores.put("serie", decimo.getSerie());
		valores.put("importe", decimo.getImporte());
		
		// The row to change is chosen by the ticket's id, and all six other columns are
		// overwritten.
		String id = String.valueOf(decimo.getId());
	
		try {
			database.update("decimos", valores, 
					"_id = ?", new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}

	}
	
	public void deleteDecimo(String id) {
			
		this.database = databaseHelper.getWritableDatabase();

		try {
			database.delete("decimos", 
						
					"_id = ?", new String[] { id });
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}

	}
	
	private ObjetoDecimo cursorToDecimo(Cursor cursor) {
		ObjetoDecimo decimo = new ObjetoDecimo();
		decimo.setId(cursor.getInt(0));
		decimo.setNombre(cursor.getString(1));
		decimo.setFecha(cursor.getString(2));
		decimo.setNumero(cursor.getString(3));
		decimo.setFraccion(cursor.getString(4));
		decimo.setSerie(cursor.getString(5));
		decimo.setImporte(cursor.getString(6));
		return decimo;
	}
	
/****************************************************ACTUALIZACION **************************************************/

	public void deletePuntosVenta() {
		this.database = databaseHelper.getWritableDatabase();

		try {
			// A null where clause deletes every row of PuntosVenta.
			database.delete("PuntosVenta", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}

	}
	
	public void putPuntoVenta(List<ObjetoPuntoVentaRow> listaRows){
		this.database = databaseHelper.getWritableDatabase();
		// Each row is inserted on its own. A failed insert is printed and the loop moves on, so
		// the table can end up holding only part of the list. The database is closed once, after
		// the loop.
		for (int i = 0; i < listaRows.size(); i++) {

			ContentValues valores = new ContentValues();
			valores.put("long", Double.valueOf(listaRows.get(i).getLongitud()));
			valores.put("lat", Double.valueOf(listaRows.get(i).getLatitud()));
			valores.put("administracion", listaRows.get(i).getAdmin());
			valores.put("direccion", listaRows.get(i).getDireccion());
			valores.put("json", listaRows.get(i).getJson());

			try {
				database.insert("PuntosVenta", null, valores);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		database.close();
	}
	
	public JSONObject getPuntoVentaJson(double lat, double lng) {

		database = databaseHelper.getWritableDatabase();

		String[] columnas = new String[] { "json" };
		// The coordinates are written into the condition as Java's decimal text and compared for
		// equality, so a row is found only for the very values putPuntoVenta stored.
		String condicion = "lat = " + lat + " AND long = " + lng;
		
		JSONObject puntoDeVenta = null;

		// sentencia select
		Cursor cursor = database.query("PuntosVenta", columnas, condicion, null, null, null, null);
		// Returns null when no row matches or its JSON fails to parse; with several matches only
		// the first row is used.
		if (cursor.moveToFirst()) {
			try {
				String jsonString = cursor.getString(cursor.getColumnIndex("json"));
				puntoDeVenta = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
		cursor.close();

		return puntoDeVenta;

	}
}
