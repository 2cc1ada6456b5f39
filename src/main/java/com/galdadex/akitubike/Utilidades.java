/*
 * Static helpers shared by the whole app. They cover start-up (copying a bundled SQLite database
 * out of assets, then loading the user profile into InfoApp.myProfile), and reading and writing
 * one private SharedPreferences file named by InfoApp.config. They also cover date parsing and
 * arithmetic with SimpleDateFormat, dialogs and toasts, sharing through other apps, map points,
 * layout sizing and notifications. Nearly every method reads the global InfoApp.miContexto, so it
 * must be set before any call. inicializaBDA must run before initializeDatabase can find its
 * paths, and inicializaPerfil needs InfoApp.miBDA already open.
 */
package com.galdadex.akitubike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.WazaBe.HoloEverywhere.app.ProgressDialog;
import com.galdadex.akitubike.db.DatosMapaDB;
import com.galdadex.akitubike.db.DatosUsuarioDB;
import com.galdadex.akitubike.db.HilosWS;
import com.galdadex.akitubike.db.Yecla33db;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.maps.model.LatLng;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no instance state: the only fields are static database names, and every other piece of
 * shared state lives in InfoApp.
 */
public class Utilidades {
	
	/**
	 * Name of the database file in the app's databases directory, and also the prefix of the
	 * per-language asset it is copied from.
	 */
	private static String DB_NAME = "demogeo"; //Nombre BDA
	/**
	 * Assigned only by inicializaBDA, with a trailing slash, so initializeDatabase and
	 * copyDatabase depend on that method having run first.
	 */
	private static String DB_PATH; //Directorio de bases de datos de la app (Context.getDatabasePath)
	/**
	 * Asset to copy the database from: for example "demogeo_en" when InfoApp.idioma is "en" and
	 * that asset exists, otherwise "demogeo_es".
	 */
	private static String DB_NAME_ID;
	
	/**
	 * Acts only the first time, while no profile exists. The profile is then loaded for the user
	 * id stored under "usuario", which is 0 when none has been saved.
	 */
	public static void inicializaEntorno(Context contexto) {
		if (InfoApp.myProfile == null) {
			InfoApp.myProfile = new DatosUsuarioDB();
			Utilidades.inicializaPerfil(Utilidades.getUsuarioConf());
		}
	}

	/**
	 * Picks the language asset, copies it into place if no database file exists yet, and only then
	 * builds the helper, so the helper opens the copied file.
	 */
	public static Yecla33db inicializaBDA() {	
		//Creamos la base de datos en caso de no existir y abrimos una conexion con la BDA
		DB_PATH = InfoApp.miContexto.getDatabasePath(DB_NAME).getParent() + "/";
		DB_NAME_ID = DB_NAME+"_"+InfoApp.idioma;
		try {
			// Opening and at once closing the asset only tests that it exists. A missing language
			// asset throws IOException and falls back to the Spanish one.
			InfoApp.miContexto.getAssets().open(DB_NAME_ID).close();
		} catch (IOException e1) {
			DB_NAME_ID = DB_NAME + "_es";
		} 
		//Crear las Base de Datos de la aplicacion
		initializeDatabase();
		// The helper is opened with DB_NAME, the copied file's name, not the per-language asset
		// name, and with version 9.
		return new Yecla33db(InfoApp.miContexto, DB_NAME, null, 9);
	}
	
	/**
	 * Fills InfoApp.myProfile from up to four cursors. Columns are read without moving the cursors
	 * first, so each cursor returned by InfoApp.miBDA must already sit on a row.
	 */
	public static void inicializaPerfil(int idPerfilCiego) {
		Cursor cursorPerfilCiego = null;
		Cursor cConfPush = null;
		Cursor cPerfilUsuario = null;
		Cursor cPerfilDir = null;
		
		if (InfoApp.myProfile == null)
			InfoApp.myProfile = new DatosUsuarioDB();
		// A null cursor means no stored profile row. The else branch then sets only the
		// blind-profile id and the device id.
		cursorPerfilCiego = InfoApp.miBDA.getPerfilCiego(idPerfilCiego);
		if (cursorPerfilCiego != null) {
			InfoApp.myProfile.setIdPerfilCiego(cursorPerfilCiego.getInt(cursorPerfilCiego.getColumnIndex("_id")));
			InfoApp.myProfile.setIdDispositivo(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("idDispositivo")));
			InfoApp.myProfile.setIdioma(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("idIdioma")));
			InfoApp.myProfile.setIdPush(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("idPush")));
			InfoApp.myProfile.setGeoPoint(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("geoPoint")));
			InfoApp.myProfile.setFechaPosicion(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("fechaPosicion")));
			InfoApp.myProfile.setIdPerfil(cursorPerfilCiego.getInt(cursorPerfilCiego.getColumnIndex("idPerfilUsuario")));
			InfoApp.myProfile.setLatitud(cursorPerfilCiego.getDouble(cursorPerfilCiego.getColumnIndex("latitud")));
			InfoApp.myProfile.setLongitud(cursorPerfilCiego.getDouble(cursorPerfilCiego.getColumnIndex("longitud")));
			InfoApp.myProfile.setCodAviso(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("codAviso")));
			
			cConfPush = InfoApp.miBDA.getConfPush(idPerfilCiego);
			// Walks every push-configuration row; the loop stops at a null cursor or after the
			// last row.
			while (cConfPush != null && !cConfPush.isAfterLast()) {
				// Rows whose idTipoPush matches none of the three cases are skipped.
				switch (cConfPush.getInt(cConfPush.getColumnIndex("idTipoPush"))) {
					case InfoApp.TIPOPUSHOFERTA: {
						int recibir = cConfPush.getInt(cConfPush.getColumnIndex("recibir"));
						InfoApp.myProfile.setPushOferta(recibir);
						// Mirrors the flag into preferences as a boolean, where only 1 counts as
						// true: a stored 2 would be saved as false.
						Utilidades.setBooleanConf("pushOferta", (recibir==1?true:false));
						break;
					}
					case InfoApp.TIPOPUSHPEDIDO: {
						int recibir = cConfPush.getInt(cConfPush.getColumnIndex("recibir"));
						InfoApp.myProfile.setPushPedido(recibir);
						Utilidades.setBooleanConf("pushPedido", (recibir==1?true:false));
						break;
					}
					case InfoApp.TIPOPUSHAVISOS: {	
						int recibir = cConfPush.getInt(cConfPush.getColumnIndex("recibir"));
						InfoApp.myProfile.setPushAviso(recibir);
						Utilidades.setBooleanConf("pushAviso", (recibir==1?true:false));
						break;
					}
				}	    					
				cConfPush.moveToNext();
			}
			
		} else {
			// Without a stored row, the id saved under "usuario" and the device's ANDROID_ID stand
			// in.
			InfoApp.myProfile.setIdPerfilCiego(Utilidades.getUsuarioConf());
			InfoApp.myProfile.setIdDispositivo(Utilidades.getIdDispositivo());
		}
		
		// An idPerfil of 0 means there is no registered user profile, so the user and address
		// lookups are skipped.
		if (InfoApp.myProfile.getIdPerfil() != 0) {
			cPerfilUsuario = InfoApp.miBDA.getPerfilUsuario(InfoApp.myProfile.getIdPerfil());
			if (cPerfilUsuario != null) {
				InfoApp.myProfile.setNombre(cPerfilUsuario.getString(cPerfilUsuario.getColumnIndex("nombre")));
				InfoApp.myProfile.setTelefono(cPerfilUsuario.getString(cPerfilUsuario.getColumnIndex("telefono")));
				InfoApp.myProfile.setMovil(cPerfilUsuario.getString(cPerfilUsuario.getColumnIndex("movil")));
				InfoApp.myProfile.setBloqueado(cPerfilUsuario.getInt(cPerfilUsuario.getColumnIndex("bloqueado")));
			}
			cPerfilDir = InfoApp.miBDA.getDirUsuario(InfoApp.myProfile.getIdPerfil());
			if (cPerfilDir != null) {
				InfoApp.myProfile.setDireccion(cPerfilDir.getString(cPerfilDir.getColumnIndex("direccion")));
				InfoApp.myProfile.setCp(cPerfilDir.getString(cPerfilDir.getColumnIndex("cp")));
				InfoApp.myProfile.setIdPoblacion(cPerfilDir.getInt(cPerfilDir.getColumnIndex("idPoblacion")));
			}
		}
		// Each cursor is closed only if it was actually opened, since some stay null depending on
		// the branches taken.
		if (cursorPerfilCiego != null)
			cursorPerfilCiego.close();
		if (cConfPush != null)
			cConfPush.close();
		if (cPerfilUsuario != null)
			cPerfilUsuario.close();
		if (cPerfilDir != null)
			cPerfilDir.close();
	}
	
    /**
     * Returns 0 when the package lookup fails, after showing the error as a short toast.
     */
    public static int appVersion() {
        int versionCode = 0;

        try {
			PackageInfo pinfo = InfoApp.miContexto.getPackageManager().getPackageInfo(InfoApp.miContexto.getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
        return versionCode;
    }
    
    /**
     * Returns "" on a failed lookup, after the same toast.
     */
    public static String appVersionName() {
        String versionName = "";

        try {
			PackageInfo pinfo = InfoApp.miContexto.getPackageManager().getPackageInfo(InfoApp.miContexto.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
        return versionName; 
    }
    
    //Devuelve "mayor.menor" de la version completa, o "" si no tiene punto
    public static String versionFolder(String versionCompleta) {
    	String versionFolder = "";
    	
    	try {
	    	// Example: "1.2.3" splits into "1" and "2.3", the right part is cut at its next dot to
	    	// "2", giving "1.2". An input like "7" with no dot returns "".
	    	int pos = versionCompleta.indexOf(".");
	    	if (pos != -1) {
	    		String parteIzquierda = versionCompleta.substring(0, pos);
	    		String parteDerecha = versionCompleta.substring(pos + 1);
	    		pos = parteDerecha.indexOf(".");
	    		if (pos != -1)
	    			parteDerecha = parteDerecha.substring(0, pos);
	    		versionFolder = parteIzquierda+"."+parteDerecha;
	    	}
    	} catch (IndexOutOfBoundsException e) {
    		e.printStackTrace();
    	}
        return versionFolder; 
    }
    
    /**
     * Looks the package up by the context's own package name and returns the name from the result,
     * or "" if the lookup fails.
     */
    public static String appPackage() {
    	String packageName = "";
    	
    	try {
			PackageInfo pinfo = InfoApp.miContexto.getPackageManager().getPackageInfo(InfoApp.miContexto.getPackageName(), 0);
			packageName = pinfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
    	return packageName; 
    }
    
    /**
     * Two-letter language code of the device's default locale, such as "es".
     */
    public static String idiomaDispositivo() {
    	String idioma = Locale.getDefault().getLanguage();
    	return idioma;
    }
    
    /**
     * moneda must be an ISO 4217 code such as "EUR", or Currency.getInstance throws
     * IllegalArgumentException. The symbol comes out in the default locale's form.
     */
    public static String simboloMoneda(String moneda) {
    	Currency monedaEstabl = Currency.getInstance(moneda);
    	return monedaEstabl.getSymbol();
    }

	/**
	 * Opens a handler for a tel: URI only when the SIM is ready; any other SIM state shows a long
	 * toast instead.
	 */
	public static void llamarTelefono(Context contexto, String telefono) {
		//Comprobar disponibilidad de la SIM
		try {
			TelephonyManager telManager = (TelephonyManager) contexto.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse("tel:"+telefono));
				contexto.startActivity(callIntent);	
			} else mensajeToast(contexto, contexto.getResources().getString(R.string.errorSIM), false);
		} catch (ActivityNotFoundException e) {
			// Reached when no installed activity can handle the tel: intent.
			Utilidades.mensajeToast(contexto,contexto.getResources().getString(R.string.errorLlamada), true);
		}
	}
    
    /**
     * All preference setters here use commit, which writes synchronously, so the value is on disk
     * when the call returns.
     */
    public static void setStringConf (String nombre, String valor) {    	
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putString(nombre, valor);
        editor.commit();
    }
    
    public static String getStringConf(String nombre) {
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
    	// Returns "" for a key that was never stored.
    	return prefs.getString(nombre, "");
    }

    public static void setBooleanConf (String nombre, Boolean valor) {    	
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putBoolean(nombre, valor);
        editor.commit();
    }
    
    public static Boolean getBooleanConf(String nombre, Boolean defecto) {
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
    	// defecto is returned when the key is missing.
    	return prefs.getBoolean(nombre, defecto);
    }

    /**
     * Stores the string as given, under the key "fechaComprobacion", without checking its format.
     */
    public static void setFechaComprobacion(String fecha) {    	
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putString("fechaComprobacion", fecha);
        editor.commit();
    }
    
    public static String getFechaComprobacion() {
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
    	// "" means no check time has been stored yet.
    	String fecha = prefs.getString("fechaComprobacion", "");
    	return fecha;
    }
    
    /**
     * True once the rating counter reaches 5. The locked value -1 never reaches it, so a locked
     * counter always gives false.
     */
    public static Boolean mostrarValoracion() {
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
    	if (prefs.getInt("valoracion", 0) >= 5)
    		return true;
    	else return false;
    }
    
    //Parametro == 1 suma uno al contador de valoracion
    //Cualquier otro valor sustituye al contador
    //Si el contador vale -1 ya no se modifica
    public static void modificaValoracion(int valor) {
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
    	int ant = prefs.getInt("valoracion", 0);
    	// Example: with a counter of 3, passing 1 stores 4, passing 0 stores 0, and passing -1
    	// locks it so that every later call does nothing.
    	if (ant != -1) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (valor == 1)
    			editor.putInt("valoracion",ant+1);
    		else editor.putInt("valoracion", valor);
    		editor.commit();
    	}
    }
    
    /**
     * Builds the photo folder as base route + company id + folder for the given type. An unknown
     * tipo returns "".
     */
    public static String rutaFotos(int tipo) {
    	String ruta = "";
    	switch (tipo) {
			case InfoApp.OFERTA: //Oferta
				ruta = InfoApp.rutaOfertas+InfoCliente.idEmpresa+InfoApp.carpetaOfertas;
				break;
			case InfoApp.PRODUCTO: //Producto
				ruta = InfoApp.rutaProductos+InfoCliente.idEmpresa+InfoApp.carpetaProductos;
				break;
			case InfoApp.CATEGORIA: //Categoria
				ruta = InfoApp.rutaCategorias+InfoCliente.idEmpresa+InfoApp.carpetaCategorias;
				break;
			case InfoApp.TRABAJO: //Trabajo
				ruta = InfoApp.rutaTrabajos+InfoCliente.idEmpresa+InfoApp.carpetaTrabajos;
				break;
			case InfoApp.CATEGORIA_TRABAJO: //Categoria Trabajo
				ruta = InfoApp.rutaCatTrabajos+InfoCliente.idEmpresa+InfoApp.carpetaCatTrabajos;
				break;
    	}
    	return ruta; 
    }
	
	public static void enviarCorreo(Context contexto, String email) {
		final String[] emailAddress = { email };
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// Only the recipient is filled in; subject and body are left to the chosen mail app.
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddress);
		// The chooser lists every app that handles ACTION_SEND, with R.string.email as its title.
		contexto.startActivity(Intent.createChooser(emailIntent, contexto.getResources().getString(R.string.email)));
	}

	//Copia la BDA desde assets si todavia no existe en DB_PATH
	public static void initializeDatabase() {
		try {
			boolean initialiseDatabase = false;
			
			// Only existence is tested, so an existing database file is never replaced, even when
			// the bundled asset differs.
			File file = new File(DB_PATH+DB_NAME);
			if (!file.exists())
				initialiseDatabase = true;
			
			if (initialiseDatabase) {
				copyDatabase();
			}
		}
		catch (IOException e) {
			// The IOException becomes an unchecked Error, which callers do not catch.
			throw new Error("Error copying database");
		}
	}

	//Copys our sqlite database from assets to application databases directory
	private static void copyDatabase() throws IOException {
		//Crear una ruta_bda/databases
		File dir = new File(DB_PATH);
		// mkdir creates only the last directory level, so the app's data directory above it must
		// already exist.
		if(!dir.exists())
			dir.mkdir();

		//open local db as inputstream
		InputStream input = InfoApp.miContexto.getAssets().open(DB_NAME_ID);

		//open empty db
		String outFileName = DB_PATH+DB_NAME;
		OutputStream output = new FileOutputStream(outFileName);

		//transfer byte by byte
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop. Writing only length bytes
		// keeps a short final chunk from being padded.
		while((length=input.read(buffer))>0) {
			output.write(buffer,0,length);
		}

		//close streams
        output.flush();
		output.close();
		input.close();
	}
	
	/**
	 * Returns 0 for a key that was never stored.
	 */
	public static int getIntConf(String campo) {    	
        SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        return prefs.getInt(campo, 0);
    }
	
    public static void setIntConf (String campo, int valor) {    	
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putInt(campo, valor);
        editor.commit();
    }
    
    /**
     * 0 means no user id has been saved; inicializaEntorno and inicializaPerfil both read this
     * value.
     */
    public static int getUsuarioConf() {
        SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
    	return prefs.getInt("usuario", 0);
    }
    
    public static void setUsuarioConf(int usuario) {    	
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putInt("usuario", usuario);
        editor.commit();
    }
    
	public static String getIdDispositivo() {
		 // Settings.Secure.ANDROID_ID, the per-device identifier the system provides.
		 String android_id = Settings.Secure.getString(InfoApp.miContexto.getContentResolver(),Settings.Secure.ANDROID_ID); 
		 return android_id;
	}

    /**
     * 0 when no service has been selected yet.
     */
    public static int getServicioSelConf() {
        SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
    	return prefs.getInt("servicioSel", 0);
    }
    
    //Guardar el ID del servicio seleccionado
    public static void setServicioSelConf(int servicioSel) {    	
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putInt("servicioSel", servicioSel);
        editor.commit();
    }
    
    /**
     * 0 when no offer has been selected yet.
     */
    public static int getOfertaSelConf() {
        SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
    	return prefs.getInt("ofertaSel", 0);
    }
    
    //Guardar el ID de la oferta seleccionada
    public static void setOfertaSelConf(int ofertaSel) {    	
    	SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putInt("ofertaSel", ofertaSel);
        editor.commit();
    }

    /**
     * Every text argument is a string resource id. With dosBotones false only a neutral button is
     * shown, labelled with positivo, and negativo is not used. One listener serves every button
     * and tells them apart by the which argument. The dialog is already showing when it is
     * returned.
     */
    public static DialogInterface mostrarAlert(Context contexto, DialogInterface.OnClickListener listener, int titulo, int mensaje, int positivo, int negativo, Boolean dosBotones) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setTitle(contexto.getResources().getString(titulo));
		builder.setMessage(contexto.getResources().getString(mensaje));

		if (dosBotones) { 
			builder.setPositiveButton(contexto.getResources().getString(positivo),listener);
			builder.setNegativeButton(contexto.getResources().getString(negativo),listener);
		}
		else builder.setNeutralButton(contexto.getResources().getString(positivo),listener);
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
    }

    /**
     * Same as mostrarAlert, except that the message is literal text rather than a resource id.
     */
    public static DialogInterface mostrarAlertDatosCalc(Context contexto, DialogInterface.OnClickListener listener,
														int titulo, String mensaje, int positivo,
														int negativo, Boolean dosBotones) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setTitle(contexto.getResources().getString(titulo));
		builder.setMessage(mensaje);

		if (dosBotones) {
			builder.setPositiveButton(contexto.getResources().getString(positivo), listener);
			builder.setNegativeButton(contexto.getResources().getString(negativo), listener);
		}
		else builder.setNeutralButton(contexto.getResources().getString(positivo), listener);
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
    }

    /**
     * Always shows three buttons and the launcher icon, all routed to the same listener.
     */
    public static DialogInterface mostrarAlert3btn(Context contexto, DialogInterface.OnClickListener listener, int titulo, int mensaje, int positivo, int negativo, int neutro) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setTitle(contexto.getResources().getString(titulo));
		builder.setMessage(contexto.getResources().getString(mensaje));
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton(contexto.getResources().getString(positivo),listener);
		builder.setNegativeButton(contexto.getResources().getString(negativo),listener);
		builder.setNeutralButton(contexto.getResources().getString(neutro),listener);		
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
    }

    /**
     * Literal-text version of mostrarAlert3btn.
     */
    public static DialogInterface mostrarAlert3btnStr(Context contexto, DialogInterface.OnClickListener listener, String titulo, String mensaje, String positivo, String negativo, String neutro) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setTitle(titulo);
		builder.setMessage(mensaje);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton(positivo, listener);
		builder.setNegativeButton(negativo, listener);
		builder.setNeutralButton(neutro, listener);		
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
    }
    
    public static void mensajeToast(Context contexto, String texto, Boolean duracionCorta) {
    	int duracion = Toast.LENGTH_SHORT;
    	// duracionCorta true gives LENGTH_SHORT and false gives LENGTH_LONG.
    	if (!duracionCorta) duracion = Toast.LENGTH_LONG;

        Toast.makeText(contexto, texto, duracion).show();
    }
    
    public static String formateaFecha (String inputString, Boolean conZona, String outputString, String valor) {
    	SimpleDateFormat inputFormat =  new SimpleDateFormat(inputString);
    	// conZona affects only parsing: the input is read as UTC, while output uses the device
    	// zone. So an input of 12:00 prints as 13:00 on a device at UTC+1.
    	if (conZona) inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    	SimpleDateFormat outputFormat = new SimpleDateFormat(outputString);
    	Date parsed = null;

        try {
    		try {
				parsed = inputFormat.parse(valor);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		// When the value does not parse, parsed stays null and an empty string is returned.
		return parsed == null ? "" : outputFormat.format(parsed);
    }
    
    /**
     * Formats the current moment in the device's default time zone.
     */
    public static String fechaHoy(String output) {
    	Calendar cal = new GregorianCalendar();
    	Date fecha = cal.getTime();
    	SimpleDateFormat df = new SimpleDateFormat(output);
    	String fechaFormateada = df.format(fecha);
    	return fechaFormateada;
    }
    
    /**
     * True when the moment in sFecha plus 15 minutes is not after now. A time 20 minutes ago gives
     * true; a time 10 minutes ago gives false, because it lands 5 minutes in the future.
     */
    public static Boolean fechaAnterior(String sFecha) {
    	// The input must match this fixed pattern, whatever format the caller uses elsewhere.
    	SimpleDateFormat fechaIntro = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date fecha = null;
    	
    	try {
			fecha = fechaIntro.parse(sFecha);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

    	Date fechaActual = new Date();
    	
    	Calendar c = Calendar.getInstance();
    	c.setTime(fecha);
    	c.add(Calendar.MINUTE, 15);
    	fecha = c.getTime();
    	
    	if (fecha.compareTo(fechaActual) <= 0)
    		return true;
    	else return false;
    }
    
    //Devuelve -1 si es menor fechaStr1
    //0 si son iguales
    //1 si es mayor fechaStr1
    public static int comparaFechas(String fechaStr1, String fechaStr2, String inputFormat) {
    	// If either string fails to parse, the result stays 0, the same as for two equal times.
    	Date fecha1 = strToDate(fechaStr1, inputFormat);
    	Date fecha2 = strToDate(fechaStr2, inputFormat);
    	int res = 0;
    	if ((fecha1 != null) && (fecha2 != null)) {
    		res = fecha1.compareTo(fecha2);
    	}   	
    	return res;
    }
    
    /**
     * Returns null when fechaStr does not match inputFormat.
     */
    public static Date strToDate(String fechaStr, String inputFormat) {
    	SimpleDateFormat formatStr = new SimpleDateFormat(inputFormat);
    	Date fecha = null;
    	try {
			fecha = formatStr.parse(fechaStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	return fecha;
    }
    
    /**
     * Today at the given hour and minute, with seconds and milliseconds taken from the current
     * time. Calendar is lenient, so an hora of 25 rolls into the next day.
     */
    public static String fechaMashora(int hora, int minutos, String formato) {
    	Calendar cal = new GregorianCalendar();
    	cal.set(Calendar.HOUR_OF_DAY, hora);
    	cal.set(Calendar.MINUTE, minutos);
    	Date fecha = cal.getTime();
    	SimpleDateFormat df = new SimpleDateFormat(formato);
    	String sFecha = df.format(fecha);
    	return sFecha;
    }

    /**
     * The current time moved by minutos; a negative value moves it into the past.
     */
    public static String fechaActualMas(String formato, int minutos) {
    	Calendar cal = new GregorianCalendar();
    	cal.add(Calendar.MINUTE, minutos);
    	cal.add(Calendar.HOUR_OF_DAY, 0);

    	Date fecha = cal.getTime();
    	SimpleDateFormat df = new SimpleDateFormat(formato);
    	String sFecha = df.format(fecha);
    	return sFecha;
    }
    
    /**
     * Sets the hour and minute on today, then adds one day, so the result is tomorrow at that
     * time.
     */
    public static String fechaMasUnDia(int hora, int minutos, String formato) {
    	Calendar cal = new GregorianCalendar();
    	cal.set(Calendar.HOUR_OF_DAY, hora);
    	cal.set(Calendar.MINUTE, minutos);
    	cal.add(Calendar.DAY_OF_MONTH, 1);
    	Date fecha = cal.getTime();
    	SimpleDateFormat df = new SimpleDateFormat(formato);
    	String sFecha = df.format(fecha);
    	return sFecha;
    }
    
    /**
     * Parses and reformats with the same pattern. For example "10:50" with "HH:mm" plus 15 gives
     * "11:05". A parse failure shows a toast and returns "".
     */
    public static String fechaMas(String fechaInput, String formato, int minutos) {
    	String sFecha = "";
    	try {
			SimpleDateFormat sdf = new SimpleDateFormat(formato);
	    	Calendar cal = new GregorianCalendar();
	    	cal.setTime(sdf.parse(fechaInput));
	       	cal.add(Calendar.MINUTE, minutos);
	    	cal.add(Calendar.HOUR_OF_DAY, 0);
	    	Date fecha = cal.getTime();
	    	SimpleDateFormat df = new SimpleDateFormat(formato);
	    	sFecha = df.format(fecha);
		} catch (ParseException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
    	return sFecha;
    }

    /**
     * The argument is milliseconds since the epoch, formatted in the default time zone to the
     * second.
     */
    public static String intToDateTime(long marcaTemporal) {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         
    	Date resultdate = new Date(marcaTemporal);
        String sFecha = sdf.format(resultdate);
        return sFecha;
    }
    
    /**
     * Hour from 0 to 23, read with Date.getHours in the default time zone; returns -1 when the
     * string does not parse.
     */
    public static int getHora(String fecha, String formatoFecha) {
    	int hora = -1;
    	
    	SimpleDateFormat df = new SimpleDateFormat(formatoFecha);
    	Date dFecha;
		try {
			dFecha = df.parse(fecha);
	    	hora = dFecha.getHours();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return hora;
    }

    /**
     * Minute from 0 to 59, with -1 on a parse failure, following the same rules as getHora.
     */
    public static int getMin(String fecha, String formatoFecha) {
    	int min = -1;
    	
    	SimpleDateFormat df = new SimpleDateFormat(formatoFecha);
    	Date dFecha;
		try {
			dFecha = df.parse(fecha);
	    	min = dFecha.getMinutes();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return min;
    }

    /**
     * The behind view must be set first, because the fragment is added into R.id.frame, which
     * lives in that layout.
     */
    public static void configuraMenuLateral(SlidingFragmentActivity actividad) {
    	actividad.setBehindContentView(R.layout.menulateral_frame);    	
    	FragmentTransaction t = actividad.getSupportFragmentManager().beginTransaction();
    	    	    	
        t.add(R.id.frame, new MenuLateral());
        t.commit();

        actividad.setSlidingActionBarEnabled(true);
    	actividad.getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		actividad.getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		actividad.getSlidingMenu().setBehindOffsetRes(R.dimen.actionbar_home_width);
		// A scale of 0.25 makes the menu behind move at a quarter of the speed of the content
		// sliding over it.
		actividad.getSlidingMenu().setBehindScrollScale(0.25f);
		actividad.getSlidingMenu().setBackgroundResource(android.R.color.background_dark);
    }

	/**
	 * newTask adds FLAG_ACTIVITY_NEW_TASK, which starting from a non-Activity context needs.
	 * history false adds NO_HISTORY, so the activity leaves the back stack once the user moves
	 * away from it.
	 */
	public static void lanzaOpcionMenu(Context contexto, Class<?> clase, Boolean newTask, Boolean history) {
		Intent i = new Intent(contexto, clase);
		if (newTask)
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!history)
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		contexto.startActivity(i);
	}
    
    /**
     * Straight-line distance in metres from the profile's position to the given point. A profile
     * latitude of exactly 0 is taken as no known position, which returns 0. InfoApp.myProfile must
     * not be null.
     */
    public static double calculoDistancia(double latitud, double longitud) {
    	float metros = 0;
    	
    	Location locSitio = new Location("");
    	locSitio.setLatitude(latitud);
    	locSitio.setLongitude(longitud);
    	
        if (InfoApp.myProfile.getLatitud() != 0) {
        	Location miLocalizacion = new Location("");
    		miLocalizacion.setLatitude(InfoApp.myProfile.getLatitud());
    		miLocalizacion.setLongitude(InfoApp.myProfile.getLongitud());
    		
    		metros = locSitio.distanceTo(miLocalizacion);
    	}
        
    	return metros;
    }
    
    /**
     * km only picks the suffix and the number is not converted. For example 1234.5678 with km
     * false gives "1234.57 m", with the decimal sign of the default locale ("1234,57 m" in
     * Spanish). A value of 0 gives "".
     */
    public static String distaciaToString(double metros, Boolean km) {
    	String s = "";
    	
    	if (metros != 0) {
    		DecimalFormat formateador = new DecimalFormat("#.##");
    		
    		if (km)
    			s = formateador.format(metros)+ " km";    			
    		else
    			s = formateador.format(metros)+ " m";
    	}
    	return s;
    }

    /**
     * Only sets titles and turns off cancelling; the caller must still show the dialog.
     */
    public static void confProgreso(ProgressDialog barra) {
    	barra.setTitle(InfoApp.miContexto.getResources().getString(R.string.pleaseWait));
        barra.setMessage(InfoApp.miContexto.getResources().getString(R.string.processingData));
        barra.setIndeterminate(true);
        barra.setCancelable(false);
    }
    
    /** Finds an  app with a given prefix in  the package name. */
    public static Intent findApp(Context contexto, String[] apps) {
        // Asks the package manager for every activity that handles ACTION_SEND with text/plain,
        // then tests the prefixes in array order. The first prefix that any handler's package
        // starts with wins, and the returned intent is pinned to that package; null means no
        // match.
        final Intent appIntent = new Intent();
      		appIntent.setAction(Intent.ACTION_SEND);
      		appIntent.setType("text/plain");
      		final List<ResolveInfo> list = contexto.getPackageManager().queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
      
      		for (int i = 0; i < apps.length; i++) {
      			for (ResolveInfo resolveInfo : list) {
      				final String p = resolveInfo.activityInfo.packageName;
      				if (p != null && p.startsWith(apps[i])) {
      					appIntent.setPackage(p);
      					return appIntent;
      				}
      			}
      		}      
      		return null;
    }
    
    //Muestra una lista con redes sociales y otras opciones para compartir el texto pasado como parametro
    public static void listaCompartir(final Context contexto, final String textoCompartir, final String titulo) {
    	// The share view is tracked before the dialog is built, so it is counted even if the user
    	// picks nothing.
    	InfoApp.andMediaTracker.trackView("/compartir"); 
    	// Any exception while building or showing the dialog is caught and dropped, so nothing
    	// appears in that case.
    	try {
	    	final CharSequence Compartir[] = new CharSequence[] {"Twitter"
	    														,"Facebook"
	    														,"GMail"
	    														,"Google+"
	    														,"WhatsApp"};
	    	AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
	    	builder.setTitle(titulo);
	    	builder.setItems(Compartir, new DialogInterface.OnClickListener() {
							// Shared across clicks, and each case sets it again before use.
							Intent shareIntent;
	    					public void onClick(DialogInterface dialog, int item) {
							// item is the position in Compartir, so reordering that array changes
							// which case runs.
							switch (item) {									
								case 0:	{//Twitter
									// Clients earlier in this list take priority when more than
									// one is installed.
									String[] twitterApps = {
											"com.twitter.android", // official
											"com.twidroid", // twidroid
											"com.handmark.tweetcaster", // Tweecaster
											"com.thedeck.android" }; // TweetDeck
									shareIntent = findApp(contexto, twitterApps);
								    if(shareIntent != null) {
										shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textoCompartir);
								    	contexto.startActivity(Intent.createChooser(shareIntent, titulo));
								    }
								    else Utilidades.mensajeToast(InfoApp.miContexto, InfoApp.miContexto.getResources().getString(R.string.appNoDisp),true);
								    break;
								}
								case 1: {//Facebook
									// Facebook goes through the SDK feed dialog instead of an
									// installed app found by package.
									compartirFacebook(contexto, textoCompartir, titulo);
								    break;
								}
								case 2:	{//GMail
									String[] GMailApps = {
										"com.google.android.gm"};

								    shareIntent = findApp(contexto, GMailApps);
								    if(shareIntent != null) {
										shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textoCompartir);
										// The subject is always the app name.
										shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, InfoApp.miContexto.getString(R.string.app_name));
								    	contexto.startActivity(Intent.createChooser(shareIntent, titulo));
								    }
								    else Utilidades.mensajeToast(InfoApp.miContexto, InfoApp.miContexto.getResources().getString(R.string.appNoDisp),true);
								    break;
								}
								case 3:	{//Google+
									String[] GooglePlusApps = {
	  										"com.google.android.apps.plus"};
									shareIntent = findApp(contexto, GooglePlusApps);
								    if(shareIntent != null) {
										shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textoCompartir);
								    	contexto.startActivity(Intent.createChooser(shareIntent, titulo));
								    }
								    else Utilidades.mensajeToast(InfoApp.miContexto, contexto.getResources().getString(R.string.appNoDisp),true);
								    break;
								}
								case 4: {//WhatsApp
									String[] WhatsAppApps = {
											"com.whatsapp"};
							    	shareIntent = findApp(contexto, WhatsAppApps);
								    if(shareIntent != null) {
										shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textoCompartir);
								    	contexto.startActivity(Intent.createChooser(shareIntent, titulo));
								    }
								    else Utilidades.mensajeToast(InfoApp.miContexto, contexto.getResources().getString(R.string.appNoDisp),true);
								    break;
								}
							}
						}
					}); 
	    	AlertDialog alert = builder.create();
	    	alert.show();
    	} catch(Exception e) {
    		
    	}
    }
    
    /**
     * Adds to the shared InfoApp.puntosMapa list, creating it on the first call. limpiar clears
     * earlier points only when the list already existed, and a newly created list is empty anyway.
     */
    public static void anyadePuntoMapa(Double latitud, Double longitud, String nombre, String descripcion,
										String telefono, int marker, String urlIcono, Bitmap icono,
										Boolean centrar, int tipo, int id, Boolean limpiar, boolean abrirGlobo,
										boolean miPosicion) {
    	if (InfoApp.puntosMapa == null)
	    	InfoApp.puntosMapa = new ArrayList<DatosMapaDB>();
	    else if (limpiar)
	    	InfoApp.puntosMapa.clear();
	    
    	DatosMapaDB punto = new DatosMapaDB();
    	LatLng posicion = new LatLng(latitud, longitud);
    	punto.setPosicion(posicion);
    	punto.setNombre(nombre);
    	punto.setDescripcion(descripcion);
    	punto.setTelefono(telefono);
    	punto.setMarker(marker);
    	punto.seturlIcono(urlIcono);
    	punto.setIcono(icono);
    	punto.setCentrar(centrar);
		punto.setTipo(tipo);
		punto.setId(id);
		punto.setAbrirGlobo(abrirGlobo);
		punto.setMiPosicion(miPosicion);
    	InfoApp.puntosMapa.add(punto);
    }
        
    public static void compartirFacebook(Context contexto, String textoCompartir, String titulo) {	
		// Builds a feed dialog from the client's Facebook id, share link and picture, with titulo
		// as the caption and the text as the description.
		Facebook mFacebook = new Facebook(InfoCliente.facebook);
		Bundle parameters = new Bundle();
		parameters.putString("link", InfoCliente.linkCompartir);
		parameters.putString("caption", titulo);
		parameters.putString("description", textoCompartir);
		parameters.putString("picture", "http://www.fotos-clientes.example/clientes/fotosFacebook/"+InfoCliente.rutaBDA+".png");
		
		// Every callback is empty, so the result of the dialog is ignored.
		mFacebook.dialog(contexto, "feed", parameters, new Facebook.DialogListener() {
			@Override
			public void onFacebookError(FacebookError e) {
			}
			@Override
			public void onError(DialogError e) {
			}
			@Override
			public void onComplete(Bundle values) {
			}
			@Override
			public void onCancel() {
			}
		});
    }

    /**
     * Underlines the text currently set, from its first to its last character. A later setText on
     * the view replaces it without the underline.
     */
    public static void subrayarTexto(TextView texto) {
		SpannableString contenidoTexto = new SpannableString(texto.getText());
		contenidoTexto.setSpan(new UnderlineSpan(), 0, contenidoTexto.length(), 0);
		texto.setText(contenidoTexto);
    }
    
    /**
     * Follows the same rules as distaciaToString: km only picks the suffix, 0 gives "", and at
     * most two decimals are shown.
     */
    public static String distanciaToString(double metros, Boolean km) {
    	String s = "";
    	
    	if (metros != 0) {
    		DecimalFormat formateador = new DecimalFormat("#.##");
    		
    		if (km)
    			s = formateador.format(metros)+ " km";    			
    		else
    			s = formateador.format(metros)+ " m";
    	}
    	return s;
    }
    
	/**
	 * Makes the ImageView fill the screen width and keeps the picture's aspect ratio. For an
	 * 800x600 image on a 1080-pixel screen, (int)(600*1080f)=648000, and integer division by 800
	 * gives a height of 810. anchoImg must not be 0.
	 */
	public static void ajusteFotoAnchoDisp(Activity actividad, ImageView foto, int anchoImg, int altoImg) {
		//Coger el ancho total de la pantalla del terminal
		DisplayMetrics metrics = new DisplayMetrics();
		actividad.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float anchoDisp = metrics.widthPixels;
		
		//Manipular la imagen para que ocupe todo el ancho
		ViewGroup.LayoutParams medidasFoto = foto.getLayoutParams();
		// COMPLEX_UNIT_PX returns the value unchanged, so the width is just the screen width in
		// pixels.
		medidasFoto.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				anchoDisp,
				InfoApp.miContexto.getResources().getDisplayMetrics());

		medidasFoto.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				(int)(altoImg*anchoDisp)/anchoImg,
				InfoApp.miContexto.getResources().getDisplayMetrics());
		foto.setLayoutParams(medidasFoto);
	}

	/**
	 * Writes the view's background to tmp.png in a folder named after the package on external
	 * storage, replacing any earlier file, then asks a viewer to open it. The background must be a
	 * BitmapDrawable for the cast to work.
	 */
	public static void ampliaFoto(Context contexto, ImageView imagen) {
		Drawable d = imagen.getBackground();
		Bitmap foto = null;
		if (d != null) {
			foto = ((BitmapDrawable)d).getBitmap();
		}

		if (foto != null) {

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			foto.compress(Bitmap.CompressFormat.PNG, 100, bytes);

			String path = Environment.getExternalStorageDirectory() + "/"+contexto.getApplicationContext().getApplicationInfo().packageName;
				
			File f = new File(path+"/tmp.png");
			// When the file is missing its parent folders may be missing too, so they are made
			// before createNewFile.
			if (!f.exists()) {
				f.getParentFile().mkdirs();
			}

			try {
				f.createNewFile(); 
				FileOutputStream fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());
				fo.close();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), "image/*");
				contexto.startActivity(intent);
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}

	/**
	 * Sets the TextView's width to the screen width minus resto dp. At a density of 2, resto 16
	 * becomes 32 px, so a 1080-pixel screen gives a width of 1048. The height wraps the content.
	 */
	public static void ajusteTextoDisp(Activity actividad, TextView texto, int resto) {
		//Coger el ancho total de la pantalla del terminal
		DisplayMetrics metrics = new DisplayMetrics();
		actividad.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Convertir la dimensiones de DP a pixeles
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				resto,
				InfoApp.miContexto.getResources().getDisplayMetrics());
		
		float anchoDisp = metrics.widthPixels - px;
		ViewGroup.LayoutParams medidasTexto = texto.getLayoutParams();
		medidasTexto.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		medidasTexto.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				anchoDisp,
				InfoApp.miContexto.getResources().getDisplayMetrics());
		texto.setLayoutParams(medidasTexto);
	}

	/**
	 * tipo is the notification id, so a new notification of the same tipo replaces the one shown
	 * before. Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent that
	 * matches this intent, so a tap delivers the newest extras.
	 */
	public static void generateNotification(Context context, String message, Class<?> clase, Bundle extras, int tipo) {
		 int icon = R.drawable.ic_stat_demogeo;
		 long when = System.currentTimeMillis();
		 
		 NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 String title = context.getString(R.string.app_name);
		 
		 PendingIntent intent = null;
		 // With clase null no content intent is set, and tapping the notification opens nothing.
		 if (clase != null) {
			 Intent notificationIntent = new Intent(context, clase);
			 if (extras != null)
				 notificationIntent.putExtras(extras);
			 // SINGLE_TOP with CLEAR_TOP reuses an instance of the target activity already in the
			 // task, clearing whatever sits above it, instead of stacking a new one.
			 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		 }
		 Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when)
				 .setContentTitle(title).setContentText(message).setContentIntent(intent).build();
		 // Auto-cancel removes the notification when tapped. The defaults add the system sound,
		 // lights and vibration.
		 notification.flags |= Notification.FLAG_AUTO_CANCEL;
		 notification.defaults |= Notification.DEFAULT_SOUND;
		 notification.defaults |= Notification.DEFAULT_LIGHTS; 
		 notification.defaults |= Notification.DEFAULT_VIBRATE;
		 notificationManager.notify(tipo, notification);
	}

	/**
	 * Reports the offer statistic in the background through HilosWS.setEstadisticaOferta with the
	 * value 3. It then shows a notification that opens OfertaDetalle with idOferta in its extras.
	 */
	public static void generaPushOferta(int idOferta, String mensaje) {
		Bundle extras = new Bundle();
		extras.putInt("idOferta", idOferta);
		new HilosWS.setEstadisticaOferta(idOferta, 3).execute(new String[0]);
		generateNotification(InfoApp.miContexto, mensaje, OfertaDetalle.class, extras, InfoApp.TIPOPUSHOFERTA);
	}
}
