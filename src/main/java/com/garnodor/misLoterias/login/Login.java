/*
 * Shows a login form and logs in through the remote access page, which is loaded in an embedded
 * WebView; injected JavaScript fills in the page's fields and clicks its submit button. The page's
 * script reports the outcome through the WebAppInterface bridge registered as "Android".
 * getConexion turns that report into the stored login state, optionally saved credentials, and a
 * dialog that leads to the Sorteos screen. The preferences file ARCHIVO_PREFERENCIAS is the shared
 * state: it holds remembered credentials and their expiry, the accessibility styling, and the
 * logeado flag with its loginDate. onCreateView must run first, because it loads the access page
 * and looks up the views that the click handler and the bridge use.
 */
package com.garnodor.misLoterias.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.Sorteos;
import com.garnodor.misLoterias.TrackedFragment;
import com.garnodor.misLoterias.WebViewFragment;
import com.garnodor.misLoterias.utilidad.Util;

import org.json.JSONObject;

import java.util.Calendar;

public class Login extends TrackedFragment implements View.OnClickListener {
	
    private RelativeLayout fondo;
	private LinearLayout contenedorDatos;
	private EditText editUser;
	private EditText editPass;
	private Button btnEntrar;
	private TextView tvTitulo, tvConsejo, tvOlvidarPass, tvNuevo;
	private Button btnRegistro;
	
	private View layout;
	private WebView myWebView;
	
	public static final String ARCHIVO_PREFERENCIAS = "preferencias"; 
	public static final String SHARED_USER = "sharedUser";
	public static final String SHARED_PASS = "sharedPass";

	/**
	 * Last result reported by the page's script; getConexion writes it on the UI thread and
	 * setLoginState persists it.
	 */
	public boolean logeado = false;
	public boolean recordar;
	/**
	 * Created on each press of the enter button and dismissed by the empty-field path, the failure
	 * path and the success path.
	 */
	protected ProgressDialog progress;
	
	public String estadoConexion;
	
	/**
	 * Captured from the form when login starts; getConexion compares them with the saved values to
	 * decide whether to store them.
	 */
	public String user;
	public String password;
	private boolean exitoMostrado = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	layout = inflater.inflate(R.layout.activity_login, null);;
    	myWebView = (WebView) layout.findViewById(R.id.webView);
		WebSettings webSettings = myWebView.getSettings();
		// Needed both by the page's own scripts and by the javascript: URLs injected in
		// loginUsingBackgroundWebview.
		webSettings.setJavaScriptEnabled(true);
		
		CookieManager cm = CookieManager.getInstance();
		// Clearing the cache and session cookies makes every new login view start without an
		// earlier server session.
		myWebView.clearCache(true);
		cm.removeSessionCookie();
		cm.setAcceptCookie(true);
		// One bridge object is created per inflated view, so its notificado flag lasts for the
		// life of this view.
		myWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
		myWebView.loadUrl(getString(R.url.acceso));
		
		myWebView.setWebViewClient(new WebViewClient() {
	        // Returning false keeps links and redirects inside this WebView instead of handing
	        // them to another app.
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	
	            return false;                    
	        }

	        @Override
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	        // Certificado no válido: no se continúa con la carga
	        handler.cancel();
	        }

	    });
		// Order matters: checkRecordar and modifyViews use the views that findViews looks up.
		findViews(layout);
		checkRecordar();
		modifyViews();
		return layout;
	}

	/**
	 * Comprobamos si estaba seleccionado el check recordar y la caducidad de los datos
	 */
	private void checkRecordar() {
		SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
		// A stored lifetime of 0 means the credentials never expire, so the age check is skipped.
		int diasRecuerdo = settings.getInt("diasRecuerdo", 0);
		if(settings.getBoolean("recordar", true) && diasRecuerdo != 0) {
			// Both times are reduced to whole days since the epoch. With diasRecuerdo 7 and a save
			// on day 100, the data is kept through day 107 and cleared on day 108, since 108 - 100
			// = 8 > 7.
			int diasFechaActual = (int) (Calendar.getInstance().getTimeInMillis() / 86400000L);
			int diasfechaRecordar = (int) (settings.getLong("fechaRecordar", 0) / 86400000L);
			if(diasFechaActual - diasfechaRecordar > diasRecuerdo) {		
		        editor.putBoolean("recordar", false);
				editor.putInt("diasRecuerdo", 0);
		        editor.putString("userName", "");
		        editor.putString("password", "");
		        editor.commit();
			}
		}
		// Runs in every case, so after expiry the fields are filled with the empty strings just
		// stored.
		editUser.setText(settings.getString("userName", ""));
		editPass.setText(settings.getString("password", ""));
	}

	/**
     * Buscamos todas las vistas
     * @param layout vista principal
     */
    private void findViews(View layout) {
    	fondo = (RelativeLayout) layout.findViewById(R.id.container);
    	contenedorDatos = (LinearLayout) layout.findViewById(R.id.contenedor_datos);
    	editUser = (EditText) layout.findViewById(R.id.edit_user);
    	editPass = (EditText) layout.findViewById(R.id.edit_pass);
    	btnEntrar = (Button) layout.findViewById(R.id.btn_entrar);
    	tvTitulo = (TextView) layout.findViewById(R.id.tv_titulo);
    	tvConsejo = (TextView) layout.findViewById(R.id.tv_guarda_datos);
    	tvOlvidarPass = (TextView) layout.findViewById(R.id.tv_olvidar_pass);
    	tvNuevo = (TextView) layout.findViewById(R.id.tv_eres_nuevo);
    	btnRegistro = (Button) layout.findViewById(R.id.btn_registro);

    	// Only these three views react to clicks; onClick ignores any other id.
    	btnEntrar.setOnClickListener(this);
    	btnRegistro.setOnClickListener(this);
    	tvOlvidarPass.setOnClickListener(this);
	}
	
	/**
	 * Cambiamos el aspecto de los elementos según las preferencias de usuario
	 */
	private void modifyViews() {
		SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
    	boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
    	// Nothing changes unless accessibility is on; alternative contrast is a further switch
    	// that only recolours.
    	if(accesibilidadActivada) {
    		boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
    		String colorTexto = settings.getString("colorTexto", "#797979");
    		String background = settings.getString("background", "#505050");
    		String colorContenedor = settings.getString("colorContenedor", "#ffffff");
    		// Stored as a drawable resource id and passed unchanged to setBackgroundResource.
    		int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);
    		
    		// Tamaño de los textos
    		tvTitulo.setTextSize(28);
    		tvConsejo.setTextSize(21);
    		editUser.setTextSize(31);
    		editPass.setTextSize(31);
    		tvOlvidarPass.setTextSize(21);
    		tvNuevo.setTextSize(21);
    		btnEntrar.setTextSize(28);
    		btnRegistro.setTextSize(28);
    		
    		
    		if(contrasteAlternativo) {
    			// Fondo
        		fondo.setBackgroundColor(Color.parseColor(background));
        		View webViewCover = layout.findViewById(R.id.webViewCover);
        		webViewCover.setBackgroundColor(Color.parseColor(background));
        		
    			contenedorDatos.setBackgroundColor(Color.parseColor(colorContenedor));
    			tvTitulo.setTextColor(Color.parseColor(colorTexto));
    			tvConsejo.setTextColor(Color.parseColor(colorTexto));
    			editUser.setTextColor(Color.parseColor(colorTexto));
    			editPass.setTextColor(Color.parseColor(colorTexto));
    			editUser.setBackgroundColor(Color.parseColor(background));
    			editPass.setBackgroundColor(Color.parseColor(background));
    			tvOlvidarPass.setTextColor(Color.parseColor(colorTexto));
    			tvNuevo.setTextColor(Color.parseColor(colorTexto));
    			btnEntrar.setTextColor(Color.parseColor(colorTexto));
    			btnRegistro.setTextColor(Color.parseColor(colorTexto));
    			btnEntrar.setBackgroundResource(fondoBoton);
    			btnRegistro.setBackgroundResource(fondoBoton);
    		}
    	}
	}

	/**
	 * Acciones generales para los diferentes botones
	 * @param vista vista pulsada
	 */
	public void onClick(View vista){
		// Switch para las vistas que tienen manejador de clicks
		switch(vista.getId()){
			case R.id.btn_entrar:
				// The dialog stays open until getConexion reports a result, or closes at once when
				// a field is empty.
				progress = new ProgressDialog(getActivity());
				progress.setMessage(getResources().getString(R.string.comprobando_datos));		
				progress.show();			
				loginUsingBackgroundWebview();
				break;
			case R.id.tv_olvidar_pass:
				showWebViewUrl(getString(R.url.contrasenia_olvidada));
				break;
			case R.id.btn_registro:				
				showWebViewUrl(getString(R.url.registro));	
				break;
			default:
				break;
		}
	}
	
	public void loginUsingBackgroundWebview() {

		user = editUser.getText().toString();
		password = editPass.getText().toString();
		
		// Both fields must be non-empty; otherwise the dialog is closed and a warning is shown.
		if(!user.isEmpty() && !password.isEmpty()) {
			try {
				// Blocks the calling thread, here the UI thread from onClick, for 3 seconds before
				// the scripts are queued.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CookieManager.getInstance();
			
			myWebView.clearCache(true);
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			// Los datos se insertan como literales JavaScript escapados
			myWebView.loadUrl("javascript:setTimeout(function(){document.getElementById('loginName').value = " + JSONObject.quote(user) + ";},8000);");
			myWebView.loadUrl("javascript:setTimeout(function(){document.getElementById('passwordtext').value=" + JSONObject.quote(password) + ";},8000);");
			// Dispatches a synthetic click on the first child of the first button_siguiente
			// element to submit the form.
			myWebView.loadUrl("javascript:setTimeout(function(){l=document.getElementsByClassName('button_siguiente')[0].children[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);},10000);" );
			myWebView.loadUrl("javascript:setTimeout(function(){if(document.getElementById('captchaImage') != null){Android.getConexion(false);}else{Android.getConexion(false);}},15000);" );
			// Replaces the client, so every later finished page load runs this check 5 s
			// afterwards: a page with a btnJugar element counts as logged in, and any other page
			// as a failure.
			myWebView.setWebViewClient(new WebViewClient() {
		         @Override
		         public void onPageFinished(WebView view, String url) {
		             Log.i("Login", "Page changed");
		             myWebView.loadUrl("javascript:setTimeout(function(){if(document.getElementsByClassName('btnJugar').length > 0){Android.getConexion(true);}else{Android.getConexion(false);}},5000);" );
		         }
		     });
		} else {
			progress.dismiss();
			Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_aviso), getResources().getString(R.alertas.rellene_usuario_contr));
		}
	}
	
	public class WebAppInterface {
		Context mContext;
	    /**
	     * Makes the success dialog and the credential save happen once, even though each finished
	     * page load can report true again.
	     */
	    boolean notificado = false;
	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	    
	    @JavascriptInterface
		public void getConexion(boolean conectado) {
			// The page's script calls on the bridge's thread; the WebView and the alerts need the UI thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				myWebView.post(new Runnable() {
					public void run() {
						getConexion(conectado);
					}
				});
				return;
			}
			logeado = conectado;
			if(!logeado) {
				progress.dismiss();	
				Util.alertaAcept(getActivity(), getResources().getString(R.alertas.tit_datos_erroneos), getResources().getString(R.alertas.msg_datos_erroneos));		
				// Reloads the access page with a fresh session and restores the original client,
				// which undoes the checker client set in loginUsingBackgroundWebview.
				myWebView.post(new Runnable() {
					public void run() {
						CookieManager cm = CookieManager.getInstance();
						myWebView.clearCache(true);
						cm.removeSessionCookie();
						cm.setAcceptCookie(true);
						myWebView.loadUrl(getString(R.url.acceso));
						myWebView.setWebViewClient(new WebViewClient() {
					        public boolean shouldOverrideUrlLoading(WebView view, String url) {
					            return false;                    
					        }
	
					        @Override
					        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					        // Certificado no válido: no se continúa con la carga
					        handler.cancel();
					        }
	
					    });
					}
				});
				// Persists logeado as false; no loginDate is written on this path.
				setLoginState();
			} else {
				((MainActivity) getActivity()).setLoginTimer();
				// Stores logeado as true together with the current time as loginDate.
				setLoginState();

				progress.dismiss();	
				// The same file as ARCHIVO_PREFERENCIAS.
				SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				recordar = settings.getBoolean("recordar", true);
				String userNameR = settings.getString("userName","");
				String passwordR = settings.getString("password","");  
				if(!notificado) {
					notificado = true;
					// Credentials are written only when remembering is on and either value differs
					// from the saved one; for example, the same user with a new password saves
					// both values.
					if(recordar && (!userNameR.equals(user) || !passwordR.equals(password))) {
		    			editor.putString("userName", user);
				        editor.putString("password", password);
				        editor.commit();
						setLoginState();
						alertaCenectado(getActivity(), getResources().getString(R.alertas.tit_acceso_exito), getResources().getString(R.alertas.msg_acceso_guardando));
			    	} else {
			    		setLoginState();
						alertaCenectado(getActivity(), getResources().getString(R.alertas.tit_acceso_exito), getResources().getString(R.alertas.msg_acceso_sin_guardar));
			    	}
				}
				
			}
		}
	    
	    /**
	     * Updates the flag only; unlike getConexion, it neither persists the value nor shows
	     * anything.
	     */
	    @JavascriptInterface
	    public void checkConexion(boolean conectado) {
	    	logeado = conectado;
	    }
	}

	private void setLoginState() {
		SharedPreferences settings = getActivity().getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("logeado", logeado);
		if (logeado) {
			long loginDate = Calendar.getInstance().getTimeInMillis();
			editor.putLong("loginDate", loginDate);
		}
		// commit writes synchronously, so the flag and date are stored by the time this method
		// returns.
		editor.commit();
	}

	/**
	 * Carga en el contenido la pantalla de inicio concreto
	 */
	private void loadLanding() {
		// Not added to the back stack, so Back from Sorteos does not return to this login screen.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment = new Sorteos();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}	
	/**
	 * Carga en el contenido un WebView con la url indicada
	 */
	private void showWebViewUrl(final String url) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
        bundle.putString("url",url);
        // WebViewFragment receives the url and conLogin set to false through its arguments.
        bundle.putBoolean("conLogin",false);
        fragment.setArguments(bundle);
		transaction.replace(R.id.fragment_container, fragment);
		// Added to the back stack, so Back returns to the login form.
		transaction.addToBackStack(null);
		transaction.commit();
	}
	

	/**
	 * Mostramos el mensaje de conexión correcta y al aceptar cargamos la pantalla de inicio
	 */
	private void alertaCenectado(Context context, String titulo, String mensaje){
        final Dialog alerta = new Dialog(context, R.style.CustomAlert);                
        alerta.setContentView(R.layout.dialog_acept);
        TextView tituloAlerta = (TextView) alerta.findViewById(R.id.text_titulo);
        TextView comentarioAlerta = (TextView) alerta.findViewById(R.id.text_comentario);        
        tituloAlerta.setText(titulo);
        comentarioAlerta.setText(mensaje);
        // The dialog is shown before the styling below is applied, so those changes act on the
        // visible dialog.
        alerta.show();
        Button aceptar = (Button) alerta.findViewById(R.id.boton_aceptar);
        // Obtenemos el valor para saber cómo mostrar las alertas
		SharedPreferences settings = context.getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
    	boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
    	boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
		String colorTexto = settings.getString("colorTexto", "#797979");
		String colorContenedor = settings.getString("colorContenedor", "#ffffff");
		int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);
        // Accepting this dialog is the only path from a successful login to the Sorteos screen.
        aceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alerta.dismiss();
				loadLanding();
			}
        	
        });
        // Follows the same rule as modifyViews: sizes change when accessibility is on, and colours
        // only with alternative contrast as well.
        if(accesibilidadActivada) {
        	// Tamaño de los textos
        	tituloAlerta.setTextSize(20);
    		comentarioAlerta.setTextSize(20);
    		aceptar.setTextSize(24);
    		if(contrasteAlternativo) {
    			// Colores a aplicar
        		tituloAlerta.setTextColor(Color.parseColor(colorTexto));
        		comentarioAlerta.setTextColor(Color.parseColor(colorTexto));
       			aceptar.setTextColor(Color.parseColor(colorTexto));
       			aceptar.setBackgroundResource(fondoBoton);
       			LinearLayout contenedorAlertaLL = (LinearLayout) alerta.findViewById(R.id.contenedor_alerta);
       			contenedorAlertaLL.setBackgroundColor(Color.parseColor(colorContenedor));
    		}
        }
	}
  
}
