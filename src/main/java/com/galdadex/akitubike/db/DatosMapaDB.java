package com.galdadex.akitubike.db;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

/**
 * One point queued for the map by Utilidades.anyadePuntoMapa and drawn as a marker by MapaFragment.
 * marker is a drawable id, or -1 for the map's default marker.
 */
public class DatosMapaDB {

    private LatLng posicion;
    private String nombre;
    private String descripcion;
    private String telefono;
    private int marker;
    private String urlIcono;
    private Bitmap icono;
    private Boolean centrar;
    private int tipo;
    private int id;
    private boolean abrirGlobo;
    private boolean miPosicion;

    public LatLng getPosicion() {
        return posicion;
    }

    public void setPosicion(LatLng posicion) {
        this.posicion = posicion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public int getMarker() {
        return marker;
    }

    public void setMarker(int marker) {
        this.marker = marker;
    }

    public String geturlIcono() {
        return urlIcono;
    }

    public void seturlIcono(String urlIcono) {
        this.urlIcono = urlIcono;
    }

    public Bitmap getIcono() {
        return icono;
    }

    public void setIcono(Bitmap icono) {
        this.icono = icono;
    }

    public Boolean getCentrar() {
        return centrar;
    }

    public void setCentrar(Boolean centrar) {
        this.centrar = centrar;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getAbrirGlobo() {
        return abrirGlobo;
    }

    public void setAbrirGlobo(boolean abrirGlobo) {
        this.abrirGlobo = abrirGlobo;
    }

    public boolean getMiPosicion() {
        return miPosicion;
    }

    public void setMiPosicion(boolean miPosicion) {
        this.miPosicion = miPosicion;
    }
}
