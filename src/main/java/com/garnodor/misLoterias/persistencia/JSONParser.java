/*
 * Fetches a URL and turns the body into JSON. Both public fetch methods call getData, which does a
 * blocking GET, reads the whole body into json and inputString, and leaves json null when no
 * response stream was obtained. Each caller then parses json into an array or an object, returning
 * null instead of throwing. An I/O failure during the request also calls gestionarError, which
 * posts to the UI thread to show the Sorteos fragment and a toast.
 */
package com.garnodor.misLoterias.persistencia;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.Sorteos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL with HTTP GET and parses the body as a JSON array or object. The stream, body and
 * parse results belong to each instance and hold its last request's state.
 */
public class JSONParser {

	InputStream inputStream = null;
	JSONArray jsonArray = null;
	JSONObject jsonObject = null;
	String json;
	private String inputString;
	private Activity activity;
	private static final String TAG = "JSONParser";

	/**
	 * One-shot flag: gestionarError clears it and nothing sets it back, so only the first I/O
	 * failure on an instance navigates and shows a toast.
	 */
	private boolean mostrarMensaje;

	/**
	 * Starts with no stream, body or result.
	 */
	public JSONParser(Activity activity) {

		this.activity = activity;
		inputStream = null;
		jsonArray = null;
		jsonObject = null;
		json = "";
		mostrarMensaje = true;
	}

	// function get json array from url
	// by making HTTP GET method
	public JSONArray getJSONFromUrl(String stringUrl) {

		// Sets the json field, which is null when the request itself failed.
		getData(stringUrl);

		if (json != null) {

			Log.e(TAG, json);
			try {

				jsonArray = new JSONArray(json);
			} catch (JSONException je) {

				Log.e(TAG, "Error pasando datos " + je.toString() + " " + json);
				// A body that does not parse as an array, such as an object "{...}", gives null
				// here, as does a partly read body.
				jsonArray = null;
			}
		} else {

			jsonArray = null;
		}

		return jsonArray;
	}

	// function get json object from url
	// by making HTTP GET method
	public JSONObject getJSONObjectFromUrl(String stringUrl) {

		getData(stringUrl);

		if (json != null) {

			Log.e(TAG, json);
			try {

				jsonObject = new JSONObject(json);
			} catch (JSONException je) {

				Log.e(TAG, "Error parseando datos en: " + je.toString() + " "
						+ json);
				Log.e(TAG, json);
				jsonObject = null;
			}
		} else {

			jsonObject = null;
		}

		return jsonObject;
	}

	/**
	 * Blocks until the connection, response and full body read are done.
	 */
	private void getData(String stringUrl) {

		StringBuilder sb = null;

		Log.i(TAG, stringUrl);

		try {

			HttpGet httpGet = new HttpGet(stringUrl);

			HttpParams httpParameters = new BasicHttpParams();
			// This 3000 ms limit applies only to opening the connection.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			inputStream = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {

			Log.e(TAG, "Error al codificar. Caracter no soportado en: " +
					e.toString());
			inputStream = null;
		} catch (ClientProtocolException e) {

			Log.e(TAG, "Error de protocolo de red en: " + e.toString());
			inputStream = null;
		} catch (IOException e) {

			// ClientProtocolException and UnsupportedEncodingException are IOException subclasses
			// already caught above, so only other I/O errors get here and show the user message.
			Log.e(TAG, "Error de E/S en: " + e.toString());
			inputStream = null;
			gestionarError();
		} catch (Exception e) {

			Log.e(TAG, "Error en: " + e.toString());
			inputStream = null;
		}

		// read the response into a string
		if (inputStream != null) {

			BufferedReader buffer = null;

			try {

				// Decodes as ISO-8859-1 and appends "\n" to each line, so "[1,2]" becomes
				// "[1,2]\n"; the trailing newline is whitespace the JSON parsers accept.
				buffer = new BufferedReader(new InputStreamReader(inputStream,
						"iso-8859-1"), 8);
				sb = new StringBuilder();

				String line = null;
				while ((line = buffer.readLine()) != null) {
					sb.append(line + "\n");
				}

				inputStream.close();

			} catch (IOException e) {

				Log.e(TAG, "Error E/S leyendo datos: " + e.toString());

			} finally {

				if (buffer != null) {
					try {
						buffer.close();

					} catch (IOException e) {
						Log.e(TAG, "Error de E/S cerrando buffer de lectura: " +
								e.toString());
					}
				}
			}

			// If readLine failed midway, sb holds only the lines read before it, and that partial
			// text becomes json.
			inputString = sb.toString();
			json = inputString;

		} else {
			// inputString is left untouched here, so getInputString still returns the previous
			// body after a failed request.
			json = null;
		}
	}

	public String getInputString() {
		return inputString;
	}

	private void gestionarError() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mostrarMensaje) {
					mostrarMensaje = false;

					// The cast requires the activity given to the constructor to be a
					// MainActivity.
					Fragment fragment = new Sorteos();
					FragmentManager fragmentManager = ((MainActivity) activity)
							.getSupportFragmentManager();
					fragmentManager
							.beginTransaction()
							.replace(R.id.fragment_container, fragment)
							.commit();

					Toast.makeText(
							activity,
							"Problema conectando con el servidor, intentelo de nuevo mas tarde",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
