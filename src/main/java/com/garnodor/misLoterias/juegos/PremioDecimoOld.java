/*
 * Shows the prize for one lottery ticket number, taking the number, its fraction and series, the
 * draw key and the draw date from the fragment arguments. onCreateView styles the views from the
 * saved accessibility preferences and fills in the number and date. If the ticket matches the
 * stored special prize it shows that amount straight away. Otherwise a background task fetches the
 * prize from a URL built from the arguments, and onPostExecute writes the amount, or a "not
 * available" message, into the same views.
 */
package com.garnodor.misLoterias.juegos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.TrackedFragment;
import com.garnodor.misLoterias.persistencia.JSONParser;
import com.garnodor.misLoterias.utilidad.Util;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class PremioDecimoOld extends TrackedFragment {

	/**
	 * Each of these is copied from the arguments bundle in onCreateView, and several are compared
	 * with equals, so every key is expected to be present in the bundle.
	 */
	private String diaSemana;
	private String fechaParaMostrar;
	private String sorteo;
	private String numero;
	private String importe;
	private String fraccion;
	private String serie;
	private String premioEspecial;
	private String fraccionEspecial;
	private String serieEspecial;
	private String primerPremio;

	/**
	 * Built once in onCreateView and read later by JSONParse on its background thread, so it must
	 * be set before the task is started.
	 */
	private String url;

	/**
	 * Written by doInBackground and read by onPostExecute; AsyncTask runs onPostExecute after
	 * doInBackground finishes, so the read sees the fetched value.
	 */
	JSONArray jsonArrayPremio = null;
	
	/**
	 * Kept as a field although onCreateView is its only reader.
	 */
	private boolean accesibilidadActivada = false;

	TextView tituloJuegoView, tituloNumeroView, tituloPremioView;
	TextView numeroView, premioView, cambiosFiscalesView, diaSemanaView, fechaView, tituloFraccionView, tituloSerieView, tituloFraccionPremiadaView, tituloSeriePremiadaView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_premio_decimo, container, false);
		
		// Recuperamos el bundle con los datos de fecha y numero
		diaSemana = getArguments().getString("diaSemana");
		fechaParaMostrar = getArguments().getString("fechaParaMostrar");
		numero = getArguments().getString("numero");
		fraccion = getArguments().getString("fraccion");
		serie = getArguments().getString("serie");
		sorteo = getArguments().getString("sorteo");
		premioEspecial = getArguments().getString("premioEspecial");
		primerPremio = getArguments().getString("primerPremio");
		fraccionEspecial = getArguments().getString("fraccionEspecial");
		serieEspecial = getArguments().getString("serieEspecial");
		importe = getArguments().getString("importe");

		// With sorteo "X", numero "12345", serie "7", fraccion "3" and importe "20", the query
		// becomes ?clave=X&numero=12345&serie=7&fraccion=3&importe=20, with the values appended
		// unencoded.
		url = getString(R.url.premio_decimo_old) + "?clave=" + sorteo + "&numero=" + numero + "&serie=" + serie + "&fraccion=" + fraccion + "&importe=" + importe;

		// Boton para volver atras
		final Button botonVolver = (Button) view.findViewById(R.id.boton_volver);
		botonVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops this fragment off the back stack at once, returning to the screen that
				// opened it.
				getFragmentManager().popBackStackImmediate();
			}
		});
		
		tituloJuegoView = (TextView) view.findViewById(R.id.txt_juego);
		tituloNumeroView = (TextView) view.findViewById(R.id.txt_titulo_numero);
		tituloPremioView = (TextView) view.findViewById(R.id.txt_titulo_premio);
		numeroView = (TextView) view.findViewById(R.id.txt_numero);
		premioView = (TextView) view.findViewById(R.id.txt_premio);
		cambiosFiscalesView = (TextView) view.findViewById(R.id.txt_cambios_fiscales);
		diaSemanaView = (TextView) view.findViewById(R.id.txt_dia_semana);
		fechaView = (TextView) view.findViewById(R.id.txt_fecha);
		tituloFraccionView = (TextView) view.findViewById(R.id.txt_titulo_fraccion);
		tituloSerieView = (TextView) view.findViewById(R.id.txt_titulo_serie);
		tituloFraccionPremiadaView = (TextView) view.findViewById(R.id.txt_titulo_fraccion_premiada);
		tituloSeriePremiadaView = (TextView) view.findViewById(R.id.txt_titulo_serie_premiada);
		
		// Cogemos las preferencias de accesibilidad y las guardamos
		SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		// The defaults apply when the preference was never saved, so without saved settings none
		// of the accessibility styling below is applied.
		accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
		boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
		String colorTexto = settings.getString("colorTexto", "#797979");
		String background = settings.getString("background", "#505050");
		String colorContenedor = settings.getString("colorContenedor", "#ffffff");
		// Holds a drawable resource id, used later with setBackgroundResource on the back button.
		int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);
		
		// Si tiene activado el modo accesibilidad
		if (accesibilidadActivada) {
			// The one-argument setTextSize takes scaled pixels, so these sizes still follow the
			// system font scale.
			tituloJuegoView.setTextSize(28);
			tituloNumeroView.setTextSize(26);
			tituloPremioView.setTextSize(26);
			numeroView.setTextSize(31);
			premioView.setTextSize(31);
			cambiosFiscalesView.setTextSize(18);
			diaSemanaView.setTextSize(24);
			fechaView.setTextSize(24);
			tituloFraccionView.setTextSize(21);
			tituloSerieView.setTextSize(21);
			tituloFraccionPremiadaView.setTextSize(21);
			tituloSeriePremiadaView.setTextSize(21);
			
			// Si tienen ademas el contraste de colores activado
			if (contrasteAlternativo) {
				// The stored strings are colour texts such as the "#797979" default, parsed each
				// time with Color.parseColor.
				tituloJuegoView.setTextColor(Color.parseColor(colorTexto));
				tituloNumeroView.setTextColor(Color.parseColor(colorTexto));
				tituloPremioView.setTextColor(Color.parseColor(colorTexto));
				numeroView.setTextColor(Color.parseColor(colorTexto));
				premioView.setTextColor(Color.parseColor(colorTexto));
				cambiosFiscalesView.setTextColor(Color.parseColor(colorTexto));
				diaSemanaView.setTextColor(Color.parseColor(colorTexto));
				fechaView.setTextColor(Color.parseColor(colorTexto));
				tituloFraccionView.setTextColor(Color.parseColor(colorTexto));
				tituloSerieView.setTextColor(Color.parseColor(colorTexto));
				tituloFraccionPremiadaView.setTextColor(Color.parseColor(colorTexto));
				tituloSeriePremiadaView.setTextColor(Color.parseColor(colorTexto));
				
				RelativeLayout fondoRL = (RelativeLayout) view.findViewById(R.id.fondo);
				LinearLayout contenedorDecimoLL = (LinearLayout) view.findViewById(R.id.contenedor_decimo);
				
				fondoRL.setBackgroundColor(Color.parseColor(background));
				contenedorDecimoLL.setBackgroundColor(Color.parseColor(colorContenedor));
			}
		}

		numeroView.setText(numero);
		
		// Starts as the current time so the date view still shows a date if parsing
		// fetchaParaMostrar throws.
		Date fechaSorteoActual = new Date();
		
		try {
			fechaSorteoActual = Util.getFechaDateFormateada(fechaParaMostrar, "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		diaSemanaView.setText(diaSemana);
		// The parsed date is shown again in day/month/year order, as in 22/12/2014.
		fechaView.setText(Util.getFechaStringFormateada(fechaSorteoActual, "dd/MM/yyyy"));		
		
		// Si el numero tiene fraccion o serie
		if (!fraccion.equals("") || !serie.equals("")) {
			LinearLayout  fraccionSerieView = (LinearLayout) view.findViewById(R.id.fraccion_serie);
			TextView fraccionView = (TextView) view.findViewById(R.id.txt_fraccion);
			TextView serieView = (TextView) view.findViewById(R.id.txt_serie);
			
			fraccionSerieView.setVisibility(View.VISIBLE);
			fraccionView.setText(fraccion);
			serieView.setText(serie);
			
			// The two views found in this block get the same size and colour rules as the other
			// views.
			if (accesibilidadActivada) {
				fraccionView.setTextSize(26);
				serieView.setTextSize(26);
				
				if (contrasteAlternativo) {
					fraccionView.setTextColor(Color.parseColor(colorTexto));
					serieView.setTextColor(Color.parseColor(colorTexto));
				}
			}
		}
		
		// Si hay premio especial
		if (!premioEspecial.equals("")) {
			// Si coincide el numero premiado con el numero al que se quiere consultar el premio
			if (fraccion.equals(fraccionEspecial) && serie.equals(serieEspecial) && numero.equals(primerPremio)) {
				// This local view shadows the field of the same name and finds the same view
				// again.
				TextView tituloPremioView = (TextView) view.findViewById(R.id.txt_titulo_premio);
				tituloPremioView.setText(R.string.premio_especial);
				premioView.setText(Util.valorEuros(premioEspecial));
			} else {
				// The prize is not known locally, so it is fetched off the UI thread.
				new JSONParse().execute();
			}
		} else {
			// With no special prize, the amount always comes from the server.
			new JSONParse().execute();
		}

		// Styles the back button last, with the same accessibility rules as the text views.
		if (accesibilidadActivada) {
			botonVolver.setTextSize(24);
			
			if (contrasteAlternativo) {
				botonVolver.setTextColor(Color.parseColor(colorTexto));
				botonVolver.setBackgroundResource(fondoBoton);
			}
		}
		
		return view;
	}

	private class JSONParse extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... args) {
			// Uses getActivity() as the parser's context, so the fragment must still be attached
			// when the task runs.
			JSONParser jParser = new JSONParser(getActivity());
			Log.i("PremioDecimo", url);
			// This may give null, which onPostExecute handles as no response.
			jsonArrayPremio = jParser.getJSONFromUrl(url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null array or one without a prize means the request gave no usable response, so a
			// "not available" message is shown instead of an amount.
			if (jsonArrayPremio != null) {
				try {
					// Only the first element's "premio" field is read; an empty array raises
					// JSONException and leads to the message below.
					String premio = jsonArrayPremio.getJSONObject(0).getString("premio");
					premioView.setText(Util.valorEurosCentimos(premio));

					// The fiscal changes notice is shown only for a positive prize; for zero it
					// stays as the layout defines it.
					if (Integer.valueOf(premio) > 0)
						cambiosFiscalesView.setVisibility(View.VISIBLE);

				} catch (JSONException e) {
					e.printStackTrace();
					premioView.setText(R.string.premio_no_disponible);
				}
			} else {
				premioView.setText(R.string.premio_no_disponible);
			}
		}
	}
}
