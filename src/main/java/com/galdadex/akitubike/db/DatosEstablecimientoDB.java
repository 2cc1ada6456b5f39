package com.galdadex.akitubike.db;

/**
 * One shop in the order screens' shop spinner. The first row of that spinner is a hint whose id
 * and coordinates are -1.
 */
public class DatosEstablecimientoDB {

    private String nombre;
    private double latitud;
    private double longitud;
    private int idEstablecimiento;

    public DatosEstablecimientoDB(String nombre, double latitud, double longitud, int idEstablecimiento) {
        this.nombre = nombre;
        this.latitud = latitud;
        this.longitud = longitud;
        this.idEstablecimiento = idEstablecimiento;
    }

    public int getIdEstablecimiento() {
        return idEstablecimiento;
    }

    public String getNombre() {
        return nombre;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }
}
