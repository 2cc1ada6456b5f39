/*
 * Handles the GCM callbacks for this app. Registration sends the new registrationId to the app
 * server through the setCodPushUsuario task, and on success stores it in the local database and
 * the profile; unregistration sends an empty id the same way. An incoming message is routed by its
 * "tipo" extra to an offer, order, notice or plain text notification, and an offer is shown at
 * once only when the stored position lies inside the push's radius. onMessage stores the extras
 * and the context in fields that pushNuevaOferta and pushNuevoAviso read, so those helpers only
 * work after onMessage has set them.
 */
package com.galdadex.akitubike;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.galdadex.akitubike.components.CommonUtilities;
import com.galdadex.akitubike.components.GestionPosicion;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.HilosWS;
import com.galdadex.akitubike.db.RespuestaWS;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Extras of the message being handled; set by onMessage and read by the push helpers in place
	 * of parameters.
	 */
	Bundle extras;
	/**
	 * Assigned only in onMessage; read by pushNuevaOferta and by the registration task's
	 * onPostExecute.
	 */
	private Context context;

    /**
     * Google API project id registered to use GCM.
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Método llamado en el terminal cuando el servidor de GCM intenta registrar el dispositivo.
     * En caso de éxito, la aplicacion guardará el registrationId delevuelto por GCM en el servidor de la app, 
     * para ello utilizará el web service del cliente.
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i("GCMBaseIntentService", "Device registered: regId = " + registrationId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
        
        //llamamos al webservice para guardar el registrationId
        // y no ponerlo a "" si aun no haya usuario local creado
        if (InfoApp.myProfile != null && InfoApp.myProfile.getIdPerfilCiego()!=0)
        	new setCodPushUsuario(registrationId).execute();
    }

    /**
     * Método llamado en el terminal cuando el servidor de GCM desregistra el dispositivo.
     * En ese caso, la aplicacion guardará un registrationId vacio ""  en el servidor de la app, 
     * para ello utilizará el web service del cliente.
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i("GCMBaseIntentService", "Device unregistered");
        // Unlike onRegistered, the empty id is sent without checking for a local profile.
        CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
        
        //ponemos el registrationId a "" en el servidor de la app
        new setCodPushUsuario("").execute();
    }

    /**
     * Método llamado al recibir un mensaje push desde GCM.
     * Según el tipo de push se procesa la oferta o el aviso,
     * o se manda directamente una notificación al usuario con el mensaje push
     */
    @Override
    protected void onMessage(Context context, Intent intent) {

		// Kept in a field because pushNuevaOferta takes no parameters and needs it for environment
		// setup and the position lookup.
		this.context = context;

		Utilidades.inicializaEntorno(context);

		// Comprobamos si viene con extras
		if(intent == null) return;

		extras= intent.getExtras();

		// A message with no extras, or without a "tipo" key, is dropped without any notification.
		if(extras == null) return;

		// Obtenemos el tipo de notificación
        if(!extras.containsKey("tipo")) return;

		// Types are compared as strings, so InfoApp.TIPOPUSHOFERTA+"" is "1": "1" is an offer, "2"
		// an order, "4" a notice, and any other value, "3" and "5" included, is shown as plain
		// text.
		String tipo = extras.getString("tipo");
        if (tipo.equals(InfoApp.TIPOPUSHOFERTA+"")){//Mensaje push de oferta
            // An offer push without idOferta is ignored, since pushNuevaOferta parses that key.
            if(extras.containsKey("idOferta"))
                pushNuevaOferta();

        } else if (tipo.equals(InfoApp.TIPOPUSHPEDIDO+"")){//Mensaje push de pedido
			// Set before the notification that opens Pedidos is built.
			InfoApp.vengoPushPedido = true;
            Utilidades.generateNotification(context, extras.getString("message"), Pedidos.class, null, InfoApp.TIPOPUSHPEDIDO);
        } else if (tipo.equals(InfoApp.TIPOPUSHAVISOS+"")){//Mensaje push de Aviso
            // Only idAviso is checked here; pushNuevoAviso also requires titulo and does nothing
            // without it.
            if(extras.containsKey("idAviso"))
                pushNuevoAviso();
		}else{//Mensaje push de Texto
            //La pantalla de destino es la inicial del programa
            String paqueteApp = InfoApp.miContexto.getPackageName();//Obtenemos el paquete de la aplicación
            Class home;
            try {
                // The class name is the package, a dot and InfoApp.home; with home "Productos" and
                // package p it loads p.Productos.
                home = Class.forName(paqueteApp+"."+InfoApp.home);//Montamos la referencia a la clase para la siguiente actividad
                Utilidades.generateNotification(context, extras.getString("message"), home, null, InfoApp.TIPOPUSHTEXTO);
            } catch (ClassNotFoundException e) {
                // If that class cannot be loaded, no notification is shown for this message.
                e.printStackTrace();
            }

        }
    }

    /**
     * Método llamado al producirse un error.
     */
    @Override
    protected void onError(Context context, String errorId) {
        Log.i("GCMBaseIntentService", "Received error: " + errorId);
        CommonUtilities.displayMessage(context,
                getString(R.string.gcm_error, errorId));
    }

    /************/
    /* Métodos  */
    /************/
    private void pushNuevaOferta() {

        // A missing or malformed number extra throws NullPointerException or
        // NumberFormatException, ending in the error toast below.
        try {
            //comprobamos si está registrado
            if (InfoApp.myProfile != null) { //Estando registrado...

                //Comprobamos si es un push dirigido a todos o por proximidad
                Log.i(InfoApp.ERRORENTORNO,"GCMIntent:pushNuevaOferta myProfile != null idDispositivo:"+InfoApp.myProfile.getIdDispositivo());
                Utilidades.inicializaEntorno(context);
                boolean ProximidadDistancia;

                // Parsed before the position check because both branches below use it.
                int idOferta = Integer.parseInt(extras.getString("idOferta"));

                GestionPosicion.consultaPosicion(context, 1);

                //Comprobación posición actual del usuario asignada
                if (InfoApp.myProfile.getLatitud()!=null && InfoApp.myProfile.getLatitud() != 0 && InfoApp.myProfile.getLongitud()!=null &&InfoApp.myProfile.getLongitud() != 0) {
                    // Coordinates that are null or exactly 0 count as no known position, and the
                    // else branch then shows the offer with no distance check.
                    double miLatitud_double = InfoApp.myProfile.getLatitud();
                    double miLongitud_double = InfoApp.myProfile.getLongitud();
                    double LatitudNot = Double.parseDouble(extras.getString("latitud"));
                    double LongitudNot = Double.parseDouble(extras.getString("longitud"));

                    int Distancia = Integer.parseInt(extras.getString("distancia"));
                    // The payload distance is whole kilometres: "distancia" of "5" gives a radius
                    // of 5000.0 metres.
                    double DistanciaMetros = Double.valueOf(Distancia) * 1000;
                    ProximidadDistancia = DetectarProximidadPuntoDeReferencia(miLatitud_double, miLongitud_double, LatitudNot, LongitudNot, DistanciaMetros);
                } else {
                    ProximidadDistancia = true;
                }

                // Inside the radius a notification is raised at once; outside it, the offer is
                // looked up on the server through HilosWS.getIdOferta instead.
                if (ProximidadDistancia) {
                    /**DISPARA PUSH DE OFERTA**/
                    String mensaje;
                    // The push's own titulo is preferred; the string resource pushOferta is the
                    // fallback.
                    if (extras.containsKey("titulo"))
                        mensaje = extras.getString("titulo");
                    else
                        mensaje = getResources().getString(R.string.pushOferta);

                    Utilidades.generaPushOferta(idOferta, mensaje);

                    // Counted only when the offer notification was actually raised.
                    InfoApp.andMediaTracker.trackView("/pushOfertaMostrado");

                } else {

                    //consultamos la oferta en el servidor
                    new HilosWS.getIdOferta(InfoApp.miContexto, null, null, false).execute(idOferta);

                }
            }

        } catch (NullPointerException | NumberFormatException e) {
            Utilidades.mensajeToast(InfoApp.miContexto, getResources().getString(R.string.errorPushNuevaOferta), true);
        }
    }

    /**
     * Requires both idAviso and titulo; a notice missing titulo produces no notification.
     */
    private void pushNuevoAviso() {
        if(extras.containsKey("idAviso") && extras.containsKey("titulo")) {
            int idAviso = Integer.parseInt(extras.getString("idAviso"));
            String mensaje = extras.getString("titulo");
            // Defaults to empty so the check below treats a missing codAviso the same as an empty
            // one.
            String codAviso = "";
                if (extras.containsKey("codAviso"))
                    codAviso = extras.getString("codAviso");

                /**DISPARA PUSH DE Aviso**/
                Bundle extrasNew = new Bundle();
                // The notice id travels to AvisoDetalle in the notification's extras.
                extrasNew.putInt("idAviso", idAviso);

                // An empty codAviso gives type TIPOPUSHAVISOS (4); any other value gives
                // TIPOPUSHAVISOS_INDIV (5).
                if (codAviso.equals(""))
                    Utilidades.generateNotification(InfoApp.miContexto, mensaje, AvisoDetalle.class, extrasNew, InfoApp.TIPOPUSHAVISOS);
                else
                    Utilidades.generateNotification(InfoApp.miContexto, mensaje, AvisoDetalle.class, extrasNew, InfoApp.TIPOPUSHAVISOS_INDIV);


        }

    }

    /**********************************************************/
    /*********** DETECTAR PUNTOS DE REFERENCIA ****************/
    /**********************************************************/

    private double GeoDistanciaEnMetros(double lat1, double lng1, double lat2,
            double lng2) {

        // Stays 0 if distanceBetween throws, which the proximity check then counts as inside any
        // positive radius.
        double distance = 0;
        try {
            // distanceBetween writes the distance in metres to index 0 and bearings to indexes 1
            // and 2 when the array has room.
            float[] resultado = new float[3];

            Location.distanceBetween(lat1, lng1, lat2, lng2, resultado);

            distance = resultado[0];
        } catch (Exception ex) {

        }

        return distance;
    }

    /**
     * Strict comparison: with radio 5000.0, a distance of 4999.9 is in range and exactly 5000.0 is
     * not.
     */
    private boolean DetectarProximidadPuntoDeReferencia(Double miLatitud, Double miLongitud,
            double latitudNot, double longitudNot, Double radio) {

        boolean resultado = false;
        double Distancia = GeoDistanciaEnMetros(miLatitud, miLongitud,
                latitudNot, longitudNot);

        if (Distancia < radio) {
            resultado = true;
        }
        return resultado;

    }

    /********************/
    /******* HILOS ******/
    /********************/
	
	// Clase-HILO para guardar el código de push devuelto por GCM en el servidor de la app
    private class setCodPushUsuario extends AsyncTask<String, Void, RespuestaWS>{
        /**
         * Captured at construction; doInBackground ignores its varargs because callers run
         * execute() without arguments.
         */
        private String regId;

        public setCodPushUsuario(String registrationId){
            regId = registrationId;
        }

        @Override
        protected RespuestaWS doInBackground(String... input) {
            // Runs the web service call off the main thread; its RespuestaWS is handed to
            // onPostExecute.
            return GestionWS.setCodPushUsuario(regId);
        }
        
        @Override
        protected void onPostExecute(RespuestaWS result) {
        	// A null result shows the generic error text followed by the task name.
        	if (result!=null) {
	        	// Only a successful response updates the local copies; otherwise the server's own
	        	// message is shown.
	        	if (result.getExito()) {
	        		// Environment setup runs again when no profile is loaded, because the lines
	        		// below dereference InfoApp.myProfile.
	        		if (InfoApp.myProfile == null)
	        			Utilidades.inicializaEntorno(getApplicationContext());
	        		
	        		//guardamos en BDA local el campo de idPush
	        		InfoApp.miBDA.setIdPush(regId);
	        		
	        		//cargamos en InfoApp.myProfile el campo de idPush
	        		InfoApp.myProfile.setIdPush(regId);

	        	} else
	        		Utilidades.mensajeToast(InfoApp.miContexto, result.getSms(), true);
        	} else
				Utilidades.mensajeToast(InfoApp.miContexto, getString(R.string.errorRespuestaWS) + " " + "setCodPushUsuario", true);
        }
    }
}
