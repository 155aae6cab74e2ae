package com.garnodor.misLoterias.geolocalizacion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.TrackedFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PuntosDeVenta extends TrackedFragment implements
		GooglePlayServicesClient.OnConnectionFailedListener, GooglePlayServicesClient.ConnectionCallbacks, LocationListener{
	private static final String TAG = "PuntosDeVenta";	
	private LocationRequest locationRequest;
	private LocationClient locationClient;
	private GoogleMap mapa = null;
	/**
	 * Current position; stays 0 until onConnected sets it from the last known location or from the
	 * fixed fallback coordinates.
	 */
	double latitud = 0, longitud = 0;
	/**
	 * While true, the next PuntosCercanos result frames the camera; onResume sets it and
	 * posicionamientoCamara clears it.
	 */
	boolean posicionNoInicializada = true;
	/**
	 * Set by CargarTodos when it finishes; the camera listener ignores camera changes until then.
	 */
	boolean todosCargados = false;
	/**
	 * Nearest point found by the last PuntosCercanos run, used to build the camera bounds.
	 */
	double latitudPuntoCercano, longitudPuntoCercano;
	DataManager datos, todosDatos;
	List<ObjetoMarker> datosMarker;

	String administracion, direccion;
	/**
	 * Maps a map marker's id to the point-of-sale id; both marker-adding paths write it and the
	 * info-window listener reads it.
	 */
	private Map<String, Integer> markersMap = new HashMap<String, Integer>();
	/**
	 * Points not yet placed by the camera listener; each entry is removed as soon as its marker is
	 * added.
	 */
	List<ObjetoMarker> todosMarkers = new ArrayList<ObjetoMarker>();
	
	OnMarkerInfoClickListener callback;
	private LocationManager locationManager;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// The host activity must implement OnMarkerInfoClickListener; any other activity fails
			// here with a message naming it.
			callback = (OnMarkerInfoClickListener)activity;
	    }catch(ClassCastException e){
			throw new ClassCastException(activity.toString()+ " debe implementar OnMarkerInfoClickListener");
	    }	
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
    	datos = new DataManager (getActivity());
    	todosDatos = new DataManager (getActivity());
    	// Loads all points as soon as the fragment is created, so the camera listener has data
    	// once the map moves.
    	new CargarTodos().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_puntos_de_venta, container, false);	
	    locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // With enabledOnly set to true, null means no enabled provider matches, and the
        // disabled-provider dialog is shown.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if(provider == null){
            onProviderDisabled(provider);
        }
		locationRequest = LocationRequest.create();
		// Asks for high-accuracy updates about every 5000 ms, but accepts them as often as every
		// 16 ms.
		locationRequest.setInterval(5000);
		locationRequest.setFastestInterval(16);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		
		setUpMapIfRequired();
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())==ConnectionResult.SUCCESS){
			mapa.setOnCameraChangeListener(getCameraChangeListener());
		}
		return view;
	}	
        
    @Override
    public void onResume(){
    	super.onResume();
    	// The static flag stays false while this map view exists; onDestroyView sets it back to
    	// true.
    	MainActivity.noMapa = false;
    	posicionNoInicializada = true;
		setUpLocationClientIfRequired();
		// A successful connection arrives in onConnected; onPause disconnects again.
		locationClient.connect();   	
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	locationClient.disconnect();    	
    }
    
    private void setUpMapIfRequired(){
    	if(mapa==null){
    		// The map comes from the child SupportMapFragment in the layout, and a null result is
    		// guarded below.
    		mapa = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.contenedorMapa)).getMap();
    	}
    	if(mapa!=null){
       		mapa.setMyLocationEnabled(true);
    	}
    }
    @Override
    public void onDestroyView() {
        SupportMapFragment fragment = (SupportMapFragment)getFragmentManager()
		        .findFragmentById(R.id.contenedorMapa);
        	
                if (fragment != null) {
                	try {
						// Any exception from the commit is printed and ignored, so view
						// destruction goes on.
						getFragmentManager().beginTransaction().remove(fragment).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
        // Cleared so setUpMapIfRequired fetches the map again for the next view.
        mapa = null;
        MainActivity.noMapa = true;
        super.onDestroyView();
    }
	private class PuntosCercanos extends AsyncTask<Void, Void, Void> {
		private double latitudPunto, longitudPunto; 
		@Override 
		protected void onPreExecute() {
			super.onPreExecute(); 
		} 
		
		@Override
		protected Void doInBackground(Void... args) {
	
			try { 
			    datos.open(); 
			} catch (IOException e1) { 
			    e1.printStackTrace();
			}			
			datos.close();
		return null;
		} 
		 
		@Override 
		protected void onPostExecute(Void result) { 
	    	// Runs on the UI thread, because onPostExecute asks the data manager for the points
	    	// near the current position.
	    	PuntosDeVenta.this.datosMarker = datos.getMarkers(latitud, longitud);
	    	// 6371 is the Earth radius in km, so only a point nearer than that can become the
	    	// nearest; if none is, the nearest-point fields keep their previous values.
	    	double distanciaMenor = 6371;
	    	for (int i  = 0; i < datosMarker.size(); i++){
	    		latitudPunto = datosMarker.get(i).getLatitud();
	    		longitudPunto = datosMarker.get(i).getLongitud();	  
		    	
		    	JSONObject json = datos.getInfoPuntoVenta(datosMarker.get(i).getId());

	    		String poblacion = "";
	    		String nombre = "";
	    		String nAdministracion = "";
	    		String calificacionPunto = getString (R.string.admin);
				try {
					poblacion = json.getString("poblacion");
					nombre = json.getString("nombre");
					// A literal "null" name is dropped; otherwise a leading space separates it
					// from the number in the title.
					if(nombre.equals("null"))
						nombre = "";
					else
						nombre = " " + nombre;
		
					nAdministracion = json.getString("administracion");
		            // A literal "null" or "0" means the point is shown by its
		            // receptor number and receptor label.
		            if(nAdministracion.equals("null")||nAdministracion.equals("0")){
						nAdministracion = json.getString("receptor");
						calificacionPunto = getString (R.string.receptor);
		            }else{
		            	// Últimos cinco dígitos sin ceros a la izquierda
		            	int firstIndex = nAdministracion.length()-5;
		            	if(firstIndex<0)
		            		firstIndex = 0;
				    	// For example "0280045" has length 7, so firstIndex is 2 and the result is
				    	// "80045"; "000123" becomes "00123" and then "123"; "00000" ends as an
				    	// empty string.
				    	nAdministracion = nAdministracion.substring(firstIndex);
				    	
			    		while(nAdministracion.startsWith("0")){
			    			nAdministracion = nAdministracion.substring(1);
			    		}
			    		Log.i(TAG, nAdministracion);
		            }
				} catch (JSONException e) {
		        	Log.i(TAG, e.toString());
					e.printStackTrace();
				}	    	
		    	// The title reads as the label, the number and the name, e.g. the admin label
		    	// followed by " 80045 Name".
		    	Marker marker = mapa.addMarker(new MarkerOptions()
			        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_logo))
			        .title(calificacionPunto+" "+nAdministracion+nombre)
			        .snippet(datosMarker.get(i).getDireccion()+"  (" +poblacion+ ")  +")
			        .position	(new LatLng(latitudPunto, longitudPunto)));	    	
		        markersMap.put(marker.getId(), datosMarker.get(i).getId());   

		        // The distance is rounded to whole km, so among points at the same rounded
		        // distance the first one checked stays nearest.
		        double distancia = getDistance(latitud, longitud, latitudPunto,longitudPunto);
		        if(distancia < distanciaMenor){
		        	latitudPuntoCercano = latitudPunto;
		        	longitudPuntoCercano = longitudPunto;
		        	distanciaMenor = distancia;
		        }
	    	}
	        // Replaced on every run; it turns the clicked marker into its point id through
	        // markersMap and passes the marker's position to the host.
	        mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					String idMarker = marker.getId();
					int puntoDeVentaId = markersMap.get(idMarker);
					Double latitudMarker = marker.getPosition().latitude;
					Double longitudMarker = marker.getPosition().longitude;
					callback.onMarkerInfoClick(puntoDeVentaId,latitudMarker,longitudMarker);
				}
			});

	    	// The camera is framed only once per resume; later reloads leave it where the user put
	    	// it.
	    	if (posicionNoInicializada)
	    		posicionamientoCamara();
     } 
		
	}
	
	private class CargarTodos extends AsyncTask<Void, Void, Void> {

		@Override 
		protected void onPreExecute() {
			super.onPreExecute(); 
		} 
		
		@Override
		protected Void doInBackground(Void... args) {
	
			try { 
				todosDatos.open(); 
			} catch (IOException e1) { 
			    e1.printStackTrace();
			}			
			todosDatos.close();
			todosMarkers = todosDatos.getAllMarkers();
	    	return null;
	    }
		 
		@Override 
		protected void onPostExecute(Void result) { 
			todosCargados = true;
	    }
	}

	private void setUpLocationClientIfRequired(){
		if(locationClient==null){
			// The fragment serves as both the connection callback and the failure listener.
			locationClient = new LocationClient(getActivity(), this, this);
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Location location = locationClient.getLastLocation();
		if(location != null){
    		latitud = location.getLatitude();
    		longitud = location.getLongitude();
		}else{
   			// Fixed fallback coordinates, used when the client has no last known location.
   			latitud =  40.4633973;
   			longitud = -3.6917532;
		}
        // Zoom level 15 around the current position.
        CameraUpdate camUpd1 = CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 15);
		mapa.animateCamera(camUpd1);   
		
   		// Updates go to onLocationChanged; the nearby load that follows uses the position set
   		// above.
   		locationClient.requestLocationUpdates(locationRequest, this);
   		new PuntosCercanos().execute();
	}

	@Override
	public void onDisconnected() {
		
	}

    public void onProviderDisabled(String provider){
    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(getResources().getString(R.alertas.tit_gps_desactivado));
    	builder.setMessage(getResources().getString(R.alertas.msg_gps_desactivado));
    	// The single button only dismisses the dialog.
    	builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
    		public void onClick(final DialogInterface dialog, final int id) {
    			dialog.cancel();
    		}
    	});
    	builder.create().show();	
    }

	public interface OnMarkerInfoClickListener {
	    public void onMarkerInfoClick(int puntoDeVentaId, double latitud, double longitud);
	}

	@Override
	public void onLocationChanged(Location location) {
		latitud = location.getLatitude();
		longitud = location.getLongitude();
		// Points reload only when the visible area has moved outside the last loaded, padded area.
		if (deboActualizarPuntos()){
			new PuntosCercanos().execute();
		}
	}

	private boolean deboActualizarPuntos() {
    	boolean debeActualizar = true;
    	// Recarga los puntos cuando la vista sale del área cargada la última vez, ampliada con un margen
    	double padding = .35;
    	LatLngBounds actualBounds = mapa.getProjection().getVisibleRegion().latLngBounds;
    	// A lastMinLat of 0 counts as no area stored yet. For example, with a visible north-east
    	// latitude of 40.5, lastMaxLat becomes 40.85, and the method returns true.
    	if(lastMinLat == 0){
    		lastMaxLat = actualBounds.northeast.latitude + padding;
    		lastMaxLon = actualBounds.northeast.longitude + padding;
    		lastMinLat = actualBounds.southwest.latitude - padding;
    		lastMinLon = actualBounds.southwest.longitude - padding;
    	}else if(actualBounds.northeast.latitude > lastMaxLat ||
    			actualBounds.northeast.longitude > lastMaxLon ||
    			actualBounds.southwest.latitude < lastMinLat ||
    			actualBounds.southwest.longitude < lastMinLon){
    		lastMaxLat = actualBounds.northeast.latitude + padding;
    		lastMaxLon = actualBounds.northeast.longitude + padding;
    		lastMinLat = actualBounds.southwest.latitude - padding;
    		lastMinLon = actualBounds.southwest.longitude - padding;    		
    	}else{
    		debeActualizar = false;
    	}
		return debeActualizar;
	}

    /**
     * Bounds of the last loaded area, widened by 0.35 degrees on each side.
     */
    private double lastMaxLat, lastMaxLon, lastMinLat, lastMinLon; 
	
	private void posicionamientoCamara(){
        // Punto simétrico al más cercano, para que la posición actual quede en el centro
        Double boundLatitud, boundLongitud, diferencia;
        // Mirrors the nearest point through the current position. With latitud 40.00 and a nearest
        // point at 40.01, diferencia is 0.01 and boundLatitud is 39.99, so the bounds are centred
        // on 40.00.
        if(latitud < latitudPuntoCercano){
        	diferencia = latitudPuntoCercano-latitud;
        	boundLatitud = latitud-diferencia;
        }else{
            diferencia = latitud-latitudPuntoCercano;
            boundLatitud = latitud +diferencia;
        }
        if(longitud < longitudPuntoCercano){
        	diferencia = longitudPuntoCercano-longitud;
            boundLongitud = longitud-diferencia;
        }else{
        	diferencia = longitud-longitudPuntoCercano;
            boundLongitud = longitud+ diferencia;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng (boundLatitud, boundLongitud));
        builder.include(new LatLng (latitudPuntoCercano, longitudPuntoCercano));

		// Fits both corner points with 40 px of padding.
		CameraUpdate camUpd1 = CameraUpdateFactory.newLatLngBounds(builder.build(), 40);
		mapa.animateCamera(camUpd1);
		posicionNoInicializada = false;
	}
	
	/**
	 * Great-circle distance by the haversine formula. For a one-degree latitude difference, c is
	 * 0.017453 rad, giving 111.19 km, which returns as 111.
	 */
	public double getDistance(double lat1, double lng1, double lat2, double lng2) {
		  // Radio de la tierra
		  int Radius = 6371;
		  double lonDistance = Math.toRadians(lng2 - lng1);
		  double latDistance = Math.toRadians(lat2 - lat1);
		  double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
		      + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) 
		      * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
		  // Capping at 1 keeps the asin argument in its domain if rounding pushes sqrt(a) slightly
		  // above 1.
		  double c = 2 * Math.asin(Math.min(1,Math.sqrt(a)));
		  double distance = Math.round(Radius * c);
		  return distance;
	}
	
	public GoogleMap.OnCameraChangeListener getCameraChangeListener(){
		return new GoogleMap.OnCameraChangeListener(){
			private double latitudPunto, longitudPunto;	
			@Override
			public void onCameraChange(CameraPosition camera) {
				if(todosCargados){
					Projection projection = mapa.getProjection();
					LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
					LatLng posicion;
					for(int i = 0; i<todosMarkers.size();i++){
						latitudPunto = todosMarkers.get(i).getLatitud();
		    			longitudPunto = todosMarkers.get(i).getLongitud();	  
		    			posicion = new LatLng(latitudPunto,longitudPunto);
						// Only points inside the visible region get a marker; the others wait for
						// a later camera change.
						if(bounds.contains(posicion)){
					    	JSONObject json = todosDatos.getInfoPuntoVenta(todosMarkers.get(i).getId());

				    		String poblacion = "";
				    		String nombre = "";
				    		String nAdministracion = "";
				    		String calificacionPunto = getString (R.string.admin);
							try {
								poblacion = json.getString("poblacion");
								nombre = json.getString("nombre");
								if(nombre.equals("null"))
									nombre = "";
								else
									nombre = " " + nombre;
				
								nAdministracion = json.getString("administracion");
					            if(nAdministracion.equals("null")||nAdministracion.equals("0")){
									nAdministracion = json.getString("receptor");
									calificacionPunto = getString (R.string.receptor);
					            }else{
					            	// Últimos cinco dígitos sin ceros a la izquierda
					            	int firstIndex = nAdministracion.length()-5;
					            	if(firstIndex<0)
					            		firstIndex = 0;
							    	nAdministracion = nAdministracion.substring(firstIndex);
							    	
						    		while(nAdministracion.startsWith("0")){
						    			nAdministracion = nAdministracion.substring(1);
						    		}
					            }
							} catch (JSONException e) {
								e.printStackTrace();
							}	    	
							Marker marker = mapa.addMarker(new MarkerOptions()
						        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_logo))
						        .title(calificacionPunto+" "+nAdministracion+nombre)
						        .snippet(todosMarkers.get(i).getDireccion()+"  (" +poblacion+ ")  +")
						        .position	(new LatLng(latitudPunto, longitudPunto)));	 
						    markersMap.put(marker.getId(),todosMarkers.get(i).getId()); 	
						    // Removing the placed point means each point is added once, and
						    // stepping i back keeps the next element from being skipped.
						    todosMarkers.remove(i);
						    i--;
						    
	    					// The same lookup as in PuntosCercanos: the marker id goes through
	    					// markersMap to the point id sent to the host.
	    					mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
	
	    						@Override
	    						public void onInfoWindowClick(Marker marker) {
	    							String idMarker = marker.getId();
	    							int puntoDeVentaId = markersMap.get(idMarker);
	    							Double latitudMarker = marker.getPosition().latitude;
	    							Double longitudMarker = marker.getPosition().longitude;
	    							callback.onMarkerInfoClick(puntoDeVentaId,latitudMarker,longitudMarker);
	    						}
	    					});
						}
					}
				}
			}
			
		};		
	}
}
