/*
 * Holds one order as a mutable bean with a no-argument constructor and paired getters and setters.
 * No method computes or validates anything, so each value reads back exactly as it was last set.
 * Dates are kept as strings and flags such as entregarRecoger and pagado as ints, with no parsing
 * here. pedidoMinimo starts at -1, while every other numeric field starts at Java's default of 0.
 */
package com.galdadex.akitubike.db;

public class DatosPedidoDB {

    private int idPedido;
    private int idEstablecimiento;
    private String nombre;
    private String direccion;
    private String cp;
    private String telefono;
    private String movil;
    private int idPoblacion;
    /**
     * The order lines are kept as one String, and nothing here splits or checks it.
     */
    private String lineasPedido;
    /**
     * Both dates are stored as given, with no format check or conversion.
     */
    private String fechaServicio;
    private String fechaCreacion;
    /**
     * entregarRecoger, pagado and idEstado take any int, since their setters have no range checks.
     */
    private int entregarRecoger;
    private int pagado;
    private int idEstado;
    /**
     * gastosEnvio and totalPedido are independent, and totalPedido is never derived from the lines
     * or the shipping cost here, only stored by setTotalPedido.
     */
    private double gastosEnvio;
    /**
     * Set to -1 until setPedidoMinimo is called, which keeps an unset minimum apart from a real
     * minimum of 0.
     */
    private double pedidoMinimo=-1;
    private double totalPedido;


    public double getPedidoMinimo() {
        return pedidoMinimo;
    }

    public void setPedidoMinimo(double pedidoMinimo) {
        this.pedidoMinimo = pedidoMinimo;
    }


    /**
     * Leaves every String null, every other int and double 0, and pedidoMinimo at -1.
     */
    public DatosPedidoDB() {
    }


    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getCp() {

        return cp;
    }

    public String getTelefono() {

        return telefono;
    }

    public String getMovil() {

        return movil;
    }


    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setDireccion(String direccion) {
            this.direccion = direccion;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public void setIdPoblacion(int idPoblacion) {
        this.idPoblacion = idPoblacion;
    }

    public int getIdPoblacion() {

        return idPoblacion;
    }

    public String getLineasPedido() {
        return lineasPedido;
    }

    public void setLineasPedido(String lineasPedido) {
            this.lineasPedido = lineasPedido;
    }

    /**
     * This accessor pair reads and writes idEstablecimiento, though its name drops the "Id"
     * prefix.
     */
    public int getEstablecimiento() {
        return idEstablecimiento;
    }

    public void setEstablecimiento(int idEstablecimiento) {
        this.idEstablecimiento = idEstablecimiento;
    }

    public String getFechaServicio() {
        return fechaServicio;
    }

    public void setFechaServicio(String fechaServicio) {
        this.fechaServicio = fechaServicio;
    }

    public int getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(int idPedido) {
        this.idPedido = idPedido;
    }

    public String getFechaCreacion() {
        return fechaCreacion;
    }

    public int getEntregarRecoger() {
        return entregarRecoger;
    }

    public int getPagado() {
        return pagado;
    }

    public int getIdEstado() {
        return idEstado;
    }

    public double getGastosEnvio() {
        return gastosEnvio;
    }

    public double getTotalPedido() {
        return totalPedido;
    }

    public void setFechaCreacion(String fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }

    public void setEntregarRecoger(int entregarRecoger) {
        this.entregarRecoger = entregarRecoger;
    }

    public void setPagado(int pagado) {
        this.pagado = pagado;
    }

    public void setIdEstado(int idEstado) {
        this.idEstado = idEstado;
    }

    public void setGastosEnvio(double gastosEnvio) {
        this.gastosEnvio = gastosEnvio;
    }

    public void setTotalPedido(double totalPedido) {
        this.totalPedido = totalPedido;
    }


}
