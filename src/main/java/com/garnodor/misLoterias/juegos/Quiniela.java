/*
 * Builds the screen for one round of the football pools game. The constructor turns an optional
 * JSON block of per-match percentages into a list of string maps. onCreateView then picks one of
 * two layouts according to the inherited esAnterior flag. anterior fills a finished round with
 * results, takings and prize categories held by the parent class, and posterior fills an upcoming
 * round with the jackpot, the match list and, when present, the statistics grid. Both read the
 * same stored preferences, and each catches any exception raised after inflation and still returns
 * the partly filled layout.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quiniela extends QuiniJuego {

	
	private static final String TAG = "Quiniela";
	protected String jornada, temporada;
	/**
	 * Statistics rows in display order: entries 0 to 13 hold valor1, valorx and valor2 for matches
	 * 1 to 14, entry 14 holds the home keys of match 15 (valor0l, valor1l, valor2l, valorml) and
	 * entry 15 the away keys (valor0v, valor1v, valor2v, valormv). posterior chooses which keys to
	 * read by index, so it depends on this order.
	 */
	private ArrayList<HashMap<String,String>> listaEstadisticas = new ArrayList<HashMap<String,String>>();
	/**
	 * Set to true as soon as a statistics object is passed, before parsing starts, and it stays
	 * true even if parsing then fails and the list is emptied.
	 */
	protected boolean tieneEstadisticas;
	

	/**
	 * Leaves tieneEstadisticas false and listaEstadisticas empty, so posterior adds no statistics
	 * rows for an instance built this way.
	 */
	public Quiniela() {
	}

	/**
	 * Constructor de clase
	 */
 	public Quiniela(Date fecha, boolean esPrimero, 
			JSONArray jsongPartidos, 
			JSONObject jsonEstadisticas, 
			String estado) {
		
		// The parent receives the match data and the state first; the parsing below only touches
		// this class's own fields.
		super(fecha, esPrimero, jsongPartidos, estado);
		Log.i(TAG,"Loading");
		
		//si tiene estadisticas ponemos las variables justas
		try{
			if(jsonEstadisticas!=null){
				tieneEstadisticas = true;
				JSONObject jsongObjectPartido;
				// Keys are the strings "0", "1" and so on, and the bound stops at length()-2. For
				// an object with keys 0 to 15 (length 16), keys 0 to 14 are read, giving 14
				// three-value maps plus two four-value maps, 16 entries in all.
				for(int i=0;i<jsonEstadisticas.length()-1;i++){
					jsongObjectPartido = jsonEstadisticas.getJSONObject(String.valueOf(i));
					HashMap<String, String> mapaEstadisticas = null;
					// Indices 0 to 13 are the fourteen 1-X-2 matches; any later index is read as a
					// goal-count entry split into home and away halves.
					if(i<14){
						String valor1,valorx,valor2;
						valor1 = jsongObjectPartido.getString("valor1");
						valorx = jsongObjectPartido.getString("valorx");
						valor2 = jsongObjectPartido.getString("valor2");
						mapaEstadisticas = new HashMap<String, String>();
						mapaEstadisticas.put("valor1", valor1);
						mapaEstadisticas.put("valorx", valorx);
						mapaEstadisticas.put("valor2", valor2);
					}
					else{
						String valor0l,valor1l,valor2l,valorml,valor0v,valor1v,valor2v,valormv;
						valor0l = jsongObjectPartido.getString("valor0l");
						valor1l = jsongObjectPartido.getString("valor1l");
						valor2l = jsongObjectPartido.getString("valor2l");
						valorml = jsongObjectPartido.getString("valorml");
						valor0v = jsongObjectPartido.getString("valor0v");
						valor1v = jsongObjectPartido.getString("valor1v");
						valor2v = jsongObjectPartido.getString("valor2v");
						valormv = jsongObjectPartido.getString("valormv");
						
						HashMap<String, String> mapaEstadisticas1 = new HashMap<String,String>();
						mapaEstadisticas1.put("valor0l", valor0l);
						mapaEstadisticas1.put("valor1l", valor1l);
						mapaEstadisticas1.put("valor2l", valor2l);
						mapaEstadisticas1.put("valorml", valorml);
						// The home map is added here and the away map by the shared add below, so
						// each JSON entry from index 14 on yields two consecutive list entries.
						listaEstadisticas.add(mapaEstadisticas1);
						
						mapaEstadisticas = new HashMap<String,String>();
						mapaEstadisticas.put("valor0v", valor0v);
						mapaEstadisticas.put("valor1v", valor1v);
						mapaEstadisticas.put("valor2v", valor2v);
						mapaEstadisticas.put("valormv", valormv);
						
					}
					listaEstadisticas.add(mapaEstadisticas);
				}
			
			}else{
				tieneEstadisticas = false;
			}
		}catch(JSONException e){
			// A missing key or wrong type aborts the loop, and the list is replaced with an empty
			// one so no half-built statistics are shown, while tieneEstadisticas keeps its true
			// value.
			e.printStackTrace();
			listaEstadisticas = new ArrayList<HashMap<String,String>>();
		}
		
		
	}

 	

 
	/**
	 * Metodo que genera el contenido para ser visualizado por la interfaz
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		Log.i(TAG, "Generando vista");
		View v;
		// esAnterior comes from the parent class and decides between the finished-round layout and
		// the upcoming-round layout.
		if(esAnterior){
			v = anterior(inflater, container, savedInstanceState);
		}else{
			v = posterior(inflater, container, savedInstanceState);
		}
		
		return v;
	}

	
	/**
	 *	Muestra nuestra vista para los juegos de la quiniela anterior
	 */
	private View anterior(LayoutInflater inflater, @Nullable ViewGroup container,
		 @Nullable Bundle savedInstanceState){
		
		// Inflated with attachToRoot false because the caller attaches the returned view itself.
		View layout =  inflater.inflate(R.layout.fragment_quiniela_anterior, container, false);
		
		try{
		TextView apuestasTituloV = (TextView)layout.findViewById(R.id.txt_titulo_apuestas);
		TextView recaudacionTituloV = (TextView)layout.findViewById(R.id.txt_titulo_recaudacion);
		TextView boteTituloV = (TextView)layout.findViewById(R.id.txt_titulo_bote);
		TextView premiosTituloV = (TextView)layout.findViewById(R.id.txt_titulo_premios);
		TextView apuestasV = (TextView)layout.findViewById(R.id.txt_apuestas);
		TextView recaudacionV = (TextView)layout.findViewById(R.id.txt_recaudacion);
		TextView boteV = (TextView)layout.findViewById(R.id.txt_bote);
		TextView premiosV = (TextView)layout.findViewById(R.id.txt_premios);
		
		// The defaults apply when a preference was never stored: accessibility and alternative
		// contrast are off, text is grey and containers are white.
		SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
		boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
		String colorTexto = settings.getString("colorTexto", "#797979");
		String colorContenedor = settings.getString("colorContenedor", "#ffffff");
		
		
		ViewGroup group = (ViewGroup)layout.findViewById(R.id.contenedor_recaudacion);
		
		// Sizes and colours change only when accessibility is on, and the contrast block is nested
		// inside it, so alternative contrast alone has no effect.
		if(accesibilidadActivada){
			apuestasTituloV.setTextSize(16);
			recaudacionTituloV.setTextSize(16);
			boteTituloV.setTextSize(16);
			premiosTituloV.setTextSize(16);
			apuestasV.setTextSize(16);
			recaudacionV.setTextSize(16);
			boteV.setTextSize(16);
			premiosV.setTextSize(16);
			
		// Color.parseColor throws IllegalArgumentException on a malformed stored colour, and the
		// outer catch then stops filling the rest of the layout.
		if(contrasteAlternativo){
			apuestasTituloV.setTextColor(Color.parseColor(colorTexto));
			recaudacionTituloV.setTextColor(Color.parseColor(colorTexto));
			boteTituloV.setTextColor(Color.parseColor(colorTexto));
			premiosTituloV.setTextColor(Color.parseColor(colorTexto));
			apuestasV.setTextColor(Color.parseColor(colorTexto));
			recaudacionV.setTextColor(Color.parseColor(colorTexto));
			boteV.setTextColor(Color.parseColor(colorTexto));
			premiosV.setTextColor(Color.parseColor(colorTexto));
			LinearLayout contenedorCombinacionLL = (LinearLayout)layout.findViewById(R.id.contenedor_combinacion);
			LinearLayout contenedorRecaudacionLL = (LinearLayout)layout.findViewById(R.id.contenedor_recaudacion);
			LinearLayout contenedorEscrutinioLL = (LinearLayout)layout.findViewById(R.id.contenedor_escrutinio);
			contenedorCombinacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
			contenedorRecaudacionLL.setBackgroundColor(Color.parseColor(colorContenedor));
			contenedorEscrutinioLL.setBackgroundColor(Color.parseColor(colorContenedor));
		}
		
		
		
		
	}
			//***************  tabla de resultados difusion  ***************//
		ViewGroup escrutinioVG = (ViewGroup)layout.findViewById(R.id.escrutinio_content);
		ViewGroup resultadosVG = (ViewGroup)layout.findViewById(R.id.resultados_content);
		
		ViewGroup titulosResultados = (ViewGroup) layout.findViewById(R.id.titulos_resultados);
		int i = 0;
		
		
		if(accesibilidadActivada){
		
		// The result headers sit two levels deep: each child of titulos_resultados is itself a
		// group whose TextView children are enlarged to 18.
		for(i=0; i<titulosResultados.getChildCount(); i++){
			ViewGroup subContenedor = (ViewGroup)titulosResultados.getChildAt(i);
			for(int j = 0; j < subContenedor.getChildCount(); j++){
				View v = subContenedor.getChildAt(j);
				if(v instanceof TextView){
					((TextView) v).setTextSize(18);
					if(contrasteAlternativo)
						((TextView) v).setTextColor(Color.parseColor(colorTexto));
				}
			}
			
		}
	}
		
		//partidos
				for(i = 0; i < listaResultados.size(); i++){


					// Each match row is inflated without a parent and then appended, so rows
					// appear in list order, numbered from 1.
					View resultadosItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_quiniela, null);
					resultadosVG.addView(resultadosItem);

					// Cargamos los valores en los TextView del elemento
					TextView numeroV = (TextView) resultadosItem.findViewById(R.id.txt_numero);
					TextView equiposV = (TextView)  resultadosItem.findViewById(R.id.txt_equipos);
					TextView resultadoV = (TextView)  resultadosItem.findViewById(R.id.txt_resultado);
					TextView signoV = (TextView)  resultadosItem.findViewById(R.id.txt_signo);
					
					if(accesibilidadActivada){
						numeroV.setTextSize(16);
						equiposV.setTextSize(16);
						resultadoV.setTextSize(16);
						signoV.setTextSize(16);
						if(contrasteAlternativo){
							numeroV.setTextColor(Color.parseColor(colorTexto));
							equiposV.setTextColor(Color.parseColor(colorTexto));
							resultadoV.setTextColor(Color.parseColor(colorTexto));
							signoV.setTextColor(Color.parseColor(colorTexto));
						}
					}

					numeroV.setText(String.valueOf(i+1));
					// Each result map is read by the keys local, visitante, marcador and signo,
					// and the teams are shown as home-away.
					equiposV.setText(listaResultados.get(i).get("local")+"-"+listaResultados.get(i).get("visitante"));
					resultadoV.setText(listaResultados.get(i).get("marcador"));
					signoV.setText(listaResultados.get(i).get("signo"));
					
				}
				
				//recaudacion
				apuestasV.setText(Util.valorEuros(apuestas));
				// These summary figures, like the bets count above, are inherited values passed
				// through Util.valorEuros for display.
				recaudacionV.setText(Util.valorEuros(recaudacion));
				boteV.setText(Util.valorEuros(fondoBote));
				premiosV.setText(Util.valorEuros(premios));
				
				
			//***************  tabla de categoria y ganadores  ***************//	

				
				ViewGroup titulosEscrutinio = (ViewGroup) layout.findViewById(R.id.titulos_escrutinio);
				
				// Escrutinio headers are direct TextView children, so one level of iteration is
				// enough here.
				if(accesibilidadActivada){
				for(int y=0; y<titulosEscrutinio.getChildCount(); y++){
					View v = titulosEscrutinio.getChildAt(y);
					if(v instanceof TextView){
						((TextView) v).setTextSize(16);
						if(contrasteAlternativo)
							((TextView) v).setTextColor(Color.parseColor(colorTexto));
					}
					
				}
				// In accessibility mode only, the winners header text is replaced by the short
				// label Acts.
				TextView tituloAcertantesV = (TextView) layout.findViewById(R.id.text_titulo_acertantes);
				tituloAcertantesV.setText("Acts");
			}
			// One row per prize category from listaEscrutinio, read by the keys tipo, ganadores
			// and premio; only the prize is formatted as euros.
			for(i = 0; i < listaEscrutinio.size(); i++){


				View escrutinioItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_escrutinio, null);
				escrutinioVG.addView(escrutinioItem);

				// Cargamos los valores en los TextView del elemento
				TextView tipoV = (TextView) escrutinioItem.findViewById(R.id.txt_tipo);
				TextView ganadoresV = (TextView)  escrutinioItem.findViewById(R.id.txt_ganadores);
				TextView premioV = (TextView)  escrutinioItem.findViewById(R.id.txt_premio);
				
				if(accesibilidadActivada){
					tipoV.setTextSize(16);
					ganadoresV.setTextSize(16);
					premioV.setTextSize(16);
					if(contrasteAlternativo){
						tipoV.setTextColor(Color.parseColor(colorTexto));
						ganadoresV.setTextColor(Color.parseColor(colorTexto));
						premioV.setTextColor(Color.parseColor(colorTexto));
					}
				}

				tipoV.setText(listaEscrutinio.get(i).get("tipo"));
				ganadoresV.setText(listaEscrutinio.get(i).get("ganadores"));
				premioV.setText(Util.valorEuros(listaEscrutinio.get(i).get("premio")));
			}
		}catch(Exception e){
			// Any failure, such as a missing view id or a bad colour string, leaves the remaining
			// rows unfilled, but the layout is still returned so the screen shows what was built.
			e.printStackTrace();
		}
			
		
		
		
		
		return layout;
	}
	
	/**
	 * Muestra nuestra vista para los juegos proximos 
	 */
	private View posterior(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		Log.i(TAG, "posterior View");
		View layout =  inflater.inflate(R.layout.fragment_quiniela_proximo, container, false);
		
		try{
			TextView boteV = (TextView)layout.findViewById(R.id.txt_bote);
			TextView tituloBoteV = (TextView)layout.findViewById(R.id.txt_titulo_bote);
			TextView estadoJornadaV = (TextView)layout.findViewById(R.id.txt_estado_jornada);
			Button botonJuego = (Button)layout.findViewById(R.id.boton_acceder_quiniela);
			TextView tituloPartidosV = (TextView)layout.findViewById(R.id.titulo_partidos);
			LinearLayout contenedorEstadisticas = (LinearLayout)layout.findViewById(R.id.contenedor_estadisticas);
			
			
			// State cerrado hides the play button, enCurso hides it and shows the in-progress
			// text, and any other value shows it.
			if(estado.equals("cerrado")){
				botonJuego.setVisibility(Button.GONE);
			}
			else if(estado.equals("enCurso")){
				botonJuego.setVisibility(Button.GONE);
				estadoJornadaV.setText(R.string.jornada_en_curso);
			}
			else{
				botonJuego.setVisibility(Button.VISIBLE);
			}
			
			SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
			boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
			boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
			String colorTexto = settings.getString("colorTexto", "#797979");
			String colorContenedor = settings.getString("colorContenedor", "#ffffff");
			// Stored as a drawable resource id with the app's selector_boton as the default, and
			// it is applied only with alternative contrast.
			int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);
			
			
			
			// Accessibility sizes here are larger than in anterior: 31 for the jackpot and state
			// text, 26 for the jackpot title and 24 for the button.
			if(accesibilidadActivada){
				boteV.setTextSize(31);
				tituloBoteV.setTextSize(26);
				estadoJornadaV.setTextSize(31);
				botonJuego.setTextSize(24);
				tituloPartidosV.setTextSize(16);
				if(contrasteAlternativo){
					boteV.setTextColor(Color.parseColor(colorTexto));
					tituloBoteV.setTextColor(Color.parseColor(colorTexto));
					estadoJornadaV.setTextColor(Color.parseColor(colorTexto));
					tituloPartidosV.setTextColor(Color.parseColor(colorTexto));
					botonJuego.setTextColor(Color.parseColor(colorTexto));
					botonJuego.setBackgroundResource(fondoBoton);
					
					LinearLayout contenedor = (LinearLayout)layout.findViewById(R.id.contenedor_bote);
					contenedor.setBackgroundColor(Color.parseColor(colorContenedor));
					LinearLayout contenedorPartidos = (LinearLayout)layout.findViewById(R.id.contenedor_partidos);
					contenedorPartidos.setBackgroundColor(Color.parseColor(colorContenedor));
					contenedorEstadisticas.setBackgroundColor(Color.parseColor(colorContenedor));
		}
				
				// The 1-X-2 headers and the 0-1-2-M goal headers get size 16 only in accessibility
				// mode, because both loops sit inside that block.
				ViewGroup titulos1X2 = (ViewGroup) layout.findViewById(R.id.titulos_1X2);
				for(int i=0; i<titulos1X2.getChildCount(); i++){
					View v = titulos1X2.getChildAt(i);
					if(v instanceof TextView){
						((TextView) v).setTextSize(16);
						if(contrasteAlternativo)
							((TextView) v).setTextColor(Color.parseColor(colorTexto));
					}
				}
				ViewGroup titulos012M = (ViewGroup) layout.findViewById(R.id.titulos_012M);
				for(int i=0; i<titulos012M.getChildCount(); i++){
					View v = titulos012M.getChildAt(i);
					if(v instanceof TextView){
						((TextView) v).setTextSize(16);
						if(contrasteAlternativo)
							((TextView) v).setTextColor(Color.parseColor(colorTexto));
					}
				}
		
				
			}
			// bote is an inherited string shown as is, without the euro formatting used in
			// anterior.
			boteV.setText(bote);
			
			//partidos
			ViewGroup partidosVG = (ViewGroup)layout.findViewById(R.id.partidos_content);
			// Each match map supplies partido and datos, and rows are numbered from 1 in list
			// order.
			for(int j = 0; j < listaPartidos.size(); j++){
				String partido = listaPartidos.get(j).get("partido");
				String datos = listaPartidos.get(j).get("datos");

				View partidosItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_quiniela_proximos, null);
				partidosVG.addView(partidosItem);

				// Cargamos los valores en los TextView del elemento
				TextView numeroV = (TextView) partidosItem.findViewById(R.id.txt_numero);
				TextView equiposV = (TextView)  partidosItem.findViewById(R.id.txt_equipos);
				TextView datosV = (TextView)  partidosItem.findViewById(R.id.txt_datos);
				
				if(accesibilidadActivada){
					numeroV.setTextSize(16);
					equiposV.setTextSize(16);
					datosV.setTextSize(16);
					if(contrasteAlternativo){
						numeroV.setTextColor(Color.parseColor(colorTexto));
						equiposV.setTextColor(Color.parseColor(colorTexto));
						datosV.setTextColor(Color.parseColor(colorTexto));
					}
				}

				numeroV.setText(String.valueOf(j+1));
				equiposV.setText(listaPartidos.get(j).get("partido"));
				datosV.setText(listaPartidos.get(j).get("datos"));
				
			}
			
			// Visibility is set only in the true case; when false, the container keeps whatever
			// visibility the layout file gives it.
			if(tieneEstadisticas){
				contenedorEstadisticas.setVisibility(View.VISIBLE);
				//1º lista 1-14
				ViewGroup estadisticasVG = (ViewGroup)layout.findViewById(R.id.catorce_content);
				// Rows go to catorce_content while k is 0 to 13; from k = 14 the target switches
				// to quince_content and stays there.
				for(int k=0;k<listaEstadisticas.size();k++){
					if(k>13) estadisticasVG = (ViewGroup)layout.findViewById(R.id.quince_content); //cambiamos a la 2ºLista
					View estadisticasItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_quiniela_estadisticas, null);
					estadisticasVG.addView(estadisticasItem);
					
					TextView numeroEstadisticasV = (TextView) estadisticasItem.findViewById(R.id.txt_numero);
					TextView partidoEstadisticasV = (TextView) estadisticasItem.findViewById(R.id.partido_estadisticas);
					TextView estadistica1V = (TextView)  estadisticasItem.findViewById(R.id.estadistica_1);
					TextView estadistica2V = (TextView)  estadisticasItem.findViewById(R.id.estadistica_2);
					TextView estadistica3V = (TextView)  estadisticasItem.findViewById(R.id.estadistica_3);
					TextView estadistica4V = (TextView)  estadisticasItem.findViewById(R.id.estadistica_4);
					
					
					if(accesibilidadActivada){
						numeroEstadisticasV.setTextSize(16);;
						partidoEstadisticasV.setTextSize(16);
						estadistica1V.setTextSize(16);
						estadistica2V.setTextSize(16);
						estadistica3V.setTextSize(16);
						estadistica4V.setTextSize(16);
						if(contrasteAlternativo){
							numeroEstadisticasV.setTextColor(Color.parseColor(colorTexto));
							partidoEstadisticasV.setTextColor(Color.parseColor(colorTexto));
							estadistica1V.setTextColor(Color.parseColor(colorTexto));
							estadistica2V.setTextColor(Color.parseColor(colorTexto));
							estadistica3V.setTextColor(Color.parseColor(colorTexto));
							estadistica4V.setTextColor(Color.parseColor(colorTexto));
						}
					}
					
						// The first 14 rows fill three columns with the 1-X-2 values and leave the
						// fourth empty. listaPartidos needs at least k+1 entries, or the index
						// error ends the loop through the outer catch.
						if(k<14){
						numeroEstadisticasV.setText(String.valueOf(k+1));
						partidoEstadisticasV.setText(listaPartidos.get(k).get("partido"));
						estadistica1V.setText(listaEstadisticas.get(k).get("valor1"));
						estadistica2V.setText(listaEstadisticas.get(k).get("valorx"));
						estadistica3V.setText(listaEstadisticas.get(k).get("valor2"));}
						else if(k==14){
							// Row 15 (k = 14) carries the match number, the teams and the home
							// goal values in all four columns.
							numeroEstadisticasV.setText(String.valueOf(k+1));
							partidoEstadisticasV.setText(listaPartidos.get(k).get("partido"));
							estadistica1V.setText(listaEstadisticas.get(k).get("valor0l"));
							estadistica2V.setText(listaEstadisticas.get(k).get("valor1l"));
							estadistica3V.setText(listaEstadisticas.get(k).get("valor2l"));
							estadistica4V.setText(listaEstadisticas.get(k).get("valorml"));
						
						}
						else{
							// The extra row at k = 15 holds the away values under the same match,
							// so its number and team columns stay blank.
							estadistica1V.setText(listaEstadisticas.get(k).get("valor0v"));
							estadistica2V.setText(listaEstadisticas.get(k).get("valor1v"));
							estadistica3V.setText(listaEstadisticas.get(k).get("valor2v"));
							estadistica4V.setText(listaEstadisticas.get(k).get("valormv"));
					
				}
				}
			}
			
			

		}catch(Exception e){
				// As in anterior, an error leaves the rest unfilled and the partly built layout is
				// still returned.
				e.printStackTrace();
			}

		return layout;
	
	}



			
}
