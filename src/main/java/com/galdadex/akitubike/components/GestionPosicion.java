/*
 * Obtains the user's position and pushes it to the server and the screens. consultaPosicion is the
 * entry point: llamarPosicion limits how often it runs, and then a GPS fix is tried, with network
 * as the fallback. After the network step, lanzarTimerGPS gives GPS ten seconds. Every path shares
 * the single listener in InfoApp.locListener: miLocalizacion replaces it, and each path stops it
 * and sets it to null when done. A fresh fix updates InfoApp.myProfile, which setPosicionUsuario
 * uploads before it broadcasts SINCRONIZAR_MAPA through refrescoPosicion.
 */
package com.galdadex.akitubike.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.galdadex.akitubike.InfoApp;
import com.galdadex.akitubike.R;
import com.galdadex.akitubike.Utilidades;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class GestionPosicion {

	/**
	 * Realiza una llamada a la función que obtiene la posicion del usuario
	 * valor de listaRefresco=
	 * 		0-NewsFeed
	 * 		1-Mapa
	 */
	public static void consultaPosicion(Context contexto, int listaRefresco) {
		//comprobamos si procede actualizar la posicion
		if (llamarPosicion(listaRefresco)) {
			// Tries GPS first; miLocalizacion replaces any previous listener, so the old one must
			// not be used after this call.
			Location posicion = miLocalizacion(true);
			
			if (posicion == null) {	
				//sin posicion por gps
				if (InfoApp.locListener != null) {
					InfoApp.locListener.stopLocation();
					InfoApp.locListener = null;
				}
				

				// With no GPS fix, the network position is used now and GPS gets a later, timed
				// chance.
				lanzoPosicionNetwork(contexto, listaRefresco, true, true);
			} else {
				if (InfoApp.locListener != null)
					InfoApp.locListener.stopLocation();
				
				//miramos que la posicion no sea demasiado antigua
				if (!posicionAntigua(posicion.getTime(), listaRefresco)) {
					// The fix is recent enough, so it is applied and broadcast directly without
					// the network step.
					actualizaDatosPosicion(contexto, listaRefresco, true);
					
					//ordenamos actualizar mapa o promociones
					refrescoPosicion(contexto, listaRefresco);
					
					InfoApp.locListener = null;
				} else {
					InfoApp.locListener = null;
					// A stale GPS fix is handled like a missing one.
					lanzoPosicionNetwork(contexto, listaRefresco, true, true);
				}
			}
		}
	}

	
	/**
	 * Comprobamos si ha pasado el tiempo definido desde la ultima deteccion para lanzar una nueva deteccion de posicion.
	 * En dicho caso marcamos el momento de la nueva deteccion
	 */
	public static Boolean llamarPosicion(int listaRefresco) {
		Boolean llamarLoc = false;
		int minutos;
		
		// The map (1) and the other lists use separate intervals.
		if (listaRefresco == 1)
			minutos = InfoApp.SUMARMINUTOSMAPA;
		else
			minutos = InfoApp.SUMARMINUTOSPOSICION;
		
		String fechaHoy = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");	
		
		//comprobamos que hay posicion
		if (InfoApp.myProfile != null &&
				InfoApp.myProfile.getLatitud() != null && InfoApp.myProfile.getLongitud() != null) {

			//recuperar la ultima deteccion
			String ultLocationSP = getUltPosicionConf();		
					
			// An empty value means no detection was ever stored, so a call is allowed at once.
			if (!ultLocationSP.equals("")) {
				ultLocationSP = Utilidades.fechaMas(ultLocationSP, "yyyy-MM-dd HH:mm:ss", minutos);
			
				if (!ultLocationSP.equals("")) {
					//comprobamos que hayan transcurrido los minutos desde la ultima deteccion
					if (Utilidades.comparaFechas(fechaHoy, ultLocationSP, "yyyy-MM-dd HH:mm:ss") >= 0) {
						// Now must be at or after the last detection plus minutos: with 10 minutes
						// and the last detection at 12:00:00, a call at 12:09:59 returns false and
						// keeps 12:00:00, while 12:10:00 returns true and stores the new time.
						llamarLoc = true;
			
						//guardamos el momento de la nueva activación
						setUltPosicionConf(fechaHoy);
					}
				}
			} else {
				//guardamos el momento de la nueva activacion
				setUltPosicionConf(fechaHoy);
				llamarLoc = true;
			}
		} else {
			//guardamos el momento de la nueva activacion
			setUltPosicionConf(fechaHoy);
			// Without a known profile position the interval is skipped and detection always runs.
			llamarLoc = true;
		}
		
		return llamarLoc;
	}

	
	/**
	 * Permanecemos un corto espacio de tiempo para que el GPS tenga tiempo de calcular posición
	 */
	public static void lanzarTimerGPS(final Context contexto, final int listaRefresco) {
		// Starts a new GPS listener that the timer task reads later.
		miLocalizacion(true);

		/*
		 * Pasados 10 segundos comprobamos la existencia de InfoApp.locListener
		 * 		- !=null
		 * 			+ obtenemos la posición
		 * Después lanzamos el refresco y cancelamos el timer
		 */
		final Timer temporizador = new Timer();
		TimerTask positionTask = new TimerTask() {	@Override
				public void run() { 
					// The task reads whatever listener is current when it fires, stops it and
					// applies its fix.
					if (InfoApp.locListener != null) {
						InfoApp.locListener.stopLocation();
						
						actualizaDatosPosicion(contexto, listaRefresco, false);
		
						InfoApp.locListener = null;
					}
					
					//lanzamos las acciones necesarias para la actualizacion del mapa o promociones
					refrescoPosicion(contexto, listaRefresco);
					
					//cancelamos el timer actual
					temporizador.cancel();
				}
		}; 
	
		// The task is scheduled only if the listener has a provider, else the timer is cancelled.
		// It runs on the Timer's own thread after 10000 ms, and cancelling the timer inside run
		// stops the 1000 ms repeat and its thread, so it runs once and still broadcasts a refresh
		// when no listener remains.
		if (InfoApp.locListener != null && !InfoApp.locListener.getProveedor().equals(""))
			temporizador.schedule(positionTask, 10000L, 1000L); 
		else
			temporizador.cancel();
	}

	
	/**
	 * Obtenemos la posicion (listener de posicion)
	 */
	public static void lanzoPosicionNetwork(final Context contexto, final int listaRefresco, final Boolean lanzarGPS, final Boolean mostrarToast) {
		// The network listener is stopped right after its last known fix is read.
		Location posicion = miLocalizacion(false);
	
		if (InfoApp.locListener != null)
			InfoApp.locListener.stopLocation();
		
		if (posicion != null) {
			actualizaDatosPosicion(contexto, listaRefresco, mostrarToast);

			//lanzamos las acciones necesarias para la actualizacion del mapa o promociones
			refrescoPosicion(contexto, listaRefresco);
		}
		
		// Cleared before lanzarTimerGPS, which installs its own GPS listener.
		InfoApp.locListener = null;
		
		if (lanzarGPS)
			lanzarTimerGPS(contexto, listaRefresco);
	}

	
	/**
	 * Obtenemos la posicion
	 */
	public static Location miLocalizacion(Boolean gps) {
		//configuramos el listener y el proveedor de posicion
		MapLocation escucha = new MapLocation();
		InfoApp.locListener = escucha;
		
		// The application context in InfoApp.miContexto is always used, not the caller's context.
		escucha.startLocation(InfoApp.miContexto, gps);
		
		//obtenemos la posicion (the GPS timer may clear InfoApp.locListener meanwhile)
		return escucha.myLocation();
	}
	
	
	/**
	 * Actualizamos la posición del usuario en el sistema
	 */
	public static Boolean actualizaDatosPosicion(final Context contexto, final int listaRefresco, final Boolean mostrar) {
		//recuperamos específicamente la posición del GPS para tener su marcaTemporal y compararla con valor del campo fechaPosicion
		
		Location posicion = null;
		
		// Reads the fix held by the current listener; with no listener, the database copy is used.
		if (InfoApp.locListener != null)
			posicion = InfoApp.locListener.getLocalizacion();
		
		Boolean guardada = false;
		
		if (posicion != null) {
			String marcaTemporal = Utilidades.intToDateTime(posicion.getTime());
			
			// Timestamps are compared as formatted strings, and an equal time still counts as
			// current.
			if (InfoApp.myProfile != null && Utilidades.comparaFechas(marcaTemporal, InfoApp.myProfile.getFechaPosicion(), "yyyy-MM-dd HH:mm:ss") >= 0) {
				double latitudPos = posicion.getLatitude(); 
				double longitudPos = posicion.getLongitude();
				
				// A latitude or longitude of exactly 0 is treated as no usable fix.
				if (latitudPos != 0 && longitudPos != 0) {
					//es más reciente, actualizamos el objeto con la nueva posicion
					InfoApp.myProfile.setLatitud(latitudPos);
					InfoApp.myProfile.setLongitud(longitudPos);
					InfoApp.myProfile.setFechaPosicion(marcaTemporal);

					//enviamos la nueva posicion al servidor
					new setPosicionUsuario(contexto, listaRefresco).execute();
					
					guardada = true;
				} else {
		    		// For such a fix, the last position is reloaded from the database, and that
		    		// call's result becomes the return value.
		    		if (InfoApp.myProfile.getLatitud() != null && InfoApp.myProfile.getLongitud() != null) {
        			
		    			if (InfoApp.myProfile.getFechaPosicion() != null)
		    				marcaTemporal = InfoApp.myProfile.getFechaPosicion();
		    		}
					
					//recuperamos la ultima posicion del usuario desde la BD
					guardada = InfoApp.miBDA.getPosicionUsuario();
				}
			}
		} else {
			//recuperamos la ultima posicion del usuario desde la BD
			guardada = InfoApp.miBDA.getPosicionUsuario();
		}
		
		// True when a new position was set and an upload was started, or when the database reload
		// reports success; false when the fix is older than the profile's fechaPosicion.
		return guardada;
	}

	
	/**
	 * Lanzar las acciones para actualizar los marcadores del mapa o promociones
	 * valor de listaRefresco=
	 * 		0-NewsFeed
	 * 		1-Mapa
	 */
	public static void refrescoPosicion(Context contexto, int listaRefresco) {
		// Both 0 and 1 send the same SINCRONIZAR_MAPA broadcast, and any other value sends
		// nothing.
		if (listaRefresco == 0) {
			//NewsFeed
			Intent i = new Intent(InfoApp.SINCRONIZAR_MAPA);
			contexto.sendBroadcast(i);
		} else if (listaRefresco == 1) {
			//mapa
			Intent i = new Intent(InfoApp.SINCRONIZAR_MAPA);
			contexto.sendBroadcast(i);
		}
	}
	
	
	public static Boolean posicionAntigua(long marcaTemporal, int listaRefresco) {
		int minutos;
		
		if (listaRefresco == 1)
			minutos = InfoApp.POSICIONANTIGUAMAPA;
		else
			minutos = InfoApp.POSICIONANTIGUA;
		
		String limiteAntigua = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");
		// Example: with 5 minutes at 12:00:00 the limit is 11:55:00, so a fix taken at 11:56:00 is
		// not old, while one at exactly 11:55:00 is old.
		limiteAntigua = Utilidades.fechaMas(limiteAntigua, "yyyy-MM-dd HH:mm:ss", (minutos*-1));
		
		String marcaTemporalTemp = Utilidades.intToDateTime(marcaTemporal);
		
		int esAntigua = Utilidades.comparaFechas(marcaTemporalTemp, limiteAntigua, "yyyy-MM-dd HH:mm:ss");
		
		if (esAntigua > 0)
			return false;
		else
			return true;
		
	}
	
	/**
	 * Devolvemos el momento de la última deteccion de posicion
	 */
	public static String getUltPosicionConf() {
		SharedPreferences settings = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
		
		// Returns an empty string when nothing was stored, which llamarPosicion treats as the
		// first detection.
		return settings.getString("ultPosicion", "");
	}

	
	/**
	 * Marcamos el momento de la última deteccion de posicion
	 */
	public static void setUltPosicionConf(String fechaPosicion) {
		SharedPreferences settings = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
	      
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("ultPosicion", fechaPosicion);
	      
		// commit writes synchronously, so the stored time is available to the very next
		// llamarPosicion call.
		editor.commit();
	}
	

	/**
	 * Comprobamos la activación del GPS
	 */
	public static Boolean habilitaGPS(Context contexto, DialogInterface.OnClickListener listener) {
		LocationManager locManager = (LocationManager) InfoApp.miContexto.getSystemService(Context.LOCATION_SERVICE);
		Boolean saludoMostrado = false;	
		
		Boolean isGPSEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		/* 
		 * Si el GPS no está activado y 
		 * 		- el usuario tiene todos los datos de posicion con valor 0 o sin informar
		 * Lanzamos el saludo para activar GPS y devolvemos que se ha mostrado
		 */
		if (!isGPSEnabled && InfoApp.myProfile != null &&
				(InfoApp.myProfile.getLatitud() == null || InfoApp.myProfile.getLatitud() == 0) &&
				(InfoApp.myProfile.getLongitud() == null || InfoApp.myProfile.getLongitud() == 0)) {
				
				// The prompt appears only when GPS is off and both coordinates are null or 0; a
				// null profile or any nonzero coordinate means no prompt, and false is returned.
				Utilidades.mostrarAlert(
						contexto,
						listener,
						R.string.app_name,
						R.string.configGPS,
						R.string.activarButton,
						R.string.negativeButton,
						true);
				
				saludoMostrado = true;
			}
		
		return saludoMostrado;
	}


	/**
	 * LLamamos al servicio de guardar la posicion del usuario
	 */
    public static class setPosicionUsuario extends AsyncTask<String, Void, RespuestaWS> {
    	private Context contexto;
    	private int listaRefresco;
    	
		public setPosicionUsuario(Context contexto, int listaRefresco) {
			super();
			this.contexto = contexto;
			this.listaRefresco = listaRefresco;
		}

		@Override
        protected RespuestaWS doInBackground(String... parameter) {
			// Stays null when the profile has no position, and onPostExecute then does nothing.
			RespuestaWS respuesta = null;
			
        	if (InfoApp.myProfile != null && 
        			InfoApp.myProfile.getLatitud() != null && InfoApp.myProfile.getLongitud() != null )
        		respuesta = GestionWS.setPosicionUsuario(InfoApp.myProfile.getLatitud(), InfoApp.myProfile.getLongitud());

        	return (respuesta);
        }

        @Override
        protected void onPostExecute(RespuestaWS respuesta) {
        	if (respuesta != null) {
        		// A failed call shows the server's message through the application context.
        		if (!respuesta.getExito())
        			Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(), true);
        		else {
        			if (respuesta.getdatosRespuesta() != null) {
                		try {
            				
            				//actualizamos la profile y en BD
            				InfoApp.myProfile.setGeoPoint(respuesta.getdatosRespuesta().getString("geoPoint"));
        					// The geoPoint returned by the server is persisted before the map or
        					// feed is told to refresh.
        					InfoApp.miBDA.updateLocation();
        					
           					//ordenamos el refresco del mapa o promociones
        					GestionPosicion.refrescoPosicion(contexto, listaRefresco);
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        		} 
        	}
        } 
    }
}
