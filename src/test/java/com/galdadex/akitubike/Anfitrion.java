package com.galdadex.akitubike;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidorws.ServidorWS;

/**
 * The host's part of a run under Robolectric: the replacement server on 127.0.0.1, a device id,
 * a fresh process of the app (its static state and the application's onCreate), and the system's
 * handling of the activities the app starts, finishes and leaves.
 */
public class Anfitrion {

	public static final String ID_DISPOSITIVO = "9774d56d682e549c";

	public final ServidorWS servidor;
	public final String base;
	private final List<ActivityController<? extends Activity>> pila = new ArrayList<ActivityController<? extends Activity>>();
	/** For each activity of the pila, the one that asked for its result and the request code, or null. */
	private final List<Object[]> peticiones = new ArrayList<Object[]>();
	private int servicios;

	public Anfitrion() throws Exception {
		servidor = new ServidorWS(ServidorWS.DATOS);
		base = servidor.arrancar();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ID_DISPOSITIVO);
		reinicia();
	}

	/**
	 * A new process: every static field of the app as its class declares it, then the
	 * application's onCreate, then the server roots (onCreate appends the version folder).
	 */
	public void reinicia() throws Exception {
		if (!pila.isEmpty())
			terminaTareas();
		for (ActivityController<? extends Activity> c : pila)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		pila.clear();
		peticiones.clear();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			; // a new process has no launch pending
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		restauraEstaticos(new File("target/classes"));
		DemoGeoApplication app = (DemoGeoApplication) RuntimeEnvironment.getApplication();
		for (Field f : DemoGeoApplication.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.set(app, null);
			}
		}
		app.onCreate();
		InfoApp.raizweb = base + "webservices_" + Utilidades.versionFolder(InfoApp.APP_VERSION_NAME) + "/";
		String fotos = base + "gestor/fotos/";
		InfoApp.rutaOfertas = InfoApp.rutaProductos = InfoApp.rutaCategorias = InfoApp.rutaTrabajos = InfoApp.rutaCatTrabajos = fotos;
	}

	/** The user clears the app's data (its database and settings), as after a reinstall; then a new process. */
	public void borraDatos() throws Exception {
		terminaTareas();
		InfoApp.miBDA.close();
		File bd = RuntimeEnvironment.getApplication().getDatabasePath("demogeo");
		for (File f : bd.getParentFile().listFiles())
			f.delete();
		for (String prefs : new String[] { InfoApp.config, "com.google.android.gcm" })
			RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
		reinicia();
	}

	/** Ends the run once the app's queued web-service tasks are done, so none reaches the next run. */
	public void cierra() {
		terminaTareas();
		servidor.parar();
	}

	/** Lets the app's queued web-service tasks end and deliver their results. */
	private void terminaTareas() {
		final boolean[] hecho = { false };
		AsyncTask.SERIAL_EXECUTOR.execute(() -> hecho[0] = true);
		espera(() -> hecho[0]);
	}

	/** The device's position fix, as its GPS and network providers give it. */
	public void posicion(double latitud, double longitud) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String proveedor : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fijo = new Location(proveedor);
			fijo.setLatitude(latitud);
			fijo.setLongitude(longitud);
			fijo.setAccuracy(10);
			fijo.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(proveedor, true);
			shadowOf(lm).setLastKnownLocation(proveedor, fijo);
		}
	}

	/** Starts the app from its launcher entry and returns the screen it reaches after Splash. */
	public Activity arranca() {
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		lanza(lanzador);
		return siguiente();
	}

	/** Opens the activity of the intent, as the system does: the screen in front is paused first. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T lanza(Intent intent) {
		ActivityController<? extends Activity> anterior = pila.isEmpty() ? null : pila.get(pila.size() - 1);
		Object[] peticion = null;
		ShadowActivity.IntentForResult paraResultado = anterior == null ? null : shadowOf(anterior.get()).peekNextStartedActivityForResult();
		if (paraResultado != null && paraResultado.intent.filterEquals(intent)) {
			shadowOf(anterior.get()).getNextStartedActivityForResult();
			peticion = new Object[] { anterior.get(), paraResultado.requestCode };
		}
		if (anterior != null && !anterior.get().isFinishing())
			anterior.pause();
		try {
			Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(clase, intent).setup();
			pila.add(c);
			peticiones.add(peticion);
			if (anterior != null && !anterior.get().isFinishing())
				anterior.stop();
			recoge();
			return (T) c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next activity the app asks to start and opens it. */
	public <T extends Activity> T siguiente() {
		final Intent[] siguiente = new Intent[1];
		espera(new BooleanSupplier() {
			public boolean getAsBoolean() {
				siguiente[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return siguiente[0] != null;
			}
		});
		return lanza(siguiente[0]);
	}

	/** The intent of the next activity the app asked to start, without opening it, or null. */
	public Intent pedida() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen in front. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T frente() {
		recoge();
		return pila.isEmpty() ? null : (T) pila.get(pila.size() - 1).get();
	}

	/** The back key on the screen in front. */
	public void atras() {
		Activity a = frente();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		recoge();
	}

	/** The device turns: the screen in front is created again with its saved state; returns the new one. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T gira() {
		ActivityController<? extends Activity> c = pila.get(pila.size() - 1).recreate();
		recoge();
		return (T) c.get();
	}

	/** The screen in front leaves and comes back (its onPause and onResume), as with the screen turned off and on. */
	public void reanuda() {
		pila.get(pila.size() - 1).pause().resume();
		recoge();
	}

	/** A push message from the push service, as its intent reaches the app's GCMIntentService. */
	public void entregaPush(Bundle datos) {
		Intent mensaje = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(datos);
		mensaje.setClassName(RuntimeEnvironment.getApplication(), GCMIntentService.class.getName());
		arrancaServicio(mensaje);
	}

	@SuppressWarnings("unchecked")
	private void arrancaServicio(Intent intent) {
		try {
			Class<? extends Service> clase = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(clase, intent).create().startCommand(0, ++servicios);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Destroys the finished activities, starts the services asked for, and resumes the activity left in front. */
	private void recoge() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent servicio;
		while ((servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			arrancaServicio(servicio);
		boolean cerrada = false;
		for (int i = pila.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = pila.get(i);
			if (c.get().isFinishing()) {
				c.pause().stop().destroy();
				pila.remove(i);
				Object[] peticion = peticiones.remove(i);
				Activity llamante = peticion == null ? null : (Activity) peticion[0];
				if (llamante != null && !llamante.isFinishing() && shadowOf(c.get()).getResultIntent() != null)
					shadowOf(llamante).callOnActivityResult((Integer) peticion[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				cerrada = true;
			}
		}
		if (cerrada && !pila.isEmpty()) {
			ActivityController<? extends Activity> c = pila.get(pila.size() - 1);
			c.start().resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects the options-menu item of the screen in front (android.R.id.home for the home button). */
	public boolean pulsaMenu(int id) {
		Activity a = frente();
		boolean hecho;
		if (id == android.R.id.home) {
			hecho = a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
		} else {
			RoboMenu menu = new RoboMenu(a);
			a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
			assertNotNull("no hay opción de menú " + a.getResources().getResourceEntryName(id), menu.findItem(id));
			hecho = a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		}
		recoge();
		return hecho;
	}

	/**
	 * Opens a side-menu option by its name from the screen in front, once the menu stored on the
	 * device has it (a screen's side menu is built when the screen opens).
	 */
	public <T extends Activity> T opcionMenu(final String nombre) {
		espera(() -> posicion(opciones(), nombre) >= 0);
		if (posicion(menuLateral(frente()), nombre) < 0) {
			menuLateral(frente()).performItemClick(null, 0, 0);
			siguiente();
		}
		ListView menu = menuLateral(frente());
		menu.performItemClick(null, posicion(menu, nombre), 0);
		return siguiente();
	}

	public static ListView menuLateral(Activity a) {
		return (ListView) ((ViewGroup) a.findViewById(R.id.frame)).findViewById(android.R.id.list);
	}

	private static List<String> opciones() {
		List<String> nombres = new ArrayList<String>();
		Cursor c = InfoApp.miBDA.getOpcionesMenu();
		while (c != null && !c.isAfterLast()) {
			nombres.add(c.getString(c.getColumnIndex("nombre")));
			c.moveToNext();
		}
		if (c != null)
			c.close();
		return nombres;
	}

	private static int posicion(List<String> nombres, String nombre) {
		return nombres.indexOf(nombre);
	}

	private static int posicion(ListView menu, String nombre) {
		List<String> nombres = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			nombres.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.row_title)).getText().toString());
		return nombres.indexOf(nombre);
	}

	/** Chooses the shop in the order screen's shop spinner. */
	public void eligeTienda(Activity a, final int idEstablecimiento) {
		final Spinner tiendas = (Spinner) a.findViewById(R.id.spEstablecimientos);
		espera(() -> {
			for (int i = 0; i < tiendas.getAdapter().getCount(); i++)
				if (((com.galdadex.akitubike.db.DatosEstablecimientoDB) tiendas.getAdapter().getItem(i)).getIdEstablecimiento() == idEstablecimiento) {
					tiendas.setSelection(i);
					return true;
				}
			return false;
		});
		espera(() -> InfoApp.pedido.getEstablecimiento() == idEstablecimiento);
	}

	/** Runs the main looper until the condition holds, while the app's background work goes on. */
	public void espera(BooleanSupplier condicion) {
		long limite = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < limite) {
			recoge();
			if (condicion.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("La condición no se cumplió a tiempo");
	}

	/**
	 * Gives every static field of the app's classes the value its class declares, as a new process
	 * would, by loading a second copy of each class from the build output and reading its fields.
	 */
	private static void restauraEstaticos(final File clases) throws Exception {
		final ClassLoader sandbox = Anfitrion.class.getClassLoader();
		ClassLoader copia = new ClassLoader(sandbox) {
			@Override
			protected Class<?> loadClass(String nombre, boolean resolver) throws ClassNotFoundException {
				if (!nombre.startsWith("com.galdadex.akitubike."))
					return super.loadClass(nombre, resolver);
				synchronized (getClassLoadingLock(nombre)) {
					Class<?> c = findLoadedClass(nombre);
					if (c == null) {
						try {
							byte[] bytes = Files.readAllBytes(new File(clases, nombre.replace('.', '/') + ".class").toPath());
							c = defineClass(nombre, bytes, 0, bytes.length);
						} catch (IOException e) {
							throw new ClassNotFoundException(nombre, e);
						}
					}
					return c;
				}
			}
		};
		List<String> nombres = new ArrayList<String>();
		listaClases(new File(clases, "com/galdadex/akitubike"), "com.galdadex.akitubike", nombres);
		for (String nombre : nombres) {
			Class<?> actual = Class.forName(nombre, false, sandbox);
			Class<?> original = Class.forName(nombre, true, copia);
			for (Field f : actual.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic())
					continue;
				Field fo = original.getDeclaredField(f.getName());
				fo.setAccessible(true);
				f.setAccessible(true);
				Object valor = fo.get(null);
				boolean copiable = valor == null || f.getType().isPrimitive() || valor instanceof String || valor instanceof Number || valor instanceof Boolean;
				f.set(null, copiable ? valor : null);
			}
		}
	}

	private static void listaClases(File dir, String paquete, List<String> nombres) {
		File[] ficheros = dir.listFiles();
		if (ficheros == null)
			return;
		for (File f : ficheros) {
			if (f.isDirectory())
				listaClases(f, paquete + "." + f.getName(), nombres);
			else if (f.getName().endsWith(".class") && !f.getName().equals("R.class") && !f.getName().startsWith("R$"))
				nombres.add(paquete + "." + f.getName().substring(0, f.getName().length() - 6));
		}
	}
}
