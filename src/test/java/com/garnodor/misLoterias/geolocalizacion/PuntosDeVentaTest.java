/*
 * Drives the points-of-sale map from a set device position. Each test sets the last known
 * location, starts MainActivity and taps the menu row. It then reads the GoogleMap in the
 * SupportMapFragment held by the child fragment manager of the screen in fragment_container.
 * Markers are compared as "title | snippet" text or found by title, and details are read from
 * InfoPuntoVenta's views. The offer to update depends on the stored ultimaActulizacion time.
 * DataManager and ActualizarBaseDatos are also called directly on the application Context to check
 * the stored table and the 30-day rule.
 */
package com.garnodor.misLoterias.geolocalizacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garnodor.misLoterias.Anfitrion;
import com.garnodor.misLoterias.MainActivity;
import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.juegos.MapaLocalizacionDecimo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The side menu's points of sale: the 30-day update, the map around the device's position (markers
 * of the stored points, the nearest one framed, the points coming into view), a marker's details
 * and the route map. The stored and served points are those of stubs/stubserver/puntos_venta.json.
 */
@RunWith(RobolectricTestRunner.class)
public class PuntosDeVentaTest {

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DIA = 86400000L;
	/**
	 * Device position for most tests; the expected camera target and the nearby markers depend on
	 * it.
	 */
	private static final double SOL_LAT = 40.416775, SOL_LNG = -3.70379;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file MainActivity reads, so values written here are what the started
	 * app sees.
	 */
	private final SharedPreferences preferencias = app.getSharedPreferences(MainActivity.ARCHIVO_PREFERENCIAS,
			Context.MODE_PRIVATE);
	private MainActivity main;

	@Before
	public void preparar() throws Exception {
		Anfitrion.preparar();
		// The flag is static, so it is set again before every test's start.
		MainActivity.noMapa = true;
		preferencias.edit().putBoolean("Aceptado", true).commit();
	}

	@Test
	public void aceptarLaActualizacionDescargaLosPuntosYAbreElMapa() {
		// 31 days back is past the 30-day interval, so the start offers the update; primerInicio
		// is set to false alongside it.
		long haceUnMes = System.currentTimeMillis() - 31 * DIA;
		preferencias.edit().putBoolean("primerInicio", false).putLong("ultimaActulizacion", haceUnMes).commit();
		// With the table emptied, any marker afterwards can only come from the download.
		new DataManager(app).deletePuntosVenta();
		situar(SOL_LAT, SOL_LNG);
		pulsarPuntosDeVenta();

		Dialog alerta = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.alertas.tit_actualizar_bd), texto(alerta, R.id.text_titulo));
		alerta.findViewById(R.id.boton_aceptar).performClick();
		Anfitrion.esperar();

		// Accepting stores an update time later than the old one.
		assertTrue(preferencias.getLong("ultimaActulizacion", 0) > haceUnMes);
		List<String> marcadores = titulos();
		assertTrue(marcadores.contains("Administración 253 La Pajarita de Oro | Gran Vía, 31  (Madrid)  +"));
		assertTrue(marcadores.contains("Receptor 34127 Estanco Bravo Murillo | Calle de Bravo Murillo, 212  (Madrid)  +"));
		// No Barcelona point is shown around Sol, so markers are limited to the area of the
		// position.
		assertFalse(marcadores.toString().contains("Barcelona"));
		// The camera must be centred on the device's position within 1e-6 degrees.
		assertEquals(SOL_LAT, mapa().getCameraPosition().target.latitude, 1e-6);
		assertEquals(SOL_LNG, mapa().getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void cancelarLaActualizacionAbreElMapaConLosPuntosGuardados() {
		long haceUnMes = System.currentTimeMillis() - 31 * DIA;
		preferencias.edit().putBoolean("primerInicio", false).putLong("ultimaActulizacion", haceUnMes).commit();
		situar(SOL_LAT, SOL_LNG);
		pulsarPuntosDeVenta();

		// Cancelling keeps the old date and opens the map with the points already stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.boton_cancelar).performClick();
		Anfitrion.esperar();

		assertEquals(haceUnMes, preferencias.getLong("ultimaActulizacion", 0));
		assertTrue(titulos().contains("Administración 316 El Trébol de Sol | Calle Mayor, 9  (Madrid)  +"));
	}

	@Test
	public void sinLocalizacionAvisaYCentraElMapaEnLaPosicionPorDefecto() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With location off, the app warns and centres the map on its default position, the
		// coordinates asserted below.
		shadowOf(lm).setLocationEnabled(false);
		pulsarPuntosDeVenta();

		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.alertas.tit_gps_desactivado), shadowOf(aviso).getTitle().toString());
		assertEquals(40.4633973, mapa().getCameraPosition().target.latitude, 1e-6);
		assertEquals(-3.6917532, mapa().getCameraPosition().target.longitude, 1e-6);
		assertTrue(titulos().contains("Administración 41 Lotería La Castellana | Paseo de la Castellana, 162  (Madrid)  +"));
	}

	@Test
	public void losDetallesDeUnMarcadorYComoLlegar() {
		situar(SOL_LAT, SOL_LNG);
		pulsarPuntosDeVenta();
		// marcador returns null when no marker has that title, so a missing point fails here.
		mapa().clickInfoWindow(marcador("Administración 253 La Pajarita de Oro"));
		Anfitrion.esperar();

		assertTrue(pantalla() instanceof InfoPuntoVenta);
		assertEquals(app.getString(R.string.administracion), texto(R.id.label_administracion));
		assertEquals("253", texto(R.id.txt_admin));
		assertEquals("31255", texto(R.id.txt_codigo_conmigo));
		assertEquals("Gran Vía, 31", texto(R.id.txt_direccion));
		assertEquals("28013", texto(R.id.txt_cp));
		assertEquals("Madrid", texto(R.id.txt_localidad));
		assertEquals("915 218 843", texto(R.id.txt_telefono));
		assertEquals("pajaritadeoro@example.es", texto(R.id.txt_email));
		assertEquals("http://www.example.es/pajarita", texto(R.id.txt_web));

		// The directions button must open MapaLocalizacionDecimo with one marker on the point, the
		// camera on it and my-location on.
		main.findViewById(R.id.boton_como_llegar).performClick();
		Anfitrion.esperar();

		Fragment ruta = pantalla();
		assertTrue(ruta instanceof MapaLocalizacionDecimo);
		GoogleMap mapaRuta = ((SupportMapFragment) ruta.getChildFragmentManager().findFragmentById(R.id.mapaLocalizacion)).getMap();
		assertEquals(1, mapaRuta.getMarkers().size());
		// A 1e-9 tolerance means the point's stored coordinates are used unchanged.
		assertEquals(40.42015, mapaRuta.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(-3.70394, mapaRuta.getCameraPosition().target.longitude, 1e-9);
		assertTrue(mapaRuta.isMyLocationEnabled());
	}

	/** The map lives in PuntosDeVenta's child FragmentManager: it opens, and opens again after the details. */
	@Test
	public void elMapaVuelveTrasLosDetalles() {
		situar(SOL_LAT, SOL_LNG);
		pulsarPuntosDeVenta();
		mapa().clickInfoWindow(marcador("Receptor 34127 Estanco Bravo Murillo"));
		Anfitrion.esperar();
		assertEquals("34127", texto(R.id.txt_admin));

		// Popping the details must bring PuntosDeVenta back with its map, so that marcador finds
		// markers again.
		main.getSupportFragmentManager().popBackStack();
		Anfitrion.esperar();

		assertTrue(pantalla() instanceof PuntosDeVenta);
		assertNotNull(marcador("Administración 253 La Pajarita de Oro"));
	}

	/** Around Lozoya, Rascafría's point (12 km) is nearer than Buitrago's (13 km): it is the one framed. */
	@Test
	public void encuadraLaPosicionYElPuntoMasCercano() {
		situar(40.9, -3.7347);
		pulsarPuntosDeVenta();

		LatLng rascafria = marcador("Administración 3 Lotería del Paular").getPosition();
		// The visible region, not only the camera target, must contain the nearest point, so the
		// view is widened to take it in.
		assertTrue(mapa().getProjection().getVisibleRegion().latLngBounds.contains(rascafria));
	}

	/** Moving the map to Seville adds both of its points, which come one after the other in the list. */
	@Test
	public void alMoverElMapaAnadeCadaPuntoQueEntraEnLaVista() {
		situar(SOL_LAT, SOL_LNG);
		pulsarPuntosDeVenta();

		// Zoom 14 over Seville; the points that come into view must get markers once the camera
		// has moved.
		mapa().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.39, -5.994), 14));
		Anfitrion.esperar();

		assertNotNull(marcador("Administración 53 Lotería La Giralda"));
		assertNotNull(marcador("Receptor 70345 Estanco Constitución"));
	}

	/** The update reads its address through the Context it is given: the table becomes the served list. */
	@Test
	public void cargarDatosGuardaLosPuntosServidosConCoordenadas() throws Exception {
		// Used straight on the application Context, with no activity started.
		DataManager datos = new DataManager(app);
		datos.deletePuntosVenta();

		new ActualizarBaseDatos(app).cargarDatos();

		List<ObjetoMarker> guardados = datos.getAllMarkers();
		// The table must hold all 19 served points. get(0) relies on the order getAllMarkers
		// returns.
		assertEquals(19, guardados.size());
		assertEquals("Paseo de la Castellana, 162", guardados.get(0).getDireccion());
		// The point's full JSON is kept in the table and read back by id.
		assertEquals("30417", datos.getInfoPuntoVenta(guardados.get(0).getId()).getString("receptor"));
	}

	/** The update's own check reads the date through its Context: a month on, an update is due. */
	@Test
	public void tocaActualizarUnMesDespues() {
		preferencias.edit().putLong("ultimaActulizacion", System.currentTimeMillis() - 31 * DIA).commit();
		// 31 days is more than 30, so the check answers true.
		assertTrue(new ActualizarBaseDatos(app).tocaActualizar());
	}

	/** Twenty days on, no update is due, and the check keeps the last update's date. */
	@Test
	public void tocaActualizarConservaLaFechaSiNoToca() {
		long hace20Dias = System.currentTimeMillis() - 20 * DIA;
		preferencias.edit().putLong("ultimaActulizacion", hace20Dias).commit();
		// 20 days is under 30: the check answers false and must leave the stored date as it was.
		assertFalse(new ActualizarBaseDatos(app).tocaActualizar());
		assertEquals(hace20Dias, preferencias.getLong("ultimaActulizacion", 0));
	}

	/** Number 10 ends in 0: the marker and the details show it as an administration. */
	@Test
	public void unaAdministracionAcabadaEnCeroSeMuestraComoAdministracion() throws Exception {
		abrirPunto("28079000010", "31999", "Administración 10 Nueva");
		assertEquals(app.getString(R.string.administracion), texto(R.id.label_administracion));
		assertEquals("10", texto(R.id.txt_admin));
	}

	/** A receptor code of zeros only: the details show, with an empty number. */
	@Test
	public void unReceptorDeSoloCerosMuestraLosDetalles() throws Exception {
		abrirPunto("0", "00000", "Receptor 00000 Nueva");
		assertEquals(app.getString(R.string.receptor) + ":", texto(R.id.label_administracion));
		assertEquals("", texto(R.id.txt_admin));
	}

	/** Stores one more point at Sol and opens its details from its marker, found by title. */
	private void abrirPunto(String administracion, String receptor, String titulo) throws Exception {
		// A row with only coordinates and a JSON payload, stored next to the points already in the
		// table.
		ObjetoPuntoVentaRow punto = new ObjetoPuntoVentaRow();
		punto.setLatitud(SOL_LAT);
		punto.setLongitud(SOL_LNG);
		punto.setJson(new JSONObject().put("administracion", administracion).put("receptor", receptor)
				.put("nombre", "Nueva").put("poblacion", "Madrid").toString());
		new DataManager(app).putPuntoVenta(Collections.singletonList(punto));
		situar(SOL_LAT, SOL_LNG);
		pulsarPuntosDeVenta();
		mapa().clickInfoWindow(marcador(titulo));
		Anfitrion.esperar();
		assertTrue(pantalla() instanceof InfoPuntoVenta);
	}

	/** The device's last known position, on every provider. */
	private void situar(double latitud, double longitud) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// One Location is set on every provider, so whichever provider the app asks returns the
		// same position, stamped with the current time.
		Location posicion = new Location(LocationManager.GPS_PROVIDER);
		posicion.setLatitude(latitud);
		posicion.setLongitude(longitud);
		posicion.setTime(System.currentTimeMillis());
		for (String proveedor : lm.getAllProviders()) {
			shadowOf(lm).setLastKnownLocation(proveedor, posicion);
		}
	}

	/** Starts the app and taps the side menu's points-of-sale row. */
	private void pulsarPuntosDeVenta() {
		main = Anfitrion.arrancar();
		main.findViewById(R.id.item_puntos_venta).performClick();
		Anfitrion.pasar(300);
	}

	private Fragment pantalla() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private GoogleMap mapa() {
		// The map is in the child fragment manager of the screen, under contenedorMapa.
		return ((SupportMapFragment) pantalla().getChildFragmentManager().findFragmentById(R.id.contenedorMapa)).getMap();
	}

	/** "title | snippet" of each marker on the map. */
	private List<String> titulos() {
		List<String> titulos = new ArrayList<String>();
		for (Marker m : mapa().getMarkers()) {
			// Title and snippet are joined with " | " to match the expected strings above.
			titulos.add(m.getTitle() + " | " + m.getSnippet());
		}
		return titulos;
	}

	private Marker marcador(String titulo) {
		for (Marker m : mapa().getMarkers()) {
			if (m.getTitle().equals(titulo)) {
				return m;
			}
		}
		return null;
	}

	private String texto(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * For the app's own dialogs, whose title and buttons are views found by id.
	 */
	private static String texto(Dialog dialogo, int id) {
		return ((TextView) dialogo.findViewById(id)).getText().toString();
	}
}
