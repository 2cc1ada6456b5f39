/*
 * Tests the catalogue screens: products with their detail and photos, workshop jobs with theirs,
 * incremental syncing on a second start, and the message shown when the server rejects the client.
 * Each test starts the app through the host h, edits the replacement server's data through
 * h.servidor, and polls with h.espera until the local database or the views reflect the sync,
 * because web-service calls run as background tasks. Taps on expandable lists use flat positions,
 * so which group is open decides what a position hits. Photo checks wait on both the ImageView and
 * InfoApp.imageDownloader's cache for a URL built from Utilidades.rutaFotos.
 */
package com.galdadex.akitubike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

public class CatalogoTest extends PruebaApp {

	/**
	 * Builds a fresh child row for the given group and child, passing no recycled view.
	 */
	private static View hijo(ExpandableListView lista, int grupo, int hijo) {
		return lista.getExpandableListAdapter().getChildView(grupo, hijo, false, null, lista);
	}


	/**
	 * Passes only when the view has a drawable and the image downloader's cache holds a bitmap
	 * under that exact URL.
	 */
	private void esperaFoto(final ImageView foto, final String url) {
		h.espera(() -> foto.getDrawable() != null && InfoApp.imageDownloader.getBitmapFromCache(url) != null);
	}

	@Test
	public void productosSuDetalleYFotos() throws Exception {
		JSONArray menu = h.servidor.getDatos().getJSONArray("menu");
		// Index 3 of the server's menu array is menuPedidos; hiding it changes how a zero price is
		// shown, which the checks below rely on.
		menu.getJSONObject(3).put("visible", 0); // menuPedidos
		Productos p = (Productos) h.arranca();
		h.espera(() -> InfoApp.miBDA.getServicio(5) != null);
		// Waits until the synced menu is stored, with menuPedidos hidden and menuAvisos visible.
		h.espera(() -> !InfoApp.miBDA.getMenuVisible("menuPedidos") && InfoApp.miBDA.getMenuVisible("menuAvisos"));
		final ExpandableListView lista = (ExpandableListView) p.findViewById(R.id.elvProducts);

		// un solo grupo abierto
		lista.performItemClick(null, 1, 0);
		assertTrue(lista.isGroupExpanded(1));
		lista.performItemClick(null, 0, 0);
		assertTrue(lista.isGroupExpanded(0));
		assertFalse(lista.isGroupExpanded(1));

		// precio con moneda salvo precio 0 sin pedidos
		View casco = hijo(lista, 1, 0);
		assertEquals("Casco", texto(casco, R.id.tvSubProduct));
		assertEquals("39.9", texto(casco, R.id.tvPrice));
		assertEquals(InfoCliente.moneda, texto(casco, R.id.tvEuro));
		assertEquals(View.VISIBLE, casco.findViewById(R.id.tvPrice).getVisibility());
		assertEquals(View.INVISIBLE, casco.findViewById(R.id.cBSubProducts).getVisibility());
		// Child 1 of group 1 is the zero-price case, so its price is hidden while orders are off.
		assertEquals(View.INVISIBLE, hijo(lista, 1, 1).findViewById(R.id.tvPrice).getVisibility());

		// detalle con foto propia
		lista.performItemClick(null, 1, 0);
		ProductosDetalle d = h.siguiente();
		assertEquals("Bici de montaña 29", ((SherlockActivity) d).getSupportActionBar().getTitle());
		TextView descripcion = (TextView) d.findViewById(R.id.tvDescripcion);
		assertTrue(descripcion.getText().toString().contains("12 velocidades"));
		// The description text must carry exactly one URLSpan.
		assertEquals(1, ((Spanned) descripcion.getText()).getSpans(0, descripcion.length(), URLSpan.class).length);
		assertEquals("549.0", ((TextView) d.findViewById(R.id.tvPrecioValor)).getText().toString());
		esperaFoto((ImageView) d.findViewById(R.id.ivFoto), Utilidades.rutaFotos(InfoApp.PRODUCTO) + "p40.png");
		// al girar el dispositivo el detalle sigue con su servicio
		d = h.gira();
		assertFalse(d.isFinishing());
		assertEquals("Bici de montaña 29", ((SherlockActivity) d).getSupportActionBar().getTitle());
		h.pulsaMenu(android.R.id.home);
		// frente returns the top of the host's stack, which is the Productos screen again once the
		// detail has finished.
		assertTrue(h.frente() instanceof Productos);

		// sin foto propia, la de su categoría
		lista.performItemClick(null, 0, 0);
		lista.performItemClick(null, 2, 0);
		lista.performItemClick(null, 3, 0);
		d = h.siguiente();
		assertEquals("Cubierta", ((SherlockActivity) d).getSupportActionBar().getTitle());
		// Cubierta has no photo of its own, so the detail shows its category's image, cat5.png.
		esperaFoto((ImageView) d.findViewById(R.id.ivFoto), Utilidades.rutaFotos(InfoApp.CATEGORIA) + "cat5.png");
	}

	@Test
	public void segundoArranqueSoloTraeLoCambiadoYElServicioRetiradoCierraSuDetalle() throws Exception {
		h.arranca();
		// Waits for the first sync to finish, with both the data and its last-modification time
		// stored.
		h.espera(() -> InfoApp.miBDA.getServicio(5) != null && !InfoApp.miBDA.getUltModificacionWS("getServicios").equals(""));
		// Renames row 41 only in the local database; the server leaves it unchanged, so the name
		// survives only if the second start does not fetch that row again.
		InfoApp.miBDA.getWritableDatabase().execSQL("UPDATE servicio SET nombre = 'Sin tocar' WHERE _id = 41");
		// Sleeps past one second so the server's change times fall after the stored time, whose
		// text form stops at whole seconds.
		Thread.sleep(1100);
		h.servidor.cambia("servicios", 40, "precio", 499.0);
		// Withdraws service 45; the wait below expects category 5 to hold a single service once
		// the resync has run.
		h.servidor.cambia("servicios", 45, "publicar", 2);

		// reinicia rebuilds static state as in a new process, while the database keeps what the
		// first sync stored.
		h.reinicia();
		h.arranca();
		h.espera(() -> {
			Cursor c = InfoApp.miBDA.getServicio(5);
			boolean retirado = c.getCount() == 1;
			c.close();
			return retirado;
		});
		// getServicioSel fills InfoApp.servicioSeleccionado, which the next assertion reads: 40
		// carries the new price, and 41 keeps its local name.
		assertTrue(InfoApp.miBDA.getServicioSel(40));
		assertEquals(499.0, InfoApp.servicioSeleccionado.getPrecio(), 0);
		assertTrue(InfoApp.miBDA.getServicioSel(41));
		assertEquals("Sin tocar", InfoApp.servicioSeleccionado.getNombre());

		Utilidades.setServicioSelConf(45);
		Activity d = h.lanza(new Intent(RuntimeEnvironment.getApplication(), ProductosDetalle.class));
		// The selected service was withdrawn, so the detail must finish at once; the host may
		// already have destroyed it while collecting finished activities.
		assertTrue(d.isFinishing() || d.isDestroyed());
	}

	@Test
	public void trabajosYSuDetalle() throws Exception {
		h.arranca();
		Trabajos t = h.opcionMenu("Taller");
		assertEquals("Taller", t.getSupportActionBar().getTitle());
		final ExpandableListView lista = (ExpandableListView) t.findViewById(R.id.elvTrabajos);
		// Waits for both the two job categories in the list and a non-null getTrabajos(2) result
		// from the database.
		h.espera(() -> lista.getExpandableListAdapter().getGroupCount() == 2 && InfoApp.miBDA.getTrabajos(2) != null);
		assertEquals("Mantenimiento", texto(lista.getExpandableListAdapter().getGroupView(0, false, null, lista), R.id.tvNombreCat));
		lista.performItemClick(null, 1, 0);
		View cubierta = hijo(lista, 1, 0);
		assertEquals("Cambio de cubierta", texto(cubierta, R.id.tvNombreTrabajo));
		assertEquals(View.VISIBLE, cubierta.findViewById(R.id.tvEuro).getVisibility());
		assertEquals(View.INVISIBLE, hijo(lista, 1, 1).findViewById(R.id.tvPrice).getVisibility());

		// Clicking 0 opens group 0; flat 2 is then its second child, which opens Revisión
		// completa.
		lista.performItemClick(null, 0, 0);
		lista.performItemClick(null, 2, 0);
		TrabajosDetalle d = h.siguiente();
		assertEquals("Revisión completa", d.getSupportActionBar().getTitle());
		d = h.gira();
		assertFalse(d.isFinishing());
		assertEquals("Revisión completa", d.getSupportActionBar().getTitle());
		assertEquals("30.0", ((TextView) d.findViewById(R.id.tvPrecioValor)).getText().toString());
		esperaFoto((ImageView) d.findViewById(R.id.ivFoto), Utilidades.rutaFotos(InfoApp.TRABAJO) + "t7.png");
		h.pulsaMenu(android.R.id.home);

		lista.performItemClick(null, 1, 0);
		d = h.siguiente();
		assertEquals("Ajuste de frenos", d.getSupportActionBar().getTitle());
		// Ajuste de frenos has no photo of its own, so its detail shows its job category's
		// ct1.png.
		esperaFoto((ImageView) d.findViewById(R.id.ivFoto), Utilidades.rutaFotos(InfoApp.CATEGORIA_TRABAJO) + "ct1.png");

		// un trabajo cambiado en el servidor llega al grupo ya cargado, sin categorías nuevas
		h.servidor.cambia("trabajos", 9, "nombre", "Cambio de cubierta y cámara");
		h.pulsaMenu(android.R.id.home);
		// Leaving for Ayuda and coming back to Taller gives a new Trabajos screen, which starts
		// its own sync.
		h.opcionMenu("Ayuda");
		final CountDownLatch retenidas = new CountDownLatch(1);
		// Blocks AsyncTask's serial executor until the latch opens, so web-service tasks queued
		// after this one cannot run yet.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				retenidas.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		Trabajos otra = h.opcionMenu("Taller");
		final ExpandableListView grupos = (ExpandableListView) otra.findViewById(R.id.elvTrabajos);
		// While the sync is held back, the child still shows the stored name, so the screen draws
		// its groups from the database first.
		assertEquals("Cambio de cubierta", texto(hijo(grupos, 1, 0), R.id.tvNombreTrabajo));
		retenidas.countDown();
		// Once released, the sync delivers the new name into the group already shown.
		h.espera(() -> texto(hijo(grupos, 1, 0), R.id.tvNombreTrabajo).equals("Cambio de cubierta y cámara"));
	}

	@Test
	public void unaRespuestaFallidaDelServidorMuestraSuMensaje() {
		h.arranca();
		// Swaps the client path for one the replacement server does not know, so the request fails
		// with that message.
		InfoCliente.rutaBDA = "999-otra";
		h.opcionMenu("Taller");
		h.espera(() -> ShadowToast.showedToast("Cliente desconocido: 999-otra"));
		// The failed response records no last-modification time for getTrabajos.
		assertEquals("", InfoApp.miBDA.getUltModificacionWS("getTrabajos"));
	}
}
