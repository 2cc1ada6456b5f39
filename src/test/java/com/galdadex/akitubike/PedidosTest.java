/*
 * Walks the ordering flow against the fake server: ticking services in the products catalogue,
 * editing quantities in the draft, choosing pickup or home delivery, picking shop, time and
 * address, the summary, and what the server receives. It also covers the user data form and the
 * recovery of profile and orders after the app's data is wiped. The helpers chain the screens:
 * generaPedido turns ticked rows into a draft on Pedidos, the pickup radio or aDomicilio leads to
 * the shop screen, and resumen and envia confirm and send. Each new screen is taken with
 * h.siguiente, and sent orders are read back from the server and flattened by lineasEnviadas for
 * exact comparison. Time checks set the picker with ponHora after lejosDeMedianoche.
 */
package com.galdadex.akitubike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class PedidosTest extends PruebaApp {


	/** Ticks the services at (group, child) of the products list and asks for the order. */
	private Pedidos generaPedido(Productos p, int[][] servicios) {
		final ExpandableListView lista = (ExpandableListView) p.findViewById(R.id.elvProducts);
		for (int[] s : servicios) {
			View fila = lista.getExpandableListAdapter().getChildView(s[0], s[1], false, null, lista);
			// Each row to tick must show its checkbox; otherwise the assertion fails before any
			// click.
			assertEquals(View.VISIBLE, fila.findViewById(R.id.cBSubProducts).getVisibility());
			((CompoundButton) fila.findViewById(R.id.cBSubProducts)).performClick();
		}
		// The order button reads the ticks and opens the draft, returned as the next activity.
		h.pulsaMenu(R.id.menuGenerarPedido);
		return h.siguiente();
	}

	private Productos arrancaConPedidos() {
		h.arranca();
		// Waits for service 5 and the orders menu entry, so the catalogue is filled and ordering
		// is enabled before Products opens.
		h.espera(() -> InfoApp.miBDA.getServicio(5) != null && InfoApp.miBDA.getMenuVisible("menuPedidos"));
		return h.opcionMenu("Productos");
	}

	private ListView lineas(Pedidos p) {
		return (ListView) p.findViewById(R.id.flPedidoNuevo).findViewById(android.R.id.list);
	}

	/**
	 * Selects spinner position cantidad on the given draft line; in these tests the position
	 * equals the quantity, so 2 gives a line quantity of 2.0 and 0 removes the line.
	 */
	private void cantidad(Pedidos p, int linea, int cantidad) {
		final ListView lista = lineas(p);
		// Waits until the list has drawn that row, since getChildAt returns null for a row that is
		// not yet there.
		h.espera(() -> lista.getChildCount() > linea);
		((Spinner) lista.getChildAt(linea).findViewById(R.id.numbers_spinner)).setSelection(cantidad);
		h.espera(() -> true);
	}

	/**
	 * Clicks a button of the newest dialog; it throws a NullPointerException when no dialog has
	 * been shown.
	 */
	private void aceptaDialogo(int boton) {
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		alerta.getButton(boton).performClick();
		h.espera(() -> true);
	}

	@Test
	public void pedidoParaRecogerEnTienda() throws Exception {
		Productos productos = arrancaConPedidos();
		// Services at (0,0) and (1,0) of the catalogue.
		Pedidos p = generaPedido(productos, new int[][] { { 0, 0 }, { 1, 0 } });
		assertEquals("Pedidos", p.getSupportActionBar().getTitle());
		final ListView lista = lineas(p);
		h.espera(() -> lista.getChildCount() >= 2);
		assertEquals("Bici de montaña 29", texto(lista.getChildAt(0), R.id.tvServicio));
		cantidad(p, 0, 2);
		TextView total = (TextView) lista.findViewById(R.id.tvPrecio);
		// Two of the first service and one of the second: 2 × 549 + 39.9 = 1137.9, matching the
		// sent line totals 1098.0 and 39.9.
		h.espera(() -> total.getText().toString().equals("1137.9"));
		assertEquals(InfoCliente.moneda, texto(lista, R.id.tvMoneda));
		((CompoundButton) lista.findViewById(R.id.rbRecogida)).performClick();
		// Pickup is held in the global envioDomicilio as 2.
		assertEquals(2, InfoApp.envioDomicilio);

		h.pulsaMenu(R.id.menuEnviarPedido);
		PedidoTienda t = h.siguiente();
		final Spinner tiendas = (Spinner) t.findViewById(R.id.spEstablecimientos);
		h.espera(() -> tiendas.getAdapter() != null);

		// sin tienda elegida, el aviso
		h.pulsaMenu(R.id.menuEnviarPedidoTienda);
		// With no shop chosen, sending only shows the notice.
		assertEquals(t.getString(R.string.errorSelEstablecimiento), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		aceptaDialogo(DialogInterface.BUTTON_NEUTRAL);

		// antes del tiempo mínimo de la tienda, el aviso; una hora pasada, para mañana
		TimePicker hora = (TimePicker) t.findViewById(R.id.tpHoraPedido);
		lejosDeMedianoche();
		// Five minutes ahead is under shop 4's minimum notice, which the message carries as 20.
		ponHora(hora, 5);
		h.eligeTienda(t, 4);
		h.pulsaMenu(R.id.menuEnviarPedidoTienda);
		assertEquals(t.getString(R.string.errorServicioMinimo) + 20 + t.getString(R.string.errorServicioMinimo2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		aceptaDialogo(DialogInterface.BUTTON_NEUTRAL);
		// One minute ago counts as already passed today, so the order is offered for tomorrow and
		// the positive button accepts it.
		ponHora(hora, -1);
		h.eligeTienda(t, 4);
		h.pulsaMenu(R.id.menuEnviarPedidoTienda);
		assertEquals(t.getString(R.string.errorEntregaManana), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		aceptaDialogo(DialogInterface.BUTTON_POSITIVE);
		PedidoResumen r = h.siguiente();
		assertTrue(t.isFinishing());
		String manana = Utilidades.fechaMasUnDia(0, 0, "dd/MM/yyyy");
		// The summary time begins with tomorrow's date.
		assertTrue(texto(r.getWindow().getDecorView(), R.id.tvHora).startsWith(manana));
		assertEquals("1137.9", texto(r.getWindow().getDecorView(), R.id.tvPrecio));
		assertEquals("Tienda Centro", texto(r.getWindow().getDecorView(), R.id.tvDirTienda));
		assertEquals(r.getString(R.string.recogida), texto(r.getWindow().getDecorView(), R.id.tvRecogida));

		// otra tienda cambia su horario: el de esta sigue entero tras la sincronización del pedido siguiente
		h.servidor.cambia("establecimientos", 5, "horarios", new JSONArray("[[1, \"16:00:00\", \"20:00:00\"]]"));
		JSONObject enviado = envia(1);
		Pedidos despues = h.siguiente();
		assertEquals(r.getString(R.string.pedidoEnviado), ShadowToast.getTextOfLatestToast());
		// Shop 5 now has the single 16:00 row, while shop 4 keeps all 7 of its rows.
		h.espera(() -> horarios("idEstablecimiento = 5 AND horaInicio = '16:00:00'") == 1);
		assertEquals(7, horarios("idEstablecimiento = 4"));
		assertEquals(1137.9, enviado.getDouble("totalPedido"), 1e-9);
		// entregarRecoger is 1 for pickup; the home delivery test expects 0.
		assertEquals(1, enviado.getInt("entregarRecoger"));
		assertEquals(4, enviado.getInt("idEstablecimiento"));
		assertTrue(enviado.getString("fechaServicio").startsWith(Utilidades.fechaMasUnDia(0, 0, "yyyy-MM-dd")));
		// Each line as idServicio;cantidad;totalLinea.
		assertEquals("40;2.0;1098.0$$42;1.0;39.9", lineasEnviadas(enviado));

		// realizados y su detalle
		final ListView realizados = (ListView) despues.findViewById(R.id.flPedidosRealizados).findViewById(android.R.id.list);
		// The sent order shows in the done-orders list as id 1, pending.
		h.espera(() -> realizados.getAdapter().getCount() == 1);
		View fila = realizados.getAdapter().getView(0, null, realizados);
		assertEquals("1", texto(fila, R.id.tvIdPedido));
		assertEquals("Pendiente", texto(fila, R.id.tvEstado));
		realizados.performItemClick(null, 0, 1);
		PedidoDetalle d = h.siguiente();
		assertEquals("1137.9", texto(d.getWindow().getDecorView(), R.id.tvPrecio));
		assertEquals("Tienda Centro", texto(d.getWindow().getDecorView(), R.id.tvDirTienda));
		ListView lineasDetalle = (ListView) d.findViewById(R.id.listaResumen);
		// Its detail lists both lines.
		assertEquals(2, lineasDetalle.getAdapter().getCount());
	}

	/** The picker's time set to now plus the minutes (minus for a time already passed). */
	private void ponHora(TimePicker hora, int minutos) {
		// Calendar.add rolls over the day: at 00:00, minus one gives 23:59, a time later today
		// rather than a passed one, which is why the checks wait with lejosDeMedianoche first.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutos);
		hora.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		hora.setCurrentMinute(c.get(Calendar.MINUTE));
		h.espera(() -> true);
	}

	/** The time checks compare times of today: they are run away from midnight. */
	private static void lejosDeMedianoche() throws InterruptedException {
		// Minute of the day, for example 14:30 gives 14 × 60 + 30 = 870; the loop sleeps in 5 s
		// steps while it is under 2 or over 1430 (23:50), so at 23:55 it waits until 00:02.
		int minuto = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
		while (minuto < 2 || minuto > 23 * 60 + 50) {
			Thread.sleep(5000);
			minuto = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
		}
	}

	private static long horarios(String condicion) {
		// Counts the establecimientoHorario rows that match the raw SQL condition.
		return DatabaseUtils.queryNumEntries(InfoApp.miBDA.getReadableDatabase(), "establecimientoHorario", condicion);
	}

	/** Asks for home delivery of the draft and opens the delivery screen. */
	private PedidoDomicilio aDomicilio(Pedidos p) {
		// Waits until the draft's footer with the delivery radios has been drawn.
		h.espera(() -> lineas(p).findViewById(R.id.rbDomicilio) != null);
		((CompoundButton) lineas(p).findViewById(R.id.rbDomicilio)).performClick();
		h.pulsaMenu(R.id.menuEnviarPedido);
		return h.siguiente();
	}

	/** Chooses a new address on the delivery screen: C/ Nueva 5, Yecla. */
	private void direccionNueva(PedidoDomicilio d) {
		((CompoundButton) d.findViewById(R.id.rbDireccionNueva)).performClick();
		((TextView) d.findViewById(R.id.etDir)).setText("C/ Nueva 5");
		eligeLugar(d, "Murcia", "Yecla");
	}

	/** Chooses shop 4 and sends the order screen, for tomorrow near midnight; returns the summary. */
	private PedidoResumen resumen(Activity a) {
		h.eligeTienda(a, 4);
		h.pulsaMenu(R.id.menuEnviarPedidoTienda);
		// A time near midnight may be taken for tomorrow; that confirmation is accepted when it
		// appears.
		aceptaPedidoParaManana(a);
		return h.siguiente();
	}

	/** Sends the summary's order and returns it as the server got it, its n-th. */
	private JSONObject envia(int n) {
		h.pulsaMenu(R.id.menuEnviarPedido);
		aceptaDialogo(DialogInterface.BUTTON_POSITIVE);
		// n counts from 1: waits until the server holds n orders and returns the last of them.
		h.espera(() -> h.servidor.getPedidos().size() == n);
		return h.servidor.getPedidos().get(n - 1);
	}

	/** Picks the province and the town of the lists the button opens, by name. */
	private void eligeLugar(Activity a, String provincia, String poblacion) {
		// Each button opens a list screen, and the row is chosen there by its name.
		a.findViewById(R.id.btProvincia).performClick();
		eligeFila(h.siguiente(), provincia);
		a.findViewById(R.id.btPoblacion).performClick();
		eligeFila(h.siguiente(), poblacion);
	}

	private void eligeFila(Activity listaLugares, final String nombre) {
		final ListView lista = (ListView) listaLugares.findViewById(R.id.lvProvPobl);
		// Waits until the list has an adapter and the name is among its rows.
		h.espera(() -> lista.getAdapter() != null && posicion(lista, nombre) >= 0);
		int i = posicion(lista, nombre);
		// The click passes the adapter's own id for that row.
		lista.performItemClick(null, i, lista.getAdapter().getItemId(i));
		h.espera(() -> true);
	}

	/**
	 * Builds each row view fresh and compares its tvNombre text; returns -1 when no row has the
	 * name.
	 */
	private static int posicion(ListView lista, String nombre) {
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (texto(lista.getAdapter().getView(i, null, lista), R.id.tvNombre).equals(nombre))
				return i;
		return -1;
	}

	@Test
	public void sinProductosElAvisoYElBorradorSeBorraOPierdeLineas() throws Exception {
		Productos productos = arrancaConPedidos();
		h.pulsaMenu(R.id.menuGenerarPedido);
		// With nothing ticked, the order button only shows the notice.
		assertEquals(productos.getString(R.string.comprobarProductos), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		aceptaDialogo(DialogInterface.BUTTON_NEUTRAL);
		Pedidos p = generaPedido(productos, new int[][] { { 1, 0 }, { 1, 1 } });
		cantidad(p, 0, 0);
		h.espera(() -> lineas(p).getAdapter().getCount() == 2); // la línea que queda y el pie
		h.pulsaMenu(R.id.menuBorrarPedido);
		// Deleting drops the stored draft and hides the delivery choice.
		assertEquals(null, InfoApp.miBDA.getPedidoTemp());
		assertEquals(View.GONE, lineas(p).findViewById(R.id.rgEnvio).getVisibility());
	}

	@Test
	public void pedidoADomicilioEnDireccionNuevaConGastosDeEnvio() throws Exception {
		// Service (2,1) with quantity 2 goes into the draft first.
		cantidad(generaPedido(arrancaConPedidos(), new int[][] { { 2, 1 } }), 0, 2);
		// la cantidad del borrador sigue tras volver al catálogo, que muestra la fila marcada, y añadir otro
		Productos catalogo = h.opcionMenu("Productos");
		ExpandableListView elv = (ExpandableListView) catalogo.findViewById(R.id.elvProducts);
		// Builds the catalogue row of the service already in the draft.
		elv.getExpandableListAdapter().getChildView(2, 1, false, null, elv);
		Pedidos p = generaPedido(catalogo, new int[][] { { 1, 1 } });
		h.espera(() -> lineas(p).getChildCount() >= 3);
		final TextView total = (TextView) lineas(p).findViewById(R.id.tvPrecio);
		// Both lines total 13.0: 13.0 for two of service 44 and 0.0 for service 43, as the sent
		// lines below show.
		h.espera(() -> total.getText().toString().equals("13.0"));
		PedidoDomicilio d = aDomicilio(p);
		direccionNueva(d);
		assertEquals("Yecla", ((TextView) d.findViewById(R.id.btPoblacion)).getText().toString());
		// de vuelta al borrador con la tienda elegida, la pantalla de envío se abre otra vez
		h.eligeTienda(d, 4);
		// Shop 6 changes its postal codes on the server while the order is in progress.
		h.servidor.cambia("establecimientos", 6, "cpostales", new JSONArray("[\"03400\"]"));
		h.atras();
		d = aDomicilio(h.siguiente());
		direccionNueva(d);
		// otra provincia sin elegir población: se pide la dirección, no se guarda la población anterior
		d.findViewById(R.id.btProvincia).performClick();
		// Changing the province without choosing a town leaves the address incomplete.
		eligeFila(h.siguiente(), "Alicante");
		h.eligeTienda(d, 4);
		h.pulsaMenu(R.id.menuEnviarPedidoTienda);
		assertEquals(d.getString(R.string.errorInsDireccion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		aceptaDialogo(DialogInterface.BUTTON_NEUTRAL);
		eligeLugar(d, "Murcia", "Yecla");
		lejosDeMedianoche();
		// One minute ago, so the order is accepted for tomorrow.
		ponHora((TimePicker) d.findViewById(R.id.tpHoraPedido), -1);
		h.eligeTienda(d, 4);
		h.pulsaMenu(R.id.menuEnviarPedidoTienda);
		aceptaDialogo(DialogInterface.BUTTON_POSITIVE);
		PedidoResumen r = h.siguiente();
		assertTrue(d.isFinishing());
		View resumen = r.getWindow().getDecorView();
		// Shipping of 2.5 is added to the 13.0 of the lines: 13.0 + 2.5 = 15.5.
		assertEquals("2.5", texto(resumen, R.id.tvPrecioG));
		assertEquals("15.5", texto(resumen, R.id.tvPrecio));
		assertEquals("C/ Nueva 5", texto(resumen, R.id.tvDirTienda));
		// Resuming must not add the shipping again, so the total stays 15.5.
		h.reanuda();
		assertEquals("15.5", texto(resumen, R.id.tvPrecio));

		JSONObject enviado = envia(1);
		assertEquals(15.5, enviado.getDouble("totalPedido"), 1e-9);
		assertEquals(2.5, enviado.getDouble("gastosEnvio"), 1e-9);
		// 0 marks home delivery.
		assertEquals(0, enviado.getInt("entregarRecoger"));
		assertEquals("C/ Nueva 5", enviado.getString("direccion"));
		// The town goes as its id, 1234, with postal code 30510.
		assertEquals("30510", enviado.getString("cp"));
		assertEquals("1234", enviado.getString("poblacion"));
		assertEquals("44;2.0;13.0$$43;1.0;0.0", lineasEnviadas(enviado));
		// After sending, the app returns to the orders screen.
		assertTrue(h.siguiente() instanceof Pedidos);
	}

	@Test
	public void misDatosLlegaAlServidorYSuDireccionSeOfreceAlPedir() throws Exception {
		h.arranca();
		MisDatos m = h.opcionMenu("Mis datos");
		((TextView) m.findViewById(R.id.etNombre)).setText("Ana Pérez");
		((TextView) m.findViewById(R.id.etTelefono)).setText("968000000");
		((TextView) m.findViewById(R.id.etMovil)).setText("600000000");
		((TextView) m.findViewById(R.id.etDir)).setText("C/ Mayor 1");
		eligeLugar(m, "Murcia", "Jumilla");
		// Picking the town fills in its postal code.
		assertEquals("30520", ((TextView) m.findViewById(R.id.etCp)).getText().toString());
		m.findViewById(R.id.btGuardar).performClick();
		// Saving has finished once the profile holds a non-zero id from the server.
		h.espera(() -> InfoApp.myProfile.getIdPerfil() != 0);
		JSONObject usuario = h.servidor.getUsuario(InfoApp.myProfile.getIdPerfil());
		assertEquals("Ana Pérez", usuario.getString("nombre"));
		assertEquals(1235, usuario.getInt("idPoblacion"));
		// The device profile on the server is linked to the new user.
		assertEquals(usuario.getInt("id"), h.servidor.getPerfil(Anfitrion.ID_DISPOSITIVO).getInt("idPerfilUsuario"));
		assertEquals("C/ Mayor 1", InfoApp.myProfile.getDireccion());
		assertEquals(1235, InfoApp.myProfile.getIdPoblacion());

		// el pedido a domicilio ofrece esta dirección y sus tiendas; un pedido a otra no la cambia para el siguiente
		PedidoDomicilio d = aDomicilio(generaPedido(h.opcionMenu("Productos"), new int[][] { { 1, 0 } }));
		// The saved address is offered as a delivery option.
		assertEquals("C/ Mayor 1", ((TextView) d.findViewById(R.id.rbDireccion)).getText().toString());
		direccionNueva(d);
		// The first order goes to a new address, which must not replace the saved one.
		resumen(d);
		envia(1);
		h.siguiente();
		d = aDomicilio(generaPedido(h.opcionMenu("Productos"), new int[][] { { 1, 0 } }));
		((CompoundButton) d.findViewById(R.id.rbDireccion)).performClick();
		PedidoResumen r = resumen(d);
		assertEquals("C/ Mayor 1", texto(r.getWindow().getDecorView(), R.id.tvDirTienda));
		JSONObject enviado = envia(2);
		// The second order carries the user id, the saved address and its town id 1235.
		assertEquals(usuario.getInt("id"), enviado.getInt("idPerfilUsuario"));
		assertEquals("C/ Mayor 1", enviado.getString("direccion"));
		assertEquals("1235", enviado.getString("poblacion"));

		// tras borrar los datos de la app, el usuario vuelve con el perfil, y sus pedidos con el estado que les da la tienda
		h.servidor.estadoPedido(enviado.getInt("_id"), 2);
		h.borraDatos();
		h.arranca();
		// After the wipe, the start recovers the user profile from the server.
		assertEquals(usuario.getInt("id"), InfoApp.myProfile.getIdPerfil());
		MisDatos datos = h.opcionMenu("Mis datos");
		h.espera(() -> ((TextView) datos.findViewById(R.id.btPoblacion)).getText().toString().equals("Jumilla"));
		assertEquals("Murcia", ((TextView) datos.findViewById(R.id.btProvincia)).getText().toString());
		Pedidos realizados = h.opcionMenu("Pedidos");
		final ListView lista = (ListView) realizados.findViewById(R.id.flPedidosRealizados).findViewById(android.R.id.list);
		h.espera(() -> lista.getAdapter().getCount() == 2);
		View fila = lista.getAdapter().getView(0, null, lista);
		// Status 2 shows as Servido on a green background.
		assertEquals("Servido", texto(fila, R.id.tvEstado));
		assertEquals(R.color.verde_geopromo, shadowOf(fila.findViewById(R.id.tvEstado).getBackground()).getCreatedFromResId());
		// Downloaded orders have no local lines until their detail is opened.
		assertEquals(null, InfoApp.miBDA.getLineasPedido(enviado.getInt("_id")));
		lista.performItemClick(null, 0, enviado.getInt("_id"));
		PedidoDetalle detalle = h.siguiente();
		final ListView lineasDetalle = (ListView) detalle.findViewById(R.id.listaResumen);
		// The detail downloads the order's single line.
		h.espera(() -> lineasDetalle.getAdapter().getCount() == 1);
		assertEquals("Casco", texto(lineasDetalle.getAdapter().getView(0, null, lineasDetalle), R.id.tvServicio));
		assertEquals("39.9", texto(detalle.getWindow().getDecorView(), R.id.tvPrecio));
		// la línea bajada guarda su importe con decimales
		Cursor linea = InfoApp.miBDA.getLineasPedido(enviado.getInt("_id"));
		assertEquals(39.9, linea.getDouble(linea.getColumnIndex("totalLinea")), 1e-9);
		linea.close();
	}

	/** Near midnight the chosen time can fall on the next day: the order is then accepted for tomorrow. */
	private void aceptaPedidoParaManana(Activity a) {
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		// Acts only when the newest dialog is showing with the tomorrow message, so it can be
		// called whether or not the time fell past.
		if (alerta != null && alerta.isShowing() && a.getString(R.string.errorEntregaManana).equals(shadowOf(alerta).getMessage().toString()))
			aceptaDialogo(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * For lines (40, 2, 1098.0) and (42, 1, 39.9) it gives 40;2.0;1098.0$$42;1.0;39.9, since
	 * doubles print with a decimal; an order with no lines gives an empty string.
	 */
	static String lineasEnviadas(JSONObject pedido) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pedido.getJSONArray("lineas").length(); i++) {
			JSONObject l = pedido.getJSONArray("lineas").getJSONObject(i);
			if (i > 0)
				sb.append("$$");
			sb.append(l.getInt("idServicio")).append(";").append(l.getDouble("cantidad")).append(";").append(l.getDouble("totalLinea"));
		}
		return sb.toString();
	}
}
