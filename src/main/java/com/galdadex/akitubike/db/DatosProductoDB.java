/*
 * Holds one product line (name, unit price, quantity and esPedido flag) plus a stored line total.
 * The four-argument constructor does not compute totalLinea, so getTotalLinea returns 0 until
 * setCantidad or setTotalLinea runs.
 */
package com.galdadex.akitubike.db;

public class DatosProductoDB {

    private String nombre;
    private double precio;
    private int cantidad;
    private boolean esPedido;
    private double totalLinea;



    public DatosProductoDB(String nombre, int cantidad, double precio, boolean esPedido) {
        this.nombre=nombre;
        this.precio=precio;
        this.cantidad=cantidad;
        this.esPedido=esPedido;
    }

    public DatosProductoDB() {
    }


    public boolean getEsPedido() {
        return esPedido;

    }

    public void setEsPedido(boolean esPedido) {
        this.esPedido = esPedido;

    }


    public double getTotalLinea() {
      return(totalLinea);
    }

    /**
     * Uses its arguments, not the fields, so setTotalLinea(2.5, 4) stores 10.0 whatever precio
     * holds.
     */
    public void setTotalLinea(double precio, int cantidad) {
        this.totalLinea=cantidad*precio;
    }

    public String getNombre() {
        return nombre;
    }


    public int getCantidad() {
        return cantidad;
    }


    public void setNombre(String nombre) {
        this.nombre=nombre;
    }

    public void setCantidad(int cantidad) {
        this.cantidad=cantidad;
        // The total uses the new quantity and the current price, but setPrecio does not refresh
        // it. With a price of 3.0, setCantidad(2) stores 6.0, and a later setPrecio(5.0) leaves
        // 6.0.
        setTotalLinea(this.getPrecio(), this.getCantidad());
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio=precio;
    }


}
