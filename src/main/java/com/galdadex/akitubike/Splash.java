/*
 * Shows the splash layout for two seconds on a background thread, then makes sure a user profile
 * exists and opens the configured start screen, and finally checks the device's push registration.
 * A stored user id of 0 triggers registration with the server, whose profile and push settings are
 * saved to the local database; otherwise the stored profile is loaded. If registration fails the
 * splash closes without continuing, and onPause closes it once the start screen covers it.
 */
package com.galdadex.akitubike;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.actionbarsherlock.app.SherlockActivity;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen inicial de la aplicación.
 * Registra el usuario si es necesario y lanza la actividad inicial tras la imagen de splash
 */

public class Splash extends SherlockActivity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);
		
		Utilidades.inicializaEntorno(getApplicationContext());
		
		// Marks this as the current menu screen, so the next menu screen to resume finishes it.
		InfoApp.actividadMenu = this;
		
		Thread hilo = new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					// The wait runs off the UI thread; the finally block makes an interrupted
					// sleep still go on to the user check.
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {

					checkUser();
					
					//GCM Google Cloud Messaging
			    	try {
			    		// Push registration is checked only after checkUser has run; a device
			    		// without GCM support is just logged.
			    		checkGCM();
			    	} catch (UnsupportedOperationException e) {
			    		Log.i("ErrorEntorno", getString(R.string.error_gcm_not_supported));
					}
			    	
					
				}
			}
		};
		
		hilo.start();
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause keeps the splash out of the back stack once the start screen opens
		// over it.
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		InfoApp.andMediaTracker.trackStop(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		InfoApp.andMediaTracker.trackStart(this);
	}
		
	
	private void checkUser() {
		
    	Boolean exito = true;
    	int user = Utilidades.getUsuarioConf(); 
    	
    	// 0 in configuration means no user id has been stored on this device.
    	if (user == 0) {
    		
    		exito = registroUsuario();
    		
    	} else { 
    	
    		//iniciamos perfil del usuario
    		Utilidades.inicializaPerfil(user);
    		
    	}	
    	
    	if (exito) {   
    		
    		//Si se ha registro correctamente continuamos a aplicación
			
    		// cargamos menú lateral (opciones)
    		InfoApp.miBDA.getNombresMenu(); 
			
			// lanzamos la actividad inicial configurada
			InfoApp.home = InfoApp.miBDA.getHome();
			
			try {		
				 
				// The start screen's class is built from the package name plus the name returned
				// by getHome.
				Utilidades.lanzaOpcionMenu(InfoApp.miContexto, Class.forName(InfoApp.miContexto.getPackageName() + "." + InfoApp.home), true, true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
    	} else {
    		
    		//finalizar sin registrar
    		finish();
    	}
		
	}
	
	
	public void checkGCM() {
		
		GCMRegistrar.checkDevice(getApplicationContext());
		GCMRegistrar.checkManifest(getApplicationContext());
		final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());

		// A null or empty id means the device has no registration yet, so one is requested; the
		// result is not awaited here.
		if (regId == null || regId.equals("")) {

			GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
			
		} else {
			Log.v("gcm", "Already registered");
		}
	}	
	
	
	private Boolean registroUsuario() {
		
		Boolean exito = true;
		
		//Crear perfil del usuario si no existe
		//ID Dispositivo
		String idDispositivo = Utilidades.getIdDispositivo();
		
		//Petición al servidor
        RespuestaWS respuesta = GestionWS.setPerfilCiego(idDispositivo);

        
        if (respuesta!=null  && respuesta.getExito()  &&  respuesta.getdatosRespuesta() != null) {
        	
        	boolean resp=true;
			
			//Crear registro en la base de datos del dispositivo
			
			try {
				
				JSONObject infoPerfil = new JSONObject();
				
				if (respuesta.getdatosRespuesta().has("perfilCiego")) {

					// Only the first element of the perfilCiego array is used as the profile.
					infoPerfil = respuesta.getdatosRespuesta().getJSONArray("perfilCiego").getJSONObject(0);
				
					resp = InfoApp.miBDA.setPerfilCiego(infoPerfil);
					
					if (resp) {
						Utilidades.setStringConf("versionName", infoPerfil.getString("versionName"));
					}
				
				}
				
				
				// Push settings are saved only when the profile was saved or was absent from the
				// response.
				if (resp) {
					
					if (respuesta.getdatosRespuesta().has("perfilCiegoConf")) {
					
						JSONArray listaPush = respuesta.getdatosRespuesta().getJSONArray("perfilCiegoConf");
						
			        	for (int i=0; i < listaPush.length(); i++) {
			        		
			        		JSONObject infoPush = listaPush.getJSONObject(i);
			        		resp &= InfoApp.miBDA.setConfPush(infoPush);
			    		}
					}
				}
				
				
				if (!resp) {
					return false;
				} else {
					//Obtenido y grabado OK
					Utilidades.inicializaPerfil(infoPerfil.getInt("id"));  
					// Stores the loaded profile's id so checkUser skips registration on later
					// starts.
					Utilidades.setUsuarioConf(InfoApp.myProfile.getIdPerfilCiego());			
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				exito = false;
			}	
        } else
        	exito = false;
        
        return exito;
        
	}
	

}
