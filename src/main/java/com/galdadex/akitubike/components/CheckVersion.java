/*
 * Decides whether to warn the user about a newer app version. It uses a cached "versionTemp" row
 * in the local database when there is one, and otherwise asks the web service at most once per
 * checked day. checkCurrentVersion reads the installed version, the cached row and the last check
 * date, and then either starts the background query or shows a dialog. The background task caches
 * any newer version it receives and shows the matching dialog. Non-blocking warnings are limited
 * to one per day by the stored check date, while the blocking dialog appears on every check until
 * the installed version catches up.
 */
package com.galdadex.akitubike.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;

import com.galdadex.akitubike.InfoApp;
import com.galdadex.akitubike.R;
import com.galdadex.akitubike.Utilidades;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion {

	private Context context;
	/**
	 * The cursor is shared by checkCurrentVersion and both alert methods, which each close it when
	 * it is not null.
	 */
	private Cursor c;
	private DialogInterface.OnClickListener listener;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Kept as a field so the background task sends the installed version read by
	 * checkCurrentVersion.
	 */
	private int versionCode;
	/**
	 * Saved here so alertNoBloqueante can record today's date after showing the dialog.
	 */
	private String fechaHoy;
	
	
	public CheckVersion(Context context, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener listenerBlock) {
		super();

		this.context = context;
		this.listener = listener;
		this.dismissListener = listenerBlock;
	}
	
	/**
	 * Comprobamos la version actual de la app
	 */
	public boolean checkCurrentVersion() {
		//comprobamos si hay version instalada más reciente
		
		//obtenemos la version actual de la app instalada
		versionCode = Utilidades.appVersion();
		
		//cargamos la versionTemp más reciente, si la hay
		c = InfoApp.miBDA.getVersionTemp();
		
		String fechaComprobada = Utilidades.getFechaComprobacion();
		fechaHoy = Utilidades.fechaHoy("yyyy-MM-dd");

		//comprobamos si la fechaComprobada es anterior a la fecha de hoy
		int mostradoHoy = Utilidades.comparaFechas(fechaComprobada, fechaHoy, "yyyy-MM-dd");

		if (c == null) {
			//si todavia no se ha realizado ninguna comprobación, consultamos al webService si hay una versión más reciente
			if (fechaComprobada.equals("") || mostradoHoy < 0) {		
				new getLastVersion().execute();
			}
		} else {
			//tenemos la version más reciente en BD (viene de un control anterior)
			int bloqueante = c.getInt(c.getColumnIndex("bloqueante"));
			int versionCodeTemp = c.getInt(c.getColumnIndex("versionCode"));

			// If the cached version is not newer (for example cached 12 and installed 12), the
			// user has already updated, so the row is deleted and today is marked as checked.
			if (versionCodeTemp <= versionCode) {
				//estamos usando la ultima versión disponible
				//borramos el registro
				InfoApp.miBDA.vaciarVersionTemp();
				//marcamos la fecha de hoy para no volver a realizar una consulta
				Utilidades.setFechaComprobacion(fechaHoy);
			} else {
				//existe una version más reciente
				if (bloqueante == 0 && mostradoHoy < 0) {
					//mostramos si no habia sido mostrado hoy
					alertNoBloqueante();
				} else if (bloqueante == 1) {
					
					alertBloqueante();
				}
			}
		}
		
		if (c != null)
			c.close();
		
		// Always returns true, whatever path was taken, including when the real check continues in
		// the background.
		return true;		
	}

	
	/**
	 * Se muestra si hay una versión mas reciente y tiene nivel bloqueante=0
	 */
	private void alertNoBloqueante() {		
		InfoApp.dialogVersionNoBlock = Utilidades.mostrarAlert(context, listener, 
				R.string.titControl,
				R.string.textoControl,
				R.string.positivo,
				R.string.negativo,
				true);
		
		//marcamos la fecha de hoy
		Utilidades.setFechaComprobacion(fechaHoy);
		
		if (c != null)
			c.close();
	}

	
	/**
	 * Se muestra si hay una version más reciente y tiene nivel bloqueante=1. Lanzamos un diálogo no cancelable
	 */
	private void alertBloqueante() {		
		InfoApp.dialogVersionBlock = Utilidades.mostrarAlert(context, listener, 
				R.string.titControlBlock,
				R.string.textoControBlock,
				R.string.positiveButton,
				0,
				false);
		
		//OnDismissListener para gestionar el cierre del diálogo
		((AlertDialog) InfoApp.dialogVersionBlock).setOnDismissListener(dismissListener);
		
		if (c != null)
			c.close();
	}
	
	
	
	//comprueba si se ha producido algún cambio en la versión con una consulta al web service
    private class getLastVersion extends AsyncTask<String, Void, RespuestaWS> {   
		@Override
        protected RespuestaWS doInBackground(String... parameter) { 
        	return (GestionWS.getLastVersion(versionCode));
        }
		
        @Override
        protected void onPostExecute(RespuestaWS respuesta) {
        	if (respuesta != null) {
        		// An answer with getExito false is ignored without a message.
        		if (respuesta.getExito()) {
        			try {
	        			Boolean resp = true;
	        			
	        			if (respuesta.getdatosRespuesta().has("version")) {
	        				// Only the first element of the "version" array is used and cached.
	        				JSONObject version = respuesta.getdatosRespuesta().getJSONArray("version").getJSONObject(0);
	        				
	        				if (version.getInt("bloqueante") == 0) {
	        					//nivel bloqueante bajo. Hay cambios
		        				//lo insertamos en la BD en versionTemp
		        				resp = InfoApp.miBDA.setVersionTemp(version);
			        			//lanzamos el dialogo
			        			alertNoBloqueante();
	        				} else {
		        				//nivel bloqueante alto. Hay cambios
	        					resp = InfoApp.miBDA.setVersionTemp(version);
	        					
		        				//lanzamos el dialogo
			        			alertBloqueante();
	        				}
		        			
		        			// If the database insert fails, a toast is shown, but the dialog has
		        			// already been displayed.
		        			if (!resp)
		        				//error al insertar el registro
		        				Utilidades.mensajeToast(context, "error", true);
	        			} else {
	        				//anotamos que se ha realizado la comprobación
	        				String fechaHoraHoy = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");
	        				// No "version" key means there is nothing newer; the check time is
	        				// stored and is compared against today before the service is queried
	        				// again.
	        				Utilidades.setFechaComprobacion(fechaHoraHoy);
	        			}
            		} catch (JSONException e) {
            			Utilidades.mensajeToast(context, e.getMessage(), true);
						e.printStackTrace();
					}
        		}
        		
        	} else {
        		// A null answer shows the generic web service error followed by the call name.
        		Utilidades.mensajeToast(
					context, 
					context.getString(R.string.errorRespuestaWS) + " " +
					"getLastVersion", 
					true
				);
        	}
        }       
    }
}
