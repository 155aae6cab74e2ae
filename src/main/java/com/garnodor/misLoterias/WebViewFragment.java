/*
 * Loads the URL passed in the fragment arguments into a WebView; zoom and a wide viewport are
 * turned on only for pages marked as not responsive. When the page needs login and the preferences
 * say the user is logged in, each finished load cancels MainActivity's login timer and injects a
 * script. That script reports the session state through the "Android" JavaScript bridge. A false
 * report clears the cache and cookies, stores logeado as false, and shows a dialog whose accept
 * button swaps in Sorteos. When the fragment is destroyed while logged in, it restarts the login
 * timer and stores the time as "loginDate".
 */
package com.garnodor.misLoterias;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Fragment que muestra las distintas páginas web.
 */

public class WebViewFragment extends TrackedFragment {

	WebView myWebView;

	private ProgressDialog progress;


	private boolean logeado;

	private boolean conLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_webview, container,
				false);

		// Read only once here. getConexion(false) writes the preference through its own parameter
		// and leaves this field unchanged, so onDestroy sees the value from creation time.
		logeado = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE)
				.getBoolean("logeado", false);
		// The fragment must be created with an arguments bundle holding "url"; conLogin and
		// responsive default to true.
		conLogin = getArguments().getBoolean("conLogin", true);
		final boolean responsive = getArguments().getBoolean("responsive", true);
		String url = getArguments().getString("url");

		final ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.webview_progressBar);
		// This local ProgressBar hides the ProgressDialog field of the same name; it is the one
		// hidden in onPageFinished.
		progress.setVisibility(View.VISIBLE);

		myWebView = (WebView) view.findViewById(R.id.webView);
		
		
		myWebView.loadUrl(url);

		WebSettings webSettings = myWebView.getSettings();

		// Non-responsive pages get zoom controls, a wide viewport and overview mode, so a page
		// laid out wider than the screen first appears zoomed out to fit.
		if (!responsive) {
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
		}

		// JavaScript is needed for the injected session checks, which call getConexion on the
		// object registered below under the name "Android".
		webSettings.setJavaScriptEnabled(true);
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.addJavascriptInterface(new WebAppInterface(getActivity()),
				"Android");

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the WebView load each clicked link itself instead of
				// passing it to another app.
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// No se cargan páginas con certificados no válidos.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
				// Only pages that need login, with a stored logged-in flag, are checked. Each
				// finished load cancels MainActivity's static timer if it exists; onDestroy
				// restarts it.
				if (conLogin && logeado) {
					if (MainActivity.loginTime != null)
						MainActivity.loginTime.cancel();
					// On a responsive page the script waits 10000 ms, then checks whether the
					// first element with class login_text reads 'Cerrar sesión'. On other pages it
					// checks for an element with id logout. Either result goes to getConexion.
					if (responsive)
						view.loadUrl("javascript:setTimeout(function(){if(document.getElementsByClassName('login_text')[0].innerHTML ==\'Cerrar sesión\'){Android.getConexion(true);}else{Android.getConexion(false);}},10000);");
					else
						view.loadUrl("javascript:if(document.getElementById('logout')){Android.getConexion(true);}else{Android.getConexion(false);}");
				}
			}
		});
		
		return view;

	}

	/**
	 * Clase interna que permite la comunicación desde el código de JavaScript
	 * con Android.
	 */

	public class WebAppInterface {

		// Contexto de la actividad.
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Método llamado desde el código JavaScript que recibe el resultado de
		 * ver si la conexión del usuario sigue activa.
		 * 
		 * @param logeado
		 *            Valor que indica el estado de la conexión.
		 */

		@JavascriptInterface
		public void getConexion(boolean logeado) {
			// The page's script calls on the bridge's thread; the WebView and the alert need the UI thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// The posted Runnable calls getConexion again on the UI thread, where the Looper
				// check passes and the body runs.
				myWebView.post(new Runnable() {
					public void run() {
						getConexion(logeado);
					}
				});
				return;
			}
			// Only a lost session is handled; a true report does nothing.
			if (!logeado) {
				// Clearing the cache and all cookies ends the web session for later loads.
				// setAcceptCookie(true) keeps cookies enabled for the next login.
				myWebView.clearCache(true);
				CookieManager cm = CookieManager.getInstance();
				cm.removeAllCookie();
				cm.setAcceptCookie(true);
				SharedPreferences settings = getActivity()
						.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("logeado", logeado);
				// commit writes synchronously, so the flag is stored before the dialog appears.
				editor.commit();

				alertaDesconectado(getActivity(), getResources().getString(
						R.alertas.tit_aviso), getResources().getString(
						R.alertas.perdida_conexion));

			}
		}

	}

	/**
	 * Dialogo que informa de la pérdida de la conexión.
	 * 
	 * @param context
	 *            Actividad en la que esta presente.
	 * @param titulo
	 *            Titulo del mensaje.
	 * @param mensaje
	 *            Texto del cuerpo del mensaje.
	 */

	private void alertaDesconectado(Context context, String titulo,
			String mensaje) {

		final Dialog alerta = new Dialog(context, R.style.CustomAlert);
		alerta.setContentView(R.layout.dialog_acept);

		TextView tituloAlerta = (TextView) alerta.findViewById(R.id.text_titulo);
		TextView comentarioAlerta = (TextView) alerta
				.findViewById(R.id.text_comentario);
		tituloAlerta.setText(titulo);

		comentarioAlerta.setText(mensaje);

		// The styling below runs after show(); it changes the same view objects, so the dialog
		// already on screen picks it up.
		alerta.show();

		final Button aceptar = (Button) alerta.findViewById(R.id.boton_aceptar);

		SharedPreferences settings = context.getSharedPreferences(
				"preferencias", Context.MODE_PRIVATE);

		boolean accesibilidadActivada = settings.getBoolean(
				"accesibilidadActivada", false);

		boolean contrasteAlternativo = settings.getBoolean(
				"contrasteAlternativo", false);

		String colorTexto = settings.getString("colorTexto", "#797979");
		String colorContenedor = settings
				.getString("colorContenedor", "#ffffff");
		// Stored as a drawable resource id, with selector_boton when the key is absent.
		int fondoBoton = settings.getInt("fondoBoton",
				R.drawable.selector_boton);

		aceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alerta.dismiss();
				loadLanding();
			}
		});

		// Same scheme as Sorteos: larger text whenever accessibility is on, with stored colors and
		// button background only in alternative contrast mode.
		if (accesibilidadActivada) {

			tituloAlerta.setTextSize(20f);
			comentarioAlerta.setTextSize(20f);
			aceptar.setTextSize(24f);

			if (contrasteAlternativo) {
				tituloAlerta.setTextColor(Color.parseColor(colorTexto));
				comentarioAlerta.setTextColor(Color.parseColor(colorTexto));
				aceptar.setTextColor(Color.parseColor(colorTexto));
				aceptar.setBackgroundResource(fondoBoton);

				LinearLayout contenedorAlertaLL = (LinearLayout) alerta
						.findViewById(R.id.contenedor_alerta);
				contenedorAlertaLL.setBackgroundColor(Color
						.parseColor(colorContenedor));
			}
		}

	}

	/**
	 * Método que carga el fragment principal.
	 */

	private void loadLanding() {
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		Fragment fragment = new Sorteos();
		transaction.replace(R.id.fragment_container, fragment);
		// replace removes this fragment, and nothing is added to the back stack, so Back does not
		// return to the web page.
		transaction.commit();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the logeado field read at creation. The stored loginDate is the current time in
		// milliseconds since the epoch.
		if (conLogin && logeado) {
			((MainActivity) getActivity()).setLoginTimer();

			SharedPreferences settings = getActivity()
					.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			long loginDate = Calendar.getInstance().getTimeInMillis();
			editor.putLong("loginDate", loginDate);
			editor.commit();
		}
		
	}

}
