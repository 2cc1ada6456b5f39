package com.galdadex.akitubike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AjustesAyudaTest extends PruebaApp {

	@Test
	public void configuracionLlegaAlServidorYSeMuestraOtraVez() throws Exception {
		h.servidor.getDatos().getJSONArray("menu").getJSONObject(4).put("visible", 0); // menuAvisos
		h.arranca();
		Configuracion c = h.opcionMenu("Configuración");
		assertEquals(View.GONE, c.findViewById(R.id.rlAvisos).getVisibility());
		CheckBox ofertas = (CheckBox) c.findViewById(R.id.cbPushOferta);
		assertTrue(ofertas.isChecked());
		ofertas.performClick();
		h.pulsaMenu(android.R.id.home);
		h.espera(() -> h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).optJSONObject("conf").optInt("1") == 0);
		h.espera(() -> !Utilidades.getBooleanConf("pushOferta", true));
		assertEquals(1, h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).getJSONObject("conf").getInt("2"));

		Configuracion otra = h.opcionMenu("Configuración");
		assertFalse(((CheckBox) otra.findViewById(R.id.cbPushOferta)).isChecked());
		assertTrue(((CheckBox) otra.findViewById(R.id.cbPushPedido)).isChecked());
	}

	@Test
	public void ayudaAbreSusPaginasCorreoYComentarios() {
		h.arranca();
		Ayuda a = h.opcionMenu("Ayuda");
		assertEquals("AkituBike 1.0", texto(a.getWindow().getDecorView(), R.id.tvVersion));

		a.findViewById(R.id.tvAyuda).performClick();
		VisorWeb v = h.siguiente();
		assertEquals(InfoApp.rutaAyuda + "es.html", shadowOf((WebView) v.findViewById(R.id.wvVisor)).getLastLoadedUrl());
		assertEquals(v.getString(R.string.ayudaplicacion), v.getSupportActionBar().getTitle());
		h.pulsaMenu(android.R.id.home);
		assertEquals(Ayuda.class.getName(), h.pedida().getComponent().getClassName());

		a.findViewById(R.id.tvPrivacidad).performClick();
		assertEquals(InfoApp.rutaPrivacidad + "es.html", h.pedida().getStringExtra("url"));
		a.findViewById(R.id.tvTerminos).performClick();
		assertEquals(InfoApp.rutaTerminos + "es.html", h.pedida().getStringExtra("url"));
		a.findViewById(R.id.ivLogoGaldadex).performClick();
		assertEquals(InfoApp.rutaGaldadex, h.pedida().getStringExtra("url"));

		a.findViewById(R.id.tvContacto).performClick();
		Intent correo = h.pedida().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(InfoApp.correoContacto, correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		a.findViewById(R.id.tvComentarios).performClick();
		assertEquals("market://details?id=com.galdadex.akitubike", h.pedida().getDataString());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.tvComentarios).performClick();
		assertEquals(a.getString(R.string.errorConexion), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.tvContactoCliente).performClick();
		assertEquals(ContactoCliente.class.getName(), h.pedida().getComponent().getClassName());
	}

	@Test
	public void contactoDeLaTiendaConSuWebLlamadaYCorreo() {
		h.arranca();
		h.espera(() -> InfoApp.miBDA.getEmpresa() != null);
		Ayuda a = h.opcionMenu("Ayuda");
		a.findViewById(R.id.tvContactoCliente).performClick();
		ContactoCliente c = h.siguiente();
		assertEquals("tienda@akitubike.example", texto(c.getWindow().getDecorView(), R.id.tvCorreo));
		assertEquals("968790123", texto(c.getWindow().getDecorView(), R.id.tvTelefono));

		h.pulsaMenu(R.id.menuCorreoCliente);
		Intent correo = h.pedida().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("tienda@akitubike.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		shadowOf((android.telephony.TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
		h.pulsaMenu(R.id.menuTelefonoCliente);
		assertEquals("tel:968790123", h.pedida().getDataString());

		c.findViewById(R.id.tvWeb).performClick();
		VisorWeb v = h.siguiente();
		assertEquals("http://www.akitubike.example", shadowOf((WebView) v.findViewById(R.id.wvVisor)).getLastLoadedUrl());
		h.pulsaMenu(android.R.id.home);
		assertEquals(ContactoCliente.class.getName(), h.pedida().getComponent().getClassName());
	}

	@Test
	public void sinEmpresaGuardadaElContactoSeCierra() throws Exception {
		h.servidor.getDatos().getJSONObject("empresa").put("id", 285);
		h.arranca();
		h.espera(() -> !InfoApp.miBDA.getUltModificacionWS("getEmpresa").equals(""));
		ContactoCliente c = h.lanza(new Intent(RuntimeEnvironment.getApplication(), ContactoCliente.class));
		assertTrue(c.isFinishing() || c.isDestroyed());
	}
}
