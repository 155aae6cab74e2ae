/*
 * Hosts a screen with a sliding side menu over one fragment container, and turns most menu taps,
 * game logos and game buttons into a fragment swap in that container. Its handlers share one
 * private preferences file, read and written by key. The keys hold the accepted notice, the saved
 * game code, the login flag and time, the last points-of-sale update, the accessibility colours
 * and the throttle for provisional checks. onCreate starts a background version check, shows the
 * legal notice until it is accepted, seeds first-run defaults, styles the menu, logs out a stale
 * session and loads the saved game. A second background task probes the prize service before
 * choosing which ticket-check fragment to open.
 */
package com.garnodor.misLoterias;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnodor.misLoterias.geolocalizacion.ActualizarBaseDatos;
import com.garnodor.misLoterias.geolocalizacion.InfoPuntoVenta;
import com.garnodor.misLoterias.geolocalizacion.PuntosDeVenta;
import com.garnodor.misLoterias.juegos.BuscarDecimo;
import com.garnodor.misLoterias.juegos.BuscarPorFechaFragment;
import com.garnodor.misLoterias.juegos.ComprobarDecimo;
import com.garnodor.misLoterias.juegos.ComprobarDecimoOld;
import com.garnodor.misLoterias.juegos.ComprobarDecimoProvisional;
import com.garnodor.misLoterias.juegos.GestionDecimosFragment;
import com.garnodor.misLoterias.juegos.JuegosPager;
import com.garnodor.misLoterias.login.Login;
import com.garnodor.misLoterias.persistencia.JSONParser;
import com.garnodor.misLoterias.utilidad.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements PuntosDeVenta.OnMarkerInfoClickListener {
	
	/**
	 * Name of the private preferences file that every handler here reads and writes, so keys such
	 * as "logeado" or "codigoJuego" written in one method are seen by the others.
	 */
	public static final String ARCHIVO_PREFERENCIAS = "preferencias";

	private static final String TAG = "MainActivity";
	/**
	 * Static handle set in onCreate, so it holds the manager of the most recently created instance
	 * of this activity.
	 */
	public static FragmentManager MainFragmentManager;

	// Para el menu desplegable.
	CustomSlidingPane panel;
	/**
	 * Set to this activity at the start of onCreate, before Util.alertaAvisoLegal and the update
	 * dialog read it, so those calls must not move above the assignment.
	 */
	public static Context context;

	Fragment nuevoFragment = null;

	/**
	 * Four-letter game code chosen in onNavigationClick, or "NONE"; cargarJuegos opens the game
	 * pager for a code and the draws list for "NONE".
	 */
	private String codigoJuego;
	/**
	 * Timer started by setLoginTimer; each call replaces the reference with a new timer without
	 * touching the old one.
	 */
	public static Timer loginTime;
	/**
	 * Gate checked before opening the points-of-sale map and the ticket management or search
	 * screens; when false those taps do nothing.
	 */
	public static boolean noMapa = true;
	ProgressDialog progress;

	// Elementos del Picker.
	DatePicker datePicker;
	int dia, mes, anio;
	String mesSorteo, diaSorteo, anioSorteo, fechaSorteo, idActual;

	JSONArray jsonArrayAnterior;
	JSONArray jsonArraySiguiente;
	JSONArray jsonArrayProximo;
	Date fecha;

	/**
	 * Set by onBotonesJuegosClick and read later in checkComprobarDecimo.onPostExecute to decide
	 * whether the check fragment gets a past draw date.
	 */
	private boolean comprobarDesdeAnteriores;
	/**
	 * Draw date passed to the check fragment when comprobarDesdeAnteriores is true; filled from
	 * JuegosPager.fechaVisible.
	 */
	private Date fechaSorteoActual;
	/**
	 * Only ever true in this class, so the guard in cargarJuegos never blocks.
	 */
	private boolean jsonLoaded = true;

	private boolean accesibilidadActivada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById below, including the ones inside
		// configurarTextoMenu and configurarMenu.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		MainFragmentManager = getSupportFragmentManager();

		// Runs in the background and reports through alerts on the UI thread, so it does not delay
		// building the screen.
		new CheckVersion().execute();

		panel = (CustomSlidingPane) findViewById(R.id.sliding_pane_layout);
		panel.setPanelSlideListener(new PanelSlideListener());
		// A fully transparent fade colour keeps the content from dimming while the pane slides;
		// the shadow view in PanelSlideListener is used instead.
		panel.setSliderFadeColor(Color.parseColor("#00000000"));

		Intent intent = getIntent();
		intent.getStringExtra("message");
		Fragment firstFragment = new Sorteos();

		// The first fragment is added without a back stack entry; cargarJuegos at the end of
		// onCreate then replaces it and does add an entry.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();

		SharedPreferences settings = getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		boolean aceptado = settings.getBoolean("Aceptado", false);
		// The legal notice keeps showing on every start until the accept handler in onCreateDialog
		// stores "Aceptado" as true.
		if (aceptado == false) {
			String texto = Html.fromHtml(getString(R.string.texto_legal)).toString();
			Util.alertaAvisoLegal(MainActivity.context, getResources().getString(R.alertas.tit_aviso_legal), texto);
		}

		settings.getBoolean("accesibilidadActivada", false);
		// First-run defaults: the update timestamp is set to now, so tocaActualizar will not
		// prompt for a points-of-sale update during the first 30 days; "primerInicio" is then
		// cleared so this block runs once per install.
		if (settings.getBoolean("primerInicio", true)) {
			long fechaActual = Calendar.getInstance().getTimeInMillis();
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("ultimaActulizacion", fechaActual);
			editor.putBoolean("recordar", true);
			editor.putInt("diasRecuerdo", 0);
			editor.putString("userName", "");
			editor.putString("password", "");
			editor.putBoolean("primerInicio", false);
			editor.commit();
		}

		boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
		boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
		String colorTexto = settings.getString("colorTexto", "#373737");
		String colorContenedor = settings.getString("colorContenedor", "#ffffff");
		configurarTextoMenu(accesibilidadActivada, contrasteAlternativo, colorTexto, colorContenedor);

		// Times are reduced to whole minutes since the epoch; for example, a login at minute 1000
		// and a start at minute 1020 differ by 20, which is over 19, so the session is dropped. A
		// stored 0 means no login time and is skipped.
		int minutosActualDate = (int) (Calendar.getInstance().getTimeInMillis() / 60000);
		long loginDate = settings.getLong("loginDate", 0);
		int minutosLoginDate = (int) (loginDate / 60000);

		if (loginDate != 0 && (minutosActualDate - minutosLoginDate) > 19) {
			unLog();
		}

		configurarMenu();
		// Restores the game last chosen in onNavigationClick, so the app reopens on the same game
		// pager.
		codigoJuego = settings.getString("codigoJuego", "NONE");
		cargarJuegos();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Builds the licence dialog that can't be cancelled, with the same legal text that
		// onCreate passes to Util.alertaAvisoLegal.
		TextView tv = new TextView(this);
		tv.setText(Html.fromHtml(getString(R.string.texto_legal)));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.licencia_titulo).setIcon(R.drawable.ico_info).setView(tv).setCancelable(false)
				.setPositiveButton(R.string.licencia_aceptar, new DialogInterface.OnClickListener() {

					// Accepting stores "Aceptado", the flag onCreate checks before showing the
					// notice.
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences settings = getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("Aceptado", true);
						editor.commit();

					}
				}).setNegativeButton(R.string.licencia_rechazar, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// Rejecting ends the whole process at once rather than just closing the
						// activity.
						System.exit(0);
					}
				});
		return builder.create();
	}

	/***
	 * Carga el juego correspondiente al pulsar una imagen de navegación de
	 * juegos
	 * 
	 * @param view
	 *            El View que se pulsa.
	 */
	public void onNavigationClick(View view) {
		
		// Each game logo maps to its four-letter code; the app logo and any unknown view map to
		// "NONE", which cargarJuegos turns into the draws list.
		switch (view.getId()) {
		case R.id.img_logo:
			codigoJuego = "NONE";
			break;
		case R.id.loteria_nacional:
			codigoJuego = "LNAC";
			break;
		case R.id.bonoloto:
			codigoJuego = "BONO";
			break;
		case R.id.quinigol:
			codigoJuego = "QGOL";
			break;
		case R.id.primitiva:
			codigoJuego = "LAPR";
			break;
		case R.id.gordo:
			codigoJuego = "ELGR";
			break;
		case R.id.lototurf:
			codigoJuego = "LOTU";
			break;
		case R.id.euromillones:
			codigoJuego = "EMIL";
			break;
		case R.id.quiniela:
			codigoJuego = "LAQU";
			break;
		case R.id.quintuple_plus:
			codigoJuego = "QUPL";
			break;
		default:
			codigoJuego = "NONE";
			break;
		}
		// The code is saved before loading so that onCreate can restore the same game on the next
		// start.
		SharedPreferences settings = getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("codigoJuego", codigoJuego);
		editor.commit();
		cargarJuegos();
		
		
	}

	/**
	 * Shows the side menu options only while the pane is sliding or open, and hides them once it
	 * closes.
	 */
	private class PanelSlideListener implements SlidingPaneLayout.PanelSlideListener {

		@Override
		public void onPanelClosed(View panelView) {

			ViewFlipper includeMenu = (ViewFlipper) findViewById(R.id.menuFlipper);
			ViewGroup menuLateral = (ViewGroup) includeMenu.findViewById(R.id.menu_options);
			menuLateral.setVisibility(View.GONE);

		}

		@Override
		public void onPanelOpened(View panelView) {

		}

		@Override
		public void onPanelSlide(View panelView, float slideOffset) {
			// The lookups run on every slide event, so the menu views are found again each time
			// rather than cached.
			ViewFlipper includeMenu = (ViewFlipper) findViewById(R.id.menuFlipper);
			View shadow = findViewById(R.id.shadow);
			ViewGroup menuLateral = (ViewGroup) includeMenu.findViewById(R.id.menu_options);
			menuLateral.setVisibility(View.VISIBLE);

			// The shadow appears once the pane is more than 1% open and hides again near the
			// closed position.
			if (slideOffset > 0.01) {
				shadow.setVisibility(View.VISIBLE);
			} else {
				shadow.setVisibility(View.GONE);
			}
			// Refreshed on each slide so the logged-in or logged-out menu matches the "logeado"
			// flag, which may have been cleared by unLog or the logout item.
			configurarMenu();
		}

	}

	/**
	 * Closes the side pane first, then performs the chosen action 300 ms later on the main thread
	 * through a Handler, after closePane has started.
	 */
	public void onMenuItemClick(View view) {
		final View item = view;
		panel.closePane();
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				getSupportFragmentManager().beginTransaction();
				FragmentTransaction transaction;
				switch (item.getId()) {
				case R.id.item_conexion:
					nuevoFragment = new Login();
					transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment_container, nuevoFragment);
					transaction.addToBackStack(null);
					transaction.commit();

					break;

				case R.id.item_sorteos:
					nuevoFragment = new Sorteos();
					transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment_container, nuevoFragment);
					transaction.addToBackStack(null);
					transaction.commit();
					break;

				case R.id.item_registro:
					// Se carga el webView con la url correspondiente.
					nuevoFragment = new WebViewFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("conLogin", false);
					bundle.putString("url", getString(R.url.registro));
					nuevoFragment.setArguments(bundle);
					transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment_container, nuevoFragment);
					transaction.addToBackStack(null);
					transaction.commit();
					break;

				// Opens a date dialog instead of a fragment; the search fragment is created only
				// when that dialog's accept button is pressed.
				case R.id.item_buscar_sorteo:
					realizarSeleccionFecha();

					break;
				case R.id.item_puntos_venta:
					// When tocaActualizar reports the local points-of-sale data is over 29 days
					// old, a dialog offers an update; otherwise the map opens at once.
					if (noMapa) {
						final ActualizarBaseDatos actualizar = new ActualizarBaseDatos(getApplicationContext());
						if (tocaActualizar()) {
							final Dialog alerta = new Dialog(context, R.style.CustomAlert);
							alerta.setContentView(R.layout.dialog_acept_cancel);

							TextView tituloAlerta = (TextView) alerta.findViewById(R.id.text_titulo);
							TextView comentarioAlerta = (TextView) alerta.findViewById(R.id.text_comentario);

							// Cargarmos el título y el mensaje.
							tituloAlerta.setText(getResources().getString(R.alertas.tit_actualizar_bd));
							comentarioAlerta.setText(getResources().getString(R.alertas.msg_actualizar_bd));

							alerta.show();

							Button aceptar = (Button) alerta.findViewById(R.id.boton_aceptar);
							Button cancelar = (Button) alerta.findViewById(R.id.boton_cancelar);

							// Accessibility settings are reread here so the dialog follows the
							// current choices; the default text colour differs from the one used
							// in onCreate.
							SharedPreferences settings = context.getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
							accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
							boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
							String colorTexto = settings.getString("colorTexto", "#797979");
							String colorContenedor = settings.getString("colorContenedor", "#ffffff");
							// The stored value is used directly as a drawable resource id, falling
							// back to the standard button selector.
							int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

							aceptar.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {

									// cargarDatos runs off the UI thread behind a progress dialog;
									// only after it returns is the new timestamp stored and the
									// map opened, so an update that throws never reaches
									// onPostExecute.
									new AsyncTask<Void, Void, Integer>() {
										protected void onPreExecute() {
											progress = new ProgressDialog(context);
											progress.setMessage(getResources().getString(R.string.actualizando_bd));
											progress.show();

										};

										@Override
										protected Integer doInBackground(Void... params) {
											actualizar.cargarDatos();
											return null;
										}

										protected void onPostExecute(Integer result) {
											progress.dismiss();
											long fechaActual = Calendar.getInstance().getTimeInMillis();
											SharedPreferences settings = getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = settings.edit();
											editor.putLong("ultimaActulizacion", fechaActual);
											editor.commit();
											getSupportFragmentManager().beginTransaction();
											nuevoFragment = new PuntosDeVenta();
											FragmentTransaction transaction = getSupportFragmentManager()
													.beginTransaction();
											transaction.replace(R.id.fragment_container, nuevoFragment);
											transaction.addToBackStack(null);
											transaction.commit();

										};
									}.execute();

									// The confirm dialog is dismissed right after the task starts,
									// leaving the progress dialog as the visible feedback.
									alerta.dismiss();

								}
							});

							// Cancelling opens the map with the old data and leaves the timestamp
							// unchanged, so the update prompt appears again on the next visit.
							cancelar.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {

									getSupportFragmentManager().beginTransaction();
									nuevoFragment = new PuntosDeVenta();
									FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
									transaction.replace(R.id.fragment_container, nuevoFragment);
									transaction.addToBackStack(null);
									transaction.commit();

									alerta.dismiss();

								}
							});

							// Larger text always applies in accessibility mode; the custom colours
							// and button backgrounds apply only when the alternative contrast is
							// also on.
							if (accesibilidadActivada) {
								tituloAlerta.setTextSize(20f);
								comentarioAlerta.setTextSize(20f);
								aceptar.setTextSize(24f);
								cancelar.setTextSize(24f);

								if (contrasteAlternativo) {
									tituloAlerta.setTextColor(Color.parseColor(colorTexto));
									comentarioAlerta.setTextColor(Color.parseColor(colorTexto));
									aceptar.setTextColor(Color.parseColor(colorTexto));
									aceptar.setBackgroundResource(fondoBoton);
									cancelar.setTextColor(Color.parseColor(colorTexto));
									cancelar.setBackgroundResource(fondoBoton);
									LinearLayout contenedorAlertaLL = (LinearLayout) alerta
											.findViewById(R.id.contenedor_alerta);
									contenedorAlertaLL.setBackgroundColor(Color.parseColor(colorContenedor));
								}
							}

						} else {
							nuevoFragment = new PuntosDeVenta();
							transaction = getSupportFragmentManager().beginTransaction();
							transaction.replace(R.id.fragment_container, nuevoFragment);
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}
					break;
					
				case R.id.item_decimos:
					nuevoFragment = new GestionDecimosFragment();
					transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment_container, nuevoFragment);
					transaction.addToBackStack(null);
					transaction.commit();
					break;
				case R.id.item_comprobar:
					// Opens no fragment directly: the task first probes the prize service and then
					// picks the check screen. comprobarDesdeAnteriores is not reset here, so it
					// keeps its last value.
					new checkComprobarDecimo().execute();
					break;
				case R.id.item_jugar:
					nuevoFragment = new WebViewFragment();
					bundle = new Bundle();
					bundle.putBoolean("conLogin", false); 
					bundle.putString("url", getString(R.url.jugar_web));
					nuevoFragment.setArguments(bundle);
					transaction = getSupportFragmentManager().beginTransaction();

					transaction.replace(R.id.fragment_container, nuevoFragment);
					transaction.addToBackStack(null);
					transaction.commit();
					break;
				case R.id.item_ajustes:
					nuevoFragment = new AjustesFragment();
					transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment_container, nuevoFragment);
					transaction.addToBackStack(null);
					transaction.commit();

					break;
				case R.id.item_aviso:
					String texto = Html.fromHtml(getString(R.string.texto_legal)).toString();
					Util.alertaAcept(MainActivity.context, "Aviso legal: ", texto);
					break;
				// Unlike the other web pages, this one passes "responsive" and no "conLogin" flag.
				case R.id.item_cargar_monedero:
					nuevoFragment = new WebViewFragment();
					bundle = new Bundle();
					bundle.putString("url", getString(R.url.cargar_lotobolsa));
					bundle.putBoolean("responsive", true);
					nuevoFragment.setArguments(bundle);
					transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment_container, nuevoFragment);
					transaction.addToBackStack(null);
					transaction.commit();
					break;
				case R.id.item_desconexion:
					// Performs the same steps as unLog: clears the WebView cache and all cookies,
					// clears "logeado" and switches the menu. It then replaces the screen with the
					// draws list, with no back stack entry.
					WebView myWebView = new WebView(getApplicationContext());

					myWebView.clearCache(true);
					CookieManager cm = CookieManager.getInstance();
					cm.removeAllCookie();
					cm.setAcceptCookie(true);
					SharedPreferences settings = getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("logeado", false);
					editor.commit();
					configurarMenu();
					nuevoFragment = new Sorteos();
					transaction = getSupportFragmentManager().beginTransaction();

					transaction.replace(R.id.fragment_container, nuevoFragment);
					transaction.commit();
					break;
				}

			}
		}, 300);

	}

	/*
	 * Acción onMarkerInfoClick.
	 */
	public void onMarkerInfoClick(int idPuntoDeVenta, double lat, double lng) {
		// The coordinates are passed as strings under "lat" and "lng", and "localizacionDecimo" is
		// false so the info screen knows it came from the map marker.
		Fragment nuevoFragment = new InfoPuntoVenta();
		Bundle bundle = new Bundle();
		bundle.putInt("puntoDeVentaId", idPuntoDeVenta);
		bundle.putBoolean("localizacionDecimo", false);
		bundle.putString("lat", String.valueOf(lat));
		bundle.putString("lng", String.valueOf(lng));
		nuevoFragment.setArguments(bundle);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, nuevoFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void onMenuIconClick(View view) {
		panel.openPane();
	}

	public void onHomeIconClick(View view) {
		Fragment fragment = new Sorteos();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
				.addToBackStack(null).commit();
	}

	/**
	 * The nested switch handles every button that is not a management, check or search button as a
	 * game access button; an id it doesn't know leaves the URL empty and still opens the web
	 * fragment.
	 */
	public void onBotonesJuegosClick(View view) throws ParseException {
		final View boton = view;
		getSupportFragmentManager().beginTransaction();
		FragmentTransaction transaction;
		switch (boton.getId()) {
		// Botones Gestion.
		case R.id.boton_gestion:
			if (noMapa) {
				nuevoFragment = new GestionDecimosFragment();
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, nuevoFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.boton_gestion_anteriores:
			if (noMapa) {
				nuevoFragment = new GestionDecimosFragment();
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, nuevoFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.boton_comprobar_decimo:
			// A check started from this button never uses a past date, so the task's bundle gets
			// "fechaAnterior" false.
			comprobarDesdeAnteriores = false;
			new checkComprobarDecimo().execute();
			break;
		case R.id.boton_buscar_decimo:
			if (noMapa) {
				nuevoFragment = new BuscarDecimo();
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, nuevoFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
			// Botones Acceso.
		default:

			String urlAcceso = "";

			switch (boton.getId()) {
			case R.id.boton_acceder_bonoloto:
				urlAcceso = getString(R.url.acceso_bonoloto);
				break;
			case R.id.boton_acceder_euromillon:
				urlAcceso = getString(R.url.acceso_euromillon);
				break;
			case R.id.boton_acceder_gordo:
				urlAcceso = getString(R.url.acceso_gordo);
				break;
			case R.id.boton_acceder_loteria:
				urlAcceso = getString(R.url.acceso_loteria);
				break;
			case R.id.boton_acceder_lototurf:
				urlAcceso = getString(R.url.acceso_lototurf);
				break;
			case R.id.boton_acceder_primitiva:
				urlAcceso = getString(R.url.acceso_primitiva);
				break;
			case R.id.boton_acceder_quiniela:
				urlAcceso = getString(R.url.acceso_quiniela);
				break;
			case R.id.boton_acceder_quinigol:
				urlAcceso = getString(R.url.acceso_quinigol);
				break;
			case R.id.boton_acceder_quintuple:
				urlAcceso = getString(R.url.acceso_quintuple);
				break;

			}
			nuevoFragment = new WebViewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", urlAcceso);
			nuevoFragment.setArguments(bundle);
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, nuevoFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.boton_comprobar_anteriores:
			// Starts from today's date so that, if parsing the pager's visible date throws, the
			// check still receives a date.
			fechaSorteoActual = new Date();
			try {
				// The pager's visible date is expected as dd/MM/yyyy text.
				fechaSorteoActual = Util.getFechaDateFormateada(JuegosPager.fechaVisible, "dd/MM/yyyy");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			comprobarDesdeAnteriores = true;
			new checkComprobarDecimo().execute();
			break;
		}

	}

	public void mostrarAlertaConexion() {
		Util.alertaAcept(this, getResources().getString(R.alertas.tit_aviso),
				getResources().getString(R.alertas.msg_no_conexion));
	}

	/**
	 * Styles every entry of the side menu: text size 20 with accessibility and 16 without. With
	 * alternative contrast the row background and arrow follow the chosen text colour; without it
	 * the standard selectors apply.
	 */
	public void configurarTextoMenu(boolean accesible, boolean contrasteAlternativo, String colorTexto,
			String colorContenedor) {
		int tamano;
		if (accesible) {
			tamano = 20;
		} else {
			tamano = 16;
		}

		ViewFlipper includeMenu = (ViewFlipper) findViewById(R.id.menuFlipper);
		ViewGroup menuLateral = (ViewGroup) includeMenu.findViewById(R.id.menu_options);
		// Each child of menu_options is cast to ViewGroup, so a plain view placed there would
		// throw a ClassCastException.
		for (int i = 0; i < menuLateral.getChildCount(); i++) {
			ViewGroup subContenedorLinear = (ViewGroup) menuLateral.getChildAt(i);
			if (subContenedorLinear instanceof LinearLayout) {
				if (contrasteAlternativo) {
					if (colorTexto.equalsIgnoreCase("#373737")) {

						subContenedorLinear.setBackgroundResource(R.drawable.selector_boton_blanco_menu_lat);
					} else if (colorTexto.equalsIgnoreCase("#0000d4")) {
						subContenedorLinear.setBackgroundResource(R.drawable.selector_boton_amarillo_menu_lat);
					} else if (colorTexto.equalsIgnoreCase("#ffffff")) {
						subContenedorLinear.setBackgroundResource(R.drawable.selector_boton_menu_lat);
					} else if (colorTexto.equalsIgnoreCase("#ffff00")) {
						subContenedorLinear.setBackgroundResource(R.drawable.selector_boton_azul_menu_lat);
					}
				} else {
					subContenedorLinear.setBackgroundResource(R.drawable.selector_boton_menu_lat);
				}
			}
			for (int j = 0; j < subContenedorLinear.getChildCount(); j++) {
				View v = subContenedorLinear.getChildAt(j);

				// The child at index 3 of each row is treated as the arrow image and cast to
				// ImageView; any other view in that position would fail the cast.
				if (j == 3) {

					if (contrasteAlternativo) {
						if (colorTexto.equalsIgnoreCase("#373737")) {
							((ImageView) v).setImageResource(R.drawable.selector_boton_flecha_blanca);
						} else if (colorTexto.equalsIgnoreCase("#0000d4")) {
							((ImageView) v).setImageResource(R.drawable.selector_boton_flecha_azul);
						} else if (colorTexto.equalsIgnoreCase("#ffffff")) {
							((ImageView) v).setImageResource(R.drawable.selector_boton_flecha);
						} else if (colorTexto.equalsIgnoreCase("#ffff00")) {
							((ImageView) v).setImageResource(R.drawable.selector_boton_flecha_amarilla);
						}
					} else {
						((ImageView) v).setImageResource(R.drawable.selector_boton_flecha);
					}
				}
				// With contrast off and the default text colour, menu text is set to white. With
				// contrast on and the default colour, the text colour is left as the layout
				// defines it.
				if (v instanceof TextView) {
					if (contrasteAlternativo) {
						if (!colorTexto.equalsIgnoreCase("#373737")) {
							((TextView) v).setTextColor(Color.parseColor(colorTexto));
						}
					}else {
						if (!colorTexto.equalsIgnoreCase("#373737")) {
							((TextView) v).setTextColor(Color.parseColor(colorTexto));
						} else {
							((TextView) v).setTextColor(Color.parseColor("#ffffff"));
						}
					}
					
					((TextView) v).setTextSize(tamano);
				}

			}
		}

	}

	/**
	 * Counts whole days since the epoch by integer division by 86,400,000 ms, and reports true
	 * when the gap exceeds 29. A missing timestamp reads as 0, which makes the gap large and
	 * returns true. The key must match the one written in onCreate and after an update.
	 */
	public boolean tocaActualizar() {
		long fechaActual = Calendar.getInstance().getTimeInMillis();

		int diasFechaActual = (int) (fechaActual / (1000 * 60 * 60 * 24));
		long ultimaActualizacion = getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE)
				.getLong("ultimaActulizacion", 0);
		int diasUltimaActualizacion = (int) (ultimaActualizacion / (1000 * 60 * 60 * 24));
		boolean toca;
		if (diasFechaActual - diasUltimaActualizacion > 29) {
			toca = true;
		} else {
			toca = false;
		}
		return toca;
	}

	// Muestra el menú de usuario conectado o desconectado.
	public void configurarMenu() {
		ViewFlipper includeMenu = (ViewFlipper) findViewById(R.id.menuFlipper);

		SharedPreferences settings = getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		boolean logeado = settings.getBoolean("logeado", false);
		if (logeado) {
			// Child 1 of the flipper is the logged-in menu and child 0 the logged-out one.
			includeMenu.setDisplayedChild(1);
		} else {
			includeMenu.setDisplayedChild(0);
		}
	}

	/*
	 * Pulsar en cualquier parte excepto editText se oculta el teclado
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The focus is read before dispatching, because the touch itself can move the focus to
		// another view.
		View view = MainActivity.this.getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);

		if (view instanceof EditText) {
			View w = MainActivity.this.getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the screen-space touch into the focused view's parent coordinates; for
			// example, with the view at screen x 100, a left edge of 20 and a raw touch at 90, x =
			// 90 + 20 - 100 = 10, which is left of 20 and so outside.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			// The keyboard is hidden only when the finger lifts outside the focused EditText, so
			// taps inside the field keep it open.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

			}
		}
		return ret;
	}

	public void cargarJuegos() {
		if (jsonLoaded) {
			// Without a connection the saved game is ignored: the draws list is shown along with a
			// no-connection alert.
			if (Util.hayConexion(this)) {
				FragmentTransaction transaction;
				transaction = getSupportFragmentManager().beginTransaction();
				// "NONE" shows the draws list; any other code is handed to the game pager in its
				// arguments under "codigoJuego".
				if (codigoJuego.equals("NONE")) {
					nuevoFragment = new Sorteos();
					transaction.replace(R.id.fragment_container, nuevoFragment);
					transaction.addToBackStack(null);
					transaction.commit();

				} else {
					nuevoFragment = new JuegosPager();
					Bundle bundle = new Bundle();
					bundle.putString("codigoJuego", codigoJuego);
					nuevoFragment.setArguments(bundle);
					transaction.replace(R.id.fragment_container, nuevoFragment);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			} else {
				FragmentTransaction transaction;
				transaction = getSupportFragmentManager().beginTransaction();
				nuevoFragment = new Sorteos();
				transaction.replace(R.id.fragment_container, nuevoFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				mostrarAlertaConexion();
			}
		}
	}

	/**
	 * Requires datePicker to be set by realizarSeleccionFecha. Builds a yyyyMMdd string; the
	 * picker's month is zero-based, so month index 2 becomes "3" and is padded to "03", and day 5
	 * is padded to "05", giving the year followed by "0305".
	 */
	private void getFechaDatePicker() {
		fechaSorteo = "";
		anioSorteo = String.valueOf(datePicker.getYear());
		mesSorteo = String.valueOf(datePicker.getMonth() + 1);
		if (mesSorteo.length() < 2) {
			mesSorteo = "0" + mesSorteo;
		}
		diaSorteo = String.valueOf(datePicker.getDayOfMonth());
		if (diaSorteo.length() < 2) {
			diaSorteo = "0" + diaSorteo;
		}
		fechaSorteo = anioSorteo + mesSorteo + diaSorteo;
	}

	private void inicializarDatePicker() {
		Calendar calendar = Calendar.getInstance();
		dia = calendar.get(Calendar.DAY_OF_MONTH);
		mes = calendar.get(Calendar.MONTH);
		anio = calendar.get(Calendar.YEAR);

		// No change listener is attached, so the picked date is read only when accept is pressed.
		datePicker.init(anio, mes, dia, null);
	}

	private void realizarSeleccionFecha() {
		final Dialog buscarFecha = new Dialog(this, R.style.CustomAlert);
		buscarFecha.setContentView(R.layout.dialog_datepicker);
		buscarFecha.show();
		// The picker must be looked up after setContentView on the dialog and before
		// inicializarDatePicker, which dereferences it.
		datePicker = (DatePicker) buscarFecha.findViewById(R.id.datePicker);
		inicializarDatePicker();

		Button btnAceptar = (Button) buscarFecha.findViewById(R.id.boton_aceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getFechaDatePicker();
				// The fragment receives the date twice: as a Date in its constructor and as the
				// yyyyMMdd text in "fechaBuscada".
				Fragment nuevoFragment = new BuscarPorFechaFragment(Util.getDateFromDatePicket(datePicker));
				Bundle bundle = new Bundle();
				bundle.putString("fechaBuscada", fechaSorteo);
				nuevoFragment.setArguments(bundle);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, nuevoFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				buscarFecha.dismiss();
			}
		});

		Button btnCancelar = (Button) buscarFecha.findViewById(R.id.boton_cancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				buscarFecha.dismiss();
			}
		});
	}

	public void setLoginTimer() {
		loginTime = new Timer();
		// Fires once after 19 minutes (1,140,000 ms), matching the 19-minute limit that onCreate
		// applies to the stored login time.
		loginTime.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, while unLog updates the menu flipper,
				// so the call is moved to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						unLog();
					}
				});
			}
		}, 1000 * 60 * 19);
	}

	/**
	 * Logs out locally by clearing the WebView cache and all cookies and setting "logeado" to
	 * false, then switches the menu to the logged-out view; the visible fragment is not changed.
	 */
	public void unLog() {
		WebView myWebView = new WebView(getApplicationContext());
		myWebView.clearCache(true);
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
		cm.setAcceptCookie(true);
		SharedPreferences settings = getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("logeado", false);
		editor.commit();
		configurarMenu();
	}

	public void recargarMenuJuegos() {
		Sorteos nuevoFragment = new Sorteos();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, nuevoFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Fetches the published app version in the background and, on the UI thread, shows an update
	 * alert when that version is newer than the installed one. If the fetch returns null, the JSON
	 * lacks a field, or the package can't be found, the alert opens a fixed store address instead
	 * of the given one.
	 */
	private class CheckVersion extends AsyncTask<Void, Void, Void> {
		JSONArray versionData;

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jsonParser = new JSONParser(MainActivity.this);
			// The query string identifies the app and platform to the version service.
			String urlServicio = getString(R.url.version_app) + "?aplicacion=MisLoterias&sistemaOperativo=Android";
			versionData = jsonParser.getJSONFromUrl(urlServicio);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			JSONObject versionDataObj;
			if (versionData != null) {
				try {
					// Only the first element of the returned array is read.
					versionDataObj = versionData.getJSONObject(0);
					String lastVersion = versionDataObj.getString("versionAppMovil");

					String appUrl = versionDataObj.getString("urlVersionAppMovil");
					try {
						String version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
						// Versions are compared number by number, so "1.10" is newer than "1.9" and
						// "1.0.1" newer than "1.0". Each part must parse as a number.
						String[] ultima = lastVersion.split("\\."), instalada = version.split("\\.");
						int diferencia = 0;
						// The loop stops at the first part that differs, and missing parts count
						// as 0; for example, a published "2.1" against an installed "2.1.3"
						// compares 0 with 3 in the third part, so diferencia is negative and no
						// alert appears.
						for (int i = 0; diferencia == 0 && i < Math.max(ultima.length, instalada.length); i++) {
							diferencia = Integer.compare(i < ultima.length ? Integer.parseInt(ultima[i]) : 0,
									i < instalada.length ? Integer.parseInt(instalada[i]) : 0);
						}
						// An equal or older published version leaves diferencia at 0 or below and
						// shows nothing.
						if (diferencia > 0) {

							Util.alertaVersion(context, context.getString(R.alertas.tit_aviso),
									context.getString(R.alertas.msg_no_ultima_version), appUrl);
						}
					} catch (PackageManager.NameNotFoundException e) {
						Util.alertaVersion(context, context.getString(R.alertas.tit_aviso),
								context.getString(R.alertas.msg_no_ultima_version), "https://play.google.com/store/");
						e.printStackTrace();
					}

				} catch (JSONException e) {

					Util.alertaVersion(context, context.getString(R.alertas.tit_aviso),
							context.getString(R.alertas.msg_no_ultima_version), "https://play.google.com/store/");
					e.printStackTrace();
				}
			} else {
				Util.alertaVersion(context, context.getString(R.alertas.tit_aviso),
						context.getString(R.alertas.msg_no_ultima_version), "https://play.google.com/store/");
			}

		}
	}

	/**
	 * Chooses the ticket-check screen: a 404 from the prize service selects the older check
	 * fragment. Otherwise, inside certain draw-day time windows, the provisional check is chosen,
	 * and in every other case the ordinary one.
	 */
	private class checkComprobarDecimo extends AsyncTask<Void, Void, Void> {
		boolean comprobarOrdinarioOld = false;

		@Override
		protected Void doInBackground(Void... args) {
			// Se comprueba si la url del servicio de Premios decimo esta
			// caida,
			// en caso
			// de que
			// la web tire un 404 se realiza la comprobarción con la antigua y
			// no
			// hay que hacer más.

			new JSONParser(MainActivity.this);
			// The code stays 0 when the URL is malformed or the connection fails, so only a real
			// 404 selects the older screen; network errors fall through to the newer check.
			int code = 0;
			try {

				URL u = new URL(getString(R.url.premio_decimo));
				HttpURLConnection huc = (HttpURLConnection) u.openConnection();
				huc.setRequestMethod("GET");
				huc.connect();

				code = huc.getResponseCode();
				huc.disconnect();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (code == 404) {
				comprobarOrdinarioOld = true;
			}
			Log.i("checkComprobarDecimo", String.valueOf(comprobarOrdinarioOld));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			getSupportFragmentManager().beginTransaction();
			// The older screen receives the same "fechaAnterior" and "fecha" arguments as the
			// ordinary one.
			if (comprobarOrdinarioOld) {
				nuevoFragment = new ComprobarDecimoOld();
				
				Bundle bundle = new Bundle();
				if (comprobarDesdeAnteriores) {
					bundle.putBoolean("fechaAnterior", true);
					bundle.putSerializable("fecha", fechaSorteoActual);
				} else {
					bundle.putBoolean("fechaAnterior", false);
				}
				nuevoFragment.setArguments(bundle);
			} else {

				boolean comprobarOrdinario = true;// Se nicializa en true, evitando
													// tests
													// inecesarios.
													// Se usará para saber si
													// hay
													// que
													// mostrar el fragment
													// normal de comporbación o no.
				Calendar calendar = Calendar.getInstance();
				// Day of week, month and day of month come from the moment the task finishes, not
				// from the draw being checked.
				int diaSemana = calendar.get(Calendar.DAY_OF_WEEK);
				int mes = calendar.get(Calendar.MONTH);
				int diaMes = calendar.get(Calendar.DAY_OF_MONTH);
				// Jueves, sábado; y determinados días especiales.
				if ((diaSemana == Calendar.THURSDAY || diaSemana == Calendar.SATURDAY) || ((mes == Calendar.DECEMBER) && (diaMes == 22)) || (mes == Calendar.JANUARY && diaMes == 6)) {
					// Se comprueba que solo se comprueba cada 5 minutos.
					long ultimaComprobacionProvisional = getSharedPreferences(
							MainActivity.ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE).getLong(
							"ultimaComprobacionProvisional", 0);
					long tiempoActual = calendar.getTimeInMillis();
					// The provisional path is considered at most once every 5 minutes; the
					// timestamp is written before the time windows are tested, so even a call
					// outside every window starts a new 5-minute wait. Within that wait the
					// ordinary check is shown.
					if (ultimaComprobacionProvisional < (tiempoActual - 1000 * 60 * 5)) {
						MainActivity.this
								.getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE).edit()
								.putLong("ultimaComprobacionProvisional", tiempoActual).commit();
						SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");
						String hora = formatoHora.format(calendar.getTime());
						try {
							// The times are compared as "HH:mm" text parsed on the same base day,
							// and after and before are strict; for example, 21:30 on a Thursday
							// lies between 21:00 and 22:00 and picks the provisional check, while
							// exactly 21:00 does not.
							if ((diaSemana == Calendar.THURSDAY) && (formatoHora.parse(hora).after(formatoHora.parse("21:00"))) && (formatoHora.parse(hora).before(formatoHora.parse("22:00")))) {
								
								nuevoFragment = new ComprobarDecimoProvisional();
								comprobarOrdinario = false;
							}
							// Example: a Saturday at 13:15 falls after 12:30 and before 14:30, so
							// the provisional check is chosen.
							if ((diaSemana == Calendar.SATURDAY) && (formatoHora.parse(hora).after(formatoHora.parse("12:30"))) && (formatoHora.parse(hora).before(formatoHora.parse("14:30")))) {
								nuevoFragment = new ComprobarDecimoProvisional();
								comprobarOrdinario = false;
							}
							if ((mes == Calendar.DECEMBER) && (diaMes == 22) && (formatoHora.parse(hora).after(formatoHora.parse("08:00"))) && (formatoHora.parse(hora).before(formatoHora.parse("15:30")))) {
								nuevoFragment = new ComprobarDecimoProvisional();
								comprobarOrdinario = false;
							}
							if ((mes == Calendar.JANUARY) && (diaMes == 6) && (formatoHora.parse(hora).after(formatoHora.parse("12:00"))) && (formatoHora.parse(hora).before(formatoHora.parse("14:00")))) {
								nuevoFragment = new ComprobarDecimoProvisional();
								comprobarOrdinario = false;
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}

				// The provisional fragment gets no arguments, so a past draw date from
				// comprobarDesdeAnteriores reaches only the ordinary and older screens.
				if (comprobarOrdinario) {
					nuevoFragment = new ComprobarDecimo();
					
					Bundle bundle = new Bundle();
					if (comprobarDesdeAnteriores) {
						bundle.putBoolean("fechaAnterior", true);
						bundle.putSerializable("fecha", fechaSorteoActual);
					} else {
						bundle.putBoolean("fechaAnterior", false);
					}
					nuevoFragment.setArguments(bundle);

				}
			}

			// nuevoFragment is the activity field set on one of the paths above, so the
			// transaction shows whichever screen was chosen last.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, nuevoFragment);
			transaction.addToBackStack(null);
			transaction.commit();

		}
	};

}
