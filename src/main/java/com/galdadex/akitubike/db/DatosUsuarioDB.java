/*
 * Holds one user's profile, device, position and push settings as a mutable bean with the default
 * constructor. Most accessors store and return values unchanged, with two exceptions. The
 * IdPerfilCiego pair reads and writes idUsuario, and the coordinate setters turn 0 into null.
 * Latitud and longitud are boxed Double so that null can stand for no position. geoPoint and
 * fechaPosicion are plain strings that are never checked against the coordinates.
 */
package com.galdadex.akitubike.db;

public class DatosUsuarioDB {

    /**
     * idPerfil and idUsuario are separate fields, and setIdPerfil changes only the first.
     */
    private int idPerfil;

    private String nombre;
    private String telefono;
    private String movil;
    private int idPoblacion;
    private String direccion;
    private String cp;
    /**
     * bloqueado is an int with no range check, so any value set is returned unchanged.
     */
    private int bloqueado;
    private int idUsuario;
    private String idDispositivo;
    /**
     * Because these are boxed, getLatitud and getLongitud can return null, either when never set
     * or after a setter received 0.
     */
    private Double latitud;
    private Double longitud;
    private String fechaPosicion;
    private String geoPoint;
    private String codAviso;
    private String idPush;
    /**
     * The three push flags are independent ints with no range check, each read and written only
     * through its own accessors.
     */
    private int pushOferta;
    private int pushPedido;
    private int pushAviso;
    private String idioma;




    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getMovil() {
        return movil;
    }



    public String getDireccion() {
        return direccion;
    }




    public String getCp() {

        return cp;
    }

    public int getIdPoblacion() {

        return idPoblacion;
    }




    public void setNombre(String nombre) {
        this.nombre=nombre;
    }

    public void setTelefono(String telefono) {
        this.telefono=telefono;
    }



    public void setMovil(String movil) {
        this.movil=movil;
    }





    public void setDireccion(String direccion) {
        this.direccion=direccion;
    }




    public void setCp(String cp) {
        this.cp=cp;
    }

    public void setIdPoblacion(int idPoblacion) {
        this.idPoblacion=idPoblacion;
    }


    public int getIdPerfil() {
        return idPerfil;
    }

    public void setIdPerfil(int idPerfil) {
        this.idPerfil = idPerfil;
    }

    /**
     * Returns idUsuario, not idPerfil, so the value written by setIdPerfilCiego comes back here.
     */
    public int getIdPerfilCiego() {
        return idUsuario;
    }

    public void setIdPerfilCiego(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    public int getBloqueado() {
        return bloqueado;
    }

    public void setBloqueado(int bloqueado) {
        this.bloqueado = bloqueado;
    }

   public String getIdDispositivo() {
        return idDispositivo;

    }

    public void setIdDispositivo(String idDispositivo) {
        this.idDispositivo = idDispositivo;

    }

    public Double getLatitud() {
        return latitud;
    }

    // A value of 0 is stored as "no position"
    public void setLatitud(Double latitud) {
        // The comparison unboxes the argument, so passing null throws NullPointerException instead
        // of storing null. Because -0.0 == 0 is true, -0.0 also becomes null.
        this.latitud = latitud==0?null:latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        // The same rule as setLatitud applies, but each coordinate is cleared on its own. Setting
        // latitude 0 and longitude 2.5 leaves only latitud null.
        this.longitud = longitud==0?null:longitud;
    }

    public String getFechaPosicion() {
        return fechaPosicion;
    }

    public void setFechaPosicion(String fechaPosicion) {
        this.fechaPosicion = fechaPosicion;
    }

    public String getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(String geoPoint) {
        this.geoPoint = geoPoint;
    }

    public String getCodAviso() {
        return codAviso;
    }

    public void setCodAviso(String codAviso) {
        this.codAviso = codAviso;
    }

    public String getIdPush() {
        return idPush;
    }

    public void setIdPush(String idPush) {
        this.idPush = idPush;
    }

    public int getPushOferta() {
        return pushOferta;
    }

    public void setPushOferta(int pushOferta) {
        this.pushOferta = pushOferta;
    }

    public int getPushPedido() {
        return pushPedido;
    }

    public void setPushPedido(int pushPedido) {
        this.pushPedido = pushPedido;
    }

    public String getIdioma() {
        return idioma;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public int getPushAviso() {
        return pushAviso;
    }

    public void setPushAviso(int pushAviso) {
        this.pushAviso = pushAviso;
    }
}
