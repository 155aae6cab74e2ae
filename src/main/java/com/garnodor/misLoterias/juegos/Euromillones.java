/*
 * Builds the Euromillones fragment view for either a past draw's result or the next draw's
 * jackpot, chosen by the inherited esAnterior flag. Both paths inflate a layout and read display
 * settings from the "preferencias" shared preferences. When accessibility is on they enlarge the
 * text, and when alternative contrast is also on they apply the stored text colour, container
 * colour and drawables. They then fill the views from inherited fields. Any exception while
 * filling is only printed, and the partly filled layout is still returned.
 */
package com.garnodor.misLoterias.juegos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.utilidad.Util;

import java.util.Date;

import org.json.JSONArray;

/**
 * Clase correspondiente al objeto juego Euromillones
 */
public class Euromillones extends Juego {
	private static final String TAG = "Euromillones";

	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must
	 * remain.
	 */
	public Euromillones() {
	}

	/**
	 * Passes the draw date, the first flag and the JSON array straight to Juego's constructor and
	 * sets nothing else here.
	 */
	public Euromillones(Date fecha, boolean esPrimero, JSONArray jsonArray) {
		super(fecha, esPrimero, jsonArray);

		Log.i(TAG, "Loading");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.i(TAG, "Generando vista");
		View v;
		
		// A true esAnterior shows the finished draw with its combination and prize table. False
		// shows only the upcoming jackpot.
		if (esAnterior) {		
			v = ultimo(inflater, container, savedInstanceState);
		} else {		
			v = proximo(inflater, container, savedInstanceState);
		}		

		return v;
	}
	
	private View ultimo(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.fragment_euromillon_anterior, container, false);

		// A single try covers all view filling. An exception partway, such as a short combination,
		// leaves the remaining views with their layout defaults.
		try {
			TextView num1V = (TextView) layout.findViewById(R.id.txt_num1);
			TextView num2V = (TextView) layout.findViewById(R.id.txt_num2);
			TextView num3V = (TextView) layout.findViewById(R.id.txt_num3);
			TextView num4V = (TextView) layout.findViewById(R.id.txt_num4);
			TextView num5V = (TextView) layout.findViewById(R.id.txt_num5);
			TextView estrella1V = (TextView) layout.findViewById(R.id.txt_estrella1);
			TextView estrella2V = (TextView) layout.findViewById(R.id.txt_estrella2);
			TextView apuestasTituloV = (TextView) layout.findViewById(R.id.txt_titulo_apuestas);
			TextView recaudacionTituloV = (TextView) layout.findViewById(R.id.txt_titulo_recaudacion);
			TextView boteTituloV = (TextView) layout.findViewById(R.id.txt_titulo_bote);
			TextView premiosTituloV = (TextView) layout.findViewById(R.id.txt_titulo_premios);
			TextView apuestasV = (TextView) layout.findViewById(R.id.txt_apuestas);
			TextView recaudacionV = (TextView) layout.findViewById(R.id.txt_recaudacion);
			TextView boteV = (TextView) layout.findViewById(R.id.txt_bote);
			TextView premiosV = (TextView) layout.findViewById(R.id.txt_premios);

			// Unset preferences fall back to grey #797979 text, white containers and the default
			// circle and star drawables.
			SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
			boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
			boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
			String colorTexto = settings.getString("colorTexto", "#797979");
			String colorContenedor = settings.getString("colorContenedor", "#ffffff");
			int circulo = settings.getInt("circulo", R.drawable.circulo);
			int estrella = settings.getInt("estrella", R.drawable.estrella);

			// Ball and star text is set to 20 and the summary labels to 16. Colours and
			// backgrounds change only when contrasteAlternativo is also true.
			if (accesibilidadActivada) {
				TextView textView;
				ViewGroup contenedorBolasVG = (ViewGroup) layout.findViewById(R.id.contenedor_bolas);
				for (int i = 0; i < contenedorBolasVG.getChildCount(); i++) {
					View v = contenedorBolasVG.getChildAt(i);
					if (v instanceof TextView) {
						textView = (TextView) v;
						textView.setTextSize(20.0F);
						if (contrasteAlternativo) {
							textView.setTextColor(Color.parseColor(colorTexto));
							textView.setBackgroundResource(circulo);
						}
					}
				}
				ViewGroup contenedorEstrellasVG = (ViewGroup) layout.findViewById(R.id.contenedor_estrellas);
				// Every TextView in the star container is enlarged. Only children after index 0
				// get the star drawable, so the first child keeps its own background.
				for (int i = 0; i < contenedorEstrellasVG.getChildCount(); i++) {
					View v = contenedorEstrellasVG.getChildAt(i);
					if (v instanceof TextView) {
						textView = (TextView) v;
						textView.setTextSize(20.0F);
						if (contrasteAlternativo) {
							textView.setTextColor(Color.parseColor(colorTexto));
							if (i > 0) {
								textView.setBackgroundResource(estrella);
							}
						}
					}
				}

				apuestasTituloV.setTextSize(16.0F);
				recaudacionTituloV.setTextSize(16.0F);
				boteTituloV.setTextSize(16.0F);
				premiosTituloV.setTextSize(16.0F);
				apuestasV.setTextSize(16.0F);
				recaudacionV.setTextSize(16.0F);
				boteV.setTextSize(16.0F);
				premiosV.setTextSize(16.0F);

				// The three section containers get the stored container colour only under
				// alternative contrast.
				if (contrasteAlternativo) {
					apuestasTituloV.setTextColor(Color.parseColor(colorTexto));
					recaudacionTituloV.setTextColor(Color.parseColor(colorTexto));
					boteTituloV.setTextColor(Color.parseColor(colorTexto));
					premiosTituloV.setTextColor(Color.parseColor(colorTexto));
					apuestasV.setTextColor(Color.parseColor(colorTexto));
					recaudacionV.setTextColor(Color.parseColor(colorTexto));
					boteV.setTextColor(Color.parseColor(colorTexto));
					premiosV.setTextColor(Color.parseColor(colorTexto));

					LinearLayout contenedorCombinacionLL = (LinearLayout) layout.findViewById(R.id.contenedor_combinacion);
					LinearLayout contenedorRecaudacionLL = (LinearLayout) layout.findViewById(R.id.contenedor_recaudacion);
					LinearLayout contenedorEscrutinioLL = (LinearLayout) layout.findViewById(R.id.contenedor_escrutinio);

					contenedorCombinacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
					contenedorRecaudacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
					contenedorEscrutinioLL.setBackgroundColor(Color.parseColor(colorContenedor));
				}
			}

			ViewGroup escrutinioVG = (ViewGroup) layout.findViewById(R.id.escrutinio_content);

			// The combination is expected as seven parts joined by " - ": five numbers, then two
			// stars. For example "04 - 11 - 23 - 37 - 45 - 02 - 09" puts "04" in num1V and "09" in
			// estrella2V. Fewer parts throw here, and the summary amounts and prize table are then
			// left unfilled.
			String[] numeros = combinacion.split(" - ");
			num1V.setText(numeros[0]);
			num2V.setText(numeros[1]);
			num3V.setText(numeros[2]);
			num4V.setText(numeros[3]);
			num5V.setText(numeros[4]);
			estrella1V.setText(numeros[5]);
			estrella2V.setText(numeros[6]);

			// The summary amounts are formatted through Util.valorEuros, unlike the jackpot in
			// proximo.
			apuestasV.setText(Util.valorEuros(apuestas));
			recaudacionV.setText(Util.valorEuros(recaudacion));
			boteV.setText(Util.valorEuros(fondoBote));
			premiosV.setText(Util.valorEuros(premios));

			// The table headings follow the same size and contrast rules as the summary labels.
			if (accesibilidadActivada) {
				TextView tituloCategoriaV = (TextView) layout.findViewById(R.id.text_titulo_categoria);
				TextView tituloAcertantesV = (TextView) layout.findViewById(R.id.text_titulo_acertantes);
				TextView tituloAcertantesEuV = (TextView) layout.findViewById(R.id.text_titulo_acertantes_eu);
				TextView tituloPremioV = (TextView) layout.findViewById(R.id.text_titulo_premio);

				tituloCategoriaV.setTextSize(16.0F);
				tituloAcertantesV.setTextSize(16.0F);
				tituloAcertantesEuV.setTextSize(16.0F);
				tituloPremioV.setTextSize(16.0F);

				if (contrasteAlternativo) {
					tituloCategoriaV.setTextColor(Color.parseColor(colorTexto));
					tituloAcertantesV.setTextColor(Color.parseColor(colorTexto));
					tituloAcertantesEuV.setTextColor(Color.parseColor(colorTexto));
					tituloPremioV.setTextColor(Color.parseColor(colorTexto));
				}
			}

			String tipo;
			// One row is added per entry in listaEscrutinio. Each entry is read by the keys tipo,
			// ganadores, ganadores_eu and premio.
			for (int i = 0; i < listaEscrutinio.size(); i++) {
				View escrutinioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_escrutinio4, null);
				escrutinioVG.addView(escrutinioItem);

				TextView tipoView = (TextView) escrutinioItem.findViewById(R.id.txt_tipo);
				TextView ganadoresView = (TextView) escrutinioItem.findViewById(R.id.txt_ganadores);
				TextView ganadoresUeView = (TextView) escrutinioItem.findViewById(R.id.txt_ganadores_ue);
				TextView premioView = (TextView) escrutinioItem.findViewById(R.id.txt_premio);

				if (accesibilidadActivada) {
					tipoView.setTextSize(16.0F);
					ganadoresView.setTextSize(16.0F);
					ganadoresUeView.setTextSize(16.0F);
					premioView.setTextSize(16.0F);
					if (contrasteAlternativo) {
						tipoView.setTextColor(Color.parseColor(colorTexto));
						ganadoresView.setTextColor(Color.parseColor(colorTexto));
						ganadoresUeView.setTextColor(Color.parseColor(colorTexto));
						premioView.setTextColor(Color.parseColor(colorTexto));
					}
				}

				tipo = listaEscrutinio.get(i).get("tipo");
				// The category is split off after "ª", and runs of spaces in the rest are
				// collapsed to one. For example "1ª   (5 + 2)" becomes "1ª (5 + 2)". Without "ª",
				// indexOf gives -1, so the category is empty and only the space collapsing
				// applies.
				String categoriaTipo = tipo.substring(0, tipo.indexOf("ª") + 1);
				String detalleTipo = tipo.substring(tipo.indexOf("ª") + 1, tipo.length());
				detalleTipo = detalleTipo.replaceAll(" +", " ");
				tipo = categoriaTipo + detalleTipo;
				tipoView.setText(tipo);
				ganadoresView.setText(listaEscrutinio.get(i).get("ganadores"));
				ganadoresUeView.setText(listaEscrutinio.get(i).get("ganadores_eu"));
				// The prize per row goes through Util.valorEuros like the summary amounts.
				premioView.setText(Util.valorEuros(listaEscrutinio.get(i).get("premio")));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return layout;
	}
	
	/**
	 * Builds the next-draw view, which shows only the jackpot title, the amount and the game
	 * button.
	 */
	private View proximo(LayoutInflater inflater, @Nullable ViewGroup container,
						 @Nullable Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.fragment_euromillon_proximo, container, false);

		try {
			TextView boteV = (TextView) layout.findViewById(R.id.txt_bote);
			TextView tituloBoteV = (TextView) layout.findViewById(R.id.txt_titulo_bote);
			Button botonJuego = (Button) layout.findViewById(R.id.boton_acceder_euromillon);
			
			SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
			boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
			boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
			String colorTexto = settings.getString("colorTexto", "#797979");
			String colorContenedor = settings.getString("colorContenedor", "#ffffff");
			int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);
			
			// Accessibility enlarges the jackpot, its title and the button. Alternative contrast
			// also recolours them and swaps the button background for the stored drawable.
			if (accesibilidadActivada) {
				boteV.setTextSize(31.0F);
				tituloBoteV.setTextSize(26.0F);
				botonJuego.setTextSize(24.0F);
				if (contrasteAlternativo) {
					boteV.setTextColor(Color.parseColor(colorTexto));
					tituloBoteV.setTextColor(Color.parseColor(colorTexto));
					botonJuego.setTextColor(Color.parseColor(colorTexto));
					botonJuego.setBackgroundResource(fondoBoton);
					LinearLayout contenedor = (LinearLayout) layout.findViewById(R.id.contenedor_bote);
					contenedor.setBackgroundColor(Color.parseColor(colorContenedor));
				}
			}
			// The jackpot string is shown exactly as stored, with no currency formatting.
			boteV.setText(bote);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return layout;
	}
}
