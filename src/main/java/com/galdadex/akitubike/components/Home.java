/*
 * Acts as the app's main sliding-menu screen: on creation it registers a receiver for
 * InfoApp.SINCRONIZAR_LOC, starts background web-service tasks, refreshes the daily menu
 * configuration and may show a rating prompt. On each resume it checks the app version and sends
 * SINCRONIZAR_LOC, so the receiver asks for the device position. The activity is the single
 * listener for all its dialogs and tells them apart by object identity in onClick and onDismiss.
 * It is also the Play services callback for geofence work started by actualizaGeofence or
 * borradoGeofence. The client, request type, geofence lists and in-progress flag live in static
 * InfoApp fields, which the result callbacks clear or release.
 */
package com.galdadex.akitubike.components;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import com.galdadex.akitubike.InfoApp;
import com.galdadex.akitubike.InfoCliente;
import com.galdadex.akitubike.R;
import com.galdadex.akitubike.Utilidades;
import com.galdadex.akitubike.db.GestionConexion;
import com.galdadex.akitubike.db.HilosWS;
import com.galdadex.akitubike.geofence.GeofenceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class Home extends SlidingFragmentActivity implements
	DialogInterface.OnClickListener,
	DialogInterface.OnDismissListener,
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener,
	LocationClient.OnAddGeofencesResultListener,
	LocationClient.OnRemoveGeofencesResultListener {
	private DialogInterface dialogValoracion;
	/**
	 * Passed to both startResolutionForResult and getErrorDialog, so onActivityResult can
	 * recognise the return from either resolution path.
	 */
	private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Runs on every onResume, because onResume sends the same action this receiver is registered
	 * for.
	 */
	private final BroadcastReceiver sincroLoc = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If habilitaGPS returns true, no position query is made here; the follow-up comes
			// from the dialog buttons handled in onClick or from onActivityResult with code 8.
			if( !GestionPosicion.habilitaGPS(getActividad(), getListener()))
				GestionPosicion.consultaPosicion(context, 6);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered before anything else so the broadcast sent from onResume is
		// already caught; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter(InfoApp.SINCRONIZAR_LOC);
        registerReceiver(sincroLoc, intentFilter);
		configuracionMenu();
		// These tasks run asynchronously, so onCreate continues without waiting for their results.
		new HilosWS.getEmpresa().execute();
		new HilosWS.getEstablecimientos().execute();
		InfoApp.idioma = Utilidades.idiomaDispositivo();
		// The profile language is pushed only when a profile exists and its language differs from
		// the device language that was just stored.
		if( InfoApp.myProfile != null && !InfoApp.idioma.equals(InfoApp.myProfile.getIdioma())){
			new HilosWS.actualizaIdiomaPerfil().execute();
		}
		// A mismatch between the running versionName and the stored one triggers
		// setPerfilCiegoVersion; this code does not update the stored value itself.
		if (!InfoApp.APP_VERSION_NAME.equals(Utilidades
				.getStringConf("versionName"))) // Comprobamos si ha cambiado la versión
			new HilosWS.setPerfilCiegoVersion().execute();
		try {
			// getClass().equals only matches the exact class named by InfoApp.miBDA.getHome()
			// inside the app package, so a subclass running this onCreate shows no rating prompt.
			// An unknown class name throws ClassNotFoundException, which is logged and skipped.
			if (getClass().equals(
					Class.forName(InfoApp.miContexto.getPackageName() + "."
							+ InfoApp.miBDA.getHome()))) {
				// When the prompt is not due, modificaValoracion(1) is called instead; the dialog
				// buttons later pass -1 or 0.
				if (Utilidades.mostrarValoracion()) {
					// The returned dialog is kept so onClick can recognise its buttons by
					// identity.
					dialogValoracion = Utilidades.mostrarAlert3btnStr(this, this,
							getString(R.string.titValoracion),
							getString(R.string.textoValoracion)+getString(R.string.app_name),
							getString(R.string.positivo), getString(R.string.negativo),
							getString(R.string.mastarde));
				}
				else  
					Utilidades.modificaValoracion(1);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// The version check runs before the broadcast and before super.onResume, on every return
		// to the screen.
		compruebaVersion();
		Intent i = new Intent(InfoApp.SINCRONIZAR_LOC);
		sendBroadcast(i);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clearing the shared checker makes the next Home build a fresh CheckVersion bound to its
		// own listeners, instead of reusing one that points at this destroyed activity.
		InfoApp.ckVersion = null;
		try{
			// The receiver is unregistered inside try/catch so a failure here cannot stop
			// super.onDestroy from running.
			unregisterReceiver(sincroLoc);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code CONFGPS is the one used by startActivityForResult for the location settings
		// screen, so the position is queried again whatever the user changed there.
		case InfoApp.CONFGPS: // GPS
			GestionPosicion.consultaPosicion(Home.this, 6);
			break;
		// Only RESULT_OK re-checks the services; any other result is ignored.
		case CONNECTION_FAILURE_RESOLUTION_REQUEST:
			switch (resultCode) {
			case Activity.RESULT_OK:
				GeofenceUtils.servicesConnected(this);
				break;
			}
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int opcion) {
		// Only the positive button of the non-blocking update dialog acts; other buttons just
		// close it.
		if (dialog == InfoApp.dialogVersionNoBlock) {
			switch (opcion) {
			case DialogInterface.BUTTON_POSITIVE: // Puntuar. Instalar versión
				if (GestionConexion.tengoConexion(InfoApp.miContexto)) {
					try {
						// Tries the store app through a market: URI first; when no activity
						// handles that scheme, it falls back to the web link in
						// InfoCliente.linkCompartir.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ Utilidades.appPackage())));
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InfoCliente.linkCompartir)));
					}
				} else
					Utilidades.mensajeToast(InfoApp.miContexto, getResources()
							.getString(R.string.errorConexion), true);
				break;
			}
		} else if (dialog == InfoApp.dialogVersionBlock) {
			if (GestionConexion.tengoConexion(InfoApp.miContexto)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ Utilidades.appPackage())));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InfoCliente.linkCompartir)));
				}
			}
			// The blocking update dialog always closes the activity, whether or not a connection
			// was available to open the store.
			finish();
		} else if (dialog == dialogValoracion) {
			switch (opcion) {
			case DialogInterface.BUTTON_POSITIVE:
				if (GestionConexion.tengoConexion(InfoApp.miContexto)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ Utilidades.appPackage())));
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InfoCliente.linkCompartir)));
					}
					// The rating is marked with -1 only after the store was opened; without a
					// connection only a toast is shown, so the value is left unchanged.
					Utilidades.modificaValoracion(-1);
				} else
					Utilidades.mensajeToast(InfoApp.miContexto, getResources()
							.getString(R.string.errorConexion), true);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				Utilidades.modificaValoracion(-1);
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				Utilidades.modificaValoracion(0);
				break;
			}
		} else {
			// Any other dialog using this listener, such as the one GestionPosicion.habilitaGPS
			// receives through getListener, is treated as the location-settings prompt.
			switch (opcion) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent iLocSet = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// The code CONFGPS here is matched in onActivityResult to query the position once the
				// user returns.
				startActivityForResult(iLocSet, InfoApp.CONFGPS);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				GestionPosicion.consultaPosicion(Home.this, 6);
				break;
			}
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing the blocking dialog, even without pressing a button, also opens the store
		// when online and finishes the activity.
		if (dialog == InfoApp.dialogVersionBlock) {
			if (GestionConexion.tengoConexion(InfoApp.miContexto)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ Utilidades.appPackage())));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InfoCliente.linkCompartir)));
				}
			}
			finish();
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
        InfoApp.mInProgress = false;
        if (connectionResult.hasResolution()) {
            try {
            	connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
        	int errorCode = connectionResult.getErrorCode();
            // getErrorDialog may return null; in that case no dialog is shown and the failure only
            // clears mInProgress.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            if (errorDialog != null) { 
                GeofenceUtils.ErrorDialogFragment errorFragment = new GeofenceUtils.ErrorDialogFragment();
                errorFragment.setDialog(errorDialog); 
                errorFragment.show(getSupportFragmentManager(), "Geofence Detection");
            }
        }
	}

	@Override
	public void onConnected(Bundle arg0) {
        // The request type stored in InfoApp decides whether this connection adds the geofence
        // list or removes the ids in mGeofencesToRemove.
        switch (InfoApp.mRequestType) {
        case ADD :
        	InfoApp.mTransitionPendingIntent = GeofenceUtils.getTransitionPendingIntent();
            InfoApp.mLocationClient.getLastLocation();
            // Send a request to add the current geofences
            InfoApp.mLocationClient.addGeofences(InfoApp.mGeofenceList, InfoApp.mTransitionPendingIntent, this);
            break;
        case REMOVE_LIST:
        	InfoApp.mLocationClient.removeGeofences(InfoApp.mGeofencesToRemove, this);
            break;
        }	
	}

	@Override
	public void onAddGeofencesResult(int statusCode, String[] requestIds) {
        // The in-progress flag is cleared and the client disconnected whatever statusCode is
        // returned.
        InfoApp.mInProgress = false;
        InfoApp.mLocationClient.disconnect();
	}

	@Override
    public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent requestIntent) {
	}

	@Override
	public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
		// The removal list is cleared only on SUCCESS, so after a failure the same ids remain for
		// a later REMOVE_LIST request.
		if (statusCode == LocationStatusCodes.SUCCESS)
			InfoApp.mGeofencesToRemove.clear();
		InfoApp.mInProgress = false;
		InfoApp.mLocationClient.disconnect();
	}
	@Override
	public void onDisconnected() {
        InfoApp.mInProgress = false;
        // Dropping the shared client here means geofence code must not use InfoApp.mLocationClient
        // after a disconnect without creating a new one.
        InfoApp.mLocationClient = null;
	}

	// Getters
	public Activity getActividad() {
		return this;
	}

	public DialogInterface.OnClickListener getListener() {
		return this;
	}

	// Métodos privados
	private void compruebaVersion() {
		// The checker is created lazily and then shared through InfoApp, so later resumes reuse it
		// until onDestroy clears it.
		if (InfoApp.ckVersion == null)
			InfoApp.ckVersion = new CheckVersion(this, this, this);
		InfoApp.ckVersion.checkCurrentVersion();
	}
	private void configuracionMenu(){
		String fechaComp = Utilidades.getStringConf("fechaMenu");
		String fechaHoy = Utilidades.fechaHoy("yyyy-MM-dd");
		int mostradoHoy = Utilidades.comparaFechas(fechaComp,fechaHoy,"yyyy-MM-dd");
		// Fetches the menu configuration when no date is stored or when the stored date is earlier
		// than today; for example, a date stored yesterday gives a negative comparison and
		// triggers a fetch.
		if(fechaComp.equals("") || mostradoHoy < 0){// Si no se ha recogido hoy la configuración del menú, se recoge de nuevo.
			new HilosWS.getMenuConfiguracion(InfoApp.miContexto).execute();
			// The date is saved as soon as the task starts, so a failed fetch is not retried until
			// the next day.
			Utilidades.setStringConf("fechaMenu", fechaHoy);
		}
	}

	public void actualizaGeofence(){
		// Passes this activity as context and as every callback, so the connection results come
		// back to onConnected, onConnectionFailed and the geofence result methods.
		GeofenceUtils.conexionGeofence(InfoApp.REQUEST_TYPE.ADD, this, this, this, this);		
	}
	
	public void borradoGeofence(){
		GeofenceUtils.conexionGeofence(InfoApp.REQUEST_TYPE.REMOVE_LIST, this, this, this, this);			
	}
}
