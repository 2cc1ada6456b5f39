/*
 * Holds the app-wide state as public static fields that other classes read and write directly:
 * server and image paths, date patterns, broadcast action names, screen and push type codes, and
 * mutable objects such as the local database, the user's profile, the current context and
 * geofencing state. Fields without an initializer stay null, 0 or false until other code assigns
 * them, which is why GCMIntentService tests myProfile for null before use. The home field is
 * joined to the package name and loaded with Class.forName by GCMIntentService, so it must name an
 * existing class in the app package.
 */
package com.galdadex.akitubike;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.galdadex.akitubike.components.CheckVersion;
import com.galdadex.akitubike.components.ImageDownloader;
import com.galdadex.akitubike.components.MapLocation;
import com.galdadex.akitubike.db.DatosMapaDB;
import com.galdadex.akitubike.db.DatosOfertaDB;
import com.galdadex.akitubike.db.DatosPedidoDB;
import com.galdadex.akitubike.db.DatosProductoDB;
import com.galdadex.akitubike.db.DatosServicioDB;
import com.galdadex.akitubike.db.DatosUsuarioDB;
import com.galdadex.akitubike.db.Yecla33db;
import com.galdadex.akitubike.geofence.SimpleGeofenceStore;
import com.galdadex.andmedia.AndMedia;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

public class InfoApp {

    public static String raizweb = "http://appserver.example/webservices_";

    /*** Páginas de inicio del programa ***/
    public static String home = "Productos";
    public static String menuProductos = "Productos";
    public static String menuServicios = "Servicios";
    public static String menuOfertas = "Ofertas";
    public static String menuPedidos = "Pedidos";
    public static String menuConfiguracion = "Configuraci\u00c3\u00b3n";
    public static String menuDondeEstamos = "\u00c2\u00bfD\u00c3\u00b3nde estamos?";
    public static String menuMisDatos = "Mis Datos";
    public static String menuAyuda = "Ayuda";

    /** DATETIMEVISUAL debe ser usado para formato desde app **/
    public static final String DATETIMEVISUAL = "dd/MM/yyyy H:mm";
    /** DATETIMESQLLITE debe usarse para formato datos insertados en BDA Local **/
    public static final String DATETIMESQLLITE = "yyyy-MM-dd HH:mm:ss";
    public static final String DATEONLY = "yyyy-MM-dd";
    /**
     * Day and month with 24-hour time, no year.
     */
    public static final String SHORTDATE = "dd/MM HH:mm";
    /**
     * Broadcast action names; ListaPoblaciones and ListaProvincias register receivers for the
     * POBLACIONES and PROVINCIAS actions and refresh their lists when they arrive.
     */
    public static final String SINCRONIZAR_OFERTA = "SINCRONIZAR_OFERTA";
    public static final String SINCRONIZAR_LISTA_OFERTAS = "SINCRONIZAR_LISTA_OFERTAS";
    public static final String SINCRONIZAR_PROVINCIAS = "SINCRONIZAR_PROVINCIAS";
    public static final String SINCRONIZAR_CATEGORIAS = "SINCRONIZAR_CATEGORIAS";
    public static final String SINCRONIZAR_POBLACIONES = "SINCRONIZAR_POBLACIONES";
    public static final String SINCRONIZAR_AVISOS = "SINCRONIZAR_AVISOS";
    public static final String SINCRONIZAR_TRABAJOS = "SINCRONIZAR_TRABAJOS";
    public static final String ERRORENTORNO = "ErrorEntorno";
    public static final int SUMARMINUTOS = 20;// Para la precisión de la posición del usuario
    /**
     * Unlike the actions above, these two have no value here and stay null until assigned.
     */
    public static String SINCRONIZAR_LOC;
    public static String SINCRONIZAR_MAPA;

    // Pantalla Bases de datos
    public static String dbName;  // Nombre de la base de datos en memoria del dispositivo

    public static int envioDomicilio = 0; // Si esta a 1 es envio a domicilio, sino recogida en local
    /**
     * Set to true by GCMIntentService when an order push arrives, before its notification is
     * built.
     */
    public static boolean vengoPushPedido = false;
    public static boolean pedidoRealizado = false;
    public static boolean dePedidoADatos = false;
    public static boolean dePedidoAMapa = false;
    public static boolean cambioDeDireccion = false;

    public static DatosPedidoDB pedido;

    /**
     * GCMIntentService saves the push id through it, and the list screens query provinces and
     * towns from it.
     */
    public static Yecla33db miBDA; //BASE DE DATOS LOCALES
    /**
     * GCMIntentService sends the registration id to the server only when this is non-null and
     * getIdPerfilCiego() is non-zero.
     */
    public static DatosUsuarioDB myProfile; //DATOS DE MI PERFIL

    public static String appPackage;
    public static MapLocation locListener;
    public static int POSICIONANTIGUA = 5;
    public static int POSICIONANTIGUAMAPA = 1;
    public static int SUMARMINUTOSPOSICION = 8;
    public static int SUMARMINUTOSMAPA = 1;

    // Versión de la app (apk que se ejecuta)
    public static String APP_VERSION_NAME;

    // Control de Versión de los programas
    public static CheckVersion ckVersion;
    public static DialogInterface dialogVersionBlock;
    public static DialogInterface dialogVersionNoBlock;

    // App-Padre
    public static String idioma;
    public static String rutaGaldadex="http://www.vendor.example";
    public static String config;
    /**
     * Used where no Activity is at hand, such as toasts and reading the package name to build the
     * text-push target class.
     */
    public static Context miContexto;
    public static Activity actividadMenu;

    public static String correoContacto = "info@vendor.example";
    public static String rutaAyuda = "http://www.appserver.example/files/ayuda_";

    /**
     * Together with the codes below these cover 0 to 12 with no repeats, so a new code that must
     * stay distinct should take 13 or above.
     */
    public static final int POBLACIONES = 5, PROVINCIAS = 4, DONDE = 3, AYUDA = 2,MAPA = 1;
    public static final int TRABAJO = 10;
    public static final int CATEGORIA = 9;
    public static final int PEDIDOS = 7;
	public static final int CATEGORIA_TRABAJO = 11;
    public static final int CONTACTO_CLIENTE = 12;

    // Navegaciones entre actividades
    public static final int OFERTA = 0;
    public static final int PRODUCTO = 6;//Producto
    public static final int CONFGPS = 8;

    // Iconos de Push recibidos
    public static final int TIPOPUSHOFERTA = 1;
    /**
     * Push type values are matched against the "tipo" extra as strings; TIPOPUSHTEXTO and
     * TIPOPUSHAVISOS_INDIV are only passed to notifications, so incoming "3" and "5" fall to the
     * text branch.
     */
    public static final int TIPOPUSHPEDIDO = 2;
    public static final int TIPOPUSHTEXTO = 3;
    public static final int TIPOPUSHAVISOS = 4;
    public static final int TIPOPUSHAVISOS_INDIV = 5;

    public static ConnectionResult connectionResult;

    public static boolean mInProgress = false;

    /**
     * Type of geofence request being made.
     */
    public static enum REQUEST_TYPE {ADD, REMOVE_INTENT, REMOVE_LIST}

    /**
     * Flag that indicates which type of request is in progress.
     * The value is one of ADD, REMOVE_INTENT, or REMOVE_LIST.
     */
    public static REQUEST_TYPE mRequestType;

    public static LocationClient mLocationClient;

    // A list of Geofences
    public static List<Geofence> mGeofenceList;

    // A list of Geofences to remove
    public static List<String> mGeofencesToRemove;

    // Storage for the Geofences
    public static SimpleGeofenceStore mGeofenceStorage;

    // PendingIntent used for Geofence requests
    public static PendingIntent mGeofenceRequestIntent;

    // Stores the PendingIntent used to request geofence monitoring
    public static PendingIntent mTransitionPendingIntent;

    /*
     * Specifies an amount of time in milliseconds before which Location Services should not send the user
     * a notification after an enter event
     */
    public static int loiteringDelay = 20000;

    /**********************/
    /****** AYUDAS **********/
    /*********************/
    public static String rutaTerminos="http://www.vendor.example/";
    public static String rutaPrivacidad="http://www.vendor.example/";
	
    /**********************/
    /****** MAPA **********/
    /*********************/
    public static ArrayList<DatosMapaDB> puntosMapa;
    /**
     * Index in puntosMapa of each marker, keyed by the marker's hashCode.
     */
    public static SparseArray<Integer> markersMapa;

    /**********************/
    /***** CATEGORIAS *****/
    /**********************/
    public static SparseArray filtroEstablecimientos;
    public static SparseArray<DatosProductoDB> filtroProductos;

    /**
     * 0 means no province chosen; ListaPoblaciones then attaches no adapter and shows an empty
     * list.
     */
    public static int provinciaSel; //provincia seleccionada
    public static DatosOfertaDB ofertaSeleccionada;
    public static int servicioSel = 0;

    public static DatosServicioDB servicioSeleccionado;

    // Constantes de Configuracion
    // El tamaño de las imagenes para mostarlas en la pantalla de detalle de Productos acorde con la bd
    public static int anchoImg = 720;
    /**
     * With anchoImg this gives a 720 by 400 frame, a width to height ratio of 1.8.
     */
    public static int altoImg = 400;
    /**
     * Width for offer images, kept apart from the product detail size above.
     */
    public static int anchoOferta = 800;

    public static ImageDownloader imageDownloader;

    //PRODUCTOS
    public static String rutaLocalProductos = "/fotosServicios/";
    /**
     * Each image group pairs a remote base path with a local folder name; for products,
     * rutaLocalProductos and carpetaProductos name different folders.
     */
    public static String rutaProductos = "http://appserver.example/gestor/fotos/";
    public static String carpetaProductos = "/fotosProducts/";

    //CATEGORIAS
    public static String rutaLocalCategorias = "/fotosCategorias/";
    public static String rutaCategorias = "http://appserver.example/gestor/fotos/";
    public static String carpetaCategorias = "/fotosCategorias/";

    //CATEGORIAS ofertas
    public static String rutaLocalOfertas = "/fotosOfertas/";
    public static String rutaOfertas = "http://appserver.example/gestor/fotos/";
    public static String carpetaOfertas = "/fotosOfertas/";

	//TRABAJOS
    public static String rutaTrabajos = "http://appserver.example/gestor/fotos/";
    public static String carpetaTrabajos = "/fotosTrabajos/";

    //CATEGORIA TRABAJOS
    public static String rutaCatTrabajos = "http://appserver.example/gestor/fotos/";
    public static String carpetaCatTrabajos = "/fotosCatTrabajos/";

    /**
     * GCMIntentService calls trackView on it when an offer push is shown, so it must be assigned
     * before such a push arrives.
     */
    public static AndMedia andMediaTracker; //var contador de actividades andmedia
}
