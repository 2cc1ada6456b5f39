package com.galdadex.akitubike.db;

/**
 * The selected service, as Yecla33db.getSelectedServicio fills it from the servicio row joined with
 * its category's photo, for the product detail screen.
 */
public class DatosServicioDB {

    private int idServicio;
    private int idCategoria;
    private String nombre;
    private String descripcion;
    private double precio;
    private String foto;
    private String fotoCategoria;
    private String fechaSinc;

    public int getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(int idServicio) {
        this.idServicio = idServicio;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getFotoCategoria() {
        return fotoCategoria;
    }

    public void setFotoCategoria(String fotoCategoria) {
        this.fotoCategoria = fotoCategoria;
    }

    public void setFechaSinc(String fechaSinc) {
        this.fechaSinc = fechaSinc;
    }
}
