/*
 * Builds the settings screen and keeps each control in step with the preferences file.
 * onCreateView inflates the layout, restores the switch images from stored values, then wires
 * listeners that write new values with commit and redraw. The remembered-login switch, the days
 * editor, the accessibility switch and its contrast palettes all feed setAccesibilidad.
 * setAccesibilidad reads the stored colors, sizes the texts, applies the palette or falls back to
 * setDefault, and passes the result to MainActivity for the menu. The notifications switch
 * registers or unregisters push messaging in background tasks, and registration also posts the
 * token to a server before the ID is saved.
 */
package com.garnodor.misLoterias;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garnodor.misLoterias.utilidad.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Its view fields are looked up once in onCreateView and reused by every listener and by
 * setAccesibilidad. The host activity must be a MainActivity, since several paths cast
 * getActivity() to it.
 */
public class AjustesFragment extends TrackedFragment {
	
	/**
	 * Inflated layout; setAccesibilidad and setDefault search it for views, so both may only run
	 * after onCreateView has assigned it.
	 */
	private View rootView;
	
	private ImageView recordLoginIV;
	private ImageView notificacionesIV;
	private ImageView accesibilidadIV;
	private TextView diasRecordTV;
	private ImageView editarDiasIV;
	private EditText numeroDiasET;
	private ImageView aceptarDiasIV;
	/**
	 * Mirror of the stored "recordar" flag; the login switch listener reloads it from preferences
	 * before flipping, so the stored value is what decides.
	 */
	private boolean recordar;
	private TextView recordLoginTV;
	private TextView notificacionesTV;
	private TextView accesibilidadTV;
	private Button cerrarSesionB;
	private TextView tituloTV;
	private boolean contrasteAlternativo;
	/**
	 * Drives setAccesibilidad; it is loaded from preferences only in onCreateView and afterwards
	 * changed just by the accessibility switch, which saves it in the same step.
	 */
	private boolean accesibilidadActivada;
	/**
	 * Last palette values read by setAccesibilidad, kept so they can be forwarded to
	 * MainActivity.configurarTextoMenu.
	 */
	private String colorTexto;
	private String background;
	private String colorContenedor;
	ImageView btnAlerta;
	
	/**
	 * Drawable id for the logout button background, read from "fondoBoton" and applied only while
	 * the alternative contrast is on.
	 */
	private int fondoBoton;
	
	// Variables Google Cloud Messaging
	GoogleCloudMessaging gcm;
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Current push registration ID, written by the click handler and by the background tasks;
	 * empty means not registered, and sendRegistrationIdToBackend posts whatever it holds.
	 */
	String regid;
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	AtomicInteger msgId = new AtomicInteger();
	/**
	 * Name of the preferences file that every read and write in this class uses.
	 */
	public static final String ARCHIVO_PREFERENCIAS = "preferencias";
	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "AjustesFragment";
	
	private LinearLayout contenedorDiasLL;
	private LinearLayout contenedorContrastesLL;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)   {
		
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_ajustes, container, false);
		
		// Options
		recordLoginIV = (ImageView) rootView.findViewById(R.id.toggle_record_login);
		notificacionesIV = (ImageView) rootView.findViewById(R.id.toggle_notificaciones);
		accesibilidadIV = (ImageView) rootView.findViewById(R.id.toggle_accesibilidad);
		
		contenedorDiasLL = (LinearLayout) rootView.findViewById(R.id.contenedor_dias_recuerdo);
		contenedorContrastesLL = (LinearLayout) rootView.findViewById(R.id.contenedor_contrastes);
		
		diasRecordTV = (TextView) rootView.findViewById(R.id.tv_dias_record_login);
		editarDiasIV = (ImageView) rootView.findViewById(R.id.iv_editar_dias);
		numeroDiasET = (EditText) rootView.findViewById(R.id.edit_dias);
		aceptarDiasIV = (ImageView) rootView.findViewById(R.id.iv_aceptar_dias);
			
		cerrarSesionB = (Button) rootView.findViewById(R.id.boton_cerrar_sesion);
		
		btnAlerta = (ImageView) rootView.findViewById(R.id.img_notificaciones);
		btnAlerta.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.msg_icono_alertas));	
			}
		});
		
		// Obtener las preferencias de la aplicación
        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		// A stored push ID is the only signal for the notifications switch: any non-empty value
		// shows it as on.
		String IdRegistro = settings.getString("IdRegistro", "");
		
		// recordar = si los botones mostraran el estado On o el estado Off por defecto
		recordar = settings.getBoolean("recordar", true);
		// Only the off case changes the views here; with no stored key recordar defaults to true
		// and the layout is left as inflated.
		if (!recordar) {
			recordLoginIV.setImageResource(R.drawable.switch_off);
			contenedorDiasLL.setVisibility(View.GONE);
		}
		
		if (!IdRegistro.isEmpty()) {
			notificacionesIV.setImageResource(R.drawable.switch_on);
		}
		
		accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
		// Accessibility defaults to off; when stored as on, the switch and the contrast choices
		// are shown before setAccesibilidad applies sizes and colors.
		if (accesibilidadActivada) {
			accesibilidadIV.setImageResource(R.drawable.switch_on);
			contenedorContrastesLL.setVisibility(View.VISIBLE);
		}
		
		// Must run after the fields above are assigned, because it reads accesibilidadActivada and
		// the day views.
		setAccesibilidad();
		
		// Acción cuando se pulsa la opción Recordar Login
		recordLoginIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Obtener las preferencias de la aplicación
		        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, 0);
		        Editor editor = settings.edit();
		        
		        // Reads the stored flag rather than trusting the field, so the switch always
		        // toggles against what was last committed.
		        recordar = settings.getBoolean("recordar", true);
		        
				// Turning off forgets the saved user name and password and resets diasRecuerdo to
				// 0. It also puts the day editor back in display mode with an empty field, so a
				// later turn-on starts clean.
				if (recordar) {
					recordLoginIV.setImageResource(R.drawable.switch_off);
					contenedorDiasLL.setVisibility(View.GONE);
					editarDiasIV.setVisibility(View.VISIBLE);
					diasRecordTV.setVisibility(View.VISIBLE);
					numeroDiasET.setText("");
					numeroDiasET.setVisibility(View.GONE);
					aceptarDiasIV.setVisibility(View.GONE);
					editor.putBoolean("recordar", false);
					editor.putInt("diasRecuerdo", 0);
					editor.putString("userName", "");
					editor.putString("password", "");
				} else {
					// Turning on shows the forever label, which matches the 0 written to
					// diasRecuerdo when the switch was last turned off.
					recordLoginIV.setImageResource(R.drawable.switch_on);
					contenedorDiasLL.setVisibility(View.VISIBLE);
					editor.putBoolean("recordar", true);
					diasRecordTV.setText(getResources().getString(R.string.siempre));
				}
				// One commit writes every key chosen in the branch above together.
				editor.commit();
			
			}
		});
		
		// Switches the days row from display to edit mode; aceptarDiasIV's listener switches it
		// back.
		editarDiasIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editarDiasIV.setVisibility(View.GONE);
				diasRecordTV.setVisibility(View.GONE);
				numeroDiasET.setVisibility(View.VISIBLE);
				aceptarDiasIV.setVisibility(View.VISIBLE);
			}
		});
		
		aceptarDiasIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Obtener las preferencias de la aplicación
		        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, 0);
		        Editor editor = settings.edit();
		        
		        int numeroDias;
		        String textDias = numeroDiasET.getText().toString();
		        // Empty text and "0" both mean remember forever: 0 is stored and the label shows
		        // siempre, with no start time written.
		        if (textDias.equals("") || textDias.equals("0")) {
		        	editor.putInt("diasRecuerdo", 0);
		        	editor.commit();
		        	diasRecordTV.setText(R.string.siempre);
		        } else {
					// For example "30" stores diasRecuerdo 30 and fechaRecordar as the current
					// time in milliseconds, so the period and its starting time are saved in the
					// same commit.
					numeroDias = Integer.valueOf(textDias);
					editor.putInt("diasRecuerdo", numeroDias);
					long fechaActual = Calendar.getInstance().getTimeInMillis();
					editor.putLong("fechaRecordar", fechaActual);
					editor.commit();
					diasRecordTV.setText(textDias);
		        }
				
				// Back to display mode whichever branch ran.
				editarDiasIV.setVisibility(View.VISIBLE);
				diasRecordTV.setVisibility(View.VISIBLE);
				numeroDiasET.setVisibility(View.GONE);
				aceptarDiasIV.setVisibility(View.GONE);
			}
		});
					
		notificacionesIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without Play Services nothing is toggled; checkPlayServices has already shown a
				// dialog or logged the reason.
				if (checkPlayServices()) {
					gcm = GoogleCloudMessaging.getInstance(getActivity());
					regid = getRegistrationId(getActivity());
					
					// The stored ID decides the direction: empty starts registration and anything
					// else unregisters. The switch image only changes when the background task
					// succeeds.
					if (regid.equals("")) {
						registerInBackground();
					} else {
						unregister();
					}
							    		
				} else {
			        Log.i("Ajustes", "No se ha encontrado Google Play Services.");
			    }
			}
		});
		
		accesibilidadIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Obtener las preferencias de la aplicación
		        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		        Editor editor = settings.edit();
		        
		        // Turning off also clears contrasteAlternativo and rewrites the text and container
		        // colors. Turning on resets contrasteAlternativo too, so the larger sizes first
		        // appear with the default palette until a contrast option is picked.
		        if (accesibilidadActivada) {
		        	accesibilidadActivada = false;
		        	editor.putBoolean("accesibilidadActivada", accesibilidadActivada);
		        	contrasteAlternativo = false;
		        	editor.putBoolean("contrasteAlternativo", contrasteAlternativo);
		        	editor.putString("colorTexto", "#373737");
		    		editor.putString("colorContenedor", "#00000000");
					accesibilidadIV.setImageResource(R.drawable.switch_off);
					contenedorContrastesLL.setVisibility(View.GONE);
				} else {
					accesibilidadActivada = true;
					editor.putBoolean("accesibilidadActivada", accesibilidadActivada);
					contrasteAlternativo = false;
					editor.putBoolean("contrasteAlternativo", contrasteAlternativo);
					accesibilidadIV.setImageResource(R.drawable.switch_on);
					contenedorContrastesLL.setVisibility(View.VISIBLE);
				}
		        editor.commit();
		        // setAccesibilidad reads the committed values, so the commit above must come
		        // first.
		        setAccesibilidad();
		        
			}
		});
		
		TextView negroBlancoTV = (TextView) rootView.findViewById(R.id.tv_negro_blanco);
		negroBlancoTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Obtener las preferencias de la aplicación
		        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		        Editor editor = settings.edit();
		        // This option turns the alternative contrast off, so setAccesibilidad falls back
		        // to setDefault's colors.
		        editor.putBoolean("contrasteAlternativo", false);
		        editor.putString("colorTexto", "#373737");
	    		editor.putString("colorContenedor", "#00000000");
				editor.commit();
				setAccesibilidad();
			}
		});
		
		TextView blancoNegroTV = (TextView) rootView.findViewById(R.id.tv_blanco_negro);
		blancoNegroTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Obtener las preferencias de la aplicación
		        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		        Editor editor = settings.edit();
		        // Each contrast option writes the full set of keys setAccesibilidad reads, plus
		        // "estrella" and "circulo" drawable ids, then redraws; the colors only show while
		        // accessibility is on.
		        editor.putBoolean("contrasteAlternativo", true);
		        editor.putString("colorTexto", "#ffffff");
		        editor.putString("background", "#222222");
	    		editor.putString("colorContenedor", "#000000");
	    		editor.putInt("fondoBoton", R.drawable.selector_boton_letra_blanca);
	    		editor.putInt("estrella", R.drawable.estrella_negra);
				editor.putInt("circulo", R.drawable.circulo_negro);
				editor.commit();
				setAccesibilidad();
			}
		});
		
		TextView azulAmarilloTV = (TextView) rootView.findViewById(R.id.tv_azul_amarillo);
		azulAmarilloTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Obtener las preferencias de la aplicación
		        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		        Editor editor = settings.edit();
		        // Same keys as the previous option, with another palette.
		        editor.putBoolean("contrasteAlternativo", true);
		        editor.putString("colorTexto", "#0000d4");
		        editor.putString("background", "#dddd00");
	    		editor.putString("colorContenedor", "#ffff00");
	    		editor.putInt("fondoBoton", R.drawable.selector_boton_letra_azul);
	    		editor.putInt("estrella", R.drawable.estrella_amarilla);
				editor.putInt("circulo", R.drawable.circulo_amarillo);
				editor.commit();
				setAccesibilidad();
			}
		});
		
		TextView amarilloAzulTV = (TextView) rootView.findViewById(R.id.tv_amarillo_azul);
		amarilloAzulTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Obtener las preferencias de la aplicación
		        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		        Editor editor = settings.edit();
		        // Same keys again, with a third palette.
		        editor.putBoolean("contrasteAlternativo", true);
		        editor.putString("colorTexto", "#ffff00");
		        editor.putString("background", "#000055");
	    		editor.putString("colorContenedor", "#0000d4");
	    		editor.putInt("fondoBoton", R.drawable.selector_boton_letra_amarilla);
	    		editor.putInt("estrella", R.drawable.estrella_azul);
				editor.putInt("circulo", R.drawable.circulo_azul);
				editor.commit();
				setAccesibilidad();
			}
		});
		
		// Acción cuando se pulsa el botón de Cerrar Sesión
		cerrarSesionB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A throwaway WebView is created only to clear the cache. removeAllCookie then
				// drops every stored cookie, while cookies stay accepted for later logins.
				WebView myWebView = new WebView(getActivity());
				myWebView.clearCache(true);
				CookieManager cm = CookieManager.getInstance();
			      cm.removeAllCookie();
			      cm.setAcceptCookie(true);
				
				// Obtener las preferencias de la aplicación
		        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		        Editor editor = settings.edit();
		        // Only the logged-in flag is reset; the saved user name and password stay unless
		        // remembered login is turned off.
		        editor.putBoolean("logeado", false);
		        editor.commit();
		        
		        // Actualizar el menú
		        MainActivity mainActivity = (MainActivity) getActivity();
		        // Rebuilds the menu from the committed flag, so it runs after commit.
		        mainActivity.configurarMenu();
		        
		        Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.msg_has_cerrado_sesion));	
		        
			}
		});
		
		return rootView;
    }
	
	@Override
	public void onResume() {
		// Checking on every resume shows the dialog again for a user-recoverable Play Services
		// problem; the result is not used here.
		super.onResume();
		
		// Check device for Play Services APK.
	    checkPlayServices();
	}
	
	/**
	 * Reads the stored palette and picks larger or normal text sizes from the
	 * accesibilidadActivada field, not the stored key. It then applies the stored colors or
	 * setDefault's. It also assigns the title and label fields that setDefault uses, so setDefault
	 * must not run before it.
	 */
	private void setAccesibilidad() {
		// Obtener las preferencias de la aplicación
        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		
        // Acceder a los campos de la interfaz
        tituloTV = (TextView) rootView.findViewById(R.id.txt_juego);
        recordLoginTV = (TextView) rootView.findViewById(R.id.tv_record_login);
		notificacionesTV = (TextView) rootView.findViewById(R.id.tv_notificaciones);
		accesibilidadTV = (TextView) rootView.findViewById(R.id.tv_accesibilidad);

        // Acceder al color de los textos y al color de fondo de los contenedores
		contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
        colorTexto = settings.getString("colorTexto", "#797979");
        background = settings.getString("background", "#505050");
		colorContenedor = settings.getString("colorContenedor", "#ffffff");
		fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);
        
        // setTextSize(float) takes scaled pixels, and accessibility makes every text 6 larger:
        // labels go from 16 to 22, the title from 22 to 28, the day texts from 12 to 18.
        if (accesibilidadActivada) {
	        // Establecer el tamaño de los textos
			tituloTV.setTextSize(28);
			recordLoginTV.setTextSize(22);
			notificacionesTV.setTextSize(22);
			accesibilidadTV.setTextSize(22);
			cerrarSesionB.setTextSize(24);
			diasRecordTV.setTextSize(18);
			numeroDiasET.setTextSize(18);
			TextView textoDias = (TextView) rootView.findViewById(R.id.tv_texto_dias);
			textoDias.setTextSize(18);
			
			// The palette reaches the background, the options container, every label, the day
			// field and the logout button.
			if (contrasteAlternativo) {
				RelativeLayout fondo = (RelativeLayout) rootView.findViewById(R.id.fondo);
				LinearLayout contenedorOpciones = (LinearLayout) rootView.findViewById(R.id.contenedor_opciones);
				fondo.setBackgroundColor(Color.parseColor(background));
				contenedorOpciones.setBackgroundColor(Color.parseColor(colorContenedor));
				tituloTV.setTextColor(Color.parseColor(colorTexto));
				recordLoginTV.setTextColor(Color.parseColor(colorTexto));
				notificacionesTV.setTextColor(Color.parseColor(colorTexto));
				accesibilidadTV.setTextColor(Color.parseColor(colorTexto));
				cerrarSesionB.setTextColor(Color.parseColor(colorTexto));
				diasRecordTV.setTextColor(Color.parseColor(colorTexto));
				numeroDiasET.setTextColor(Color.parseColor(colorTexto));
				numeroDiasET.setBackgroundColor(Color.parseColor(background));
				textoDias.setTextColor(Color.parseColor(colorTexto));
				cerrarSesionB.setBackgroundResource(fondoBoton);
				
			} else {
				setDefault();				
			}
			
    	} else {
	        // Establecer el tamaño de los textos
			tituloTV.setTextSize(22);
			recordLoginTV.setTextSize(16);
			notificacionesTV.setTextSize(16);
			accesibilidadTV.setTextSize(16);
			diasRecordTV.setTextSize(12);
			numeroDiasET.setTextSize(12);
			TextView textoDias = (TextView) rootView.findViewById(R.id.tv_texto_dias);
			textoDias.setTextSize(12);
			cerrarSesionB.setTextSize(18);
			setDefault();
    	}
        
        MainActivity mainActivity = (MainActivity) getActivity();
		// The menu gets the same four values so its texts follow this screen's settings.
		mainActivity.configurarTextoMenu(accesibilidadActivada, contrasteAlternativo, colorTexto, colorContenedor);
        
	}
	
	/**
	 * Restores fixed default colors and backgrounds but never text sizes, which setAccesibilidad
	 * sets before calling it.
	 */
	private void setDefault() {
		// Obtener la referencia del fondo, los títulos y el contenedor
		RelativeLayout fondo = (RelativeLayout) rootView.findViewById(R.id.fondo);
		TextView tituloTV = (TextView) rootView.findViewById(R.id.txt_juego);
		LinearLayout contenedorOpciones = (LinearLayout) rootView.findViewById(R.id.contenedor_opciones);
		
		// Establecer el color de los textos y el color de fondo de los contenedores 
		fondo.setBackgroundColor(Color.parseColor("#e6e6e6"));
		contenedorOpciones.setBackgroundResource(R.drawable.container_background);
		tituloTV.setTextColor(Color.parseColor("#505050"));
		recordLoginTV.setTextColor(Color.parseColor("#797979"));
		notificacionesTV.setTextColor(Color.parseColor("#797979"));
		accesibilidadTV.setTextColor(Color.parseColor("#797979"));
		diasRecordTV.setTextColor(Color.parseColor("#797979"));
		numeroDiasET.setTextColor(Color.parseColor("#797979"));
		numeroDiasET.setBackgroundColor(Color.parseColor("#e6e6e6"));
		TextView textoDias = (TextView) rootView.findViewById(R.id.tv_texto_dias);
		textoDias.setTextColor(Color.parseColor("#797979"));
		cerrarSesionB.setTextColor(Color.parseColor("#000000"));
		cerrarSesionB.setBackgroundResource(R.drawable.selector_boton);
	}
	
	/**
	 * Comprobar si el dispositivo soporta Google Cloud Messaging.
	 * @return true si Google Play Services está disponible, false en caso contrario.
	 */
	private boolean checkPlayServices() {
		// Any non-success result returns false; a recoverable one also shows a dialog tied to
		// PLAY_SERVICES_RESOLUTION_REQUEST, otherwise it only logs.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
		    } else {
		        Log.i("GooglePlayServices", "Dispositivo no soportado.");
		    }
		    return false;
		}
		return true;
	}
	
	/**
	 * Obtener el ID de registro almacenado en el archivo.
	 * @return String con el ID de registro, o cadena vacía si no lo hay.
	 */
	private String getRegistrationId(Context context) {
		
        SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		String IdRegistro = settings.getString("IdRegistro", "");
	      // An empty string is both the default and the unregistered value, so callers compare
	      // against "".
	      if (IdRegistro.isEmpty()) {
	         Log.i("Registro push", "No hay registro.");
	         return "";
	      }
	      return IdRegistro;
	}
	
	/**
	 * Método para registrar el dispositivo en los servidores de GCM.
	 */
	private void registerInBackground() {
		// The task may end after the user has left this screen: it keeps the application's context.
		final Context contexto = getActivity().getApplicationContext();
	   // Registration runs off the main thread because gcm.register and the HTTP post block;
	   // onPostExecute runs back on the main thread.
	   new AsyncTask<Void,Void,String>() {
		   
		   @Override
	       protected String doInBackground(Void... params) {
	           // msg stays "" on success and becomes null on any IOException; onPostExecute relies
	           // only on that null check.
	           String msg = "";
	           try {
	               if (gcm == null) {
	                   gcm = GoogleCloudMessaging.getInstance(contexto);
	               }
	               // The ID lands in the shared regid field before sendRegistrationIdToBackend,
	               // which posts that field.
	               regid = gcm.register(SENDER_ID);
	               Log.i("Registro Push", "Dispositivo registrado");
	               // A backend failure throws IOException and skips the save below. The ID is
	               // stored only once both GCM and the server have it; otherwise the switch stays
	               // off.
	               sendRegistrationIdToBackend(contexto);
	               
	            // Obtener las preferencias de la aplicación
	    	        SharedPreferences settings = contexto.getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
	    	        Editor editor = settings.edit();
	    	        editor.putString("IdRegistro", regid);
	    	        editor.commit();
	    	        

	           } catch (IOException ex) {
	               Log.e("Registro Push", "Error :" + ex.getMessage());
	               msg = null;
	           }
	           return msg;
	       }


	        protected void onPostExecute(String msg) {

	        	if (msg != null) {
					notificacionesIV.setImageResource(R.drawable.switch_on);
				} else {
					Toast.makeText(contexto, "Error de configuración", Toast.LENGTH_LONG).show();
				}
	        }
	    }.execute(null, null, null);
	}
	
	private void sendRegistrationIdToBackend(Context context) throws IOException {
		
		// ANDROID_ID is sent as the user reference in the form.
		String android_id = Secure.getString(context
				.getContentResolver(), Secure.ANDROID_ID);
		
		// We're going to be using HttpClient
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// The address we be POSTing to
		HttpPost httpPost = new HttpPost(
				context.getString(R.url.registro_push));

		// Four URL-encoded form fields: fixed company and app references, the device ID and the
		// token from regid.
		List<NameValuePair> valores = new ArrayList<NameValuePair>();
		valores.add(new BasicNameValuePair( "refCompany", "ACME" ));
		valores.add(new BasicNameValuePair( "refUser", android_id ));
		valores.add(new BasicNameValuePair( "deviceToken", regid ));
		valores.add(new BasicNameValuePair( "refApp", "refacme" ));
		
		try {
			// Associate the form parameters with the POST
			httpPost.setEntity(new UrlEncodedFormEntity(valores));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			// Perform the request and check the status code
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			// Any status other than 200 becomes an IOException, so the caller treats it as a
			// failed registration.
			if(statusLine.getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The client is shut down on every path, success or throw.
			httpClient.getConnectionManager().shutdown();
		}
		
	}
	
	/**
	 * Método para borrar el registro del dispositivo en los servidores de GCM.
	 */
	private void unregister() {
		// Works like registerInBackground but without a server call: gcm.unregister, then the
		// stored ID becomes "" so the next click registers again.
		final Context contexto = getActivity().getApplicationContext();
	    new AsyncTask<Void,Void,String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(contexto);
	                }
	                gcm.unregister();
	                regid = "";
	    	        
	                // Obtener las preferencias de la aplicación
	        		SharedPreferences settings = contexto.getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
	        		Editor editor = settings.edit();
	        		editor.putString("IdRegistro", regid);
	        		editor.commit();

	            } catch (IOException ex) {
	                Log.e("Registro Push", "Error :" + ex.getMessage());
	                msg = null;
	            }
	            return msg;
	        }

	        protected void onPostExecute(String msg) {
	        	// Failure leaves the switch image unchanged and shows nothing; only success turns
	        	// it off.
	        	if (msg != null) {
	        		notificacionesIV.setImageResource(R.drawable.switch_off);
	        	}
	        }
	    }.execute(null, null, null);
	}
}
