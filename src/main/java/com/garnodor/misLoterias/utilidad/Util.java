package com.garnodor.misLoterias.utilidad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {

	private static final String TAG = "Util";
	private static final String MODO_ENCRIPTACION = "MD5";

	/**
	 * Devuelve un objeto Calendar a partir de un objeto Date.
	 */
	public static Calendar getFechaCalendar(Date fecha) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(fecha);
		return cal;
	}
	/**
	 * Devuelve un objeto Date a partir de un String
	 * con el formato indicado.
	 */
	public static Date getFechaDateFormateada(String fecha, String formato)
			throws ParseException {

		// The formatter starts from the default locale, so month or day names in the pattern are
		// parsed in that locale. getFechaStringFormateada below always formats with Locale.US.
		SimpleDateFormat formatoFecha = (SimpleDateFormat)
				DateFormat.getDateInstance();
		formatoFecha.applyPattern(formato);
		return formatoFecha.parse(fecha);
	}
	/**
	 * Devuelve un String con la fecha con el formato indicado.
	 */
	public static String getFechaStringFormateada(Date fecha, String formato) {

		SimpleDateFormat formateador = new SimpleDateFormat(formato, Locale.US);
		return formateador.format(fecha);
	}
	/**
	 * Suma el número de días que se le indica a un Date
	 * y devuelve un String con la fecha resultante.
	 */
	public static String calcularSiguienteFecha(Date fecha, int numDias) {

		Calendar cal = getFechaCalendar(fecha);

		// Sumamos el numero de días que nos pasan a la fecha indicada
		cal.add(Calendar.DAY_OF_YEAR, numDias);

		// Devolvemos la fecha indicada con el formato deseado
		return getFechaStringFormateada(cal.getTime(), "yyyyMMdd");
	}
	/**
	 * Comprueba el estado de conectividad del dispositivo.
	 */
	public static boolean hayConexion(Context contexto) {

		ConnectivityManager cm =
				(ConnectivityManager)contexto.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network there is no NetworkInfo, and the device counts as offline.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		} else {
			return false;
		}

	}
	/**
	 * Formatea como importe en la moneda local la cadena numérica indicada.
	 */
	public static String valorEuros (String valor){

		// Si no encontramos el valor ponemos como referencia 0
		if (valor.equals("null")) {
			// Only the literal text "null" becomes zero. A Java null still throws
			// NullPointerException at equals.
			valor = "0";
		}

		// Encontramos el valor
		// Parse et String to Double
		Double valorNumerico = Double.valueOf(valor.replace(",","."));

		// Format the value
		NumberFormat euroFormat =
				NumberFormat.getCurrencyInstance();

		// Save value euroFormat to string variable
		String euros = euroFormat.format(valorNumerico);
		return euros;
	}
	/**
	 * Formatea como euros con coma cualquier cadena numérica,
	 * 12345 devuelve 123,45 € y cualquier cadena con corrimiento
	 * de coma a la derecha.
	 */
	public static String valorEurosCentimos (String valor){

		// Creamos la cadena resultado
		String cadenaFormateada = "";

		// The last two digits are the cents. "12345" is reversed to "54321", split into "54" and
		// "321", and gives "123,45 €". The value needs at least two characters, or substring
		// throws. "50" gives ",50 €" with no euro digit.
		if (valor != null && !valor.equals("null") && !valor.equals("0")){

			// Almacenamos le valor invertido
			String valorInvertido = new StringBuffer(valor).reverse().toString();

			// Almacenamos los céntimos y los euros invertidos
			String centimosInvertidos = valorInvertido.substring(0, 2);
			String eurosInvertidos	  = valorInvertido.substring(2, valorInvertido.length());

			// Separamos en cifras la parte de euros
			char[] cifras = eurosInvertidos.toCharArray();

			for(int i = 0; i < cifras.length; ++i) {
				// The digits are walked from the units upward and prepended, so a dot comes before
				// every third one: "123456789" gives "1.234.567,89 €".
				if (i != 0 && i % 3 == 0) {
					cadenaFormateada = cifras[i] + "." + cadenaFormateada;
				} else {
					cadenaFormateada = cifras[i] + cadenaFormateada;
				}
			}

			String centimos =
					new StringBuffer(centimosInvertidos).reverse().toString();

			String euros = cadenaFormateada + "," + centimos + " €";

			return euros;

		} else {

			// El importe es nulo o es 0
			cadenaFormateada = "0,00 €";

			return cadenaFormateada;
		}
	}
	/**
	 * Aplica una encriptación MD5 a la cadena que se solicita.
	 */
	private static final String aplicarEncriptacionMD5(String password){
        try{
            MessageDigest digest = java.security.MessageDigest.getInstance(MODO_ENCRIPTACION);
            // getBytes uses the platform's default charset, so non-ASCII input can hash
            // differently between devices.
            digest.update(password.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++){
            	// The 0xFF mask stops negative bytes from sign-extending. The padding keeps two
            	// hex digits per byte, so the result is always 32 lowercase characters.
            	String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch(NoSuchAlgorithmException exc){
        	exc.printStackTrace();
        	// If MD5 is unavailable, the caller gets an empty string instead of an exception.
        	return "";
        }
	}
	/**
	 * Convierte un array de bytes en un String coficicado en Base64
	 */
	public String encodeToBaseString(byte[] encodedBytes){
		// Base64.DEFAULT wraps the output into lines and ends it with a newline.
		String encodedString = Base64.encodeToString(encodedBytes, Base64.DEFAULT);
		return encodedString;
	}
	/**
	 * Decodifica un String en un array de bytes
	 */
	public byte[] decodeBaseString(String codedString){
		// Throws IllegalArgumentException if the text is not valid Base64.
		byte[] decodedBytes = Base64.decode(codedString, Base64.DEFAULT);
		return decodedBytes;
	}
	/**
	 * Construye y muestra mensaje modal de aviso legal
	 */
	public static void alertaAvisoLegal(Context context, String tituloAl, String mensaje){
		
		final Dialog alerta = new Dialog(context, R.style.CustomAlert);  
		alerta.setContentView(R.layout.dialog_acept_cancel);
		
		TextView tituloAlerta = (TextView) alerta.findViewById(R.id.text_titulo);
		TextView comentarioAlerta = (TextView) alerta.findViewById(R.id.text_comentario);
		tituloAlerta.setText(tituloAl);
		comentarioAlerta.setText(mensaje);
		alerta.show();
		
		Button aceptar = (Button) alerta.findViewById(R.id.boton_aceptar);  
        Button cancelar = (Button) alerta.findViewById(R.id.boton_cancelar); 
        
        // The alert methods share these preference keys with the app's
        // accessibility settings.
        final SharedPreferences settings = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        
		// Obtenemos y almacenamos si la accesibilidad está activada.
		boolean accesibilidadActivada =
				settings.getBoolean("accesibilidadActivada", false);
		boolean contrasteAlternativo = 
				settings.getBoolean("contrasteAlternativo", false);
		
		// Color.parseColor throws IllegalArgumentException if a stored colour is malformed.
		// fondoBoton holds a drawable resource id.
		String colorTexto = settings.getString("colorTexto", "#797979");
		String colorContenedor = settings.getString("colorContenedor", "#ffffff");
		int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);
        
        aceptar.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	SharedPreferences.Editor editor = settings.edit();
		    	// commit writes synchronously, so "Aceptado" is saved before the dialog closes.
		    	editor.putBoolean("Aceptado", true); 
		    	editor.commit();
		    	alerta.dismiss();  
		    
		    }
		});
        
        cancelar.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	// Declining the notice ends the whole process, not just this screen.
		    	System.exit(0);  
		    
		    }
		});	

		// Only the accept button is restyled. The cancel button keeps its default look.
		if (accesibilidadActivada) {
			tituloAlerta.setTextSize(20.0F);
			comentarioAlerta.setTextSize(20.0F);
			aceptar.setTextSize(24.0F);
			if (contrasteAlternativo) {
				tituloAlerta.setTextColor(Color.parseColor(colorTexto));
				comentarioAlerta.setTextColor(Color.parseColor(colorTexto));
				aceptar.setTextColor(Color.parseColor(colorTexto));
				aceptar.setBackgroundResource(fondoBoton);
				LinearLayout contenedorAlertaLL =
						(LinearLayout) alerta.findViewById(R.id.contenedor_alerta);
				contenedorAlertaLL.setBackgroundColor(Color.parseColor(colorContenedor));
			}
		}
	}

	/**
	 * Construye y muestra mensaje modal con botón de aceptar
	 */
	public static void alertaAcept(Context context, String tituloAl, String mensaje){

		final Dialog alerta = new Dialog(context, R.style.CustomAlert);
		alerta.setContentView(R.layout.dialog_acept);

		TextView tituloAlerta = (TextView) alerta.findViewById(R.id.text_titulo);
		TextView comentarioAlerta = (TextView) alerta.findViewById(R.id.text_comentario);
		tituloAlerta.setText(tituloAl);
		comentarioAlerta.setText(mensaje);
		alerta.show();

		Button aceptar = (Button) alerta.findViewById(R.id.boton_aceptar);

		final SharedPreferences settings = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);

		// Obtenemos y almacenamos si la accesibilidad está activada.
		boolean accesibilidadActivada =
				settings.getBoolean("accesibilidadActivada", false);
		boolean contrasteAlternativo =
				settings.getBoolean("contrasteAlternativo", false);

		String colorTexto = settings.getString("colorTexto", "#797979");
		String colorContenedor = settings.getString("colorContenedor", "#ffffff");
		int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);

		aceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alerta.dismiss();

			}
		});

		if (accesibilidadActivada) {
			tituloAlerta.setTextSize(20.0F);
			comentarioAlerta.setTextSize(20.0F);
			aceptar.setTextSize(24.0F);
			if (contrasteAlternativo) {
				tituloAlerta.setTextColor(Color.parseColor(colorTexto));
				comentarioAlerta.setTextColor(Color.parseColor(colorTexto));
				aceptar.setTextColor(Color.parseColor(colorTexto));
				aceptar.setBackgroundResource(fondoBoton);
				LinearLayout contenedorAlertaLL =
						(LinearLayout) alerta.findViewById(R.id.contenedor_alerta);
				contenedorAlertaLL.setBackgroundColor(Color.parseColor(colorContenedor));
			}
		}
	}
	/**
	 * Construye y muestra mensaje modal que permite la actualización de la aplicación
	 */
	public static void alertaVersion(final Context context, String tituloAl, String mensaje, final String appUrl){
		
		final Dialog alerta = new Dialog(context, R.style.CustomAlert);
		alerta.setContentView(R.layout.dialog_acept_cancel);
		
		TextView tituloAlerta = (TextView) alerta.findViewById(R.id.text_titulo);
		TextView comentarioAlerta = (TextView) alerta.findViewById(R.id.text_comentario);
		tituloAlerta.setText(tituloAl);
		comentarioAlerta.setText(mensaje);
		alerta.show();
		
		Button aceptar = (Button) alerta.findViewById(R.id.boton_aceptar);
		aceptar.setText(context.getString(R.alertas.btn_descargar_version));
		Button cancelar = (Button) alerta.findViewById(R.id.boton_cancelar);
		cancelar.setText(context.getString(R.alertas.btn_salir));
		
		

		final SharedPreferences settings = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		
		// Obtenemos y almacenamos si la accesibilidad está activada.
		boolean accesibilidadActivada =
				settings.getBoolean("accesibilidadActivada", false);
		boolean contrasteAlternativo =
				settings.getBoolean("contrasteAlternativo", false);

		String colorTexto = settings.getString("colorTexto", "#797979");
		String colorContenedor = settings.getString("colorContenedor", "#ffffff");
		int fondoBoton = settings.getInt("fondoBoton", R.drawable.selector_boton);
		
		aceptar.setOnClickListener(new View.OnClickListener() {

			// Accepting does not dismiss the dialog, so it stays open when the user comes back.
			@Override
			public void onClick(View v) {			
				
		        // Abrimos la url de la aplicación.
		    	Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(appUrl));
				// Throws ActivityNotFoundException if no app can open appUrl. A non-Activity
				// context also needs FLAG_ACTIVITY_NEW_TASK to start this.
				context.startActivity(i);
			}
		});
		
		cancelar.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	System.exit(0);
		    } 
		});

		if (accesibilidadActivada) {
			tituloAlerta.setTextSize(20.0F);
			comentarioAlerta.setTextSize(20.0F);
			aceptar.setTextSize(24.0F);
			if (contrasteAlternativo) {
				tituloAlerta.setTextColor(Color.parseColor(colorTexto));
				comentarioAlerta.setTextColor(Color.parseColor(colorTexto));
				aceptar.setTextColor(Color.parseColor(colorTexto));
				aceptar.setBackgroundResource(fondoBoton);
				LinearLayout contenedorAlertaLL =
						(LinearLayout) alerta.findViewById(R.id.contenedor_alerta);
				contenedorAlertaLL.setBackgroundColor(Color.parseColor(colorContenedor));
			}
		}
	}
	/**
	 * Devuelve un Date a partir de un DatePicker
	 */
	public static Date getDateFromDatePicket(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		// DatePicker months are 0-based like Calendar's, so they pass through unchanged. The hour,
		// minutes and seconds stay those of the current time.
		calendar.set(year, month, day);

		return calendar.getTime();
	}

}
