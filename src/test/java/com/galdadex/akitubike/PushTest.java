/*
 * Tests how the app handles push messages. Each test starts the app through the host, delivers a
 * push bundle, waits for the matching notification in Robolectric's shadow NotificationManager and
 * follows the intent that notification would open. The registration test counts REGISTRATION
 * broadcasts to show that a second start, with an id already stored, does not register again.
 */
package com.galdadex.akitubike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends PruebaApp {

	/**
	 * Reads the arguments as key, value pairs, so push("tipo", "2", "message", "x") gives a bundle
	 * with two strings; an odd count throws at clavesValores[i + 1].
	 */
	private static Bundle push(String... clavesValores) {
		Bundle datos = new Bundle();
		for (int i = 0; i < clavesValores.length; i += 2)
			datos.putString(clavesValores[i], clavesValores[i + 1]);
		return datos;
	}

	private static NotificationManager notificaciones() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Waits for the notification with that id and returns the intent that opening it starts. */
	private Intent notificacion(final int id, String texto) {
		// The notification can appear only after the push is handled, so reading it before this
		// wait could return null and fail at the next lines.
		h.espera(() -> shadowOf(notificaciones()).getNotification(id) != null);
		Notification n = shadowOf(notificaciones()).getNotification(id);
		assertEquals(texto, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("AkituBike", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// getSavedIntent exposes the intent inside the PendingIntent, so target class and extras
		// are checked without firing it.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** The registration intents the push service has delivered. */
	private static int registros() {
		int n = 0;
		// GCMRegistrar.register sends one such broadcast per call, so this count is the number of
		// registrations made.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.google.android.c2dm.intent.REGISTRATION".equals(i.getAction()))
				n++;
		return n;
	}

	@Test
	public void registroEnviaElIdAlServidorYUnSegundoArranqueNoRegistraOtraVez() throws Exception {
		h.arranca();
		h.espera(() -> !h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).optString("idPush").equals("")
				&& InfoApp.myProfile.getIdPush() != null && !InfoApp.myProfile.getIdPush().equals(""));
		String idPush = h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).getString("idPush");
		assertEquals(idPush, GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
		assertEquals(idPush, InfoApp.myProfile.getIdPush());
		Cursor c = InfoApp.miBDA.getPerfilCiego(InfoApp.myProfile.getIdPerfilCiego());
		assertEquals(idPush, c.getString(c.getColumnIndex("idPush")));
		c.close();

		assertEquals(1, registros());
		h.reinicia();
		h.arranca();
		// The sleep and trivial wait give the second start time to register if it were going to,
		// so the count of 1 below means something.
		Thread.sleep(1000);
		h.espera(() -> true);
		assertEquals(1, registros());
		assertEquals(idPush, h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).getString("idPush"));
	}

	@Test
	public void pushDeOfertaDentroDelRadioNotificaYFueraGuardaLaOferta() {
		// The first offer lies about 0.9 km from this point and the second, at 40.4168, -3.7038,
		// hundreds of km away, so a radius of 5 puts one inside and one outside.
		h.posicion(38.62, -1.12);
		h.arranca();
		h.espera(() -> InfoApp.myProfile.getLatitud() != null);

		h.entregaPush(push("tipo", "1", "idOferta", "9", "latitud", "38.6131", "longitud", "-1.115", "distancia", "5", "titulo", "2x1 cerca de ti"));
		Intent abre = notificacion(1, "2x1 cerca de ti");
		assertEquals(OfertaDetalle.class.getName(), abre.getComponent().getClassName());
		assertEquals(9, abre.getIntExtra("idOferta", 0));
		h.espera(() -> h.servidor.getEstadistica(9, 3) == 1);
		OfertaDetalle d = h.lanza(abre);
		final TextView titulo = (TextView) d.findViewById(R.id.tvTitulo);
		h.espera(() -> titulo.getText().toString().equals("2x1 en cámaras"));

		notificaciones().cancelAll();
		h.entregaPush(push("tipo", "1", "idOferta", "10", "latitud", "40.4168", "longitud", "-3.7038", "distancia", "5", "titulo", "Lejos"));
		// The far offer is still stored locally even though no notification is shown.
		h.espera(() -> InfoApp.miBDA.getOfertaId(10));
		assertNull(shadowOf(notificaciones()).getNotification(1));
		assertEquals(0, h.servidor.getEstadistica(10, 3));

		// sin distancia, el aviso de error de la oferta
		h.entregaPush(push("tipo", "1", "idOferta", "9", "latitud", "38.6131", "longitud", "-1.115", "titulo", "Sin radio"));
		// A push without distancia ends in the errorPushNuevaOferta toast instead of a
		// notification.
		h.espera(() -> RuntimeEnvironment.getApplication().getString(R.string.errorPushNuevaOferta).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pushDePedidoAvisoYTexto() {
		h.arranca();
		h.entregaPush(push("tipo", "2", "message", "Su pedido está listo"));
		assertEquals(Pedidos.class.getName(), notificacion(2, "Su pedido está listo").getComponent().getClassName());

		h.entregaPush(push("tipo", "4", "idAviso", "5", "titulo", "Horario de verano", "codAviso", ""));
		Intent aviso = notificacion(4, "Horario de verano");
		assertEquals(AvisoDetalle.class.getName(), aviso.getComponent().getClassName());
		assertEquals(5, aviso.getIntExtra("idAviso", 0));
		AvisoDetalle d = h.lanza(aviso);
		final TextView titulo = (TextView) d.findViewById(R.id.tvTitulo);
		h.espera(() -> titulo.getText().toString().equals("Horario de verano"));
		h.entregaPush(push("tipo", "4", "idAviso", "8", "titulo", "Para usted", "codAviso", "K7Q2M"));
		assertEquals(8, notificacion(5, "Para usted").getIntExtra("idAviso", 0));

		h.entregaPush(push("tipo", "3", "message", "Hola"));
		assertEquals(Productos.class.getName(), notificacion(3, "Hola").getComponent().getClassName());
		assertTrue(InfoApp.vengoPushPedido);
	}
}
