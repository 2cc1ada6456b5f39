/*
 * Constants set per client: local database path, company id, currency symbol, share and social
 * ids, web address and whether orders are enabled.
 */
package com.galdadex.akitubike;

public class InfoCliente {

    //Constantes de Configuracion Individualizada por Cliente

    public static String rutaBDA = "284-akitubike"; //ruta de la BDA del cliente
    /**
     * Same number as the prefix of rutaBDA; change both together.
     */
    public static int idEmpresa = 284;
    public static String moneda = "€";

    public static String linkCompartir = "http://goo.gl/g06VHp";

    public static String facebook = "YOUR_FACEBOOK_APP_ID";
    public static String web = "";

    public static Boolean conPedidos = false;

}
