/*
 * Carries the result of one conexionWS call. exito marks success, sms holds a failure message, and
 * datosRespuesta holds the parsed JSON on success. All three start null, so getExito can return
 * null if never set.
 */
package com.galdadex.akitubike.db;

import org.json.JSONObject;

public class RespuestaWS {

    private Boolean exito;
    private String sms;
    private JSONObject datosRespuesta;

    public Boolean getExito() {
        return exito;
    }

    public void setExito(Boolean exito) {
        this.exito = exito;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public JSONObject getdatosRespuesta() {
        return datosRespuesta;
    }

    public void setdatosRespuesta(JSONObject datosRespuesta) {
        this.datosRespuesta = datosRespuesta;
    }

}
