/*
 * Drives the app's start-up checks end to end through the shared harness h: a newer version
 * published by the fake server, the rating prompt counted over successive starts, and the language
 * and version name reported to the device profile. Each test seeds the server or the local
 * settings, then starts the app with h.arranca and inspects the newest alert dialog by its title.
 * Calling h.reinicia between starts lets a fresh launch run the checks again.
 */
package com.galdadex.akitubike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

public class ComprobacionesInicioTest extends PruebaApp {

	private static final String TIENDA = "market://details?id=com.galdadex.akitubike";

	/**
	 * Runs after every test because one test switches the JVM-wide default locale to English, and
	 * that static default would otherwise carry into later tests.
	 */
	@After
	public void idiomaDelDispositivo() {
		Locale.setDefault(new Locale("es", "ES"));
	}

	/**
	 * Returns the newest alert only while it is showing and its title equals the given string
	 * resource, otherwise null, so callers can assert it is absent or wait until it appears.
	 */
	private AlertDialog dialogo(Activity a, int titulo) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && a.getString(titulo).equals(shadowOf(d).getTitle().toString()) ? d : null;
	}

	/**
	 * Publishes the version record the start-up check reads; bloqueante 0 or 1 picks between the
	 * dismissable and the blocking prompt in the tests below.
	 */
	private void versionEnServidor(int versionCode, int bloqueante) throws Exception {
		h.servidor.getDatos().put("version", new JSONObject().put("versionCode", versionCode).put("bloqueante", bloqueante));
	}

	@Test
	public void versionNuevaNoBloqueanteUnaVezAlDia() throws Exception {
		versionEnServidor(2, 0);
		final Activity a = h.arranca();
		h.espera(() -> dialogo(a, R.string.titControl) != null);
		// While the non-blocking prompt is up, the pending version is kept in the local database.
		assertNotNull(InfoApp.miBDA.getVersionTemp());
		dialogo(a, R.string.titControl).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(TIENDA, h.pedida().getDataString());
		// Resuming the same activity must not show the non-blocking prompt again.
		h.reanuda();
		assertNull(dialogo(a, R.string.titControl));
	}

	@Test
	public void versionNuevaBloqueanteEnCadaVueltaYCierra() throws Exception {
		versionEnServidor(2, 1);
		final Activity a = h.arranca();
		h.espera(() -> dialogo(a, R.string.titControlBlock) != null);
		dialogo(a, R.string.titControlBlock).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		h.espera(() -> true);
		assertEquals(TIENDA, h.pedida().getDataString());
		// The blocking prompt's neutral button both opens the store and ends the activity.
		assertTrue(a.isFinishing() || a.isDestroyed());

		h.reinicia();
		final Activity otra = h.arranca();
		// A blocking version is asked for again on every fresh start, with no once-a-day limit.
		assertNotNull(dialogo(otra, R.string.titControlBlock));
	}

	@Test
	public void versionAlDiaNoMuestraNadaYMarcaElDia() {
		Activity a = h.arranca();
		// With no newer version published, the check still records today's date, and that record
		// is what the test waits for.
		h.espera(() -> Utilidades.getFechaComprobacion().startsWith(Utilidades.fechaHoy("yyyy-MM-dd")));
		assertNull(dialogo(a, R.string.titControl));
		assertNull(InfoApp.miBDA.getVersionTemp());
	}

	@Test
	public void valoracionTrasCincoArranquesYSusTresRespuestas() throws Exception {
		for (int i = 0; i < 5; i++) {
			assertNull(dialogo(h.arranca(), R.string.titValoracion));
			h.reinicia();
		}
		Activity a = h.arranca();
		// Neutral postpones: the next start shows nothing and the count of starts begins again.
		dialogo(a, R.string.titValoracion).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // más tarde
		h.reinicia();
		assertNull(dialogo(h.arranca(), R.string.titValoracion));
		assertFalse(Utilidades.mostrarValoracion());
		// Starts seven to eleven pass, and the prompt returns on the twelfth, the sixth start
		// since postponing.
		for (int i = 0; i < 4; i++) {
			h.reinicia();
			h.arranca();
		}
		h.reinicia();
		a = h.arranca();
		dialogo(a, R.string.titValoracion).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // valorar
		assertEquals(TIENDA, h.pedida().getDataString());
		// Once the user has chosen to rate, none of the next six starts shows the prompt.
		for (int i = 0; i < 6; i++) {
			h.reinicia();
			assertNull(dialogo(h.arranca(), R.string.titValoracion));
		}
	}

	@Test
	public void idiomaYVersionDistintosSeEnvianAlPerfil() throws Exception {
		h.arranca();
		h.espera(() -> "es".equals(h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).optString("idIdioma")));
		// Both the local setting and the server profile get an older version name, and the locale
		// becomes English, so the next start finds both values changed and must send them.
		Utilidades.setStringConf("versionName", "0.9");
		h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).put("versionName", "0.9");
		Locale.setDefault(Locale.ENGLISH);
		h.reinicia();
		h.arranca();
		h.espera(() -> "en".equals(h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).optString("idIdioma"))
				&& "1.0".equals(Utilidades.getStringConf("versionName")));
		// 1.0 is the version name the app writes back for itself and sends to the server.
		assertEquals("1.0", h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).getString("versionName"));
	}
}
