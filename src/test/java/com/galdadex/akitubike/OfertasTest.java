/*
 * Covers the offers list and offer detail screens against the fake server: the rows and their read
 * or unread card backgrounds, the QR generated for an offer and claimed on the server only once,
 * the cached photo enlarged, withdrawn and expired offers, the map of the offer's shop, and the
 * share menu. Most tests open the list through abreOfertas and then open offer 9 from its second
 * row. Rows and pager pages are read by building adapter views directly. The QR is decoded back
 * from the pager's bitmap with ZXing, so the check is on the encoded text, not on the picture.
 */
package com.galdadex.akitubike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OfertasTest extends PruebaApp {

	/**
	 * Text the QR of offer 9 must encode, and the codigoQR the server must receive for it.
	 */
	private static final String QR_OFERTA_9 = Anfitrion.ID_DISPOSITIVO + "@4@9";

	/**
	 * Starts the app, opens the offers entry, and waits both for the offers sync to leave a
	 * timestamp and for the two seeded offers to be listed; the tests rely on offer 9 sitting at
	 * position 1.
	 */
	private Oferta abreOfertas() {
		h.arranca();
		Oferta o = h.opcionMenu("Ofertas");
		h.espera(() -> !InfoApp.miBDA.getUltModificacionWS("getOfertaProductos").equals("")
				&& ((ListView) o.findViewById(android.R.id.list)).getAdapter().getCount() == 2);
		return o;
	}

	/**
	 * Builds a new row view with no recycled view, so it reflects the adapter's data at this
	 * moment even if the ListView has not redrawn.
	 */
	private static View fila(Oferta o, int posicion) {
		ListView lista = (ListView) o.findViewById(android.R.id.list);
		return lista.getAdapter().getView(posicion, null, lista);
	}

	/**
	 * Drawable resource the row's card background was created from: bg_card for an unread offer,
	 * bg_card_leido once it has been opened.
	 */
	private static int fondo(View v) {
		return shadowOf(v.findViewById(R.id.llOfertaDetalle).getBackground()).getCreatedFromResId();
	}

	/**
	 * Copies the bitmap's ARGB pixels into ZXing's luminance source, binarises them and decodes;
	 * decode throws when no QR is found, which fails the test.
	 */
	private static String leeQR(Bitmap qr) throws Exception {
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
	}

	/**
	 * Page 1 of the image pager holds the QR; instantiateItem builds that page's ImageView, whose
	 * drawable is cast to BitmapDrawable.
	 */
	private static Bitmap paginaQR(OfertaDetalle d) {
		ViewPager pager = (ViewPager) d.findViewById(R.id.vpImagenes);
		ImageView qr = (ImageView) pager.getAdapter().instantiateItem(pager, 1);
		return ((BitmapDrawable) qr.getDrawable()).getBitmap();
	}

	@Test
	public void compartirAntesDeCargarLaOfertaNoHaceNada() {
		h.arranca();
		// Offer 99 has not been loaded, so sharing has nothing to send and no intent may be
		// started.
		h.lanza(new Intent(RuntimeEnvironment.getApplication(), OfertaDetalle.class).putExtra("idOferta", 99));
		h.pulsaMenu(R.id.menuCompartirOferta);
		assertNull(h.pedida());
	}

	@Test
	public void listaDetalleConQRReclamadoYFotoAmpliada() throws Exception {
		Oferta o = abreOfertas();
		View fila = fila(o, 0);
		assertEquals("Revisión gratis", ((TextView) fila.findViewById(R.id.tvNombre)).getText().toString());
		assertEquals("Taller Jumilla", ((TextView) fila.findViewById(R.id.tvTienda)).getText().toString());
		assertEquals("31/12 23:59", ((TextView) fila.findViewById(R.id.tvFechaFin)).getText().toString());
		assertEquals(R.drawable.avatar_ofertas, shadowOf(((ImageView) fila.findViewById(R.id.ivFotoOferta)).getDrawable()).getCreatedFromResId());
		// Row 1 is offer 9, not yet opened, so its card is unread.
		assertEquals(R.drawable.bg_card, fondo(fila(o, 1)));

		// detalle: la primera vez se genera el QR y se reclama la oferta
		((ListView) o.findViewById(android.R.id.list)).performItemClick(null, 1, 9);
		// Clicking position 1 with id 9 opens that offer's detail.
		final OfertaDetalle d = h.siguiente();
		assertEquals("2x1 en cámaras", ((TextView) d.findViewById(R.id.tvTitulo)).getText().toString());
		assertEquals("Lleve dos cámaras y pague una.\nSolo en tienda.", ((TextView) d.findViewById(R.id.tvDescripcion)).getText().toString());
		assertEquals("Tienda Centro", ((TextView) d.findViewById(R.id.tvTienda)).getText().toString());
		// The QR is built on the first opening of the detail.
		assertEquals(QR_OFERTA_9, leeQR(paginaQR(d)));
		final int perfil = InfoApp.myProfile.getIdPerfilCiego();
		// The claim on the server and the local mark that the offer was shown are waited for,
		// since neither is in place when the detail opens.
		h.espera(() -> h.servidor.getReclamacion(perfil, 9) != null && InfoApp.miBDA.getOfertaMostradaUsuario(9) != null);
		assertEquals(QR_OFERTA_9, h.servidor.getReclamacion(perfil, 9).getString("codigoQR"));

		// la miniatura del QR lleva el visor al código; la foto se amplía desde la caché
		ViewPager pager = (ViewPager) d.findViewById(R.id.vpImagenes);
		// The QR thumbnail moves the pager to the QR page.
		d.findViewById(R.id.ivCodigoQR).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		// The photo is enlarged from the cache, so the test waits until o9.png is cached before
		// clicking it.
		h.espera(() -> InfoApp.imageDownloader.getBitmapFromCache(Utilidades.rutaFotos(InfoApp.OFERTA) + "o9.png") != null);
		ImageView foto = (ImageView) pager.getAdapter().instantiateItem(pager, 0);
		foto.performClick();
		AmpliaImagen amplia = h.siguiente();
		assertNotNull(((ImageView) amplia.findViewById(R.id.ivFoto)).getDrawable());
		// The first up closes the enlarged photo; the second one below closes the detail.
		h.pulsaMenu(android.R.id.home);

		// de vuelta en la lista, leída; al volver al detalle, el mismo código sin nueva reclamación
		h.pulsaMenu(android.R.id.home);
		Oferta lista = h.frente();
		// Opening the offer turned its card to the read background.
		assertEquals(R.drawable.bg_card_leido, fondo(fila(lista, 1)));
		// Keeping the creation date shows that the second opening reuses the claim instead of
		// making a new one.
		String creada = h.servidor.getReclamacion(perfil, 9).getString("fechaCreacion");
		((ListView) lista.findViewById(android.R.id.list)).performItemClick(null, 1, 9);
		OfertaDetalle otra = h.siguiente();
		assertEquals(QR_OFERTA_9, leeQR(paginaQR(otra)));
		assertEquals(creada, h.servidor.getReclamacion(perfil, 9).getString("fechaCreacion"));
	}

	@Test
	public void sinOfertasMuestraElMensaje() throws Exception {
		// The server returns an empty offers array.
		h.servidor.getDatos().put("ofertas", new JSONArray());
		h.arranca();
		Oferta o = h.opcionMenu("Ofertas");
		h.espera(() -> !InfoApp.miBDA.getUltModificacionWS("getOfertaProductos").equals(""));
		assertEquals(View.VISIBLE, o.findViewById(R.id.tvMensaje).getVisibility());
	}

	@Test
	public void ofertaCaducadaMuestraElAvisoYSeCierra() throws Exception {
		Oferta o = abreOfertas();
		// la 9, nunca abierta, se retira en el servidor: la sincronización sigue y la lista la quita
		h.servidor.cambia("ofertas", 9, "publicar", 2);
		final String fin = Utilidades.intToDateTime(System.currentTimeMillis() + 6000);
		h.servidor.cambia("ofertas", 10, "fechaFin", fin);
		// Resuming runs the sync that drops offer 9 from the list.
		h.reanuda();
		h.espera(() -> ((ListView) o.findViewById(android.R.id.list)).getAdapter().getCount() == 1);
		// This string comparison orders by time only while fin uses the same yyyy-MM-dd HH:mm:ss
		// layout.
		h.espera(() -> Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss").compareTo(fin) > 0);
		((ListView) o.findViewById(android.R.id.list)).performItemClick(null, 0, 10);
		OfertaDetalle d = h.siguiente();
		// Opening an offer past its end shows the expired notice, and its neutral button finishes
		// the detail.
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getString(R.string.ofertaCaducada), shadowOf(alerta).getMessage().toString());
		alerta.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		h.espera(() -> d.isFinishing());
		// la lista, sin su última oferta, muestra su mensaje
		h.reanuda();
		assertEquals(View.VISIBLE, o.findViewById(R.id.tvMensaje).getVisibility());
	}

	@Test
	public void mapaDeLaTiendaDeLaOferta() {
		// The position is set before the start so the map can add the user's marker.
		h.posicion(38.62, -1.12);
		Oferta o = abreOfertas();
		((ListView) o.findViewById(android.R.id.list)).performItemClick(null, 1, 9);
		h.siguiente();
		h.pulsaMenu(R.id.menuMap);
		Mapa m = h.siguiente();
		// The map screen here is Mapa, cast to FragmentActivity to reach its fragment manager.
		GoogleMap mapa = ((MapaFragment) ((FragmentActivity) m).getSupportFragmentManager().findFragmentById(R.id.mapa)).getMap();
		Marker tienda = null;
		// The shop marker is found by the phone number in its snippet, not by its title.
		for (Marker marker : mapa.getMarkers())
			if ("968790123".equals(marker.getSnippet()))
				tienda = marker;
		assertNotNull(tienda);
		assertEquals(38.6131, tienda.getPosition().latitude, 1e-6);
		assertEquals(R.drawable.icono_mapa, tienda.getIcon().getRecurso());
		// Only two markers: the offer's shop, then the user's position at index 1.
		assertEquals(2, mapa.getMarkers().size());
		assertEquals(m.getString(R.string.miPosicion), mapa.getMarkers().get(1).getTitle());
		assertEquals(38.62, mapa.getMarkers().get(1).getPosition().latitude, 1e-6);
	}

	@Test
	public void compartirConAppInstaladaFaltaOFacebook() {
		Oferta o = abreOfertas();
		((ListView) o.findViewById(android.R.id.list)).performItemClick(null, 1, 9);
		OfertaDetalle d = h.siguiente();
		// Registers an activity for text/plain ACTION_SEND in the package of the fifth share
		// entry, so that this one app counts as installed.
		Intent envio = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo whatsapp = new ResolveInfo();
		whatsapp.activityInfo = new ActivityInfo();
		whatsapp.activityInfo.packageName = "com.whatsapp";
		whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(envio, whatsapp);

		h.pulsaMenu(R.id.menuCompartirOferta);
		AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
		// The share list shows all five entries, installed or not.
		assertEquals("[Twitter, Facebook, GMail, Google+, WhatsApp]", java.util.Arrays.toString(shadowOf(lista).getItems()));
		shadowOf(lista).clickOnItem(4);
		// Item 4 starts a chooser whose EXTRA_INTENT targets the registered package and carries
		// the offer title in its text.
		Intent selector = h.pedida();
		Intent compartido = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", compartido.getPackage());
		assertTrue(compartido.getStringExtra(Intent.EXTRA_TEXT).contains("2x1 en cámaras"));

		h.pulsaMenu(R.id.menuCompartirOferta);
		// Item 0 has no registered activity: it gives a toast and starts no intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(d.getString(R.string.appNoDisp), ShadowToast.getTextOfLatestToast());
		assertNull(h.pedida());

		h.pulsaMenu(R.id.menuCompartirOferta);
		// Item 1 answers with a dialog whose message holds the offer text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2x1 en cámaras"));
	}

	@Test
	public void ofertaAbiertaPorSuIdOCaducadaEnElServidor() {
		h.arranca();
		// Launched by id alone, the detail fetches offer 10 from the server and stores it locally.
		OfertaDetalle d = h.lanza(new Intent(RuntimeEnvironment.getApplication(), OfertaDetalle.class).putExtra("idOferta", 10));
		final TextView titulo = (TextView) d.findViewById(R.id.tvTitulo);
		h.espera(() -> titulo.getText().toString().equals("Revisión gratis"));
		assertTrue(InfoApp.miBDA.getOfertaId(10));

		// Offer 11 has expired on the server, so the notice shows and nothing is stored.
		OfertaDetalle caducada = h.lanza(new Intent(RuntimeEnvironment.getApplication(), OfertaDetalle.class).putExtra("idOferta", 11));
		h.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(caducada.getString(R.string.ofertaCaducada), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!InfoApp.miBDA.getOfertaId(11));
	}
}
