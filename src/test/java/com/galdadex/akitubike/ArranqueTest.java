/*
 * Checks the app's first start against the replacement server run by the shared host h. The first
 * test launches from the launcher entry and reads the device's profile from the server to check
 * that registration stored its id and version name. It then walks the home screen's category list
 * and the side menu, opening each option in turn and polling with h.espera wherever background
 * web-service tasks must finish first. The second test stops the server before launching Splash
 * and checks that no screen follows and no user id is saved.
 */
package com.galdadex.akitubike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galdadex.akitubike.components.Home;
import com.google.android.gms.common.ConnectionResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ArranqueTest extends PruebaApp {

	/**
	 * Builds a fresh view for row i from the adapter, passing no recycled view, and reads its
	 * row_title text.
	 */
	static String opcion(ListView menu, int i) {
		View fila = menu.getAdapter().getView(i, null, menu);
		return ((TextView) fila.findViewById(R.id.row_title)).getText().toString();
	}

	@Test
	public void arrancaRegistraYAbreProductosConSuMenu() throws Exception {
		Activity a = h.arranca();

		// registro del dispositivo
		JSONObject perfil = h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO);
		// The user id saved in configuration must equal the id the server gave the fixed device id
		// the host registered.
		assertEquals(perfil.getInt("id"), Utilidades.getUsuarioConf());
		assertNotNull(InfoApp.miBDA.getPerfilCiego(perfil.getInt("id")));
		assertEquals("1.0", Utilidades.getStringConf("versionName"));

		// pantalla de inicio con las categorías del servidor
		assertTrue(a instanceof Productos);
		// un fallo de los servicios de localización no rompe la pantalla
		((Home) a).onConnectionFailed(new ConnectionResult(9));
		assertFalse(InfoApp.mInProgress);
		assertEquals("Productos", ((SherlockFragmentActivity) a).getSupportActionBar().getTitle());
		final ExpandableListView lista = (ExpandableListView) a.findViewById(R.id.elvProducts);
		h.espera(() -> lista.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("Bicicletas", ((TextView) lista.getExpandableListAdapter().getGroupView(0, false, null, lista)
				.findViewById(R.id.tvProductName)).getText().toString());

		// el menú lateral se abre con el botón de inicio
		assertTrue(a.findViewById(R.id.frame).getVisibility() != View.VISIBLE || !a.findViewById(R.id.frame).isShown());
		// For android.R.id.home, pulsaMenu sends a bare menu item without building the options
		// menu, which is how the side menu opens.
		h.pulsaMenu(android.R.id.home);
		assertTrue(a.findViewById(R.id.frame).isShown());

		// el menú local muestra sus opciones visibles; con el del servidor, todas abren su pantalla
		assertEquals(5, Anfitrion.menuLateral(a).getCount());
		assertEquals("Ofertas", opcion(Anfitrion.menuLateral(a), 1));
		// The local menu shows five entries; waiting until the server's menu is stored with
		// menuAvisos visible makes every screen in the loop below show all nine.
		h.espera(() -> InfoApp.miBDA.getMenuVisible("menuAvisos"));
		String[] clases = { "Productos", "Trabajos", "Oferta", "Pedidos", "Aviso", "DondeEstamos", "MisDatos", "Configuracion", "Ayuda" };
		for (int i = 0; i < clases.length; i++) {
			// Each tap is made on the side menu of the screen opened last; h.siguiente waits for
			// the launch request, pauses the previous screen and opens the new one.
			Anfitrion.menuLateral(a).performItemClick(null, i, 0);
			a = h.siguiente();
			assertEquals(clases[i], a.getClass().getSimpleName());
			assertEquals(clases.length, Anfitrion.menuLateral(a).getCount());
		}
		assertEquals("Ayuda", opcion(Anfitrion.menuLateral(a), 8));
	}

	@Test
	public void sinServidorElPrimerArranqueSeCierraSinRegistrar() {
		// With the server stopped, registration on the first start cannot reach it.
		h.servidor.parar();
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// lanza is used instead of arranca because arranca waits for a next screen, and here none
		// should come, so that wait would fail after 20 seconds.
		final Splash s = h.lanza(lanzador);
		// Waits for either outcome; peek leaves any request queued, so the next assertion can
		// check that none was made.
		h.espera(() -> s.isFinishing() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals(0, Utilidades.getUsuarioConf());
	}
}
