/*
 * Shows the details of one sales point, with a button to see it on a map. When the
 * localizacionDecimo argument is set, every field comes straight from the arguments bundle.
 * Otherwise the point's stored JSON is loaded from DataManager by the puntoDeVentaId argument, and
 * its number and label are derived from the administracion and receptor fields. Next, the
 * accessibility flags and colours in the "preferencias" shared preferences enlarge the text and,
 * with alternative contrast, recolour it. The lat and lng arguments are kept in fields for the
 * button, which replaces this fragment with MapaLocalizacionDecimo.
 */
package com.garnodor.misLoterias.geolocalizacion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.garnodor.misLoterias.juegos.MapaLocalizacionDecimo;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoPuntoVenta extends TrackedFragment {
	
	private static final String TAG_ADMINISTRACION = "administracion";
	private static final String TAG_DIRECCION = "direccion";
	private static final String TAG_PROVINCIA = "provincia";
	private static final String TAG_LOCALIDAD = "poblacion";
	private static final String TAG_CP = "cp";
	private static final String TAG_TELEFONO = "telefono";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_WEB = "url";
	
	private String lat;
	private String lng;
	private String email;
	private String web;
	
	private String calificacionPunto;
	
	private boolean localizacionDecimo;
	
	TextView labelAdminView;
	TextView adminView;
	TextView conmigoView;
	TextView direccionView;
	TextView cpView;
	TextView localidadView;
	TextView provinciaView;	
	TextView telefonoView;
	TextView emailView;
	TextView webView;
	
	DataManager datos;
	JSONObject puntoVenta;
	int id;
	
	private boolean accesibilidadActivada;
	private boolean contrasteAlternativo;
	private String colorTexto;	
	private String background;
	private String colorContenedor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_info_punto_venta, container, false);
				
		labelAdminView = (TextView) view.findViewById(R.id.label_administracion);	
		adminView = (TextView) view.findViewById(R.id.txt_admin);
		conmigoView = (TextView) view.findViewById(R.id.txt_codigo_conmigo);
		direccionView = (TextView) view.findViewById(R.id.txt_direccion);
		cpView = (TextView) view.findViewById(R.id.txt_cp);
		localidadView = (TextView) view.findViewById(R.id.txt_localidad);
		provinciaView = (TextView) view.findViewById(R.id.txt_provincia);
		telefonoView = (TextView) view.findViewById(R.id.txt_telefono);
		emailView = (TextView) view.findViewById(R.id.txt_email);
		webView = (TextView) view.findViewById(R.id.txt_web);
		
		// Arguments are required here. A missing localizacionDecimo key reads as false and leads
		// to the database branch.
		localizacionDecimo = getArguments().getBoolean("localizacionDecimo");
		lat = getArguments().getString("lat");
		lng = getArguments().getString("lng");
		
		if(localizacionDecimo){
			
			labelAdminView.setText(getArguments().getString("calificacionPunto") + ":");
			adminView .setText(getArguments().getString("admin"));
			conmigoView.setText(getArguments().getString("codigoConmigo"));
			direccionView.setText(getArguments().getString("direccion"));
			cpView.setText(getArguments().getString("cp"));
			localidadView.setText(getArguments().getString("localidad"));
			provinciaView.setText(getArguments().getString("provincia"));
			telefonoView.setText(getArguments().getString("telefono"));
			email = getArguments().getString("email");
			// The text "null" marks a missing e-mail or web address, and the view then keeps its
			// layout text.
			if(!email.equals("null")){
				emailView.setText(email);
			}
			web = getArguments().getString("web");
			if(!web.equals("null")){
				webView.setText(web);
			}
			
		// mostrar info del punto de venta guardado en la base de datos
		}else{
		
			id = getArguments().getInt("puntoDeVentaId");
			
			datos = new DataManager(getActivity());
			
			try {
				puntoVenta = datos.getInfoPuntoVenta(id);
					
				String nAdministracion = puntoVenta.getString(TAG_ADMINISTRACION);
				String codigoConmigo = puntoVenta.getString("receptor");
				
				// pto de venta con administración asociada
				if(!nAdministracion.equals("null") && !nAdministracion.equals("0")){
					
					calificacionPunto = getString(R.string.administracion);
					
					// Keeps at most the last five characters. "28000120" (length 8) gives start 3
					// and "00120", which the loop below turns into "120"; "42" gives -3, which is
					// clamped to 0, so it stays whole.
					int firstIndex = nAdministracion.length() - 5;
					firstIndex = firstIndex < 0 ? 0 : firstIndex;
					nAdministracion = nAdministracion.substring(firstIndex);
				
				// pto de venta receptor
				}else{
					
					nAdministracion = codigoConmigo;
					// Only the receptor label gets a colon here; the administration label is used
					// as the resource gives it.
					calificacionPunto = getString(R.string.receptor) + ":";								
				}
					
				// quitar ceros a la izquierda
				while (nAdministracion.startsWith("0")) {
					nAdministracion = nAdministracion.substring(1);
				}
								
				labelAdminView.setText(calificacionPunto);
				adminView.setText(nAdministracion);
				conmigoView.setText(codigoConmigo);
				direccionView.setText(puntoVenta.getString(TAG_DIRECCION));
				cpView.setText(puntoVenta.getString(TAG_CP));
				localidadView.setText(puntoVenta.getString(TAG_LOCALIDAD));
				provinciaView.setText(puntoVenta.getString(TAG_PROVINCIA));
				telefonoView.setText(puntoVenta.getString(TAG_TELEFONO));
				
				String email = puntoVenta.getString(TAG_EMAIL);
				if(!email.equals("null")){
					emailView.setText(email);
				}
				String web = puntoVenta.getString(TAG_WEB);
				if(!web.equals("null")){
					webView.setText(web);
				}
				
			} catch (JSONException e) {
				// A missing key stops the filling at that point: views set before it keep their
				// new text and the rest keep the layout's.
				Log.e("InfoPuntoVenta", e.getMessage());
			}
		}
		
		// The same "preferencias" file that ActualizarBaseDatos uses.
		SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		
		accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
		contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
		
		// These defaults apply when a key is absent. Every stored colour goes through
		// Color.parseColor, so it must be a string that method accepts, such as #rrggbb.
		colorTexto = settings.getString("colorTexto", "#797979");
		background = settings.getString("background", "#505050");
		colorContenedor = settings.getString("colorContenedor", "#ffffff");

		if (accesibilidadActivada) {
			
			if (contrasteAlternativo) {

				RelativeLayout fondoRL = (RelativeLayout) view.findViewById(R.id.fondo);
				LinearLayout direccionLL = (LinearLayout) view.findViewById(R.id.contenedor_direccion);
				LinearLayout detalleLL = (LinearLayout) view.findViewById(R.id.contenedor_detalle);
				
				fondoRL.setBackgroundColor(Color.parseColor(background));
				direccionLL.setBackgroundColor(Color.parseColor(colorContenedor));
				detalleLL.setBackgroundColor(Color.parseColor(colorContenedor));
				direccionView.setTextColor(Color.parseColor(colorTexto));
				
			}
			
			ViewGroup direccionVG = (ViewGroup) view.findViewById(R.id.contenedor_direccion);

			// recorrer hijos (TextView e ImageView / LinearLayout)
			for (int i = 0; i < direccionVG.getChildCount(); i++) {

				View v = direccionVG.getChildAt(i);

				if (v instanceof TextView) {
					
					TextView t = (TextView) v;
					t.setTextSize(20);

				} else if (v instanceof LinearLayout) {

					ViewGroup subContenedor = (ViewGroup) direccionVG.getChildAt(i);

					for (int j = 0; j < subContenedor.getChildCount(); j++) {

						View v2 = subContenedor.getChildAt(j);

						if (v2 instanceof TextView) {
						
							((TextView) v2).setTextSize(20);
							
							if (contrasteAlternativo) {
								((TextView) v2).setTextColor(Color.parseColor(colorTexto));
							}
					
						}

					}// fin for j
				}
			}// fin for i

			ViewGroup detalleVG = (ViewGroup) view.findViewById(R.id.contenedor_detalle);

			// recorrer hijos (TextView / LinearLayout)
			for (int i = 0; i < detalleVG.getChildCount(); i++) {

				View v = detalleVG.getChildAt(i);

				if (v instanceof LinearLayout) {

					ViewGroup subContenedor = (ViewGroup) detalleVG.getChildAt(i);

					for (int j = 0; j < subContenedor.getChildCount(); j++) {

						View v2 = subContenedor.getChildAt(j);
						if (v2 instanceof TextView) {
							
							((TextView) v2).setTextSize(20);
							
							if (contrasteAlternativo) {
								((TextView) v2).setTextColor(Color.parseColor(colorTexto));
							}
					
						}

					}// fin for j
				}
			}// fin for i

		}
		
		Button botonLlegar = (Button) view.findViewById(R.id.boton_como_llegar);			
		botonLlegar.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	
		    	// The map fragment gets the lat and lng read from the arguments. The transaction
		    	// is added to the back stack, so Back returns to this view.
		    	FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    	
				Bundle bundle = new Bundle();
				bundle.putString("lat", lat);
				bundle.putString("lng", lng);
				
				Fragment fragment = new MapaLocalizacionDecimo();
				fragment.setArguments(bundle);
				
				fragmentTransaction.replace(R.id.fragment_container, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
		    }
		});

		return view;
	}
	
}
