/*
 * Checks the map screens and the device position flow: a reported position reaching the fake
 * server and the local database, the map of shops with the user's own marker, a new position
 * moving that marker on an open map, the prompt when GPS is off, and the map opened from an order,
 * centred on the chosen shop, with a call from its info window. The helpers take the GoogleMap out
 * of the fragment registered as R.id.mapa and find markers by title. Marker kinds are told apart
 * by the drawable resource each icon was built from.
 */
package com.galdadex.akitubike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galdadex.akitubike.components.GestionPosicion;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MapaTest extends PruebaApp {

	/**
	 * Casts the fragment registered under R.id.mapa; if the activity hosts no MapaFragment there,
	 * the cast or the call fails.
	 */
	private static GoogleMap mapa(FragmentActivity a) {
		return ((MapaFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapa)).getMap();
	}

	/**
	 * Linear scan that returns the first marker whose title equals titulo, or null when none does;
	 * titulo must not be null because equals is called on it.
	 */
	private static Marker marcador(GoogleMap mapa, String titulo) {
		for (Marker m : mapa.getMarkers())
			if (titulo.equals(m.getTitle()))
				return m;
		return null;
	}

	@Test
	public void laPosicionLlegaAlServidorYDondeEstamosMuestraTiendasYUsuario() throws Exception {
		// The position is set before the first start so the start-up flow already has a fix to
		// send.
		h.posicion(38.62, -1.12);
		h.arranca();
		// Waits until the position has been stored locally with its date and has become a
		// non-empty geo point on the profile.
		h.espera(() -> InfoApp.miBDA.getLastDatePos() != null && InfoApp.myProfile.getGeoPoint() != null
				&& !InfoApp.myProfile.getGeoPoint().equals(""));
		JSONObject perfil = h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO);
		assertEquals(38.62, perfil.getDouble("latitud"), 1e-9);
		assertEquals("GP12862_1789", perfil.getString("geoPoint"));
		// The local copy of the profile, looked up by the id the server gave it, holds the same
		// geo point and a geoLat of 12862.
		Cursor c = InfoApp.miBDA.getPerfilCiego(perfil.getInt("id"));
		assertEquals("GP12862_1789", c.getString(c.getColumnIndex("geoPoint")));
		assertEquals(12862, c.getInt(c.getColumnIndex("geoLat")));
		c.close();

		// The menu entry is opened only once the shops are in the local database, so their markers
		// can be built.
		h.espera(() -> InfoApp.miBDA.getTodosEstablecimientos(false) != null);
		DondeEstamos d = h.opcionMenu("¿Dónde estamos?");
		GoogleMap mapa = mapa(d);
		// Four markers in all: shop markers use icono_mapa and the user's marker uses miposicion,
		// as checked below.
		assertEquals(4, mapa.getMarkers().size());
		Marker tienda = marcador(mapa, "Taller Jumilla");
		assertEquals("968780456", tienda.getSnippet());
		assertEquals(R.drawable.icono_mapa, tienda.getIcon().getRecurso());
		assertEquals(R.drawable.miposicion, marcador(mapa, d.getString(R.string.miPosicion)).getIcon().getRecurso());
		assertEquals("¿Dónde estamos?", d.getSupportActionBar().getTitle());
	}

	@Test
	public void unaPosicionNuevaMueveAlUsuarioEnElMapaAbierto() throws Exception {
		h.arranca();
		DondeEstamos d = h.opcionMenu("¿Dónde estamos?");
		GoogleMap mapa = mapa(d);
		h.espera(() -> true);
		// With no position known yet, the open map has no marker for the user.
		assertNull(marcador(mapa, d.getString(R.string.miPosicion)));
		h.posicion(38.5, -1.2);
		// A new query with the position set must reach the map that is already open, without
		// reopening it.
		GestionPosicion.consultaPosicion(d, 1);
		h.espera(() -> marcador(mapa, d.getString(R.string.miPosicion)) != null);
		assertEquals(38.5, marcador(mapa, d.getString(R.string.miPosicion)).getPosition().latitude, 1e-9);
		// sin punto propio en la lista, su globo no toma los datos de otro punto
		assertNull(InfoApp.markersMapa.get(marcador(mapa, d.getString(R.string.miPosicion)).hashCode()));
		// The new position is pushed to the server profile as well.
		h.espera(() -> h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).optDouble("latitud") == 38.5);
	}

	@Test
	public void sinGpsNiPosicionPideActivarloYAbreSusAjustes() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off and no stored position, the products screen asks to enable it
		// as soon as it starts.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Productos p = (Productos) h.arranca();
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.getString(R.string.configGPS), shadowOf(alerta).getMessage().toString());
		// The positive button opens the system location settings.
		alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, h.pedida().getAction());
	}

	@Test
	public void desdeElPedidoCentraLaTiendaConSuGloboQueLlama() throws Exception {
		h.arranca();
		// Ordering needs the orders menu entry enabled and shop 4 downloaded before the flow can
		// pick that shop.
		h.espera(() -> InfoApp.miBDA.getMenuVisible("menuPedidos") && InfoApp.miBDA.getServicio(4) != null);
		Productos productos = h.opcionMenu("Productos");
		android.widget.ExpandableListView lista = (android.widget.ExpandableListView) productos.findViewById(R.id.elvProducts);
		((android.widget.CompoundButton) lista.getExpandableListAdapter().getChildView(1, 0, false, null, lista)
				.findViewById(R.id.cBSubProducts)).performClick();
		// Builds an order for pickup and picks shop 4, so the map opened next from the shop screen
		// centres on it.
		h.pulsaMenu(R.id.menuGenerarPedido);
		Pedidos pedidos = h.siguiente();
		final android.widget.ListView lineas = (android.widget.ListView) pedidos.findViewById(R.id.flPedidoNuevo).findViewById(android.R.id.list);
		h.espera(() -> lineas.getChildCount() >= 1);
		((android.widget.CompoundButton) lineas.findViewById(R.id.rbRecogida)).performClick();
		h.pulsaMenu(R.id.menuEnviarPedido);
		PedidoTienda t = h.siguiente();
		h.eligeTienda(t, 4);

		h.pulsaMenu(R.id.menuMap);
		DondeEstamos d = h.siguiente();
		GoogleMap mapa = mapa(d);
		Marker tienda = marcador(mapa, "Tienda Centro");
		// The camera targets the chosen shop, and that shop's info window is open with its name
		// and phone.
		assertEquals(38.6131, mapa.getCameraPosition().target.latitude, 1e-9);
		assertEquals(tienda, mapa.getMarkerGlobo());
		assertEquals("Tienda Centro", ((TextView) mapa.getVistaGlobo().findViewById(R.id.tvTitulo)).getText().toString());
		assertEquals("968790123", ((TextView) mapa.getVistaGlobo().findViewById(R.id.tvTelefono)).getText().toString());

		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM present, a click on the info window only shows a toast.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		mapa.performInfoWindowClick(tienda);
		assertEquals(d.getString(R.string.errorSIM), ShadowToast.getTextOfLatestToast());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		// With the SIM ready, the same click starts a view intent on the shop's tel: URI.
		mapa.performInfoWindowClick(tienda);
		Intent llamada = h.pedida();
		assertEquals(Intent.ACTION_VIEW, llamada.getAction());
		assertEquals("tel:968790123", llamada.getDataString());

		// Up from the map goes back to the shop-choice screen.
		h.pulsaMenu(android.R.id.home);
		assertTrue(h.frente() instanceof PedidoTienda);
		assertNotNull(t);
	}
}
