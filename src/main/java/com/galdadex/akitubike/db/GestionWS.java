/*
 * Static wrappers, one per remote web service, that build a list of form parameters, pass it with
 * a service name to GestionConexion.conexionWS, and unwrap the reply. Every request starts with
 * rutaBDA from InfoCliente and idioma from InfoApp; the sync calls also send ultModificacion, read
 * from InfoApp.miBDA under a string key, so the server is told the last local change. When the
 * outer reply is non-null and its exito flag is set, procesaRespuesta re-reads its datosRespuesta
 * object into a new RespuestaWS, which becomes the result; otherwise the outer reply, which may be
 * null or a failure, is returned as is. Many methods read shared static state (InfoApp.myProfile,
 * InfoApp.pedido, InfoApp.cambioDeDireccion), so that state must be set before they run.
 */
package com.galdadex.akitubike.db;

import com.galdadex.akitubike.InfoApp;
import com.galdadex.akitubike.InfoCliente;
import com.galdadex.akitubike.Utilidades;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Funciones pra ejecutar WebService remotos
 *
 */
public class GestionWS {

    /**
     * Turns the inner payload of a successful call into its own RespuestaWS, so each caller ends
     * up with the inner exito, sms and datosRespuesta rather than the envelope. It calls has() on
     * its argument, so it needs a non-null JSONObject.
     */
    private static RespuestaWS procesaRespuesta(JSONObject respuesta) {
        RespuestaWS respuestaWS;

        try {
            respuestaWS = new RespuestaWS();
            // Each key is read only if present; a missing key leaves that field as a new
            // RespuestaWS has it. Only the integer 1 maps to true, so {"exito":0} or {"exito":2}
            // both give false.
            if (respuesta.has("exito"))
                respuestaWS.setExito(respuesta.getInt("exito") == 1);
            if (respuesta.has("sms"))
                respuestaWS.setSms(respuesta.getString("sms"));
            // The nested object is stored as it is; callers read rows from it themselves.
            if (respuesta.has("datosRespuesta"))
                respuestaWS.setdatosRespuesta(respuesta.getJSONObject("datosRespuesta"));
        } catch (JSONException e) {
            // Any key present with the wrong type (for example an sms that is an object, or a
            // datosRespuesta that is a string) makes the getter throw, and the whole result
            // becomes null. Callers can therefore get null even after the outer call reported
            // success.
            e.printStackTrace();
            respuestaWS = null;
        }
        return respuestaWS;
    }

    /**
     * Sends the installed version code so the server can answer about the latest version.
     */
    public static RespuestaWS getLastVersion(int versionCode) {
        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        // The list's initial capacity of 1 is only a sizing hint; it grows as further parameters
        // are added.
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        // The int goes out as its decimal text, e.g. versionCode 27 is sent as "27".
        params.add(new BasicNameValuePair("versionCode", Integer.toString(versionCode)));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getVersion", params);
        // Only a non-null, successful envelope is unwrapped; null and failed replies reach the
        // caller unchanged, so the caller must check both before use.
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of the configuration menu: the stored timestamp lets the server answer
     * with only what changed since the last sync.
     */
    public static RespuestaWS getMenuConfiguracion() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        // The timestamp key here equals the service name, so it must stay in step with the name
        // wherever the timestamp is written.
        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getMenuConfiguracion");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));


        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getMenuConfiguracion", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Registers the device with the server; the device id comes from the caller rather than from
     * Utilidades, unlike the other device-based calls here.
     */
    public static RespuestaWS setPerfilCiego(String idDispositivo) {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idDispositivo", idDispositivo));
        // The operating system is a fixed literal, so every request from this code reports
        // "Android".
        params.add(new BasicNameValuePair("sistOperativo", "Android"));
        // Sends the app's version name, the same value setPerfilCiegoVersion sends.
        params.add(new BasicNameValuePair("versionName", InfoApp.APP_VERSION_NAME));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("setPerfilCiego", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Sends the current idioma together with the device id from Utilidades and nothing else, so
     * the server can store the language for that device.
     */
    public static RespuestaWS setPerfilCiegoIdioma() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idDispositivo", Utilidades.getIdDispositivo()));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("setPerfilCiegoIdioma", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Sends the device id from Utilidades and the app version name; unlike setPerfilCiego it takes
     * no argument.
     */
    public static RespuestaWS setPerfilCiegoVersion() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idDispositivo", Utilidades.getIdDispositivo()));
        params.add(new BasicNameValuePair("versionName", InfoApp.APP_VERSION_NAME));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("setPerfilCiegoVersion", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Sends the user's contact data; the idPerfilCiego is not a parameter but is read from
     * InfoApp.myProfile, which must therefore be non-null.
     */
    public static RespuestaWS setPerfilUsuario(int idUsuario, String nombre, String telefono,
                                               String movil, String dir, String cp, int idPoblacion) {
        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));

        params.add(new BasicNameValuePair("nombre", nombre));
        params.add(new BasicNameValuePair("telefono", telefono));
        params.add(new BasicNameValuePair("movil", movil));
        // The argument dir goes out under the key "direccion"; the key names, not the Java names,
        // are what the server sees.
        params.add(new BasicNameValuePair("direccion", dir));
        params.add(new BasicNameValuePair("cp", cp));
        // The int population id is sent as decimal text, e.g. 1203 becomes "1203".
        params.add(new BasicNameValuePair("idPoblacion", Integer.toString(idPoblacion)));

        params.add(new BasicNameValuePair("idUsuario", Integer
                .toString(idUsuario)));
        params.add(new BasicNameValuePair("idPerfilCiego", Integer
                .toString(InfoApp.myProfile.getIdPerfilCiego())));


        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("setPerfilUsuario", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Sends a position for the current profile; both boxed Doubles are unboxed by Double.toString,
     * so a null latitude or longitude throws NullPointerException before any request is made.
     */
    public static RespuestaWS setPosicionUsuario(Double latitud, Double longitud) {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);

        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        // The value sent under "idUsuario" is taken from myProfile.getIdPerfilCiego().
        params.add(new BasicNameValuePair("idUsuario", Integer
                .toString(InfoApp.myProfile.getIdPerfilCiego())));
        // Double.toString gives the shortest text that round-trips, e.g. 40.4168 becomes "40.4168"
        // and 3.0 becomes "3.0".
        params.add(new BasicNameValuePair("latitud", Double.toString(latitud)));
        params.add(new BasicNameValuePair("longitud", Double.toString(longitud)));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("setPosicionUsuario", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Submits the order held in InfoApp.pedido, adding contact and push data from
     * InfoApp.myProfile; both must be non-null and filled before this call.
     */
    public static RespuestaWS setPedido() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);

        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        // The establishment id comes from the order, not from the profile.
        params.add(new BasicNameValuePair("idEstablecimiento",
                Integer.toString(InfoApp.pedido.getEstablecimiento())));

        // The profile id sent here is getIdPerfil(), a different value from the getIdPerfilCiego()
        // used by the profile and offer calls.
        params.add(new BasicNameValuePair("idPerfilUsuario", Integer
                .toString(InfoApp.myProfile.getIdPerfil())));
        params.add(new BasicNameValuePair("idDispositivo", InfoApp.myProfile.getIdDispositivo()));
        params.add(new BasicNameValuePair("idPush", InfoApp.myProfile.getIdPush()));

        // Convertir fecha
        String fecha = Utilidades.formateaFecha("dd/MM/yyyy H:mm", false, "yyyy-MM-dd HH:mm:ss", InfoApp.pedido.getFechaServicio());
        // The service date is rewritten from the local pattern "dd/MM/yyyy H:mm" to "yyyy-MM-dd
        // HH:mm:ss" before sending: day and month swap places with the year, the hour gains a
        // leading zero and seconds are added as ":00".
        params.add(new BasicNameValuePair("fechaServicio", fecha));
        params.add(new BasicNameValuePair("entregarRecoger",
                Integer.toString(InfoApp.pedido.getEntregarRecoger())));

        params.add(new BasicNameValuePair("nombre", InfoApp.myProfile.getNombre()));
        params.add(new BasicNameValuePair("telefono", InfoApp.myProfile.getTelefono()));
        params.add(new BasicNameValuePair("movil", InfoApp.myProfile.getMovil()));

        // Flags and ids from the order are ints sent as decimal text, so pagado 1 becomes "1".
        params.add(new BasicNameValuePair("pagado", Integer
                .toString((InfoApp.pedido.getPagado()))));
        params.add(new BasicNameValuePair("idEstado",
                Integer.toString(InfoApp.pedido.getIdEstado())));
        // Money values go out through Double.toString, e.g. gastosEnvio 2.5 becomes "2.5" and a
        // total of 10 becomes "10.0", so the server must accept that form.
        params.add(new BasicNameValuePair("gastosEnvio", Double
                .toString(InfoApp.pedido.getGastosEnvio())));
        params.add(new BasicNameValuePair("totalPedido", Double
                .toString(InfoApp.pedido.getTotalPedido())));
        // getLineasPedido already returns a String, which is sent as it is; the line format is set
        // by that method, not here.
        params.add(new BasicNameValuePair("lineas", InfoApp.pedido
                .getLineasPedido()));

        // The delivery address comes from the order when InfoApp.cambioDeDireccion is true and
        // from the profile otherwise; both branches send the same three keys, so the request has
        // the same shape either way.
        if (InfoApp.cambioDeDireccion) {
            params.add(new BasicNameValuePair("direccion", InfoApp.pedido.getDireccion()));
            params.add(new BasicNameValuePair("cp", InfoApp.pedido.getCp()));
            params.add(new BasicNameValuePair("poblacion", Integer
                    .toString(InfoApp.pedido.getIdPoblacion())));
        } else {
            // With no address change the saved profile address is used, so an order sent before
            // the profile is filled carries whatever the profile holds.
            params.add(new BasicNameValuePair("direccion", InfoApp.myProfile.getDireccion()));
            params.add(new BasicNameValuePair("cp", InfoApp.myProfile.getCp()));
            params.add(new BasicNameValuePair("poblacion", Integer
                    .toString(InfoApp.myProfile.getIdPoblacion())));
        }

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("setPedido", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of the order states, keyed by its own service name in the timestamp store.
     */
    public static RespuestaWS getPedidosEstados() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getPedidosEstados");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getPedidosEstados", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Fetches the orders sent by this profile since the last stored sync, filtered by
     * myProfile.getIdPerfil().
     */
    public static RespuestaWS getPedidosEnviados() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        String idPerfil = Integer.toString(InfoApp.myProfile.getIdPerfil());
        params.add(new BasicNameValuePair("idPerfilUsuario", idPerfil));

        // The timestamp key matches the service name, as it does in getPedidosEstados.
        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getPedidosEnviados");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));


        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getPedidosEnviados", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Fetches the lines of one order for this profile. There is no timestamp, so each call asks
     * for the full set of lines.
     */
    public static RespuestaWS getLineasPedidoUsuario(int idPedido) {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idPedido", Integer.toString(idPedido)));
        String idPerfil = Integer.toString(InfoApp.myProfile.getIdPerfil());
        params.add(new BasicNameValuePair("idPerfilUsuario", idPerfil));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getPedidosLineasUsuario", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Reports an event on an offer; both ids go out as decimal text and nothing is read from the
     * profile.
     */
    public static RespuestaWS setEstadisticaOferta(int idOferta, int idTipo) {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idOferta", Integer.toString(idOferta)));
        params.add(new BasicNameValuePair("idTipo", Integer.toString(idTipo)));

        // This call has no device or profile id, so the server can only tie the event to the offer
        // and type given.
        RespuestaWS respuesta = GestionConexion.conexionWS("setEstadisticaOferta", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of offers, also sending the device id from Utilidades.
     */
    public static RespuestaWS getOfertas() {

        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idDispositivo", Utilidades.getIdDispositivo()));


        // Obtiene todas las ofertas que han modificado su información


        String ultModificacion = InfoApp.miBDA
                .getUltModificacionWS("getOfertaProductos");
        // The timestamp is read under "getOfertaProductos", the same string as the service name
        // used on the next line.
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));
        RespuestaWS respuesta = GestionConexion.conexionWS("getOfertaProductos", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Fetches one offer by id, without a timestamp, so it always asks for that offer whatever was
     * synced before.
     */
    public static RespuestaWS getOfertasPush(int idOferta) {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        String idOfertaS = String.valueOf(idOferta);
        // The id is sent under the key "oferta", not "idOferta" as in setEstadisticaOferta and
        // setOfertaUsuario; String.valueOf gives the same text as Integer.toString.
        params.add(new BasicNameValuePair("oferta", idOfertaS));

        RespuestaWS respuesta = GestionConexion.conexionWS("getOfertaPush", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Links an offer to the current profile, sending the id from myProfile.getIdPerfilCiego()
     * together with the QR code text.
     */
    public static RespuestaWS setOfertaUsuario(int idOferta, String codigoQR) {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idPerfilCiego", Integer
                .toString(InfoApp.myProfile.getIdPerfilCiego())));
        String idOfertaS = String.valueOf(idOferta);
        params.add(new BasicNameValuePair("idOferta", idOfertaS));
        // The QR text is sent exactly as given, with no check here for null or empty.
        params.add(new BasicNameValuePair("codigoQR", codigoQR));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("setOfertaUsuario", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of service categories using the stored timestamp for
     * "getCategoriasServicio".
     */
    public static RespuestaWS getCategoriasServicio() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene todas las categorias que han modificado su información
        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getCategoriasServicio");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));


        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getCategoriasServicio", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of services; same pattern as the categories, with its own timestamp key.
     */
    public static RespuestaWS getServicios() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene todos los servicios que han modificado su información
        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getServicios");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));


        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getServicios", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }


    /**
     * Incremental fetch of job categories, timestamp keyed by the service name.
     */
    public static RespuestaWS getCategoriasTrabajo() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene todas las categorias de trabajo que han modificado su información
        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getCategoriasTrabajo");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getCategoriasTrabajo", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of jobs, timestamp keyed by the service name.
     */
    public static RespuestaWS getTrabajos() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene todos los trabajos que han modificado su información
        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getTrabajos");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getTrabajos", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of notices for this device: it sends both the device id and the stored
     * "getAvisos" timestamp.
     */
    public static RespuestaWS getAvisos() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idDispositivo", Utilidades
                .getIdDispositivo()));


        // Obtiene todos los avisos que han modificado su información


        String ultModificacion = InfoApp.miBDA
                .getUltModificacionWS("getAvisos");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        RespuestaWS respuesta = GestionConexion.conexionWS("getAvisos", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Fetches one notice by id for this device; no timestamp is sent.
     */
    public static RespuestaWS getAvisosId(int idAviso) {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        // The notice id is sent as decimal text, e.g. 42 becomes "42".
        params.add(new BasicNameValuePair("idAviso", Integer
                .toString(idAviso)));
        params.add(new BasicNameValuePair("idDispositivo", Utilidades
                .getIdDispositivo()));


        RespuestaWS respuesta = GestionConexion.conexionWS("getAvisosId", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Sends only the device id with the base parameters, no timestamp and no profile data.
     */
    public static RespuestaWS getCodAviso() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idDispositivo", Utilidades
                .getIdDispositivo()));


        RespuestaWS respuesta = GestionConexion.conexionWS("getCodAviso", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of the company data using the "getEmpresa" timestamp.
     */
    public static RespuestaWS getEmpresa() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene la empresa si ha modificado su información
        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getEmpresa");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getEmpresa", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }


    /**
     * Incremental fetch of establishments, with the timestamp and the service stored under
     * different names.
     */
    public static RespuestaWS getEstablecimientos() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params
                .add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene todos los establecimiento que ha modificado su información
        String ultModificacion = InfoApp.miBDA
                .getUltModificacionWS("getTodosEstablecimientos");
        // The timestamp was read under "getTodosEstablecimientos" while the service called is
        // "getEstablecimientos"; a rename of either must be matched wherever that timestamp is
        // stored.
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getEstablecimientos", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of the postcode data for establishments; the timestamp key and the service
     * name are the same string.
     */
    public static RespuestaWS getEstablecimientoPostal() {

        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params
                .add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene todos los establecimiento que ha modificado su información
        String ultModificacion = InfoApp.miBDA
                .getUltModificacionWS("getEstablecimientoCPostales");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getEstablecimientoCPostales",
                params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of establishment opening hours, timestamp keyed by the service name.
     */
    public static RespuestaWS getEstablecimientoHorarios() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene todos los establecimiento que ha modificado su información
        String ultModificacion = InfoApp.miBDA
                .getUltModificacionWS("getEstablecimientoHorarios");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getEstablecimientoHorarios",
                params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of establishment holidays, timestamp keyed by the service name.
     */
    public static RespuestaWS getEstablecimientoFestivos() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene todos los establecimiento que ha modificado su información

        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getEstablecimientoFestivos");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getEstablecimientoFestivos",
                params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }


    /**
     * Incremental fetch of provinces, timestamp keyed by the service name.
     */
    public static RespuestaWS getProvincias() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene todas las provincias que han modificado su información
        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getProvincias");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getProvincias", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Incremental fetch of towns, timestamp keyed by the service name; its ids are the idPoblacion
     * values sent by setPerfilUsuario and setPedido.
     */
    public static RespuestaWS getPoblaciones() {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));

        // Obtiene todas las poblaciones que han modificado su información
        String ultModificacion = InfoApp.miBDA.getUltModificacionWS("getPoblaciones");
        params.add(new BasicNameValuePair("ultModificacion", ultModificacion));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("getPoblaciones", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Stores a push id for the current profile, read from myProfile.getIdPerfilCiego().
     */
    public static RespuestaWS setCodPushUsuario(String idPush) {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idPerfilCiego", Integer
                .toString(InfoApp.myProfile.getIdPerfilCiego())));
        // The push id is sent as given; setPedido separately sends the one held in myProfile.
        params.add(new BasicNameValuePair("idPush", idPush));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("setCodPushUsuario", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }

    /**
     * Sends three notification switches for the current profile. The Boolean arguments are unboxed
     * by the ternaries below, so a null argument throws NullPointerException.
     */
    public static RespuestaWS setConfiguracionUsuario(Boolean pushOfertas,
                                                      Boolean pushPedidos, Boolean pushAvisos) {


        // Parametros
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("rutaBDA", InfoCliente.rutaBDA));
        params.add(new BasicNameValuePair("idioma", InfoApp.idioma));
        params.add(new BasicNameValuePair("idPerfilCiego", Integer
                .toString(InfoApp.myProfile.getIdPerfilCiego())));
        // Each flag becomes "1" or "0", e.g. (true, false, true) sends pushOferta "1", pushPedido
        // "0", pushAviso "1"; the keys are singular while the parameters are plural.
        params.add(new BasicNameValuePair("pushOferta",
                pushOfertas ? "1" : "0"));
        params.add(new BasicNameValuePair("pushPedido",
                pushPedidos ? "1" : "0"));
        params.add(new BasicNameValuePair("pushAviso",
                pushAvisos ? "1" : "0"));

        // Ejecutar WS
        RespuestaWS respuesta = GestionConexion.conexionWS("setConfiguracionUsuario", params);
        if (respuesta != null && respuesta.getExito())
            respuesta = procesaRespuesta(respuesta.getdatosRespuesta());
        return respuesta;
    }
}
