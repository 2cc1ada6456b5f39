/*
 * Tests the notices screen (Aviso) and its detail (AvisoDetalle) against the replacement server.
 * abreAvisos starts the app, opens the Avisos side-menu option and polls until the getAvisos sync
 * has stored its last-modification time and the list shows one row. The helpers build list rows
 * and read, through Robolectric shadows, the drawable resource ids behind their images and
 * backgrounds. The tests cover the device's notice code, general and personal notices with read
 * marking, an expired notice whose alert closes the detail, and a detail opened by id whose home
 * button leads to a new notices list.
 */
package com.galdadex.akitubike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AvisosTest extends PruebaApp {

	/**
	 * The list sits inside the flAvisoLista container under the standard list id, so it is found
	 * in two steps.
	 */
	private static ListView lista(Aviso a) {
		return (ListView) a.findViewById(R.id.flAvisoLista).findViewById(android.R.id.list);
	}

	private static View fila(Aviso a, int posicion) {
		return lista(a).getAdapter().getView(posicion, null, lista(a));
	}


	/**
	 * Returns the resource id Robolectric recorded for the view's background when fondo is true,
	 * or else for the ImageView's image, so tests can compare it with R.drawable constants.
	 */
	private static int recurso(View v, int id, boolean fondo) {
		View vista = v.findViewById(id);
		return shadowOf(fondo ? vista.getBackground() : ((ImageView) vista).getDrawable()).getCreatedFromResId();
	}

	private Aviso abreAvisos() {
		h.arranca();
		Aviso a = h.opcionMenu("Avisos");
		// The stored sync time shows getAvisos completed; the row count shows the list has been
		// filled from it.
		h.espera(() -> !InfoApp.miBDA.getUltModificacionWS("getAvisos").equals("") && lista(a).getAdapter().getCount() == 1);
		return a;
	}

	@Test
	public void codigoListaGeneralYPersonalYDetalleLeido() throws Exception {
		final Aviso a = abreAvisos();
		final TextView codigo = (TextView) a.findViewById(R.id.tvCodigoAviso);
		// The code arrives asynchronously, so the test waits for five characters before comparing
		// them with the profile's codAviso.
		h.espera(() -> codigo.getText().length() == 5);
		String codAviso = h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).getString("codAviso");
		assertEquals(codAviso, codigo.getText().toString());
		assertEquals("Avisos", a.getSupportActionBar().getTitle());
		View general = fila(a, 0);
		assertEquals("Horario de verano", texto(general, R.id.tvTitulo));
		assertEquals("Tienda Centro", texto(general, R.id.tvTienda));
		// ic_action_users marks the general notice; the personal one checked below shows
		// ic_action_user.
		assertEquals(R.drawable.ic_action_users, recurso(general, R.id.ivTodos, false));
		assertEquals(R.drawable.bg_card, recurso(general, R.id.llAvisoDetalle, true));

		// la tienda envía un aviso a este dispositivo por su código
		h.servidor.nuevoAviso(new JSONObject().put("_id", 8).put("titulo", "Su pedido").put("mensaje", "Ya está <b>listo</b>.")
				.put("fechaFin", "2099-01-01 00:00:00").put("idEstablecimiento", 5).put("codAviso", codAviso));

		// detalle del aviso general: lo marca leído
		lista(a).performItemClick(null, 0, 5);
		// Opening the general notice marks it read, which shows later as its bg_card_leido
		// background.
		AvisoDetalle d = h.siguiente();
		assertEquals("Horario de verano", texto(d.getWindow().getDecorView(), R.id.tvTitulo));
		assertEquals("En agosto abrimos de 9 a 14.", texto(d.getWindow().getDecorView(), R.id.tvMensaje));
		// Home returns to the list, which syncs again and picks up the personal notice just added
		// on the server.
		h.pulsaMenu(android.R.id.home);

		// al volver se sincroniza y llega el personal; el general figura leído
		h.espera(() -> lista(a).getAdapter().getCount() == 2);
		View personal = fila(a, 0);
		assertEquals("Su pedido", texto(personal, R.id.tvTitulo));
		assertEquals(R.drawable.ic_action_user, recurso(personal, R.id.ivTodos, false));
		assertEquals(R.drawable.bg_card, recurso(personal, R.id.llAvisoDetalle, true));
		assertEquals(R.drawable.bg_card_leido, recurso(fila(a, 1), R.id.llAvisoDetalle, true));

		// de vuelta en avisos, el código guardado se muestra sin pedirlo otra vez
		h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).put("codAviso", "ZZZZZ");
		// The server's code was changed to ZZZZZ just before, so a screen that fetched the code
		// again would show ZZZZZ rather than the stored one.
		Aviso otra = h.opcionMenu("Avisos");
		final long fin = System.currentTimeMillis() + 1500;
		// No event marks a fetch that did not happen, so the test lets 1.5 seconds of looper and
		// background work pass before reading the text.
		h.espera(() -> System.currentTimeMillis() > fin);
		assertEquals(codAviso, ((TextView) otra.findViewById(R.id.tvCodigoAviso)).getText().toString());
	}

	@Test
	public void avisoCaducadoMuestraElAvisoYSeCierra() throws Exception {
		h.arranca();
		// Sets the end four seconds ahead in the server's date format, so the notice is still
		// listed yet expired by the time it is opened.
		final String fin = Utilidades.intToDateTime(System.currentTimeMillis() + 4000);
		h.servidor.cambia("avisos", 5, "fechaFin", fin);
		Aviso a = h.opcionMenu("Avisos");
		h.espera(() -> lista(a).getAdapter().getCount() == 1);
		// The fixed-width year-to-second format lets plain string comparison order the times.
		h.espera(() -> Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss").compareTo(fin) > 0);
		lista(a).performItemClick(null, 0, 5);
		final AvisoDetalle d = h.siguiente();
		// The detail reports the expiry in an alert, and its neutral button must finish the
		// activity.
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getString(R.string.avisoCaducado), shadowOf(alerta).getMessage().toString());
		alerta.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		h.espera(() -> d.isFinishing());
	}

	@Test
	public void avisoAbiertoPorSuIdYAlSalirLaPantallaDeAvisos() {
		h.arranca();
		// Opened straight from the idAviso extra with no Aviso screen beneath, so the detail loads
		// notice 5 by itself.
		AvisoDetalle d = h.lanza(new Intent(RuntimeEnvironment.getApplication(), AvisoDetalle.class).putExtra("idAviso", 5));
		final TextView titulo = (TextView) d.findViewById(R.id.tvTitulo);
		h.espera(() -> titulo.getText().toString().equals("Horario de verano"));
		assertEquals("Tienda Centro", ((TextView) d.findViewById(R.id.tvTienda)).getText().toString());
		h.pulsaMenu(android.R.id.home);
		// With no Aviso screen in the stack, home must request a new one, which siguiente waits
		// for and opens.
		assertTrue(h.siguiente() instanceof Aviso);
	}
}
