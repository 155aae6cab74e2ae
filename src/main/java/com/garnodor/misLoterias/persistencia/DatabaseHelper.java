/*
 * Provides the app's SQLite database by copying a prebuilt file from the assets to the app's
 * database path on first use, then letting SQLiteOpenHelper open that file. Both ways to an open
 * database, open() and a direct getWritableDatabase(), run createDataBase first, so the copy
 * always comes before the open. A file already on the device is never overwritten. onCreate and
 * onUpgrade do nothing, since the copied file already carries the tables.
 */
package com.garnodor.misLoterias.persistencia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base de datos de la aplicación, con las tablas PuntosVenta y decimos. Viene hecha en assets (con
 * los puntos de venta) y se copia al dispositivo la primera vez que se abre. Su user_version es
 * VERSION, así que SQLiteOpenHelper la toma tal cual.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * One name serves both as the asset to read and as the file on the device, so the two must
	 * match.
	 */
	private static final String NOMBRE = "misLoterias.db";
	private static final int VERSION = 1;

	// Columnas de PuntosVenta
	public static final String ID = "_id";
	public static final String LAT = "lat";
	public static final String LONG = "long";
	public static final String ADMIN = "administracion";
	public static final String DIRECCION = "direccion";
	public static final String JSON = "json";

	/**
	 * Kept to reach the assets and the database path at copy time.
	 */
	private final Context context;

	public DatabaseHelper(Context context) {
		super(context, NOMBRE, null, VERSION);
		this.context = context;
	}

	/**
	 * Copia la base de datos de assets si aún no está en el dispositivo. Varias instancias
	 * (las tareas del mapa) pueden abrirla a la vez: la copia se hace de una en una.
	 */
	public void createDataBase() throws IOException {
		// Locking on the class, not on the instance, makes the existence check and the copy one
		// step across all helpers, so two helpers cannot both find no file and write it at once.
		synchronized (DatabaseHelper.class) {
			File destino = context.getDatabasePath(NOMBRE);
			// An existing file is kept as it is, even if the asset holds different data.
			if (destino.exists()) {
				return;
			}
			// The databases directory may be absent on a fresh install; mkdirs creates it when
			// missing.
			destino.getParentFile().mkdirs();
			InputStream entrada = context.getAssets().open(NOMBRE);
			OutputStream salida = new FileOutputStream(destino);
			byte[] buffer = new byte[8192];
			int leidos;
			// Copies in 8 KB chunks until read has nothing more to give; for example, a 20000-byte
			// asset takes reads of 8192, 8192 and 3616 bytes.
			while ((leidos = entrada.read(buffer)) > 0) {
				salida.write(buffer, 0, leidos);
			}
			salida.close();
			entrada.close();
		}
	}

	/**
	 * The database that getWritableDatabase returns is dropped here; the call only forces the copy
	 * and the open, and the helper caches the opened database.
	 */
	public void open() throws IOException {
		createDataBase();
		getWritableDatabase();
	}

	/**
	 * DataManager también la abre sin pasar por open() (getPuntoVentaJson), así que la copia se
	 * asegura aquí antes de abrir.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		try {
			createDataBase();
		} catch (IOException e) {
			// An IOException from the copy is rethrown as the unchecked SQLiteException, so the
			// override keeps the parent's signature with no throws clause.
			throw new SQLiteException("No se pudo copiar la base de datos", e);
		}
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// La base de datos copiada ya trae las tablas
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
