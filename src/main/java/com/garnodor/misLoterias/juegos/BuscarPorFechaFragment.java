/*
 * Shows the lottery draws held on one day and opens the game screen of the draw the user taps.
 * onCreate reads display preferences and, when the arguments hold "fechaBuscada", splits that
 * yyyyMMdd string into year, month and day and starts TareaBuscarSorteos. The search button opens
 * a date dialog whose accept button rebuilds that string from the DatePicker and starts the same
 * task. The task fetches the day's draws in the background, then stores their codes in
 * nombresSorteosExistentes and either warns or fills the header and the grid through poblarArray.
 * A grid tap clears the back stack and shows a JuegosPager for the tapped code and
 * fechaSorteoSeleccionado.
 */
package com.garnodor.misLoterias.juegos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.TrackedFragment;
import com.garnodor.misLoterias.objetos.LoteriaObj;
import com.garnodor.misLoterias.persistencia.JSONParser;
import com.garnodor.misLoterias.utilidad.Util;
import com.garnodor.misLoterias.views.AdaptadorGridView;
import com.garnodor.misLoterias.views.ExpandableHeightGridView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarPorFechaFragment extends TrackedFragment {
	private final static String TAG = "BuscarPorFecha";

	protected boolean accesibilidadActivada;

	/**
	 * Date handed to JuegosPager on a grid tap; it comes from the constructor, from parsing
	 * "fechaBuscada" when still null, or from the dialog's DatePicker on accept.
	 */
	private Date fechaSorteoSeleccionado;

	/**
	 * Today's date as set by inicializarDatePicker; mes is zero-based as Calendar.MONTH returns
	 * it.
	 */
	int dia, mes, anio;

	Date fecha;

	TextView tvDiaSemana, tvFecha;
	
	Button btBuscarPorFecha;
	DatePicker datePicker;

	// ESPECÍFICOS PARA sORTEOS
	ExpandableHeightGridView gridView;
	List<LoteriaObj> listaSorteosExistentes = new ArrayList<LoteriaObj>();
	/**
	 * Draw codes in grid order; a grid position indexes straight into this list, and each finished
	 * search replaces it.
	 */
	ArrayList<String> nombresSorteosExistentes;
	AdaptadorGridView customGridAdapter;

	/**
	 * fechaSorteo is the yyyyMMdd string sent as fecha_sorteo; the three parts keep their leading
	 * zeros and are shown as day/month/year.
	 */
	String fechaSorteo, anioSorteo, mesSorteo, diaSorteo;

	//SETTINGS
	private SharedPreferences settings;
	private boolean contrasteAlternativo;
	private String colorTexto;
	private String background;
	private String colorContenedor;
	/**
	 * Drawable resource id, not a color, applied with setBackgroundResource.
	 */
	private int fondoBoton;

	public BuscarPorFechaFragment(){
	}

	public BuscarPorFechaFragment(Date fechaSorteoSeleccionado){
		this.fechaSorteoSeleccionado = fechaSorteoSeleccionado;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		accesibilidadActivada = false;

		fechaSorteo = "";
		fecha = null;
		anio = 0;
		mes = 0;
		dia = 0;

		settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
		contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
		colorTexto = settings.getString("colorTexto", "#797979");
		background = settings.getString("background", "#505050");
		colorContenedor = settings.getString("colorContenedor", "#ffffff");
		fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

		nombresSorteosExistentes = new ArrayList<String>();

		// getArguments() must not be null here; a missing "fechaBuscada" skips the search, and a
		// present one needs at least eight characters: 0-3 year, 4-5 month, 6-7 day.
		fechaSorteo = getArguments().getString("fechaBuscada");
		if (fechaSorteo != null){
			anioSorteo = fechaSorteo.substring(0, 4);
			mesSorteo = fechaSorteo.substring(4, 6);
			diaSorteo = fechaSorteo.substring(6, 8);
			// A fragment the system re-creates has no date from its constructor: it takes the day
			// searched.
			if (fechaSorteoSeleccionado == null) {
				fechaSorteoSeleccionado = new SimpleDateFormat("yyyyMMdd").parse(fechaSorteo, new ParsePosition(0));
			}
			// The task runs off the main thread; its results reach the views only in
			// onPostExecute, back on the main thread.
			new TareaBuscarSorteos(getActivity()).execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buscar_por_fecha, null);

		tvDiaSemana = (TextView) view.findViewById(R.id.txt_dia_semana);
		tvFecha = (TextView) view.findViewById(R.id.txt_fecha);
		gridView = (ExpandableHeightGridView) view.findViewById(R.id.gv_sorteos);
		gridView.setExpanded(true);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// An empty list means no search has produced codes yet, so a tap does nothing
				// instead of indexing past the end.
				if (nombresSorteosExistentes.size() > 0) {
					String codigoSeleccionado = nombresSorteosExistentes.get(position);
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					Log.i("BuscarPorFecha", String.valueOf(fechaSorteoSeleccionado));
					Fragment fragment = new JuegosPager(fechaSorteoSeleccionado);
					Bundle bundle = new Bundle();
					Log.i("BuscarPorFecha", "CodigoSeleccionado" +codigoSeleccionado);
					bundle.putString("codigoJuego", codigoSeleccionado);
					fragment.setArguments(bundle);
					// The pop is queued and runs before the later commit, so after this tap the
					// back stack holds only this replace and Back leaves the pager.
					fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // Limpiar el Back Stack

					transaction.replace(R.id.fragment_container, fragment);
					transaction.addToBackStack(null);

					transaction.commit();
				}
			}
		});

		btBuscarPorFecha = (Button) view.findViewById(R.id.boton_buscar);
		btBuscarPorFecha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				realizarSeleccionFecha();
			}
		});

		//Recogemos preferencias del usuario
		SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE); 
		accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
		contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
		colorTexto = settings.getString("colorTexto", "#797979");
		background = settings.getString("background", "#505050");
		colorContenedor = settings.getString("colorContenedor", "#ffffff");
		fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

		// Larger text applies whenever accessibility is on; the custom colors only when
		// alternative contrast is on as well.
		if(accesibilidadActivada){
			tvDiaSemana.setTextSize(24);
			tvFecha.setTextSize(24);
			btBuscarPorFecha.setTextSize(24);
			TextView titulo = (TextView) view.findViewById(R.id.txt_juego);
			titulo.setTextSize(26);
			if(contrasteAlternativo){
				// Color.parseColor throws IllegalArgumentException for a stored string it cannot
				// parse.
				tvDiaSemana.setTextColor(Color.parseColor(colorTexto));
				tvFecha.setTextColor(Color.parseColor(colorTexto));
				btBuscarPorFecha.setTextColor(Color.parseColor(colorTexto));
				btBuscarPorFecha.setBackgroundResource(fondoBoton);
				titulo.setTextColor(Color.parseColor(colorTexto));
                LinearLayout fondo = (LinearLayout) view.findViewById(R.id.fondo);
                fondo.setBackgroundColor(Color.parseColor(background));
                LinearLayout contenedor = (LinearLayout) view.findViewById(R.id.contenedor);
                contenedor.setBackgroundColor(Color.parseColor(colorContenedor));

			}
		}

		return view;
	}	

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initDatePickerCompat(final Calendar minCalendar, final Calendar maxCalendar) {
		if (datePicker != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				datePicker.setMinDate(minCalendar.getTimeInMillis());
				datePicker.setMaxDate(maxCalendar.getTimeInMillis());
			} else {
				final int minYear = minCalendar.get(Calendar.YEAR);
				final int minMonth = minCalendar.get(Calendar.MONTH);
				final int minDay = minCalendar.get(Calendar.DAY_OF_MONTH);		
				
				final int maxYear = maxCalendar.get(Calendar.YEAR);
				final int maxMonth = maxCalendar.get(Calendar.MONTH);
				final int maxDay = maxCalendar.get(Calendar.DAY_OF_MONTH);		
				
				
				datePicker.init(minYear, minMonth, minDay, new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// getInstance carries the current time of day, which then takes part in
						// the after/before comparisons with the bounds.
						final Calendar newCalendar = Calendar.getInstance();
						newCalendar.set(year, monthOfYear, dayOfMonth);
						// For example, choosing a day after maxCalendar moves the picker back to
						// the max year, month and day.
						if (newCalendar.after(maxCalendar)) {
							view.updateDate(maxYear, maxMonth, maxDay);
						} else if (newCalendar.before(minCalendar)) {
							view.updateDate(minYear, minMonth, minDay);
						} else {
							view.updateDate(year, monthOfYear, dayOfMonth);
						}
							
					}
				});
			}	
		}

	}

	/**
	 * One search for the day in fechaSorteo: a progress dialog while loading, a network fetch in
	 * doInBackground, and the UI update in onPostExecute.
	 */
	private class TareaBuscarSorteos extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		JSONArray jsonArrayFecha = null;
		String diaSemana = "";
		ArrayList<String> nombres;

		public TareaBuscarSorteos(Activity contexto) {
			// Built with the activity given here, so the dialog belongs to that activity even if
			// the fragment is detached later.
			this.progressDialog = new ProgressDialog(contexto);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Cargando datos...");
			progressDialog.setIndeterminate(true);
			progressDialog.show();		
		}

		@Override
		protected Void doInBackground(Void... args) {
			String nombre;
			// The list is filled here and replaces the grid's list in onPostExecute. The grid click
			// handler indexes into it by position, which matches because poblarArray adds exactly
			// one cell per entry, in the same order.
			nombres = new ArrayList<String>();
			try {
				JSONParser jParser = new JSONParser(getActivity());

				jsonArrayFecha = jParser.getJSONFromUrl(getString(R.url.fechav3)+"?game_id="+"TODOS"+"&fecha_sorteo="+fechaSorteo);
				
				if (jsonArrayFecha != null) {
					JSONObject jsonObj = new JSONObject();
					for (int i = 0; i < jsonArrayFecha.length(); i++) {
						jsonObj = jsonArrayFecha.getJSONObject(i);
						nombre = jsonObj.getString("id_sorteo");
						nombres.add(nombre);
						// Overwritten for each entry, so the header shows the weekday of the last
						// entry.
						diaSemana = jsonObj.getString("dia_semana");
					}
				} else {
					// A null array skips parsing; onPostExecute sees it and shows the wrong-date
					// warning.
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Assigned before the isAdded check, so the list changes even when nothing is shown.
			nombresSorteosExistentes = nombres;
			if (!isAdded()) {
				// The screen was left during the search: there is nothing to show the result on.
			} else if (jsonArrayFecha == null || jsonArrayFecha.length() <= 0) {
				// Both a failed fetch and a day with no draws end here, in the same warning.
				Util.alertaAcept(getActivity(), "Aviso:", getString(R.alertas.msg_fecha_sorteo_erronea));
			} else {
				tvDiaSemana.setText(diaSemana);
				tvFecha.setText(diaSorteo+"/"+mesSorteo+"/"+anioSorteo);
				poblarArray();
			}
			// Dismissed on every path, including when the fragment is no longer added.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}


	}

	/**
	 * Builds one cell per code in nombresSorteosExistentes, keeping grid positions equal to list
	 * indexes; every code still adds a cell even when it matches none of the branches below.
	 */
	private void poblarArray(){
		// With no codes the grid keeps whatever adapter it had.
		if(nombresSorteosExistentes.size()>0) {
			ArrayList<BuscarPorFechaItem> gridArray = new ArrayList<BuscarPorFechaItem>();
			String codigoJuego;
			Bitmap icono = null;
			String texto = null;
			for (int i = 0; i < nombresSorteosExistentes.size(); i++) {
				codigoJuego = nombresSorteosExistentes.get(i);
				if (codigoJuego.equals("BONO")) {
					icono = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bonoloto);
					texto = getString(R.string.bonoloto);
				} else if (codigoJuego.equals("LNAC")) {
					icono = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lot_nac);
					texto = getString(R.string.loteria_nacional);
				} else if (codigoJuego.equals("LAPR")) {
					icono = BitmapFactory.decodeResource(getResources(), R.drawable.icon_primitiva);
					texto = getString(R.string.primitiva);
				} else if (codigoJuego.equals("ELGR")) {
					icono = BitmapFactory.decodeResource(getResources(), R.drawable.icon_elgordo);
					texto = getString(R.string.gordo);
				} else if (codigoJuego.equals("EMIL")) {
					icono = BitmapFactory.decodeResource(getResources(), R.drawable.icon_euromillones);
					texto = getString(R.string.euromillones);
				} else if (codigoJuego.equals("LAQU")) {
					icono = BitmapFactory.decodeResource(getResources(), R.drawable.icon_quiniela);
					texto = getString(R.string.quiniela);
				} else if (codigoJuego.equals("LOTU")) {
					icono = BitmapFactory.decodeResource(getResources(), R.drawable.icon_loto);
					texto = getString(R.string.lototurf);
				} else if (codigoJuego.equals("QUPL")) {
					icono = BitmapFactory.decodeResource(getResources(), R.drawable.icon_loto);
					texto = getString(R.string.quintuple_plus);
				} else if (codigoJuego.equals("QGOL")) {
					icono = BitmapFactory.decodeResource(getResources(), R.drawable.icon_quinigol);
					texto = getString(R.string.quinigol);
				}

				BuscarPorFechaItem celda = new BuscarPorFechaItem(icono, texto);

				gridArray.add(celda);
			}
			// A new adapter each time, so the grid holds only the latest search's cells.
			customGridAdapter = new AdaptadorGridView(getActivity(), R.layout.celda_buscar, gridArray);
			gridView.setAdapter(customGridAdapter);
			customGridAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Opens the date dialog; show() comes before findViewById so the dialog's layout is there to
	 * search, and datePicker is kept in the field for getFechaDatePicker and the bounds setup.
	 */
	private void realizarSeleccionFecha(){
		final Dialog buscarFecha = new Dialog(getActivity(), R.style.CustomAlert);
		buscarFecha.setContentView(R.layout.dialog_datepicker);
		buscarFecha.show();

		datePicker = (DatePicker) buscarFecha.findViewById(R.id.datePicker);
		inicializarDatePicker();

		Button btnAceptar = (Button) buscarFecha.findViewById(R.id.boton_aceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The order matters: the string must be rebuilt from the picker before the task
				// starts, since doInBackground reads fechaSorteo.
				fechaSorteoSeleccionado = Util.getDateFromDatePicket(datePicker);
				Log.i("BuscarPorFecha" ,"Fecha guardada");
				getFechaDatePicker(); // obtenemos la fecha
				new TareaBuscarSorteos(getActivity()).execute(); // ejecutamos la tarea asincrona para buscar los sorteos
				buscarFecha.dismiss();
			}
		});

		Button btnCancelar = (Button) buscarFecha.findViewById(R.id.boton_cancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buscarFecha.dismiss();
			}
		});
		TextView textoFechaT = (TextView) buscarFecha.findViewById(R.id.text_seleccion_fecha);
		if(accesibilidadActivada){
			textoFechaT.setTextSize(18);
			btnAceptar.setTextSize(24);
			btnCancelar.setTextSize(24);
			if(contrasteAlternativo){
				textoFechaT.setTextColor(Color.parseColor(colorTexto));
				btnAceptar.setTextColor(Color.parseColor(colorTexto));
				btnCancelar.setTextColor(Color.parseColor(colorTexto));
				btnAceptar.setBackgroundResource(fondoBoton);
				btnCancelar.setBackgroundResource(fondoBoton);
                LinearLayout fondoDatepicker = (LinearLayout) buscarFecha.findViewById(R.id.contenedor_datepicker);
                fondoDatepicker.setBackgroundColor(Color.parseColor(colorContenedor));
			}
		}

	}

	//Con todas estas variables podemos montar el string con la fecha del sorteo
	private void getFechaDatePicker(){
		// DatePicker months are zero-based, hence the +1; month and day are padded to two digits,
		// so month index 2 becomes "03" and day 7 becomes "07".
		fechaSorteo = "";
		anioSorteo = String.valueOf(datePicker.getYear());
		mesSorteo = String.valueOf(datePicker.getMonth()+1);
		if(mesSorteo.length()<2){
			mesSorteo = "0"+mesSorteo;
		}
		diaSorteo = String.valueOf(datePicker.getDayOfMonth());
		if(diaSorteo.length()<2){
			diaSorteo = "0"+diaSorteo;
		}
		fechaSorteo = anioSorteo + mesSorteo + diaSorteo;
	}

	/**
	 * Starts the picker at today and limits it from the first of January 1970 up to the current
	 * moment, since calendar also serves as the upper bound.
	 */
	private void inicializarDatePicker() {

		/** Declaramos un objeto de tipo Calendar para poder obtener el dia mes y año actual, para asignárselo al datePicker */

		Calendar calendar = Calendar.getInstance();
		dia = calendar.get(Calendar.DAY_OF_MONTH);
		mes = calendar.get(Calendar.MONTH);
		anio = calendar.get(Calendar.YEAR);
		// No listener here; on versions before Honeycomb initDatePickerCompat re-initializes the
		// picker at the minimum date with its clamping listener.
		datePicker.init(anio, mes, dia, null);

		/** Establecemos la fecha inicial y final */
		Calendar calendarMin = Calendar.getInstance();
		// Calendar months are zero-based: Calendar.JANUARY is 0.
		calendarMin.set(1970, Calendar.JANUARY, 1); //Fecha mínima
		initDatePickerCompat(calendarMin, calendar);
	}

}
