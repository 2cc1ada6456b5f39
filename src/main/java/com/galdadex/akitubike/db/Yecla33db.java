/*
 * Local SQLite store for the app, built on SQLiteOpenHelper. onUpgrade migrates an existing schema
 * step by step, and the remaining methods read and write catalogue, offer, notice, establishment,
 * profile, location and order rows. Two handles are shared by every method: bda for queries and
 * bdaWritter for writes, each opened lazily by getBDA or getBDAWritter when still null. Most
 * setters take a server JSONObject and upsert it after asking existeRegistro whether its _id is
 * present, deleting instead when publicar is 2. Most getters return a Cursor already on its first
 * row, or null, and several selectors copy a row into shared objects held by InfoApp. A draft
 * order lives in pedidoTemp and pedidoTempLinea until setPedidoEnviar copies it into pedido and
 * pedidoLinea under the server's id.
 */
package com.galdadex.akitubike.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galdadex.akitubike.InfoApp;
import com.galdadex.akitubike.InfoCliente;
import com.galdadex.akitubike.Utilidades;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Yecla33db extends SQLiteOpenHelper {
	
	/**
	 * Handle from getReadableDatabase, set by getBDA on first use and null until then, which is
	 * why nearly every reader checks it before querying.
	 */
	private SQLiteDatabase bda;
	/**
	 * Handle from getWritableDatabase, set by getBDAWritter on first use; inserts, updates and
	 * deletes go through it, though a few methods also query with it.
	 */
	private SQLiteDatabase bdaWritter;
	
	/**
	 * Name, cursor factory and version go straight to SQLiteOpenHelper; the version passed here
	 * decides which onUpgrade blocks run against an older database file.
	 */
	public Yecla33db(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Creates no tables. The upgrade steps alter tables such as establecimiento, perfilCiego and
	 * oferta that they expect to exist already, and the readers and writers below expect the same.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Each block applies one schema version and is guarded by oldVersion alone, so the blocks run
	 * cumulatively in ascending order: upgrading from version 3 runs the blocks for 4, 5, 6, 7, 8
	 * and 9 in turn. newVersion is not read, and a failing statement throws out of the method. A
	 * further step belongs at the end as another oldVersion check, so older files still pass
	 * through every earlier one.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if (oldVersion < 2) {
        	db.execSQL("ALTER TABLE establecimiento ADD atiendePedidos INTEGER NOT NULL DEFAULT 1");
    		// Sets the stored sync timestamp of the getTodosEstablecimientos service to a fixed
    		// value, which getUltModificacionWS then returns for that service; rows already
    		// present take the new column's default of 1.
    		db.execSQL("UPDATE sincronizacion SET fechaSinc ='2013-07-08 09:00:00' WHERE nombreWS = 'getTodosEstablecimientos'");
		}
        
		if (oldVersion < 3) {
        	db.execSQL("ALTER TABLE establecimiento ADD textoenPedidos TEXT");
    		db.execSQL("UPDATE sincronizacion SET fechaSinc ='2013-07-16 11:00:00' WHERE nombreWS = 'getTodosEstablecimientos'");
		}
		
		if (oldVersion < 4) {
			// Rows that exist before this step take the default of 20, which getMinTiempoServicio
			// then reads until setEstablecimiento writes the server value.
			db.execSQL("ALTER TABLE establecimiento ADD tiempoMinServicio " +
					   "INT DEFAULT 20");
			db.execSQL("UPDATE sincronizacion SET fechaSinc ='2013-07-19 13:00:00' WHERE nombreWS = 'getTodosEstablecimientos'");
    	}
		
		if (oldVersion < 5) {
			// Existing draft lines get precio 0; setLineaPedidoTemp writes the product price for
			// lines saved afterwards.
			db.execSQL("ALTER TABLE pedidoTempLinea ADD precio DOUBLE NOT NULL DEFAULT 0");
		}
		
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE perfilCiego ADD COLUMN idIdioma VARCHAR(2)");
			// Existing profile rows are stamped with the app's current language, concatenated
			// straight into the statement, so idioma must not contain a quote.
			db.execSQL("UPDATE perfilCiego SET idIdioma  = '" + InfoApp.idioma + "'");
			db.execSQL("ALTER TABLE servicioCategoria ADD COLUMN foto VARCHAR(100)");
			// Existing categories get an empty photo name rather than NULL.
			db.execSQL("UPDATE servicioCategoria SET foto = ''");
        	db.execSQL("ALTER TABLE establecimiento ADD COLUMN txtPedidosId TEXT");
        	// Holidays are keyed by establishment and date, the same pair
        	// setEstablecimientoFestivo looks up; the opening-hours queries exclude an
        	// establishment that has a row for the day being checked.
        	db.execSQL("CREATE TABLE `establecimientoFestivo` (`idEstablecimiento` int(11) NOT NULL, `dia` date NOT NULL," +
        			   " PRIMARY KEY (`idEstablecimiento`,`dia`))");
        	// Opening ranges are keyed by the server's _id, so one establishment may hold several
        	// ranges per weekday; idDiaSemana is compared with Calendar.DAY_OF_WEEK in the
        	// opening-hours queries.
        	db.execSQL("CREATE TABLE `establecimientoHorario` (`_id` int(11) NOT NULL, `idEstablecimiento` int(11) NOT NULL, " +
        			   "`idDiaSemana` smallint(6) NOT NULL, `horaInicio` time NOT NULL, `horaFin` time NOT NULL, " +
        			   "PRIMARY KEY (`_id`))");
		}
		
		if (oldVersion < 7) {
			
			// SQLite cannot change a table's primary key through ALTER TABLE, so the table is
			// rebuilt: create a copy with the composite key (_id, cpostal), copy the rows, drop
			// the old table and rename the copy. The composite key lets one establishment list
			// several postal codes while rejecting a repeated pair.
			db.execSQL("CREATE TABLE establecimientoCPostales2 " +
						"(_id INTEGER NOT NULL , " +
				  		"cpostal VARCHAR(15) NOT NULL , " +
				  		"PRIMARY KEY (_id, cpostal))");

			// A repeated (_id, cpostal) pair in the old table would fail this INSERT on the new
			// key, and the upgrade would throw before the drop below.
			db.execSQL("INSERT INTO establecimientoCPostales2 (_id, cpostal) " +
					   "SELECT _id, cpostal FROM establecimientoCPostales");
			
			db.execSQL("DROP TABLE establecimientoCPostales");
			
			db.execSQL("ALTER TABLE establecimientoCPostales2 RENAME TO establecimientoCPostales");
							
			// poblacion is rebuilt the same way, with _id as INTEGER PRIMARY KEY and the optional
			// columns defaulting to NULL; the copy lists the same seven columns in the same order
			// on both sides.
			db.execSQL("CREATE TABLE poblacion2 (" +
					   "_id INTEGER PRIMARY KEY  NOT NULL ," +
					   "idprovincia INTEGER NOT NULL ," +
					   "poblacion VARCHAR NOT NULL ," +
					   "poblacionseo VARCHAR DEFAULT (NULL) ," +
					   "postal VARCHAR(15) DEFAULT (NULL) ," +
					   "latitud DOUBLE DEFAULT (NULL) ," +
					   "longitud DOUBLE DEFAULT (NULL) )");
			
			db.execSQL("INSERT INTO poblacion2 (_id ,idprovincia,poblacion,poblacionseo,postal,latitud,longitud ) " +
					   "SELECT _id ,idprovincia,poblacion,poblacionseo,postal,latitud,longitud FROM poblacion");
			
			// Dropping only after the copy keeps the rows; the rename comes last because the name
			// poblacion is free only once the old table is gone.
			db.execSQL("DROP TABLE poblacion");
			
			db.execSQL("ALTER TABLE poblacion2 RENAME TO poblacion");
		}
		
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE oferta ADD COLUMN foto VARCHAR(100)");
		}
		
		if (oldVersion < 9) {
			// Offers already stored when this step runs are marked as pushed, so getOfertaZona,
			// which selects pushEnviado = 0, can only pick offers stored later.
			db.execSQL("ALTER TABLE oferta ADD COLUMN pushEnviado BOOL NOT NULL DEFAULT 0");
			db.execSQL("UPDATE oferta SET pushEnviado = 1");
			// Existing establishments get a radio of 10 until setEstablecimiento writes the server
			// value.
			db.execSQL("ALTER TABLE establecimiento ADD COLUMN radio DOUBLE NOT NULL DEFAULT 10");
			db.execSQL("CREATE TABLE trabajoCategoria (" +
					   "_id INTEGER PRIMARY KEY  NOT NULL , " +
					   "nombre VARCHAR NOT NULL , " +
					   "descripcion TEXT, " +
					   "orden INTEGER, " +
					   "foto VARCHAR(100))");
			
			db.execSQL("CREATE TABLE trabajo (" +
					   "_id INTEGER PRIMARY KEY  NOT NULL ," +
					   "idCategoria INTEGER NOT NULL ," +
					   "foto VARCHAR," +
					   "precio DOUBLE DEFAULT (0) ," +
					   "nombre VARCHAR NOT NULL ," +
					   "descripcion TEXT,fechaSinc DATETIME NOT NULL )");
			
			// configuracionMenu drives the menu: visible and orden feed getOpcionesMenu,
			// soyPedidos marks the row read by getPedidosActivos, and soyHome marks the row whose
			// clase getHome returns.
			db.execSQL("CREATE TABLE configuracionMenu (" +
					   "_id INTEGER PRIMARY KEY  NOT NULL," +
					   "opcionMenu VARCHAR(50)," +
					   "nombre VARCHAR(50), " +
					   "visible BOOL DEFAULT 1, " +
					   "orden INTEGER, " +
					   "icono VARCHAR(50), " +
					   "clase VARCHAR(50), " +
					   "soyPedidos BOOL DEFAULT 0, " +
					   "soyHome BOOL DEFAULT 0)");
			
			String consulta;
			// The seed rows are built with English labels when the app language is en and Spanish
			// ones otherwise; both branches insert the same nine ids with the same orden, icono
			// and clase values and differ only in nombre.
			if (InfoApp.idioma.equals("en")) {
				
				consulta  = "INSERT INTO configuracionMenu " +
						    "(_id ,opcionMenu, nombre, visible, orden, icono, clase, soyPedidos, soyHome)" +
						    "VALUES " +
						    "(1, 'menuProductos', 'Goods', 1, 10, 'ic_action_home', 'Productos', 0, 1)," +
						    "(2, 'menuTrabajos', 'Services', 0, 20, 'ic_action_puzzle', 'Trabajos', 0, 0)," +
						    "(3, 'menuOfertas', 'Offers', 1, 30, 'ic_action_barcode_2', 'Oferta', 0, 0)," ;
				
				// The orders entry (id 4) and the user data entry (id 6) start visible only when
				// the client has orders enabled, and only then is row 4 flagged soyPedidos;
				// otherwise no row has soyPedidos = 1 and getPedidosActivos returns false.
				if (InfoCliente.conPedidos) {
					consulta += "(4, 'menuPedidos', 'Orders', 1, 40, 'ic_action_tag', 'Pedidos', 1, 0), " +
							    "(6, 'menuMisDatos', 'Info', 1, 70, 'ic_social_person', 'MisDatos', 0, 0)," ;
				}
				else {
					consulta += "(4, 'menuPedidos', 'Orders', 0, 40, 'ic_action_tag', 'Pedidos', 0, 0), " +
							    "(6, 'menuMisDatos', 'Info', 0, 70, 'ic_social_person', 'MisDatos', 0, 0)," ;
				}
				// Every fragment but the last ends in a comma, so the pieces join into one
				// multi-row VALUES list; row 5 comes after row 6, which does not matter since each
				// _id is given explicitly.
				consulta += "(5, 'menuDondeEstamos', 'Where we are?', 1, 60, 'ic_action_location', 'DondeEstamos', 0, 0)," +
							"(7, 'menuConfiguracion', 'Settings', 1, 80, 'ic_action_settings', 'Configuracion', 0, 0), " +
							"(8, 'menuAyuda', 'Help', 1, 90, 'ic_action_help', 'Ayuda', 0, 0), " +
							"(9, 'menuAvisos', 'Notifications', 0, 50, 'ic_action_inbox', 'Aviso', 0, 0)";
			}
			else {
				
				consulta = "INSERT INTO configuracionMenu " +
						   "(_id ,opcionMenu, nombre, visible, orden, icono, clase, soyPedidos, soyHome)" +
						   "VALUES " +
						   "(1, 'menuProductos', 'Productos', 1, 10, 'ic_action_home', 'Productos', 0, 1)," +
						   "(2, 'menuTrabajos', 'Servicios', 0, 20, 'ic_action_puzzle', 'Trabajos', 0, 0)," +
						   "(3, 'menuOfertas', 'Ofertas', 1, 30, 'ic_action_barcode_2', 'Oferta', 0, 0)," ;
				
				if (InfoCliente.conPedidos) {
					consulta += "(4, 'menuPedidos', 'Pedidos', 1, 40, 'ic_action_tag', 'Pedidos', 1, 0), " +
							    "(6, 'menuMisDatos', 'Mis Datos', 1, 70, 'ic_social_person', 'MisDatos', 0, 0)," ;
				}
				else {
					consulta += "(4, 'menuPedidos', 'Pedidos', 0, 40, 'ic_action_tag', 'Pedidos', 0, 0), " +
							    "(6, 'menuMisDatos', 'Mis Datos', 0, 70, 'ic_social_person', 'MisDatos', 0, 0)," ;					
				}
				consulta += "(5, 'menuDondeEstamos', '¿Dónde Estamos?', 1, 60, 'ic_action_location', 'DondeEstamos', 0, 0)," +
							"(7, 'menuConfiguracion', 'Configuración', 1, 80, 'ic_action_settings', 'Configuracion', 0, 0), " +
							"(8, 'menuAyuda', 'Ayuda', 1, 90, 'ic_action_help', 'Ayuda', 0, 0), " +
							"(9, 'menuAvisos', 'Avisos', 0, 50, 'ic_action_inbox', 'Aviso', 0, 0)";
			}
		
			// One statement inserts all nine rows; running it twice would fail on the duplicate
			// ids, which the oldVersion < 9 guard prevents.
			db.execSQL(consulta);
			
			// aviso holds the notices written by setAviso; leido starts at 0 and setAvisoLeido
			// sets it to 1.
			db.execSQL("CREATE TABLE aviso (_id INTEGER PRIMARY KEY NOT NULL, " +
					   "titulo VARCHAR(30) NOT NULL, " +
					   "mensaje TEXT NOT NULL, " +
					   "fechaFin DATETIME NOT NULL, " +
					   "idEstablecimiento INTEGER NOT NULL, " +
					   "codAviso VARCHAR(5) NOT NULL, " +
					   "leido BOOL DEFAULT 0)");
			
			// This is the column that setCodAviso and setPerfilCiego write on the device profile.
			db.execSQL("ALTER TABLE perfilCiego ADD COLUMN codAviso VARCHAR(5)");
			// empresa holds the company row that setEmpresa writes and getEmpresa reads by
			// InfoCliente.idEmpresa.
			db.execSQL("CREATE TABLE empresa (_id INTEGER PRIMARY KEY  NOT NULL, " +
					   "nombre VARCHAR(100) NOT NULL, " +
					   "direccion TEXT NOT NULL, " +
					   "cp VARCHAR(15) NOT NULL, " +
					   "poblacion INTEGER, " +
					   "telefono VARCHAR(15) NOT NULL, " +
					   "email VARCHAR(50) NOT NULL, " +
					   "paginaWeb VARCHAR(100) NOT NULL, " +
					   "razonSocial VARCHAR(100) NOT NULL)");
		}
    }

	public DatosUsuarioDB getUsuarioLoc(int usuario) {
		return null;
	}
	
	/**
	 * Opens or reuses the readable database and keeps it in bda; an open failure surfaces as an
	 * exception from getReadableDatabase.
	 */
	public void getBDA() throws SQLException {

		bda = getReadableDatabase();
		return;
 	}

	/**
	 * Opens or reuses the writable database and keeps it in bdaWritter; every write below goes
	 * through this handle once it is set.
	 */
	public void getBDAWritter() throws SQLException {

		bdaWritter = getWritableDatabase();
		return;
 	}
	
	/**
	 * Returns the last sync timestamp stored for a web service name, or an empty string when none
	 * is stored. In that empty case it also inserts a row stamped with the current time, so the
	 * first call for a name returns "" and later calls return that insert time until
	 * setUltModificacionWS replaces it.
	 */
	public String getUltModificacionWS(String webService) {
		
		if (bdaWritter == null)
			getBDAWritter();
		
		String fecha = "";
		Cursor c = bdaWritter.rawQuery("SELECT fechaSinc FROM sincronizacion " +
									   "WHERE nombreWS = ?",
									   new String[] { String.valueOf(webService) });
		if (c.getCount() > 0) {
			c.moveToFirst();
			fecha = c.getString(c.getColumnIndex("fechaSinc"));
		}
		else {
			// Creating the row here is what lets setUltModificacionWS, which only updates, succeed
			// later for this service.
			ContentValues values = new ContentValues();
			values.put("nombreWS", webService);
			values.put("fechaSinc", Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"));
			bdaWritter.insert("sincronizacion", null, values);
		}
		c.close();
		return fecha;
	}

	/**
	 * Overwrites the timestamp of an existing row only; when the service has no row, the update
	 * matches nothing and false comes back, so getUltModificacionWS must have been called for the
	 * name first.
	 */
	public Boolean setUltModificacionWS(String webService, String ultModificacion) {
		
		if (bdaWritter == null)
			getBDAWritter();

		ContentValues valores = new ContentValues();
		valores.put("fechaSinc", ultModificacion);
		int res = bdaWritter.update("sincronizacion", valores, "nombreWS = ?", new String[] { String.valueOf(webService) });
		
		if (res > 0)
			return true;
		else
			return false;
	}	
	
	/**
	 * Three-way probe on _id: 1 when a row exists, 0 when none, -1 when the query throws, after a
	 * toast. The table name is concatenated into the SQL, so it must be one of this class's own
	 * table names. Callers that test == 0 send -1 into their update branch, while
	 * setEstablecimientoHorario treats anything but 1 as absent.
	 */
	public int existeRegistro(String tabla, int id)
	{
		int existe = 1;
		
		if (bda == null)
			getBDA();

		try	{
			Cursor c = bda.rawQuery("SELECT * FROM " + tabla + 
									" WHERE _id = " + Integer.toString(id), null);
			if (c != null && c.getCount() > 0)
				c.close();
			else {
				if (c != null) c.close();
			
				existe = 0;
			}
						
		} catch (SQLException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			existe = -1;
		}
		
		return existe;
	}

	/**
	 * Same three-way result as existeRegistro, but the caller supplies the whole WHERE text, which
	 * is concatenated as given; several matching rows still give 1. setConfPush builds the text
	 * from two integers and setOfertaUsuarioCan quotes its id with DatabaseUtils.sqlEscapeString.
	 */
	public int existeRegistroWhere(String tabla, String where)
	{
		int existe = 1;
		
		if (bda == null)
			getBDA();

		try	{
			Cursor c = bda.rawQuery("SELECT * FROM " + tabla + 
									" WHERE " + where, null);
			if (c != null && c.getCount() > 0)
				c.close();
			else {
				c.close();
				existe = 0;
			}
						
		} catch (SQLException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			existe = -1;
		}
		
		return existe;
	}	

	/**
	 * Returns the versionTemp rows with the cursor on the first one, or null when the table is
	 * empty or the query fails; the caller closes a non-null cursor. Most Cursor getters below
	 * follow this same null-or-positioned contract.
	 */
	public Cursor getVersionTemp() {
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT * FROM versionTemp", null);

			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();		
			c = null;
		}
		return c;
	}   
	

	/**
	 * Stores the versionCode and bloqueante integers of a JSON object as a new versionTemp row; a
	 * missing key throws JSONException, answered with a toast and false. Older rows are not
	 * removed here, which is what vaciarVersionTemp is for.
	 */
	public Boolean setVersionTemp(JSONObject infoVersion) {
		
		if (bdaWritter == null)
			getBDAWritter();	

		try {
			ContentValues values = new ContentValues();
			values.put("versionCode", infoVersion.getInt("versionCode"));
			values.put("bloqueante", infoVersion.getInt("bloqueante"));
		
			if((int) bdaWritter.insert("versionTemp", null, values) != -1)
				return true;
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}
		return false;
	} 	
	

	/**
	 * Deletes every versionTemp row; an already empty table counts as failure because delete then
	 * reports 0 rows.
	 */
	public boolean vaciarVersionTemp() {
		
		if (bdaWritter == null)
			getBDAWritter();		
		try {
			int resp = bdaWritter.delete("versionTemp", null, null);
			if (resp < 1)
				return false;
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}
		return true;
	}	
	

	/**
	 * Only visible entries, ordered by orden; with the version 9 seed the first visible row is the
	 * products entry (orden 10) and the last the help entry (orden 90).
	 */
	public Cursor getOpcionesMenu() {
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT * FROM configuracionMenu" +
							 " WHERE visible = 1 ORDER BY orden", 
							 null);

			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();		
			c = null;
		}
		return c;
	}
	
	/**
	 * Orders count as active when the first configuracionMenu row flagged soyPedidos has visible =
	 * 1; no such row, a hidden row or a query error all give false.
	 */
	public Boolean getPedidosActivos() {
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT visible " +
							 "FROM configuracionMenu " +
							 "WHERE soyPedidos = 1", 
							 null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int visible = c.getInt(c.getColumnIndex("visible"));
				c.close();
			
				if (visible == 1)
					// Pedidos activos
					return true;
				else
					// Pedidos desactivos
					return false;
			}
			else {				
				if (c != null) c.close();
						
				// Pedidos desactivos
				return false;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			// Pedidos desactivos
			return false;
		}
	}
	
	/**
	 * Returns the clase of the first soyHome row SQLite returns, falling back to InfoApp.home when
	 * no row carries the flag or the query fails. setMenuConfiguracion writes soyHome per row from
	 * the server, so more than one row can carry it.
	 */
	public String getHome() {
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT clase " +
							 "FROM configuracionMenu " +
							 "WHERE soyHome = 1", 
							 null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				String clase = c.getString(c.getColumnIndex("clase"));
				c.close();
			
				return clase;
			}
			else {				
				if (c != null) c.close();
						
				return InfoApp.home;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return InfoApp.home;
		}
	}	
	
	/**
	 * Copies every menu label into the app configuration under its opcionMenu key, so menuAyuda
	 * gets Ayuda or Help depending on the seeded language. Returns true when at least one row was
	 * copied, false for an empty table or an error.
	 */
	public Boolean getNombresMenu() {
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT opcionMenu, nombre " +
							 "FROM configuracionMenu ", 
							 null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// moveToFirst ran above, so the loop visits each row once; moveToNext past the
				// last row makes isAfterLast true and ends it.
				while (!c.isAfterLast()) {
					Utilidades.setStringConf(c.getString(c.getColumnIndex("opcionMenu")),
											 c.getString(c.getColumnIndex("nombre")));
					c.moveToNext();					
				}							
				return true;
			}
			else { 
				if (c != null) c.close();
					
				return false;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();		
			return false;
		}
	}
	
	/**
	 * A missing menu key counts as hidden: the result is true only when the row exists and its
	 * visible flag is exactly 1.
	 */
	public Boolean getMenuVisible(String menu) {
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT visible " +
							 "FROM configuracionMenu " +
							 "WHERE opcionMenu = ?", 
							 new String[] { String.valueOf(menu) });

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int visible = c.getInt(c.getColumnIndex("visible"));
				c.close();
			
				if (visible == 1)
					return true;
				else
					return false;
			}
			else {				
				if (c != null) c.close();
						
				return false;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Sets visible to 0 on every menu row, since the where clause "1" is true for all rows. True
	 * means at least one row matched, so an empty table returns false.
	 */
	public Boolean reseteaMenu() {
		
		if (bdaWritter == null)
			getBDAWritter();
		
		try {
			ContentValues values = new ContentValues();
			values.put("visible", 0);
				
			if(bdaWritter.update("configuracionMenu", values, "1", null) != 0)
				return true;
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}
		return false;
	} 	
	

	/**
	 * Applies server settings to the row named by opcionMenu: label, visibility, order and the
	 * soyHome flag, leaving soyPedidos, icono and clase as they are. The label is written into
	 * configuration even when no row matched, while the return value reflects only the table
	 * update.
	 */
	public Boolean setMenuConfiguracion(JSONObject infoMenu) {
		
		if (bdaWritter == null)
			getBDAWritter();		
		try {
			ContentValues values = new ContentValues();
			values.put("nombre", infoMenu.getString("nombre"));
			values.put("visible", infoMenu.getInt("visible"));
			values.put("orden", infoMenu.getInt("orden"));	
			values.put("soyHome", infoMenu.getInt("soyHome"));	
			
			int resp = bdaWritter.update("configuracionMenu", values, 
										 "opcionMenu = ?", 
										 new String[] { infoMenu.getString("opcionMenu") });
			
			Utilidades.setStringConf(infoMenu.getString("opcionMenu"), infoMenu.getString("nombre"));
				
			if(resp != 0)
				return true;
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}
		return false;
	} 

	/**
	 * Upserts the device profile row keyed by the JSON id, then, when idPerfilUsuario is not 0,
	 * passes the same object to setPerfilUsuario, which may continue into setPerfilUsuarioDir. The
	 * JSON therefore needs every key those steps read; a missing one raises JSONException, shown
	 * as a toast, and rows written before it stay written.
	 */
	public boolean setPerfilCiego(JSONObject infoPerfil) {
		
		boolean ok = false;
		
		if (bdaWritter == null)
			getBDAWritter();
		
		try {
			int idCiego = infoPerfil.getInt("id");

			ContentValues values = new ContentValues();
			values.put("_id", infoPerfil.getInt("id"));
			values.put("idDispositivo", infoPerfil.getString("idDispositivo"));
			values.put("idPush", infoPerfil.getString("idPush"));
			values.put("sistemaOperativo", infoPerfil.getString("sistOperativo"));
			values.put("idIdioma", infoPerfil.getString("idIdioma"));
			values.put("latitud", infoPerfil.getDouble("latitud"));
			values.put("longitud", infoPerfil.getDouble("longitud"));	
			values.put("geoPoint", infoPerfil.getString("geoPoint"));	
			values.put("fechaPosicion", infoPerfil.getString("fechaPosicion"));
			values.put("idPerfilUsuario", infoPerfil.getInt("idPerfilUsuario"));	
			values.put("codAviso", infoPerfil.getString("codAviso"));
			
			// A -1 from a failed probe is not 0, so it takes the update branch.
			int idLocal = existeRegistro("perfilCiego", idCiego);
			
			if (idLocal == 0) {
				if((int) bdaWritter.insert("perfilCiego", null, values) != -1)
					ok = true;
			}
			else {
				int resp = bdaWritter.update("perfilCiego", values, "_id = " + idCiego, null);
				if (resp != 0)
					ok = true;
			}
				
			// ok is replaced by the user-profile result, so true means both the device row and the
			// chained writes succeeded.
			if (ok && infoPerfil.getInt("idPerfilUsuario") != 0)
				ok = setPerfilUsuario(infoPerfil);
			
			return ok;
			
		} catch (JSONException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return false;
	} 	
	
	/**
	 * Finds the profile row by this device's id rather than by _id, and mirrors the new code into
	 * InfoApp.myProfile only after a row was actually updated.
	 */
	public Boolean setCodAviso(String codAviso) {
		
		if (bdaWritter == null)
			getBDAWritter();		

		ContentValues valores = new ContentValues();
		valores.put("codAviso", codAviso);
		int resp = bdaWritter.update("perfilCiego", valores, "idDispositivo = ?", new String[] { String.valueOf(Utilidades.getIdDispositivo()) });
		
		if (resp != 0 && InfoApp.myProfile != null)
			InfoApp.myProfile.setCodAviso(codAviso);
		
		if (resp != 0)
			return true;
		else
			return false;
	}	

	/**
	 * Device profile row by _id, positioned on it, or null when absent or on error.
	 */
	public Cursor getPerfilCiego(int idPerfilCiego) {
 
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT * " +
							 "FROM perfilCiego " + 
							 "WHERE _id=" + idPerfilCiego, null);

			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();		
			c = null;
		}
		
		return c;
		
	}
	
	
	/**
	 * Upserts the user profile keyed by idPerfilUsuario, storing bloqueado as the string the JSON
	 * gives. When that succeeds and idPoblacion is a non-empty string, the address is written
	 * through setPerfilUsuarioDir from the same object and its result becomes the return. A
	 * missing key raises JSONException, reported by a toast.
	 */
	public boolean setPerfilUsuario(JSONObject infoPerfil) {
		
		boolean acierto = false;
		
		if (bdaWritter == null)
			getBDAWritter();		
		ContentValues valuesPerfil = new ContentValues();
		try {
			int idPerfilUsuario = infoPerfil.getInt("idPerfilUsuario");
			
			valuesPerfil.put("_id", infoPerfil.getInt("idPerfilUsuario"));
			valuesPerfil.put("nombre", infoPerfil.getString("nombre"));
			valuesPerfil.put("telefono", infoPerfil.getString("telefono"));
			valuesPerfil.put("movil", infoPerfil.getString("movil"));
			valuesPerfil.put("bloqueado", infoPerfil.getString("bloqueado"));
			valuesPerfil.put("fechaRegistro", infoPerfil.getString("fechaRegistro"));
				
			int existePerfil = existeRegistro("perfilUsuario", idPerfilUsuario);
			if (existePerfil == 0) {
				if ((int) bdaWritter.insert("perfilUsuario", null, valuesPerfil) != -1)
					acierto = true;
				else
					acierto = false; 
			}
			else { 
				int resp = bdaWritter.update("perfilUsuario", valuesPerfil, "_id = " + idPerfilUsuario, null);
				if (resp != 0)
					acierto = true;
				else
					acierto = false; 
			}

			if (acierto && !infoPerfil.getString("idPoblacion").equals(null) && !infoPerfil.getString("idPoblacion").equals(""))
				acierto = setPerfilUsuarioDir(infoPerfil);
			
		} catch (JSONException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		
		return acierto;
	} 	
	

	/**
	 * The address is looked up by idPerfilUsuario rather than _id; the positioned row or null.
	 */
	public Cursor getDirUsuario(int idPerfil) {
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT * " + 
							 "FROM perfilUsuarioDir " + 
							 "WHERE idPerfilUsuario=" + idPerfil, null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();		
			c = null;
		}
		return c;
	}
	
	
	/**
	 * Keeps one address row per user profile, matched by idPerfilUsuario: update when one exists,
	 * insert otherwise. ok starts true and is cleared by a failed write or a JSON error.
	 */
	public boolean setPerfilUsuarioDir(JSONObject infoPerfil) {
		
		boolean ok = true;
		
		if (bdaWritter == null)
			getBDAWritter();		
		try {
			ContentValues valuesDir = new ContentValues();
			valuesDir.put("idPerfilUsuario", infoPerfil.getInt("idPerfilUsuario"));
			valuesDir.put("direccion", infoPerfil.getString("direccion"));
			valuesDir.put("cp", infoPerfil.getString("cp"));
			valuesDir.put("idPoblacion", infoPerfil.getString("idPoblacion"));

			Cursor c = bdaWritter.rawQuery("SELECT * " +
										   "FROM perfilUsuarioDir " +
										   "WHERE idPerfilUsuario=" + infoPerfil.getInt("idPerfilUsuario"),
										   null);
			boolean existe = false;
			if (c != null && c.getCount() > 0) {
				existe = true;
				c.close();
			}

			if (existe) {
				int resp = bdaWritter.update("perfilUsuarioDir", valuesDir, "idPerfilUsuario = " + infoPerfil.getInt("idPerfilUsuario"), null);
				if (resp == 0)
					ok = false;
			}
			else {
				if ((int) bdaWritter.insert("perfilUsuarioDir", null, valuesDir) == -1)
					ok = false;
			}
		} catch (JSONException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}
		
		return ok;
	} 
	
	
	/**
	 * Same one-address-per-profile upsert as the JSON version, with the values passed in; here
	 * idPoblacion is stored as an int, while the JSON version stores the server's string.
	 */
	public boolean setPerfilUsuarioDir(int idPerfil, String dir, String cp, int idPoblacion) {
		
		boolean ok = true;
		
		if (bdaWritter == null)
			getBDAWritter();		
		ContentValues values = new ContentValues();
		try {
			values.put("direccion", dir);
			values.put("cp", cp);	
			values.put("idPoblacion", idPoblacion);
			values.put("idPerfilUsuario", idPerfil);

			Cursor c = bdaWritter.rawQuery("SELECT * " +
										   "FROM perfilUsuarioDir " +
										   "WHERE idPerfilUsuario=" + idPerfil, null);
			
			boolean existe = false;
			if (c != null && c.getCount() > 0) {
				existe = true;
				c.close();
			}
			else {
				if (c != null) c.close();
			}
			if (existe) {
				int resp = bdaWritter.update("perfilUsuarioDir", values, "idPerfilUsuario = " + idPerfil, null);
				if (resp == 0)
					ok = false;
			}
			else {
				if ((int) bdaWritter.insert("perfilUsuarioDir", null, values) == -1)
					ok = false;
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		
		return ok;
	} 	
	

	/**
	 * Saves a profile edited on the device. A new profile gets its fechaRegistro and is linked to
	 * the current device row by writing its id into perfilCiego.idPerfilUsuario; an existing one
	 * keeps its registration date, because that column is only set on insert. bloqueado is reset
	 * to 0 in both cases.
	 */
	public Boolean setPerfilUsuario(int idPerfil, String nombre, String telefono, String movil, String fechaRegistro,
									String dir, String cp, int idPoblacion) {

		if (bdaWritter == null)
			getBDAWritter();		

		ContentValues valores = new ContentValues();
		try {
			valores.put("_id", idPerfil);
			valores.put("nombre", nombre);
			valores.put("telefono", telefono);
			valores.put("movil", movil);
			valores.put("bloqueado", 0);

			boolean acierto = false;
			int idLocal = existeRegistro("perfilUsuario", idPerfil);
			if (idLocal == 0) {
				valores.put("fechaRegistro", fechaRegistro);
				if ((int) bdaWritter.insert("perfilUsuario", null, valores) != -1) {

					ContentValues val = new ContentValues();
					val.put("idPerfilUsuario", idPerfil);
					// Reaching this line needs InfoApp.myProfile; without it the exception is
					// caught after a toast and false is returned.
					int respCiego = bdaWritter.update("perfilCiego", val, "_id = " + InfoApp.myProfile.getIdPerfilCiego(), null);
					if (respCiego != 0)
						acierto = true;
					else
						acierto = false; 
				}
			}
			else { 
				int resp = bdaWritter.update("perfilUsuario", valores, "_id = " + idPerfil, null);
				if (resp != 0)
					acierto = true;
				else
					acierto = false; 
			}
			
			// idPoblacion 0 means no town was chosen, so the address row is not touched.
			if (acierto && idPoblacion != 0) {
				if(setPerfilUsuarioDir(idPerfil, dir, cp, idPoblacion))
					acierto = true;
				else
					acierto = false;
			}
			
			return acierto;
			
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return false;
	} 	
	
	public Cursor getPerfilUsuario(int idPerfil) {
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT * " + 
							 "FROM perfilUsuario " + 
							 "WHERE _id=" + idPerfil, null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();		
			c = null;
		}
		return c;
	}
	
	/**
	 * Upserts one push preference row keyed by the pair idPerfilCiego and idTipoPush, where the
	 * JSON names the type idTipo. The existence check reads through bda and the write goes through
	 * bdaWritter, which is why both handles are opened.
	 */
	public boolean setConfPush(JSONObject infoPush) {
		
		boolean ok = true;
		
		if (bda == null)
			getBDA();
		
		if (bdaWritter == null)
			getBDAWritter();
		
		try {
			ContentValues values = new ContentValues();
			values.put("idPerfilCiego", infoPush.getInt("idPerfilCiego"));
			values.put("idTipoPush", infoPush.getInt("idTipo"));
			values.put("recibir", infoPush.getInt("recibir"));

			Cursor c = bda.rawQuery("SELECT * " +
									"FROM perfilCiegoConfPush " +
									"WHERE idPerfilCiego=" + infoPush.getInt("idPerfilCiego") +
									" AND idTipoPush =" + infoPush.getInt("idTipo"), 
									null);

			if(c != null && c.getCount() > 0) {
				int resp = bdaWritter.update("perfilCiegoConfPush", values, "idPerfilCiego = " + infoPush.getInt("idPerfilCiego") +
																			" AND idTipoPush = " + infoPush.getInt("idTipo"), 
																			null);
				c.close();
				if (resp == 0)
					ok = false;
			}
			else { 
				int resp = (int) bdaWritter.insert("perfilCiegoConfPush", null, values);
				if (c != null)
					c.close();
				if (resp == -1)
					ok = false;
			}
		}
		catch(JSONException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return ok;
	}
	
	
	/**
	 * Turns one push type on or off for the current device profile, storing the Boolean as 1 or 0.
	 * Without InfoApp.myProfile it returns false before touching the database. Only a successful
	 * write is mirrored into the profile object and the stored configuration flag.
	 */
	public Boolean setConfPush(int tipo, Boolean valor) {
		
		Boolean exito = false;
		
		int valorInt;
		if (valor)
			valorInt = 1;
		else
			valorInt = 0;
		
		if (InfoApp.myProfile == null)
			return exito;
		
		if (bdaWritter == null)
			getBDAWritter();		
		
		try {
						
			ContentValues valores = new ContentValues();
			valores.put("recibir", valorInt);
			
			String where = "idPerfilCiego = " + InfoApp.myProfile.getIdPerfilCiego() +
		   				   " AND idTipoPush = " + tipo;						
			// The three-way probe result picks the action: 0 inserts with both key columns added,
			// 1 updates through the same where text, -1 leaves exito false.
			switch (existeRegistroWhere("perfilCiegoConfPush", where)) {
			
			case 0 : 	// No existe
						valores.put("idPerfilCiego", InfoApp.myProfile.getIdPerfilCiego());
						valores.put("idTipoPush", tipo);
				
						if ((int) bdaWritter.insert("perfilCiegoConfPush", null, valores) != -1)
							exito = true;
						else
							exito = false; 
						break;
						
			case 1 :	// Existe 		
						int resp = bdaWritter.update("perfilCiegoConfPush", valores, where, null);
			   				
						if (resp != 0)
							exito = true;
						else
							exito = false; 
						break;
			
			case -1 : 	// Error
						exito = false;
						break;
			}   
				
			if (exito) {
	   			// Only the three InfoApp.TIPOPUSH constants are mirrored, each into its own
	   			// profile setter and configuration key; any other tipo is kept in the table alone.
	   			switch(tipo) {
					case InfoApp.TIPOPUSHOFERTA: 
							InfoApp.myProfile.setPushOferta(valorInt);
							Utilidades.setBooleanConf("pushOferta", valor);
							break;
						
					case InfoApp.TIPOPUSHPEDIDO: 
							InfoApp.myProfile.setPushPedido(valorInt);
							Utilidades.setBooleanConf("pushPedido", valor);
							break;
						
					case InfoApp.TIPOPUSHAVISOS: 
							InfoApp.myProfile.setPushAviso(valorInt);
							Utilidades.setBooleanConf("pushAviso", valor);
							break;				
				}
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}	
		return exito;
	} 	
	
	/**
	 * Every push preference row of a device profile, one per type, positioned on the first, or
	 * null.
	 */
	public Cursor getConfPush(int idPerfilCiego) {
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT * " + 
							 "FROM perfilCiegoConfPush " + 
							 "WHERE idPerfilCiego=" + idPerfilCiego, null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();		
			c = null;
		}
		return c;
	}	
	
	/**
	 * Replaces the push id on the current device's profile row only when that row already exists;
	 * a missing row, a failed probe or a null profile all end with false.
	 */
	public boolean setIdPush(String idPush) {
		
		if (bdaWritter == null)
			getBDAWritter();		

		try {
			ContentValues values = new ContentValues();
			values.put("idPush", idPush);
				
			if(existeRegistro("perfilCiego", InfoApp.myProfile.getIdPerfilCiego()) > 0){
				if (bdaWritter.update("perfilCiego", values, "_id = " + InfoApp.myProfile.getIdPerfilCiego(), null) != 0) {
					return true;
				}
				else {
					return false;
				}	
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return false;
	}	
	
	/**
	 * Synchronises one service category from the server: publicar 2 deletes the row, and a row
	 * already absent still counts as done; any other value inserts or updates. The id comes from
	 * the key id, whereas most other setters here read _id. Errors return false without a toast.
	 */
	public Boolean setCategoriaServicio(JSONObject infoCategoria) {
		
		if (bdaWritter == null)
			getBDAWritter();		

		Boolean result;
		ContentValues valores = new ContentValues();
		try {
			int id = infoCategoria.getInt("id");
			int publicar =  infoCategoria.getInt("publicar");

			valores.put("_id", id);
			valores.put("nombre", infoCategoria.getString("nombre"));
			valores.put("descripcion", infoCategoria.getString("descripcion"));
			valores.put("foto", infoCategoria.getString("foto"));
			valores.put("orden", infoCategoria.getInt("orden"));

			int idLocal = existeRegistro("servicioCategoria", id);
			
			if (publicar == 2) {	// 2 = borrado
				if (idLocal != 0) {
					int resp = bdaWritter.delete("servicioCategoria", "_id =" + id, null);
					if (resp >= 1)
						result = true;
					else
						result = false; 
				}
				else
					result = true;					
			}
			else {	// Crear o modificar
				if (idLocal == 0) {
					if ((int) bdaWritter.insert("servicioCategoria", null, valores) != -1)
						result = true;
					else
						result = false; 
				}
				else {
					int resp = bdaWritter.update("servicioCategoria", valores, "_id = " + id, null);
					if (resp != 0)
						result = true;
					else
						result = false; 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false; 
		}
		return result;
	}
	
	/**
	 * Categories sorted by orden, with nombre breaking ties.
	 */
	public Cursor getCategoriasServicios() {
		
		if (bda == null)
			getBDA();
		Cursor c;
			
		try {
			c = bda.rawQuery("SELECT * " +
			   				 "FROM servicioCategoria " +
			   				 "ORDER BY orden, nombre", 
			   				 null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else {
				if (c != null) c.close();
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		
		return c;
	}		
	
	/**
	 * Same delete-or-upsert cycle as setCategoriaServicio for one service; fechaSinc is the
	 * device's current time, not a server value, so it records when the row was last written
	 * locally.
	 */
	public Boolean setServicio(JSONObject infoServicio) {
		
		if (bdaWritter == null)
			getBDAWritter();

		Boolean result;
		ContentValues valores = new ContentValues();
		try {
			int id = infoServicio.getInt("_id");
			int publicar = infoServicio.getInt("publicar");
			
			valores.put("_id", id);
			valores.put("idCategoria", infoServicio.getInt("idCategoria"));
			valores.put("precio", infoServicio.getDouble("precio"));
			valores.put("nombre", infoServicio.getString("nombre"));
			valores.put("descripcion", infoServicio.getString("descripcion"));
			valores.put("fechaSinc", Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"));
			valores.put("foto", infoServicio.getString("foto"));

			
			int idLocal = existeRegistro("servicio", id);
			
			if (publicar == 2) {	// 2 = borrado
				if (idLocal != 0) {
					int resp = bdaWritter.delete("servicio", "_id =" + id, null);
					if (resp >= 1)
						result = true;
					else
						result = false; 
				}
				else
					result = true;					
			}
			else {	// Crear o modificar
				if (idLocal == 0) {
					if ((int) bdaWritter.insert("servicio", null, valores) != -1)
						result = true;
					else
						result = false; 
				}
				else {
					int resp = bdaWritter.update("servicio", valores, "_id = " + id, null);
					if (resp != 0)
						result = true;
					else
						result = false; 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false; 
		}
		return result;
	}
	
	/**
	 * Services of one category sorted by name. There is no try block here, so a query error
	 * reaches the caller instead of giving null.
	 */
	public Cursor getServicio(int idCategoria) {
		
		if (bda == null)
			getBDA();	
		
		Cursor c = bda.rawQuery("SELECT * FROM servicio WHERE idCategoria = " + idCategoria + " ORDER BY nombre",
												  null);
		if (c != null && c.getCount() > 0)
			c.moveToFirst();
		else { 
			if (c != null) c.close();
			
			c = null;
		}
			
		return c;
	}	
	
	
	/**
	 * Loads one service, with its category's photo as fotoCategoria, into
	 * InfoApp.servicioSeleccionado through getSelectedServicio; the LEFT JOIN keeps the service
	 * when its category is gone, leaving fotoCategoria NULL.
	 */
	public Boolean getServicioSel(int idServicio) {
		
		Boolean selectedServicio;
		
		if (bda == null)
			getBDA();		
		try {
			Cursor c = bda.rawQuery("SELECT s.*, c.foto as fotoCategoria " +
									"FROM servicio s LEFT JOIN servicioCategoria c ON s.idCategoria = c._id " +
									"WHERE s._id = " + idServicio, null);
			
			if (c != null && c.getCount() > 0)
				selectedServicio = getSelectedServicio(c, 0);
			else {
				if (c != null) c.close();
				
				selectedServicio = false;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			selectedServicio = false;
		}			
		return selectedServicio;
	}		
	
	/**
	 * Copies the row at position into the shared InfoApp.servicioSeleccionado, creating it on
	 * first use, and closes the cursor in both outcomes, so the caller must not use the cursor
	 * afterwards. The cursor needs a fotoCategoria column, which the join in getServicioSel
	 * supplies.
	 */
	public Boolean getSelectedServicio(Cursor cServicioSel, int position) {
		
		Boolean result;
		
		if (bda == null)
			getBDA();

		if (InfoApp.servicioSeleccionado == null)
			InfoApp.servicioSeleccionado = new DatosServicioDB();	
	
		if (cServicioSel.moveToPosition(position)) {
			InfoApp.servicioSeleccionado.setDescripcion(cServicioSel.getString(cServicioSel.getColumnIndex("descripcion")));
			InfoApp.servicioSeleccionado.setFechaSinc(cServicioSel.getString(cServicioSel.getColumnIndex("fechaSinc")));
			InfoApp.servicioSeleccionado.setFoto(cServicioSel.getString(cServicioSel.getColumnIndex("foto")));
			InfoApp.servicioSeleccionado.setFotoCategoria(cServicioSel.getString(cServicioSel.getColumnIndex("fotoCategoria")));
			InfoApp.servicioSeleccionado.setNombre(cServicioSel.getString(cServicioSel.getColumnIndex("nombre")));
			InfoApp.servicioSeleccionado.setIdCategoria(cServicioSel.getInt(cServicioSel.getColumnIndex("idCategoria")));
			InfoApp.servicioSeleccionado.setIdServicio(cServicioSel.getInt(cServicioSel.getColumnIndex("_id")));
			InfoApp.servicioSeleccionado.setPrecio(cServicioSel.getDouble(cServicioSel.getColumnIndex("precio")));
			
			if (cServicioSel != null)
				cServicioSel.close();
			
			result = true;
		}
		else {
			if (cServicioSel != null)
				cServicioSel.close();			
		
			result = false;
		}
				
		return result;
	}	
	 
	/**
	 * Service name by id, or null when there is no such service or the query fails.
	 */
	public String getNombreServicio( int idServicio) {
		
		if (bda == null)
			getBDA();		
		String nombre = null;
		try {
			String consulta = "SELECT nombre " +
							  "FROM servicio " + 
							  "WHERE _id =" + idServicio;

			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();				
				nombre = c.getString(c.getColumnIndex("nombre"));
			}
			else {
				if (c != null) c.close();
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);			
			e.printStackTrace();
		}
		
		return nombre;	
	}	 	
	

	/**
	 * Delete-or-upsert for one job category, as in setCategoriaServicio but with the id read from
	 * _id and the row written to trabajoCategoria.
	 */
	public Boolean setCategoriaTrabajo(JSONObject infoCategoria) {
		
		if (bdaWritter == null)
			getBDAWritter();
		
		Boolean result;
		ContentValues valores = new ContentValues();
		
		try {
			int id = infoCategoria.getInt("_id");
			int publicar = infoCategoria.getInt("publicar");
			
			valores.put("_id", id);
			valores.put("nombre", infoCategoria.getString("nombre"));
			valores.put("descripcion", infoCategoria.getString("descripcion"));
			valores.put("foto", infoCategoria.getString("foto"));
			valores.put("orden", infoCategoria.getInt("orden"));
				
			int idLocal = existeRegistro("trabajoCategoria", id);
			if (publicar == 2) {	// 2 = borrado
				if (idLocal != 0) {
					int resp = bdaWritter.delete("trabajoCategoria", "_id =" + id, null);
					if (resp >= 1)
						result = true;
					else
						result = false; 
				}
				else
					result = true;					
			}
			else {	// Crear o modificar
				if (idLocal == 0) {
					if ((int) bdaWritter.insert("trabajoCategoria", null, valores) != -1)
						result = true;
					else
						result = false; 
				}
				else {
					int resp = bdaWritter.update("trabajoCategoria", valores, "_id = " + id, null);
					if (resp != 0)
						result = true;
					else
						result = false; 
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = false; 
		}
		
		return result;
	}
	
	/**
	 * Job categories by orden alone; equal orden values come back in no set order.
	 */
	public Cursor getCategoriasTrabajos() {
		
		if (bda == null)
			getBDA();
		
		Cursor c;
		try {
			c = bda.rawQuery("SELECT * " +
								"FROM trabajoCategoria " +
								"ORDER BY orden",
								null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();

				c = null;	
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);				
			e.printStackTrace();
			c = null;
		}
		
		return c;
	}
	
	
	/**
	 * Delete-or-upsert for one job in trabajo, the table created by the version 9 step, with
	 * fechaSinc set to the local time of the write.
	 */
	public Boolean setTrabajo(JSONObject infoTrabajo) {
		
		if (bdaWritter == null)
			getBDAWritter();
		
		Boolean result;
		ContentValues valores = new ContentValues();
		
		try {
			int id = infoTrabajo.getInt("_id");
			int publicar = infoTrabajo.getInt("publicar");
				
			valores.put("_id", id);
			valores.put("idCategoria", infoTrabajo.getInt("idCategoria"));
			valores.put("precio", infoTrabajo.getDouble("precio"));
			valores.put("nombre", infoTrabajo.getString("nombre"));
			valores.put("descripcion", infoTrabajo.getString("descripcion"));
			valores.put("fechaSinc", Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"));
			valores.put("foto", infoTrabajo.getString("foto"));

			int idLocal = existeRegistro("trabajo", id);
			if (publicar == 2) {	// 2 = borrado
				if (idLocal != 0) {
					int resp = bdaWritter.delete("trabajo", "_id =" + id, null);
					if (resp >= 1)
						result = true;
					else
						result = false; 
				}
				else
					result = true;					
			}
			else {	// Crear o modificar
				if (idLocal == 0) {
					if ((int) bdaWritter.insert("trabajo", null, valores) != -1)
						result = true;
					else
						result = false; 
				}
				else {
					int resp = bdaWritter.update("trabajo", valores, "_id = " + id, null);
					if (resp != 0)
						result = true;
					else
						result = false; 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false; 
		}
		
		return result;
	}
	
	
	/**
	 * Jobs of one category sorted by name; as in getServicio, query errors are not caught here.
	 */
	public Cursor getTrabajos(int idCategoria) {
		
		if (bda == null)
			getBDA();		
		Cursor c = bda.rawQuery("SELECT * FROM trabajo WHERE idCategoria = " + idCategoria + " ORDER BY nombre",
															null);
		if (c != null && c.getCount() > 0)
			c.moveToFirst();
		else {
			if (c != null) c.close();				
				
			c = null;
		}
		
		return c;
	}
	
	/**
	 * One job with its category's photo as fotoCategoria, kept by the LEFT JOIN even without a
	 * category; positioned, or null.
	 */
	public Cursor getTrabajoSel(int idTrabajo) {
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT t.*, c.foto as fotoCategoria " +
							 "FROM trabajo t LEFT JOIN trabajoCategoria c ON t.idCategoria = c._id " +
							 "WHERE t._id = " + idTrabajo, null);

			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();

				c = null;
			}			
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		
		return c;
	}
	
	/**
	 * Delete-or-upsert for one notice. leido is written as 0 on every insert and update, so a
	 * server update turns an already read notice back to unread.
	 */
	public Boolean setAviso(JSONObject infoAviso) {
		
		if (bdaWritter == null)
			getBDAWritter();

		Boolean result;
		ContentValues valores = new ContentValues();
		
		try {
			int id = infoAviso.getInt("_id");
			int publicar =  infoAviso.getInt("publicar");
			
			valores.put("_id", id);
			valores.put("titulo", infoAviso.getString("titulo"));
			valores.put("mensaje", infoAviso.getString("mensaje"));
			valores.put("fechaFin", infoAviso.getString("fechaFin"));
			valores.put("idEstablecimiento", infoAviso.getInt("idEstablecimiento"));
			valores.put("codAviso", infoAviso.getString("codAviso"));
			valores.put("leido", 0);

			int idLocal = existeRegistro("aviso", id);
			
			if (publicar == 2) {	// 2 = borrado
				if (idLocal != 0) {
					int resp = bdaWritter.delete("aviso", "_id =" + id, null);
					if (resp >= 1)
						result = true;
					else
						result = false; 
				}
				else
					result = true;					
			}
			else {	// Crear o modificar
				if (idLocal == 0) {
					if ((int) bdaWritter.insert("aviso", null, valores) != -1)
						result = true;
					else
						result = false; 
				}
				else {
					int resp = bdaWritter.update("aviso", valores, "_id = " + id, null);
					if (resp != 0)
						result = true;
					else
						result = false; 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false; 
		}
		
		return result;
	}	
	
	/**
	 * Marks a notice as read; false when no notice has that id.
	 */
	public Boolean setAvisoLeido(int idAviso){
		
		if (bdaWritter == null)
			getBDAWritter();		

		ContentValues valores = new ContentValues();
		valores.put("leido", 1);
		int resp = bdaWritter.update("aviso", valores, "_id = " + idAviso, null);
		
		if (resp != 0)
			return true;
		else
			return false;
	}	
	
	/**
	 * Notices whose fechaFin is not yet past, newest id first, each with its establishment's name
	 * as nombreTienda. The current time is compared as text, which matches time order because both
	 * sides use the zero-padded yyyy-MM-dd HH:mm:ss layout.
	 */
	public Cursor getAvisos(){
		
		if (bda == null)
			getBDA();

		Cursor c;
		
		try {
			String consulta = "SELECT a.*, e.nombre as nombreTienda " +
							  "FROM aviso a LEFT JOIN establecimiento e ON a.idEstablecimiento = e._id " +
							  "WHERE '" + Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss") + "' <= fechaFin " +
							  "ORDER BY _id DESC";

			c = bda.rawQuery(consulta, null);

			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();				

				c = null;		
			}			
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		
		return c;		
	}
	
	/**
	 * One notice by id with nombreTienda, whatever its fechaFin, so an expired notice can still be
	 * opened until borradoAvisosCaducados removes it.
	 */
	public Cursor getAvisoSel(int idAviso){
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT a.*, e.nombre as nombreTienda " +
							 "FROM aviso a LEFT JOIN establecimiento e ON a.idEstablecimiento = e._id " +
							 "WHERE a._id = " + idAviso, 
							 null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();		
			c = null;
		}
		
		return c;
	}	
	
	/**
	 * Deletes notices whose fechaFin lies before now, using the same text comparison as getAvisos;
	 * deleting nothing still returns true, and only an SQLException gives false.
	 */
	public Boolean borradoAvisosCaducados(){
		
		if (bda == null)
			getBDA();
		Boolean result;
		
		try {
			bda.delete("aviso", "fechaFin < '" + Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss") + "'", null);
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Delete-or-upsert for one offer, with pushEnviado supplied by the caller instead of the
	 * server. After a successful insert or update, a non-null codigoQR in the JSON makes
	 * setOfertaUsuarioCan store the matching ofertaUsuario row from the same object, and its
	 * result becomes the return.
	 */
	public Boolean setOferta(JSONObject infoOferta, boolean pushEnviado) {
		
		if (bdaWritter == null)
			getBDAWritter();

		Boolean result;
		ContentValues valores = new ContentValues();
		
		try {
			int id = infoOferta.getInt("_id");
			int publicar =  infoOferta.getInt("publicar");
			
			valores.put("_id", id);
			valores.put("idCategoria", infoOferta.getInt("idCategoria"));
			valores.put("idEstablecimiento", infoOferta.getInt("idEstablecimiento"));
			valores.put("alcance", infoOferta.getDouble("alcance"));
			valores.put("fechaFin", infoOferta.getString("fechaFin"));
			valores.put("nombre", infoOferta.getString("nombre"));
			valores.put("descripcion", infoOferta.getString("descripcion"));
			valores.put("foto", infoOferta.getString("foto"));
			valores.put("pushEnviado", pushEnviado);

			int idLocal = existeRegistro("oferta", id);
			result = false;

			if (publicar == 2) {	// 2 = borrado
				if (idLocal != 0) {
					int resp = bdaWritter.delete("oferta", "_id =" + id, null);
					if (resp >= 1)
						result = true;
					else
						result = false; 
					if (result) {
						// The offer's user row is removed together with the offer; an offer never
						// claimed has no such row, and that is no failure.
						bdaWritter.delete("ofertaUsuario", "idOferta =" + id, null);
					}
				}
				else
					result = true;					
			}
			else {	// Crear o modificar
				if (idLocal == 0) {
					if ((int) bdaWritter.insert("oferta", null, valores) != -1)
						result = true;
					else
						result = false; 
				}
				else {
					int resp = bdaWritter.update("oferta", valores, "_id = " + id, null);
					if (resp != 0)
						result = true;
					else
						result = false; 
				}	
			
				if (result && !infoOferta.isNull("codigoQR"))
					result = setOfertaUsuarioCan(infoOferta);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			result = false; 
		}
		
		return result;
	}
	
	/**
	 * Copies the offer at position into the shared InfoApp.ofertaSeleccionada and saves its id
	 * through Utilidades.setOfertaSelConf. The cursor must carry the joined columns tienda,
	 * latitud, longitud and codigoQR, as getOfertas and getOfertaId provide, and it is left open
	 * for the caller.
	 */
	public Boolean getSelectedOfertas(Cursor cursorOfertas, int position) {
		
		Boolean result;
		
		if (bda == null)
			getBDA();

		if (InfoApp.ofertaSeleccionada == null)
			InfoApp.ofertaSeleccionada = new DatosOfertaDB();
		
		if (cursorOfertas.moveToPosition(position)) {
			
			int id = cursorOfertas.getInt(cursorOfertas.getColumnIndex("_id"));
			Utilidades.setOfertaSelConf(id);
			
			InfoApp.ofertaSeleccionada.setId(id);
			InfoApp.ofertaSeleccionada.setFechaFin(cursorOfertas.getString(cursorOfertas.getColumnIndex("fechaFin")));
			InfoApp.ofertaSeleccionada.setNombre(cursorOfertas.getString(cursorOfertas.getColumnIndex("nombre")));
			InfoApp.ofertaSeleccionada.setDescripcion(cursorOfertas.getString(cursorOfertas.getColumnIndex("descripcion")));
			InfoApp.ofertaSeleccionada.setIdEstablecimiento(cursorOfertas.getInt(cursorOfertas.getColumnIndex("idEstablecimiento")));
			InfoApp.ofertaSeleccionada.setNombreEstablecimiento(cursorOfertas.getString(cursorOfertas.getColumnIndex("tienda")));
			InfoApp.ofertaSeleccionada.setLatitud(cursorOfertas.getDouble(cursorOfertas.getColumnIndex("latitud")));
			InfoApp.ofertaSeleccionada.setLongitud(cursorOfertas.getDouble(cursorOfertas.getColumnIndex("longitud")));
			InfoApp.ofertaSeleccionada.setIdCategoria(cursorOfertas.getInt(cursorOfertas.getColumnIndex("idCategoria")));
			InfoApp.ofertaSeleccionada.setAlcance(cursorOfertas.getDouble(cursorOfertas.getColumnIndex("alcance")));
			InfoApp.ofertaSeleccionada.setFoto(cursorOfertas.getString(cursorOfertas.getColumnIndex("foto")));
			
			// codigoQR is NULL for offers without an ofertaUsuario row; the shared object's code
			// is then left as it was.
			if (!cursorOfertas.isNull(cursorOfertas.getColumnIndex("codigoQR")))
				InfoApp.ofertaSeleccionada.setCodigoQR(cursorOfertas.getString(cursorOfertas.getColumnIndex("codigoQR")));			

			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Selects one offer by id with its establishment and user row joined, hands the first row to
	 * getSelectedOfertas and closes the cursor itself; false when the offer does not exist. Query
	 * errors are not caught.
	 */
	public Boolean getOfertaId(int id) {
		
		Boolean result;
		
		if (bda == null)
			getBDA();		
		
		String consulta = "SELECT o.*, u.*,e.latitud, e.longitud, e.nombre as tienda " +
						  "FROM oferta o " +
						  "LEFT JOIN establecimiento e ON o.idEstablecimiento = e._id " + 
						  "LEFT JOIN ofertaUsuario u ON o._id = u.idOferta " + 
						  " WHERE o._id = " + id;

		Cursor c = bda.rawQuery(consulta, null);

		if (c != null && c.getCount() > 0) {			
			result = getSelectedOfertas(c, 0);
			c.close();
		}
		else {
			if (c != null) c.close();				
		
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Current offers, newest id first, that have not been redeemed: the LEFT JOIN leaves
	 * u.fechaCanje NULL both for offers without an ofertaUsuario row and for rows without a
	 * redemption date, and both pass the filter.
	 */
	public Cursor getOfertas() {
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try {
			String consulta = "SELECT o.*, u.codigoQR,e.latitud, e.longitud, e.nombre as tienda " +
							  "FROM oferta o " + 
							  "LEFT JOIN ofertaUsuario u ON o._id = u.idOferta " +
							  "LEFT JOIN establecimiento e ON o.idEstablecimiento = e._id " +
							  "WHERE '"+ Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss") + "' <= fechaFin AND " +
							        "(u.fechaCanje IS NULL)   " + 
							  "ORDER BY o._id DESC";

			c = bda.rawQuery(consulta, null);
		
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();
			
				c = null;
			}			
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		
		return c;
	}
	
	/**
	 * Establishment of an offer, or 0 when the offer is missing or the query fails.
	 */
	public int getEstablecimientoOferta(int idOferta){
		
		if (bda == null)
			getBDA();
		
		int idEstablecimiento = 0;
		
		try {
			String consulta = "SELECT idEstablecimiento " +
					  		  "FROM oferta " + 
					  		  "WHERE _id = " + idOferta;
			
			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();			
				idEstablecimiento = c.getInt(c.getColumnIndex("idEstablecimiento"));
			}
			else {
				if (c != null) c.close();
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);			
			e.printStackTrace();
		}
		
		return idEstablecimiento;
	}
	
	/**
	 * Records the QR code obtained on this device for an offer: one ofertaUsuario row per
	 * idOferta, inserted or overwritten, with fechaCreacion set to now and fechaCanje cleared. On
	 * success the offer is also flagged through setOfertaMostradaUsuario, whose result becomes the
	 * return; a null InfoApp.myProfile ends in the catch with false.
	 */
	public boolean setOfertaUsuario(int idOferta, String qr) {
			
		boolean ok = false;
		
		if (bdaWritter == null)
			getBDAWritter();
		
		if (bda == null)
			getBDA();	
		
		ContentValues valores = new ContentValues();		
		try {	
			valores.put("idOferta", idOferta);
			valores.put("idPerfilCiego", InfoApp.myProfile.getIdPerfilCiego());
			valores.put("codigoQR", qr);
			valores.put("fechaCreacion", Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"));
			valores.putNull("fechaCanje");

			int idLocal;
						
			Cursor c = bda.rawQuery("SELECT * FROM ofertaUsuario WHERE idOferta = " + idOferta, null);

			if (c != null && c.getCount() > 0) {
				idLocal = 1;
				c.close();
			}				
			else {
				if (c != null) c.close();				
				idLocal = 0; 
			}					
			
			Boolean exito = false; 
			
			if (idLocal == 0) { // Inserta
				if ((int) bdaWritter.insert("ofertaUsuario", null, valores) != -1)
					exito = true;
			}
			else {
				int resp = bdaWritter.update("ofertaUsuario", valores, "idOferta = " + idOferta, null);
				if (resp != 0)
					exito = true;
			}
			
			if (exito)
				exito = setOfertaMostradaUsuario(idOferta, true);
			
			ok = exito;
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return ok;
	} 	
	
	
	/**
	 * Stores the server's ofertaUsuario row for an offer, reading every field as a string.
	 * org.json renders a JSON null as the text null, so that text and an empty string are both
	 * written as a NULL fechaCanje; any other value is stored as the redemption date, which hides
	 * the offer from getOfertas.
	 */
	public boolean setOfertaUsuarioCan(JSONObject infoOfertaCan) {
		
		boolean ok = true;
		
		if (bdaWritter == null)
			getBDAWritter();
		
		if (bda == null)
			getBDA();		
		
		ContentValues valores = new ContentValues();		
		try {
			valores.put("idOferta", infoOfertaCan.getString("_id"));
			valores.put("idPerfilCiego", infoOfertaCan.getString("idPerfilCiego"));
			valores.put("codigoQR", infoOfertaCan.getString("codigoQR"));
			valores.put("fechaCreacion", infoOfertaCan.getString("fechaCreacion"));

			if (infoOfertaCan.getString("fechaCanje").equals("null") || infoOfertaCan.getString("fechaCanje").equals(""))
				valores.putNull("fechaCanje");
			else
				valores.put("fechaCanje", infoOfertaCan.getString("fechaCanje"));
			
			// The id is quoted with sqlEscapeString because existeRegistroWhere concatenates its
			// where text; a failed probe (-1) returns false without writing.
			int existe = existeRegistroWhere("ofertaUsuario", "idOferta = " + DatabaseUtils.sqlEscapeString(infoOfertaCan.getString("_id")));
			
			if (existe != -1){
				if (existe == 0) {			// No existe
					int resp = (int) bdaWritter.insert("ofertaUsuario", null, valores);
					if (resp == -1)
						ok = false;
				}
				else {						// Existe
					int resp = bdaWritter.update("ofertaUsuario", valores, "idOferta = ?", new String[] { infoOfertaCan.getString("_id") });
					if (resp == 0)
						ok = false;	
				}
			}
			else
				ok = false;	
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}
		return ok;
	} 
	
	
	/**
	 * The ofertaUsuario row of an offer, positioned, or null; query errors are not caught here.
	 */
	public Cursor getOfertaMostradaUsuario(int idSale) {
		
		if (bda == null)
			getBDA();		
		Cursor c = bda.rawQuery("SELECT * FROM ofertaUsuario WHERE idOferta=" + idSale,
								null);
		if (c != null && c.getCount() > 0)
			c.moveToFirst();
		else {
			if (c != null) c.close();
			
			c = null;
		}
				
		return c;
	}
	
	
	/**
	 * Sets the pushEnviado flag of one offer; true only when exactly one row was updated, so a
	 * missing offer gives false.
	 */
	public Boolean setOfertaMostradaUsuario(int idSale, Boolean pushEnviado) {
		
		if (bdaWritter == null)
			getBDAWritter();
		
		ContentValues valores = new ContentValues();
		
		valores.put("pushEnviado", pushEnviado);

		return (bdaWritter.update("oferta", valores, "_id = " + idSale, null) == 1 ? true: false);
	} 	
	
	
	/**
	 * Deletes offers whose fechaFin has passed, then ofertaUsuario rows whose offer no longer
	 * exists. The order matters: the second delete only sees the offers the first one removed once
	 * that delete has run.
	 */
	public Boolean borradoOfertasCaducadas(){
		
		if (bda == null)
			getBDA();
		Boolean result;
		
		try {
			bda.delete("oferta", "fechaFin < '" + Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss") + "'", null);
			bda.delete("ofertaUsuario", "idOferta NOT IN(SELECT _id FROM oferta)", null);
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Returns the id of a not yet pushed offer of the establishment whose fechaFin equals the
	 * earliest fechaFin among that establishment's offers ending before now, or 0 when none
	 * matches. The MIN subquery does not look at pushEnviado, so if that earliest offer is already
	 * pushed the result is 0. With ties, the first row returned wins.
	 */
	public int getOfertaZona(int idEstablecimiento) {
		
		if (bda == null)
			getBDA();
		
		Cursor c= bda.rawQuery("SELECT _id FROM oferta WHERE pushEnviado = 0 AND idEstablecimiento = " + idEstablecimiento + 
							   " AND fechaFin = (SELECT MIN(fechaFin) FROM oferta WHERE idEstablecimiento = " + idEstablecimiento + 
							   " AND fechaFin < '" + Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss") + "')", null);
		int idOferta;
		
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			idOferta = c.getInt(c.getColumnIndex("_id"));
		}
		else {
			if (c != null) c.close();
			
			idOferta = 0;
		}
		
		return idOferta;
	}	
	
	
	/**
	 * Upserts the company row by the JSON id; _id goes into the values only for the insert, since
	 * the update addresses the row through its where clause. A failed probe or any exception
	 * leaves exito false.
	 */
	public Boolean setEmpresa(JSONObject infoEmpresa) {
		
		Boolean exito = false;
		
		if (bdaWritter == null)
			getBDAWritter();
		
		try {		
			ContentValues values = new ContentValues();		
			int id = infoEmpresa.getInt("id");
					
			values.put("nombre", infoEmpresa.getString("nombre"));
			values.put("direccion", infoEmpresa.getString("direccion"));
			values.put("cp", infoEmpresa.getString("cp"));
			values.put("poblacion", infoEmpresa.getInt("poblacion"));
			values.put("telefono", infoEmpresa.getString("telefono"));
			values.put("email", infoEmpresa.getString("email"));
			values.put("paginaWeb", infoEmpresa.getString("paginaWeb"));
			values.put("razonSocial", infoEmpresa.getString("razonSocial"));
				
			int existe = existeRegistro("empresa", id);
			
			switch (existe) {
				case 0 :	// No existe
							values.put("_id", id);
							if ((int) bdaWritter.insert("empresa", null, values) == -1)
								exito = false;
							else
								exito = true;
							break;
					
				case 1 :	// Existe 
							int resp = bdaWritter.update("empresa", values, 
														 "_id = " + id, 
														 null);
				   				
							if (resp != 0)
								exito = true;
							else
								exito = false;
							break;
				
				case -1 : 	// Error
							exito = false;
							break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exito;
	}	
	
	/**
	 * The company named by InfoCliente.idEmpresa, positioned on its row, or null.
	 */
	public Cursor getEmpresa(){
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try {
			String consulta = "SELECT * " +
							  "FROM empresa " + 
							  "WHERE _id = " + InfoCliente.idEmpresa;

			c = bda.rawQuery(consulta, null);
		
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else {
				if (c != null) c.close();				
			
				c= null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		return c;
	}		
	
			
	/**
	 * Delete-or-upsert for one establishment. Besides the server fields it stores geoLat and
	 * geoLong, integers cut from the geoPoint text, which the distance queries compare with the
	 * same values on the user's profile row.
	 */
	public Boolean setEstablecimiento(JSONObject infoEstablecimiento) {
		
		if (bdaWritter == null)
			getBDAWritter();
		
		Boolean result;
		ContentValues valores = new ContentValues();
		
		try {
			int id = infoEstablecimiento.getInt("_id");
		
			valores.put("_id", id);
			valores.put("idEmpresa", infoEstablecimiento.getInt("idEmpresa"));
			valores.put("latitud", infoEstablecimiento.getDouble("latitud"));
			valores.put("longitud", infoEstablecimiento.getDouble("longitud"));
			valores.put("geoPoint", infoEstablecimiento.getString("geoPoint"));
			valores.put("fechaPosicion", infoEstablecimiento.getString("fechaPosicion"));
			valores.put("nombre", infoEstablecimiento.getString("nombre"));
			valores.put("direccion", infoEstablecimiento.getString("direccion"));
			valores.put("cp", infoEstablecimiento.getString("cp"));
			valores.put("poblacion", infoEstablecimiento.getString("poblacion"));
			valores.put("telefono", infoEstablecimiento.getString("telefono"));
			valores.put("email", infoEstablecimiento.getString("email"));
			valores.put("limiteGastos", infoEstablecimiento.getDouble("limiteGastos"));	
			valores.put("pedidoMinimo", infoEstablecimiento.getDouble("pedidoMinimo"));	
			valores.put("gastosEnvio", infoEstablecimiento.getDouble("gastosEnvio"));	
			valores.put("atiendePedidos", infoEstablecimiento.getInt("atiendePedidos"));	
			valores.put("textoenPedidos", infoEstablecimiento.getString("textoenPedidos"));
			valores.put("txtPedidosId", infoEstablecimiento.getString("txtPedidosId"));
			valores.put("tiempoMinServicio", infoEstablecimiento.getInt("tiempoMinServicio"));
			
			String geoPointStr = infoEstablecimiento.getString("geoPoint");
			// Characters 2 to 6 and 8 to 11 of geoPoint become the two integers: a text like
			// ab12345x6789 gives 12345 and 6789. A shorter string or non-digits there throw an
			// unchecked exception that the JSONException catch does not take, so it reaches the
			// caller.
			int geoLat = Integer.parseInt(geoPointStr.substring(2, 7));
			int geoLong = Integer.parseInt(geoPointStr.substring(8, 12));
			valores.put("geoLat", geoLat);	
			valores.put("geoLong", geoLong);	
			valores.put("radio", infoEstablecimiento.getDouble("radio"));	
				
			int idLocal = existeRegistro("establecimiento", id);
			
			if (infoEstablecimiento.getInt("publicar") == 2){
			   if (idLocal != 0) {
				   int resp = bdaWritter.delete("establecimiento", "_id =" + id, null);
				   if (resp >= 1)
					   result = true;
				   else
					   result = false; 
			   }
			   else
				   result = true;
			}
			else {
				if (idLocal == 0) {
					if ((int) bdaWritter.insert("establecimiento", null, valores) != -1)
						result = true;
					else
						result = false; 
				}
				else {
					int resp = bdaWritter.update("establecimiento", valores, 
							"_id = " + id, 
							null);
					if (resp != 0)
						result = true;
					else
						result = false; 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false; 
		}
		
		return result;
	}
	
	/**
	 * Lists establishments nearest first for the current device profile, optionally only those
	 * taking orders. cercania is the squared difference of geoLat plus that of geoLong: a profile
	 * at 100, 50 and a shop at 103, 46 give 9 + 16 = 25. Without a matching profile row the LEFT
	 * JOIN yields NULL, which SQLite sorts first. A null InfoApp.myProfile is caught and gives
	 * null.
	 */
	public Cursor getTodosEstablecimientos(Boolean pedidos) {
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {
			String consulta = "SELECT e.*, ((abs(p.geoLat - e.geoLat)*abs(p.geoLat - e.geoLat)) + " +
					  		  "(abs(p.geoLong - e.geoLong)*abs(p.geoLong - e.geoLong))) as cercania, " +
					  		  "p.geoPoint as userGeoPoint " + 
					  		  "FROM establecimiento e LEFT JOIN perfilCiego p " +  
					  		  "ON p._id = " + InfoApp.myProfile.getIdPerfilCiego();
			
			// atiendePedidos is the flag added by the version 2 step, where existing
			// establishments defaulted to 1.
			if (pedidos)
				consulta += " WHERE atiendePedidos = 1 ";
			
			consulta += " ORDER BY cercania";

			c = bda.rawQuery(consulta, null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();
				
				c = null;				
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);			
			e.printStackTrace();
			c = null;
		}
		return c;
	}		
	
	
	/**
	 * Every establishment in table order, without the distance column; positioned, or null.
	 */
	public Cursor getTodosEstablecimientos() {
		
		if (bda == null)
			getBDA();	
		Cursor c;
		
		try {
			String consulta = "SELECT e.* " +
					  		  "FROM establecimiento e ";

			c = bda.rawQuery(consulta, null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();				
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		return c;
	}	
		
	
	/**
	 * Establishments taking orders that are open at the requested time hora, which must use the
	 * zero-padded HH:mm:ss layout because it is compared as text. A time not earlier than now is
	 * checked against today's weekday and date; an earlier time is checked against the next
	 * weekday and the date from Utilidades.fechaMasUnDia. Results come nearest first, with
	 * cercania as in getTodosEstablecimientos.
	 */
	public Cursor getEstablecimientosAbiertos(String hora){
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {
			String hoy = Utilidades.fechaHoy("yyyy-MM-dd");
			String manyana = Utilidades.fechaMasUnDia(0, 0, "yyyy-MM-dd");
		
			Calendar cal;
			int diaSemana;
			int diaSiguiente;
	
			cal = new GregorianCalendar();
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
			// establecimientoHorario.idDiaSemana has to use that numbering to match.
			diaSemana = cal.get(Calendar.DAY_OF_WEEK);	
			
			int minutos = cal.get(Calendar.MINUTE);
			String minutosStr = Integer.toString(minutos);
			if (minutos < 10)
				minutosStr = "0" + minutos;
			
			int segundos = cal.get(Calendar.SECOND);
			String segundosStr = Integer.toString(segundos);
			if (segundos < 10)
				segundosStr = "0" + segundos;
					
			// Hour, minutes and seconds are padded to two digits, as the requested time is. For
			// example, 9:05:03 gives "09:05:03" and 14:30:07 gives "14:30:07".
			String horaActual = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + 
								minutosStr + ":" +
								segundosStr;

			// Adding one day and reading DAY_OF_WEEK again gives the following weekday, wrapping
			// Saturday (7) to Sunday (1).
			cal.add(Calendar.DAY_OF_YEAR, 1);		
			diaSiguiente = cal.get(Calendar.DAY_OF_WEEK);
			
				String consulta = "SELECT e.*, ((abs(p.geoLat - e.geoLat)*abs(p.geoLat - e.geoLat)) + " +
	    		  		  "(abs(p.geoLong - e.geoLong)*abs(p.geoLong - e.geoLong))) as cercania, " +
						  "p.geoPoint as userGeoPoint " + 
					  	  "FROM establecimiento e LEFT JOIN perfilCiego p " +  
					  	  "ON p._id = " + InfoApp.myProfile.getIdPerfilCiego() +
					  	  " WHERE atiendePedidos = 1 AND ";
				
			// Example: at 14:30:07, hora 13:00:00 compares below zero and the next day's schedule
			// is used, while hora 14:30:07 or later uses today's.
			if (hora.compareTo(horaActual) >= 0) {
			
				// An establishment qualifies when it has no holiday row for the day and some range
				// for the weekday holds hora between horaInicio and horaFin, both ends included,
				// so 21:00:00 lies inside 09:00:00 to 21:00:00.
				consulta += "(NOT EXISTS(SELECT * FROM establecimientoFestivo f WHERE f.idEstablecimiento = e._id " + 
												"AND f.dia = '" + hoy + "') AND " +
						   " EXISTS(SELECT * FROM establecimientoHorario h WHERE h.idEstablecimiento = e._id AND " +
											"h.idDiaSemana = " + diaSemana + " AND ? BETWEEN h.horaInicio AND h.horaFin)) ";
			}
			else {
			    
				consulta += "(NOT EXISTS(SELECT * FROM establecimientoFestivo f WHERE f.idEstablecimiento = e._id " +
												"AND f.dia = '" + manyana + "') AND " +
						   "EXISTS(SELECT * FROM establecimientoHorario h WHERE h.idEstablecimiento = e._id AND " +
											"h.idDiaSemana = " + diaSiguiente + " AND ? BETWEEN h.horaInicio AND h.horaFin)) ";				
			}
			
			consulta += " ORDER BY cercania";			
			
			// The statement has a single placeholder, inside BETWEEN, and it is bound to hora.
			c = bda.rawQuery(consulta, new String[] { hora });
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else {
				if (c != null) c.close();
				
				c = null;
			}
						
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		return c;
	}
	
	/**
	 * One establishment by id, positioned, or null when absent or on error.
	 */
	public Cursor getEstablecimiento(int idEstablecimiento) {
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try {
			String consulta = "SELECT * " +
							  "FROM establecimiento " + 
							  "WHERE _id = " + idEstablecimiento;

			c = bda.rawQuery(consulta, null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();				
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		return c;
	}		
		
	/**
	 * Smallest tiempoMinServicio across all establishments, or 0 when the query fails.
	 */
	public int getMinTiempoServicio(){
		
		if (bda == null)
			getBDA();
		
		int minTiempo = 0;
		
		try {
			String consulta = "SELECT min(tiempoMinServicio) as tiempoMinServicio " +
							  "FROM establecimiento ";
			
			Cursor c = bda.rawQuery(consulta, null); 
			
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();				
				minTiempo = c.getInt(c.getColumnIndex("tiempoMinServicio"));
			}
			else {
				if (c != null) c.close();
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);			
			e.printStackTrace();
		}
		
		return minTiempo;
	}	
	
	/**
	 * The same aggregate restricted to one _id, so it is that establishment's own value.
	 */
	public int getMinTiempoServicio(int idEstablecimiento){
		
		if (bda == null)
			getBDA();
		
		int minTiempo = 0;
		
		try {
			String consulta = "SELECT min(tiempoMinServicio) as tiempoMinServicio " +
							  "FROM establecimiento " + 
							  "WHERE _id = " + idEstablecimiento;

			Cursor c = bda.rawQuery(consulta, null); 
			
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				minTiempo = c.getInt(c.getColumnIndex("tiempoMinServicio"));
			}
			else {
				if (c != null) c.close();
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);			
			e.printStackTrace();
		}
		
		return minTiempo;
	}		

	/**
	 * Establishments taking orders that serve a postal code and are open at hora, with the same
	 * today-or-next-day rule as getEstablecimientosAbiertos. No distance column is computed and no
	 * ORDER BY is given, so results come in no set order.
	 */
	public Cursor getEstablecimientoPostal(String postal, String hora){
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try	{
			String hoy = Utilidades.fechaHoy("yyyy-MM-dd");
			String manyana = Utilidades.fechaMasUnDia(0, 0, "yyyy-MM-dd");
		
			Calendar cal;
			int diaSemana;
			int diaSiguiente;

			cal = new GregorianCalendar();
			diaSemana = cal.get(Calendar.DAY_OF_WEEK);	
			
			int minutos = cal.get(Calendar.MINUTE);
			String minutosStr = Integer.toString(minutos);
			if (minutos < 10)
				minutosStr = "0" + minutos;
			
			int segundos = cal.get(Calendar.SECOND);
			String segundosStr = Integer.toString(segundos);
			if (segundos < 10)
				segundosStr = "0" + segundos;
					
			String horaActual = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + 
								minutosStr + ":" +
								segundosStr;

			cal.add(Calendar.DAY_OF_YEAR, 1);
			diaSiguiente = cal.get(Calendar.DAY_OF_WEEK);
			
			String consulta = "SELECT ep.`_id`, e.* " +
							  "FROM `establecimientoCPostales` ep LEFT JOIN `establecimiento` e ON ep._id = e._id " +
							  "WHERE atiendePedidos = 1 AND cpostal = ? AND ";
											
			if (hora.compareTo(horaActual) >= 0) {
				consulta += "(NOT EXISTS(SELECT * FROM establecimientoFestivo f WHERE f.idEstablecimiento = e._id " +
												"AND f.dia = '" + hoy + "') AND " +
							  " EXISTS(SELECT * FROM establecimientoHorario h WHERE h.idEstablecimiento = e._id AND " +
												"h.idDiaSemana = " + diaSemana + " AND ? BETWEEN h.horaInicio AND h.horaFin)) ";
			}
			else {
			    consulta += "(NOT EXISTS(SELECT * FROM establecimientoFestivo f WHERE f.idEstablecimiento = e._id " +
												"AND f.dia = '" + manyana + "') AND " +
						   "EXISTS(SELECT * FROM establecimientoHorario h WHERE h.idEstablecimiento = e._id AND " +
												"h.idDiaSemana = " + diaSiguiente + " AND ? BETWEEN h.horaInicio AND h.horaFin)) ";
			}
			
			// Bind order follows the placeholders: the postal code for cpostal = ? first, then
			// hora for the BETWEEN.
			c = bda.rawQuery(consulta, new String[] { String.valueOf(postal), hora });
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else	{			
				if (c != null) c.close();
				c = null;				
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		return c;
	}	
	
	/**
	 * Adds or removes one pair of establishment and postal code. The pair is looked up through bda
	 * and idLocal takes the found _id, so 0 means absent. With publicar 2 an existing pair is
	 * deleted and a missing one still counts as done; otherwise a missing pair is inserted and an
	 * existing one rewritten with the same values.
	 */
	public Boolean setEstablecimientoPostal(JSONObject infoEstablecimientoPostal) {
	
		Boolean result;
		
		if (bdaWritter == null)
			getBDAWritter();
		
		ContentValues values = new ContentValues();		
		try {
			int publicar = infoEstablecimientoPostal.getInt("publicar");
			int id = infoEstablecimientoPostal.getInt("idEstablecimiento");
			String cpostal = infoEstablecimientoPostal.getString("cpostal");
						
			values.put("_id", id);
			values.put("cpostal", cpostal);
	
			int idLocal = 0;
						
			String consulta = "SELECT * FROM `establecimientoCPostales`  WHERE cpostal = ? AND _id = " + id; 
			
			Cursor c = bda.rawQuery(consulta, new String[] { cpostal });
			
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				idLocal = c.getInt(c.getColumnIndex("_id"));

				c.close();
			}			
			else 				
				c.close();
			
			if (publicar == 2){
				if (idLocal != 0) {
					if (bdaWritter.delete("establecimientoCPostales", "_id =" + id + " AND cpostal = ?", new String[] { cpostal }) >= 1)
						result = true;
					else
						result = false;
				}
				else
					result = true;
			}
			else {
				if (idLocal == 0) {
					if ((int) bdaWritter.insert("establecimientoCPostales", null, values) != -1)
						result = true;
					else
						result = false; 
				}
				else {
					int resp = bdaWritter.update("establecimientoCPostales", values, "_id = " + id + " AND cpostal = ?", new String[] { cpostal });
					if (resp != 0)
						result = true;
					else
						result = false; 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}	
	
	/**
	 * Phone of one establishment, or null when it does not exist or the query fails.
	 */
	public String getTelefonoEstablecimiento(int idEstablecimiento){
		
		if (bda == null)
			getBDA();
		String telefono;
		
		try {
			String consulta = "SELECT telefono " +
					          "FROM establecimiento " + 
					          "WHERE _id= " + idEstablecimiento; 
			
			Cursor c = bda.rawQuery(consulta, null);
						
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				telefono = c.getString(c.getColumnIndex("telefono"));
				
				c.close();
			}
			else {
				if (c != null) c.close();
				telefono = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			telefono = null;
		}
		return telefono;
	}	
	
	/**
	 * Delete-or-upsert for one opening range keyed by the server _id. Anything other than 1 from
	 * existeRegistro counts as absent, so a failed probe leads to an insert attempt; _id is added
	 * to the values only for that insert.
	 */
	public Boolean setEstablecimientoHorario(JSONObject infoHorario) {
		
		if (bdaWritter == null)
			getBDAWritter();		
		Boolean result;
		
		ContentValues values = new ContentValues();		
		try {
			int id = infoHorario.getInt("_id");
			int publicar = infoHorario.getInt("publicar");
			
			values.put("idEstablecimiento", infoHorario.getInt("idEstablecimiento"));
			values.put("idDiaSemana", infoHorario.getInt("idDiaSemana"));
			values.put("horaInicio", infoHorario.getString("horaInicio"));
			values.put("horaFin", infoHorario.getString("horaFin"));

			Boolean existe = false;

			existe = existeRegistro("establecimientoHorario", id) == 1;
			
			if (publicar == 2){
				if (existe) {
					if (bdaWritter.delete("establecimientoHorario", "_id =" + id, null) >= 1)
						result = true;
					else
						result = false; 
				}
				else
					result = true;
			}
			else {
				if (!existe) {
					values.put("_id", id);
					if ((int) bdaWritter.insert("establecimientoHorario", null, values) != -1)
						result = true;
					else
						result = false; 
				}
				else { 
					if (bdaWritter.update("establecimientoHorario", values, "_id = " + id, null) != 0)
						result = true;
					else
						result = false; 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}	
	
	/**
	 * Delete-or-upsert for one holiday, identified by establishment and date as in the table's
	 * key. A failure of the lookup query is treated as the row being absent, and updating an
	 * existing row writes the same two values back, which only confirms the row is there.
	 */
	public Boolean setEstablecimientoFestivo(JSONObject infoFestivo) {
		
		if (bdaWritter == null)
			getBDAWritter();		
		Boolean result;
		
		ContentValues values = new ContentValues();		
		try {
			int idEstablecimiento = infoFestivo.getInt("idEstablecimiento");
			String dia = infoFestivo.getString("dia");
			int publicar = infoFestivo.getInt("publicar");
	
			values.put("idEstablecimiento", idEstablecimiento);	
			values.put("dia", dia);
			
			Boolean existe = false;
			
			try {
				Cursor c = bdaWritter.rawQuery("SELECT * FROM establecimientoFestivo " + 
											   " WHERE idEstablecimiento = " + idEstablecimiento + 
											   " AND dia = ?", new String[] { dia });

				if (c != null && c.getCount() > 0) {
					existe = true;
					c.close();
				}				
				else { 
					if (c != null) c.close();
					existe = false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				existe = false;
			}
			
			if (publicar == 2){
				if (existe) {
					if (bdaWritter.delete("establecimientoFestivo", "idEstablecimiento = " + idEstablecimiento +
																     " AND dia = ?", new String[] { dia }) >= 1)
						result = true;
					else
						result = false; 
				}
				else
					result = true;
			}
			else {
				if (!existe) {
					if ((int) bdaWritter.insert("establecimientoFestivo", null, values) != -1)
						result = true;
					else
						result = false; 
				}
				else { 
					if (bdaWritter.update("establecimientoFestivo", values, "idEstablecimiento = " + idEstablecimiento +
																   " AND dia = ?", new String[] { dia }) != 0)
					result = true;
					else
						result = false; 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Loads the stored position of the profile named by Utilidades.getUsuarioConf into
	 * InfoApp.myProfile. It returns false when there is no row or latitud is empty or 0; longitud
	 * is copied only when it too is set and non-zero, and fechaPosicion whenever latitud was.
	 * Query errors are not caught.
	 */
	public Boolean getPosicionUsuario() {
		
		if (bda == null)
			getBDA();
		
		Cursor c = bda.rawQuery("SELECT * FROM perfilCiego WHERE _id = " + Utilidades.getUsuarioConf(), null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();	
			 
			if (!c.getString(c.getColumnIndex("latitud")).equals("") &&
				c.getDouble(c.getColumnIndex("latitud")) != 0) {
				
				InfoApp.myProfile.setLatitud(c.getDouble(c.getColumnIndex("latitud")));
				
				if (!c.getString(c.getColumnIndex("longitud")).equals("") &&
					c.getDouble(c.getColumnIndex("longitud")) != 0)
					
					InfoApp.myProfile.setLongitud(c.getDouble(c.getColumnIndex("longitud")));
				
				// Fecha
				InfoApp.myProfile.setFechaPosicion(c.getString(c.getColumnIndex("fechaPosicion")));
				
				c.close();
			}				
			else 
				return false;
		}
		else {
			if (c != null) c.close();
			
			return false;
		}
		
		return true;		
	}
	

	/**
	 * Writes the in-memory position of InfoApp.myProfile into its perfilCiego row, inserting the
	 * row when missing. geoLat and geoLong are cut from geoPoint exactly as in setEstablecimiento,
	 * so the cercania sums compare like with like; a short or non-numeric geoPoint throws to the
	 * caller.
	 */
	public boolean updateLocation() {
				
		if (bdaWritter == null)
			getBDAWritter();
	
		ContentValues values = new ContentValues();
		int id;
		boolean ok = true;
		
		id = InfoApp.myProfile.getIdPerfilCiego();
		 
		values.put("_id", InfoApp.myProfile.getIdPerfilCiego());
		Log.i("ErrorEntorno", "updateLocation idDispositivo:" + InfoApp.myProfile.getIdDispositivo());
		values.put("latitud", InfoApp.myProfile.getLatitud());
		values.put("longitud", InfoApp.myProfile.getLongitud());	
	
		String geoPointStr = InfoApp.myProfile.getGeoPoint();

		values.put("geoPoint", geoPointStr);
		values.put("fechaPosicion", InfoApp.myProfile.getFechaPosicion());
		
		int geoLat = Integer.parseInt(geoPointStr.substring(2, 7));
		int geoLong = Integer.parseInt(geoPointStr.substring(8, 12));
		
		values.put("geoLat", geoLat);	
		values.put("geoLong", geoLong);	
		
		int idLocal = existeRegistro("perfilCiego", InfoApp.myProfile.getIdPerfilCiego());
		if (idLocal == 0) {
			if((int) bdaWritter.insert("perfilCiego", null, values) == -1)
				ok = false;
		}
		else {
			int resp = bdaWritter.update("perfilCiego", values, "_id = " + id, null);
			if (resp == 0)
				ok = false;
		}
		
		return ok;
	} 		
	
	/**
	 * fechaPosicion of the row for this device's id, or an empty string when no row matches or the
	 * query throws; the SQLException is only logged.
	 */
	public String getLastDatePos() {

		String fecha;
		
		if (bda == null) 
			getBDA();
		Cursor c = null;
		try {
			c = bda.rawQuery("SELECT fechaPosicion FROM perfilCiego WHERE idDispositivo = ?", new String[] { String.valueOf(InfoApp.myProfile.getIdDispositivo()) });
		}
		catch (SQLException e) {
			Log.d("DEBUG", " " + e.toString());
		}
		
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			fecha = c.getString(c.getColumnIndex("fechaPosicion"));
		}
		else
			fecha = "";
		
		if (c != null) c.close();
		
		return fecha;
	}
	
	/**
	 * Provinces offered for address entry: only those with at least one town whose postal code
	 * some establishment serves, sorted by name.
	 */
	public Cursor getProvincias() {
		
		if (bda == null)
			getBDA();
		
		Cursor c;
		
		try {			
			c = bda.rawQuery("SELECT _id, provincia " +
							 "FROM provincia " +
							 "WHERE _id IN (SELECT idprovincia FROM poblacion p JOIN establecimientoCPostales ecp ON p.postal = ecp.cpostal) " +
							 "ORDER BY provincia",
							 null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else {
				if (c != null) c.close();				
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();		
			c = null;
		}
		
		return c;
	}

	
	/**
	 * Name of one province, positioned, or null.
	 */
	public Cursor getProvincia(int idProvincia) {

		if (bda == null)
			getBDA();

		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT provincia " +
							 "FROM provincia " +
							 "WHERE _id = " + idProvincia,
							 null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else {
				if (c != null) c.close();				
				
				c = null;				
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		
		return c;
	}
	
	/**
	 * Upserts a province read from the key idprovincia; there is no delete branch, so provinces
	 * are only added or updated here.
	 */
	public Boolean setProvincias(JSONObject infoProvincia) {
		
		if (bdaWritter == null)
			getBDAWritter();
		
		Boolean result;
		ContentValues values = new ContentValues();
		
		try {
			int id = infoProvincia.getInt("idprovincia");
			
			values.put("_id", id);
			values.put("provincia", infoProvincia.getString("provincia"));		
			values.put("provinciaseo", infoProvincia.getString("provinciaseo"));		
			values.put("provincia3", infoProvincia.getString("provincia3"));
					
			int idLocal = existeRegistro("provincia", id);
			if (idLocal == 0) {
				if ((int) bdaWritter.insert("provincia", null, values) != -1)
					result = true;
				else
					result = false; 
			}
			else {
				int resp = bdaWritter.update("provincia", values, "_id = " + id, null);
				if (resp != 0)
					result = true;
				else
					result = false; 
			}	
		} catch (Exception e) {
			e.printStackTrace();
			result = false; 
		}
		return result;
	}		

	/**
	 * Towns of a province whose postal code is served by at least one establishment, sorted by
	 * name.
	 */
	public Cursor getPoblaciones(int idProvincia) {

		if (bda == null)
			getBDA();		

		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT _id, poblacion, postal " +
							 "FROM poblacion " +
							 "WHERE idprovincia =" + idProvincia + 
							 " AND postal IN (SELECT cpostal FROM establecimientoCPostales) " +
							 "ORDER BY poblacion",
							 null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else {
				if (c != null) c.close();				
				
				c = null;				
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}

		return c;
	}
	
	/**
	 * Name and postal code of one town, positioned, or null.
	 */
	public Cursor getPoblacion(int idPoblacion) {
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {
			c = bda.rawQuery("SELECT poblacion, postal " +
							 "FROM poblacion " + 
							 "WHERE _id = " + idPoblacion,
							 null);
			
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();				

				c = null;				
			}			
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		
		return c;
	}	
	
	/**
	 * A town with its province id and name; the LEFT JOIN keeps the town when the province is
	 * unknown. Only NullPointerException is caught, so an SQL error reaches the caller.
	 */
	public Cursor getPoblacionProvincia(int idPoblacion) {
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try	{
			c = bda.rawQuery("SELECT  po.poblacion, po.idprovincia, pr.provincia " +
							 "FROM poblacion po LEFT JOIN provincia pr ON po.idProvincia = pr._id " + 
							 "WHERE po._id = " + idPoblacion,
							 null);

			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else {				
				if (c != null) c.close();
			
				c = null;
			}
		}
		catch(NullPointerException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();			
			c = null;
		}
		
		return c;
	}	
	
	
	/**
	 * Upserts a town keyed by idPoblacion, storing its province under idprovincia, the column the
	 * province filters read; like setProvincias it has no delete branch.
	 */
	public Boolean setPoblaciones(JSONObject infoPoblacion) {
		
		if (bdaWritter == null)
			getBDAWritter();

	   Boolean result;
	   ContentValues values = new ContentValues();
	   
	   try {
		   int id = infoPoblacion.getInt("idPoblacion");
		   		   
		   values.put("_id", id);
		   values.put("idprovincia", infoPoblacion.getInt("idProvincia"));		
		   values.put("poblacionseo", infoPoblacion.getString("poblacionseo"));		
		   values.put("poblacion", infoPoblacion.getString("poblacion"));
		   values.put("postal", infoPoblacion.getString("postal"));
		   values.put("latitud", infoPoblacion.getDouble("latitud"));
		   values.put("longitud", infoPoblacion.getDouble("longitud"));
		   
		   int idLocal = existeRegistro("poblacion", id);
		   if (idLocal == 0) {
			   if ((int) bdaWritter.insert("poblacion", null, values) != -1)
				   result = true;
			   else
				   result = false; 
		   }
		   else {
			   int resp = bdaWritter.update("poblacion", values, "_id = " + id, null);
			   if (resp != 0)
				   result = true;
			   else
				   result = false; 
		   }
	   } catch (Exception e) {
		e.printStackTrace();
		result = false; 
	}	   
	   return result;
	}
	
	/**
	 * Postal code of a town, or the text 0 when the town is missing or the query fails.
	 */
	public String getPostal(int idPoblacion) {
		
		if (bda == null)
			getBDA();		
		String postal;
		 
		try	{
			Cursor c = bda.rawQuery("SELECT postal FROM poblacion WHERE _id =" + idPoblacion,
									null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				postal =c.getString(c.getColumnIndex("postal"));
				c.close();
			} 
			else {				
				if (c != null) c.close();
				
				postal = "0";
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);	
			e.printStackTrace();
			postal = "0";
		}
		
		return postal;
	}
	
	
	/**
	 * Keeps one draft order: if pedidoTemp has a row, the first is updated with the profile's user
	 * id, device and push ids; otherwise a row is inserted with fechaCreacion set to now. Either
	 * way entregarRecoger and idEstado are cleared, and on success the draft's id is stored in
	 * InfoApp.pedido, created if needed. setEntregarRecoger and getPedidoEnviar read that id, so
	 * this runs first.
	 */
	public boolean setPedidoTemp() {
		
		boolean ok = true;
		
		if (bdaWritter == null)
			getBDAWritter();
		
		if (bda == null)
			getBDA();
		
		try {
			
			ContentValues values = new ContentValues();

			// A profile id of 0 means no registered user, stored as NULL rather than 0.
			if (InfoApp.myProfile.getIdPerfil() != 0)
				values.put("idPerfilUsuario", InfoApp.myProfile.getIdPerfil());
			else
				values.putNull("idPerfilUsuario");
			
			values.put("idDispositivo", InfoApp.myProfile.getIdDispositivo());
			values.put("idPush", InfoApp.myProfile.getIdPush());
			values.putNull("entregarRecoger");
			values.putNull("idEstado");

			Cursor c = bda.rawQuery("SELECT _id FROM pedidoTemp" , null);
			
			if(c != null && c.getCount() > 0) {
				c.moveToFirst();			
				int resp = bdaWritter.update("pedidoTemp", values, "_id = " + c.getInt(c.getColumnIndex("_id")), null);
				
				if (resp != 0) {
					if (InfoApp.pedido == null)
						InfoApp.pedido = new DatosPedidoDB();
					
					InfoApp.pedido.setIdPedido(c.getInt(c.getColumnIndex("_id")));
				}
				
				if (c != null)
					c.close();
					
				if (resp == 0)
					ok = false;
			}
			else {		
				values.put("fechaCreacion", Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"));
				int resp = (int) bdaWritter.insert("pedidoTemp", null, values);
				if (resp != -1) {
					if (InfoApp.pedido == null)
						InfoApp.pedido = new DatosPedidoDB();

					// The row ID returned by insert is taken as the draft's id.
					InfoApp.pedido.setIdPedido(resp);
				}
				
				if (c != null)
					c.close();
					
				if (resp == -1)
					ok = false;
			}
		} catch (NullPointerException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);	
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}	
	
	
	/**
	 * The draft order row, positioned, or null when no draft exists.
	 */
	public Cursor getPedidoTemp() {
		
		if (bda == null)
			getBDA();	
		Cursor c;
		
		try	{
			c = bda.rawQuery("SELECT * FROM pedidoTemp", null);
		
			if(c != null && c.getCount() > 0) 
				c.moveToFirst();
			else {
				if (c != null) c.close();
					
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		
		return c;
	}
	
	
	/**
	 * Stores the service date on the first draft row after passing it through
	 * Utilidades.formateaFecha with the patterns dd/MM/yyyy H:mm and yyyy-MM-dd HH:mm:ss; false
	 * when there is no draft or nothing was updated.
	 */
	public boolean updateFechaServicio(String fechaServicio) {
		
		if (bdaWritter == null)
			getBDAWritter();
	
		if (bda == null) 
			getBDA();

		try {		
			ContentValues values = new ContentValues();

			values.put("fechaServicio", 
					   Utilidades.formateaFecha("dd/MM/yyyy H:mm", 
							   					false, 
							   					"yyyy-MM-dd HH:mm:ss", 
							   					fechaServicio));			
			Cursor c = bda.rawQuery("SELECT _id FROM pedidoTemp", null);
			
			if(c != null && c.getCount() > 0) {
				c.moveToFirst();				
				int resp = bdaWritter.update("pedidoTemp", values, "_id = " + c.getInt(c.getColumnIndex("_id")), null);
				
				Log.d("DEBUG", values.get("fechaServicio").toString());
				
				if (resp != 0)
					return true;
				else
					return false;
			}
		} catch (NullPointerException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return false;
	} 


	/**
	 * Sets the establishment of the first draft row; false when there is no draft or nothing was
	 * updated.
	 */
	public boolean updateEstablecimiento(int idEst) {
		
		if (bdaWritter == null)
			getBDAWritter();
	
		if (bda == null)
			getBDA();	

		try {		
			ContentValues values = new ContentValues();
			values.put("idEstablecimiento", idEst);			
			Cursor c = bda.rawQuery("SELECT _id FROM pedidoTemp", null);

			if(c != null && c.getCount() > 0) {
				c.moveToFirst();
				int resp = bdaWritter.update("pedidoTemp", values, "_id = " + c.getInt(c.getColumnIndex("_id")), null);				
				c.close();
				
				if (resp != 0)
					return true;
				else
					return false;
			}
			else
				if (c != null) c.close();
		} catch (NullPointerException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return false;
	} 	
	
	
	/**
	 * Writes the delivery address and the contact name and phones from InfoApp.myProfile onto the
	 * first draft row; these are the columns updateDatosPedidoTemp later reads back.
	 */
	public boolean updateDirPedidoTemp(String dir, int idPoblacion, String cp) {
		
		if (bdaWritter == null)
			getBDAWritter();
	
		if (bda == null) 
			getBDA();

		try {		
			ContentValues values = new ContentValues();
			
			values.put("direccion", dir);
			values.put("idPoblacion", idPoblacion);			
			values.put("cp", cp);
			values.put("nombre", InfoApp.myProfile.getNombre());
			values.put("telefono", InfoApp.myProfile.getTelefono());
			values.put("movil", InfoApp.myProfile.getMovil());
			
			Cursor c = bda.rawQuery("SELECT _id FROM pedidoTemp", null);

			if(c != null && c.getCount() > 0) {	
				c.moveToFirst();
				int resp = bdaWritter.update("pedidoTemp", values, "_id = " + c.getInt(c.getColumnIndex("_id")), null);
				c.close();
				
				if (resp != 0)
					return true;
				else
					return false;
			}
			else { 
				if (c != null) c.close();				
			}
		} catch (NullPointerException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return false;
	} 	

	
	/**
	 * Updates the draft addressed by the id in InfoApp.pedido, so setPedidoTemp must have set it;
	 * false when no row has that id.
	 */
	public boolean setEntregarRecoger(int entregarRecoger) {
		
		boolean ok = true;

		if (bdaWritter == null)
			getBDAWritter();

		try {
			ContentValues values = new ContentValues();			
			values.put("entregarRecoger", entregarRecoger);			
			int resp = bdaWritter.update("pedidoTemp", values, "_id = " + InfoApp.pedido.getIdPedido(), null);
			
			if (resp == 0)
				ok = false;
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return ok;
	} 
	
	/**
	 * Deletes every draft line; returns false when there were none, so an empty draft reads as a
	 * failure.
	 */
	public boolean vaciarLineasPedido(){
		
		boolean ok = true;
		
		if (bdaWritter == null)
			getBDAWritter();		
		try	{
			int res = bdaWritter.delete("pedidoTempLinea", null, null);			 
			if (res == 0)
				ok = false;
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}
		
		return ok;		
	}
	
	/**
	 * Deletes every draft order row; as with the lines, an empty table returns false.
	 */
	public boolean vaciarPedidosTemp(){
		
		boolean ok = true;
		
		if (bdaWritter == null)
			getBDAWritter();		
		try	{
			int res = bdaWritter.delete("pedidoTemp", null, null);			 
			if (res == 0)
				ok = false;
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}
		
		return ok;		
	}	
	
	
	/**
	 * Adds or replaces the line for one service in a draft order, with quantity, unit price and
	 * line total taken from the product object; an existing line for the order and service is
	 * updated, otherwise one is inserted.
	 */
	public boolean setLineaPedidoTemp(int idServicio, DatosProductoDB pr, int idPedido) {		
				
		boolean ok = true;

		if (bda == null)
			getBDA();
				
		if (bdaWritter == null)
			getBDAWritter();
		
		try {
			ContentValues values = new ContentValues();

			values.put("idPedido", idPedido);
			values.put("idServicio", idServicio);
			values.put("cantidad", pr.getCantidad());
			values.put("precio", pr.getPrecio());
			values.put("totalLinea", pr.getTotalLinea());
		
			Cursor c = bda.rawQuery("SELECT * FROM pedidoTempLinea WHERE idPedido=" + idPedido +
															   " AND idServicio=" + idServicio, 
															   null);
			if(c != null && c.getCount() > 0) {
				int iResp = bdaWritter.update("pedidoTempLinea", values, "idServicio=" + idServicio, null);
				c.close();
				if (iResp == 0)
					ok = false;
			}
			else {
				int iResp = (int) bdaWritter.insert("pedidoTempLinea", null, values);
				if (c != null)
					c.close();
				if (iResp == -1)
					ok = false;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);			
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
	
	
	/**
	 * Deletes the draft lines of one service; false when there was none to delete.
	 */
	public boolean deleteLineaPedido(int idServicio) {
		
		boolean ok = true;

		if (bda == null)
			getBDA();
		
		if (bdaWritter == null)
			getBDAWritter();
		
		try {
			Cursor c = bda.rawQuery("SELECT * FROM pedidoTempLinea WHERE  idServicio=" + idServicio,
									null);
		
			if (c != null && c.getCount() > 0) {
				int res = bdaWritter.delete("pedidoTempLinea", "idServicio=" + idServicio, null);
				c.close();

				if (res == 0)
					ok = false;
			}
			else {	
				if (c != null) c.close();				

				ok =  false;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}	
	
	/**
	 * True while at least one draft line exists, counting lines with cantidad 0 too.
	 */
	public boolean quedanLineasPedido(){
		
		boolean ok = true;
		
		if (bda == null)
			getBDA();		
		
		try {
			Cursor c = bda.rawQuery("SELECT * FROM pedidoTempLinea", 
									null);

			if(c != null && c.getCount() > 0) 
				c.close();
			else {
				if (c != null) c.close();				
				
				ok = false;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);			
			e.printStackTrace();			
			ok = false;
		}
		
		return ok;
	}	
	
	/**
	 * Sums totalLinea over the order's lines with a non-zero quantity: lines of 2 × 3.5 = 7.0 and
	 * 1 × 4.0 = 4.0 give 11.0, and a line with cantidad 0 adds nothing. Errors leave the total at
	 * 0.
	 */
	public double getTotalPedido(int idPedido) {
		
		if (bda == null)
			getBDA();
		
		double total = 0;
		try {
			Cursor c = bda.rawQuery("SELECT SUM(totalLinea) as total " +
									"FROM pedidoTempLinea " +
									"WHERE idPedido = " + idPedido +
									" AND cantidad != 0", 
									null);
			
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();				
				total = c.getDouble(c.getColumnIndex("total"));
				c.close();
			}
			else {
				if (c != null) c.close();
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);			
			e.printStackTrace();
		}
		return total;	
	}
	
	/**
	 * Draft lines with a non-zero quantity, across all draft orders, positioned on the first, or
	 * null.
	 */
	public Cursor getLineasTempPedido(){
		
		if (bda == null)
			getBDA();
		Cursor c = null;
		
		try {
			String consulta = "SELECT * " +
							  "FROM pedidoTempLinea " +
							  "WHERE cantidad!=0";
			
			
			Cursor cPedido = bda.rawQuery(consulta, null);			
			
			if (cPedido != null && cPedido.getCount() > 0) {
					cPedido.moveToFirst();
					c = cPedido;
			}
			else { 
				if (cPedido != null) cPedido.close();				
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return c;
	}	
	
	/**
	 * Lines of a sent order from pedidoLinea, skipping zero quantities; positioned, or null.
	 */
	public Cursor getLineasPedido(int idPedido){
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {

			String consulta = "SELECT * " +
								"FROM pedidoLinea " +
								"WHERE idPedido=" + idPedido +
								" AND cantidad!=0";

			c = bda.rawQuery(consulta, null);	
			if(c != null && c.getCount() > 0)
				c.moveToFirst();
			else { 
				if (c != null) c.close();

				c = null;	
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			c = null;
		}
		
		return c;		
	}	
	
	/**
	 * Upserts an order received from the server into pedido under its server _id; a missing key
	 * shows a toast and returns false.
	 */
	public Boolean setPedido(JSONObject infoPedido) {
		
		if (bdaWritter == null)
			getBDAWritter();
			
		Boolean result;
		
		ContentValues valores = new ContentValues();
		try {
			int id = infoPedido.getInt("_id");
			
			valores.put("_id", id);
			valores.put("idDispositivo", infoPedido.getString("idDispositivo"));
			valores.put("idPerfilUsuario", infoPedido.getInt("idPerfilUsuario"));
			valores.put("idPush", infoPedido.getString("idPush"));
			valores.put("fechaCreacion", infoPedido.getString("fechaCreacion"));
			valores.put("entregarRecoger", infoPedido.getInt("entregarRecoger"));
			valores.put("pagado", infoPedido.getInt("pagado"));
			valores.put("idEstado", infoPedido.getInt("idEstado"));
			valores.put("gastosEnvio", infoPedido.getDouble("gastosEnvio"));
			valores.put("totalPedido", infoPedido.getDouble("totalPedido"));
			valores.put("fechaServicio", infoPedido.getString("fechaServicio"));
			valores.put("idEstablecimiento", infoPedido.getInt("idEstablecimiento"));
			valores.put("direccion", infoPedido.getString("direccion"));

			int idLocal = existeRegistro("pedido", id);
			if (idLocal == 0) {
				if ((int) bdaWritter.insert("pedido", null, valores) != -1)
					result = true;
				else
					result = false; 
			}
			else {
				int resp = bdaWritter.update("pedido", valores, "_id = " + id, null);
				if (resp != 0)
					result = true;
				else
					result = false; 
			}
		} catch (JSONException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			result = false; 
		}
		
		return result;
	     }
	
	
	/**
	 * Upserts one line of a sent order identified by idPedido and idServicio: an empty lookup
	 * inserts, any other outcome updates that pair. The lookup reads through bda, which another
	 * method must already have opened.
	 */
	public Boolean setLineasPedido(JSONObject infoLineaPedido) {
		
		if (bdaWritter == null)
			getBDAWritter();
		
		Boolean result;
			
		ContentValues valores = new ContentValues();
		try {
			int idPedido = infoLineaPedido.getInt("idPedido");
			int idServicio = infoLineaPedido.getInt("idServicio");
			
			valores.put("idPedido", idPedido);
			valores.put("idServicio", idServicio);
			valores.put("cantidad", infoLineaPedido.getDouble("cantidad"));
			valores.put("totalLinea", infoLineaPedido.getDouble("totalLinea"));
			
			Cursor c = bda.rawQuery("SELECT * FROM pedidoLinea WHERE idPedido = " + idPedido + " AND idServicio=" + idServicio, null);

			if(c != null && c.getCount() == 0) {
				int resp = (int) bdaWritter.insert("pedidoLinea", null, valores);
				c.close();
				
				if (resp != -1)
					result = true;
				else
					result = false;					
			}
			else { 			
				int resp = bdaWritter.update("pedidoLinea", valores, "idPedido = " + idPedido + " AND idServicio = " + idServicio, null);
				if (c != null) c.close();
				
				if (resp != 0)
					result = true;
				else
					result = false;					
			}
		} catch (JSONException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			result = false; 
		}
		
		return result;
		
	 }  	
	
	
	/**
	 * Upserts the name of an order state by id, which getEstado reads back.
	 */
	public Boolean setPedidoEstado(JSONObject infoEstado) {
		
		if (bdaWritter == null)
			getBDAWritter();
		
		Boolean result;		
		
		ContentValues values = new ContentValues();		
		try {
			int id = infoEstado.getInt("_id");
					
			values.put("_id", id);
			values.put("nombre", infoEstado.getString("nombre"));
				
			int idLocal = existeRegistro("pedidoEstado", id);
			if (idLocal == 0) {
				if ((int) bdaWritter.insert("pedidoEstado", null, values) != -1)
					result = true;
				else
					result = false; 
			}
			else {
				int resp = bdaWritter.update("pedidoEstado", values, "_id = " + id, null);
				if (resp != 0)
					result = true;
				else
					result = false; 
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			result = false; 
		}
		return result;
	}	
	
	/**
	 * Name of an order state, or null when unknown or on error.
	 */
	public String getEstado(int idEstado) {
		
		if (bda == null)
			getBDA();		
		String estado;
		 
		try	{
			Cursor c = bda.rawQuery("SELECT nombre FROM pedidoEstado WHERE _id = " + idEstado,
									null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				estado =c.getString(c.getColumnIndex("nombre"));
				c.close();
			} 
			else {				
				if (c != null) c.close();
				
				estado = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);	
			e.printStackTrace();
			estado = null;
		}
		
		return estado;
	}
	
	/**
	 * Sets a draft line's quantity and recomputes its total from the catalogue price in servicio,
	 * not from the price stored on the line: cantidad 3 with precio 2.5 gives totalLinea 7.5.
	 * False when the line or the service is missing.
	 */
	public boolean updateCantidad(int cantidad, int idServicio) {
		
		if (bda == null)
			getBDA();		
		if (bdaWritter == null)
			getBDAWritter();
	
		try {		
			ContentValues values = new ContentValues();
			values.put("cantidad", cantidad);

			Cursor c = bda.rawQuery("SELECT * FROM pedidoTempLinea WHERE idServicio =" + idServicio, null);

			if(c != null && c.getCount() > 0) {
				c.moveToFirst();
				
				Cursor cursorPrecio = bda.rawQuery("SELECT precio FROM servicio WHERE _id =" + idServicio, null);
				
				if (cursorPrecio != null && cursorPrecio.getCount() > 0) {
					cursorPrecio.moveToFirst();					
				
					double precio = cursorPrecio.getDouble(cursorPrecio.getColumnIndex("precio"));
					values.put("totalLinea", cantidad * precio);

					int resp = bdaWritter.update("pedidoTempLinea", values, "idServicio = " + idServicio, null);					
					if (c != null)
						c.close();
					if (cursorPrecio != null)
						cursorPrecio.close();
					
					if (resp != 0)
						return true;
					else
						return false;
				}
			}			
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		return false;
	 } 	
	
	/**
	 * Fills InfoApp.pedido from a cursor over the draft joined with its lines, as getPedidoEnviar
	 * builds it. Address and contact come from the row at position through updateDatosPedidoTemp;
	 * the total is recomputed by getTotalPedido for the id already in InfoApp.pedido, and state
	 * and payment start at 0. The lines from position to the end are then packed into one string.
	 */
	public boolean getSelectedPedido(Cursor cursorPedido, int position) {
			
		boolean ok = false;
		
		if (bda == null)
			getBDA();

		if (InfoApp.pedido == null)
			InfoApp.pedido = new DatosPedidoDB();
		
		updateDatosPedidoTemp(cursorPedido, position);
		
		if (cursorPedido.moveToPosition(position)) {						
			InfoApp.pedido.setEntregarRecoger(cursorPedido.getInt(cursorPedido.getColumnIndex("entregarRecoger")));
			InfoApp.pedido.setFechaCreacion(cursorPedido.getString(cursorPedido.getColumnIndex("fechaCreacion")));
			
			InfoApp.pedido.setTotalPedido(getTotalPedido(InfoApp.pedido.getIdPedido()));
			InfoApp.pedido.setIdEstado(0); 
			InfoApp.pedido.setPagado(0);			

			StringBuilder lineas = new StringBuilder("");

			// Each line becomes idServicio;cantidad;totalLinea, with $$ between lines and none
			// after the last: rows 5, 2.0, 7.0 and 8, 1.0, 4.0 give 5;2.0;7.0$$8;1.0;4.0.
			while (!cursorPedido.isAfterLast()) {
						
				lineas.append(cursorPedido.getInt(cursorPedido.getColumnIndex("idServicio")));
				lineas.append(";");
				lineas.append(cursorPedido.getDouble(cursorPedido.getColumnIndex("cantidad")));
				lineas.append(";");
				lineas.append(cursorPedido.getDouble(cursorPedido.getColumnIndex("totalLinea")));
						
				if (!cursorPedido.isLast())
					lineas.append("$$");
						
				cursorPedido.moveToNext();
			}
					
			InfoApp.pedido.setLineasPedido(lineas.toString());	
			
			return true;
		}
		else {
			return ok;
		}
	}
	
	/**
	 * Copies the address and contact columns of the row at position into InfoApp.pedido, creating
	 * it if needed; an invalid position leaves it unchanged.
	 */
	public void updateDatosPedidoTemp(Cursor cPedido, int position) {
		
		if (InfoApp.pedido == null)
			InfoApp.pedido = new DatosPedidoDB();
		
		if (cPedido.moveToPosition(position)) {
			InfoApp.pedido.setDireccion(cPedido.getString(cPedido.getColumnIndex("direccion")));
			InfoApp.pedido.setIdPoblacion(cPedido.getInt(cPedido.getColumnIndex("idPoblacion")));
			InfoApp.pedido.setCp(cPedido.getString(cPedido.getColumnIndex("cp")));
			InfoApp.pedido.setNombre(cPedido.getString(cPedido.getColumnIndex("nombre")));
			InfoApp.pedido.setTelefono(cPedido.getString(cPedido.getColumnIndex("telefono")));
			InfoApp.pedido.setMovil(cPedido.getString(cPedido.getColumnIndex("movil")));						
		}
	}
	
	/**
	 * Loads the draft named by the id in InfoApp.pedido, with its lines, and packs it through
	 * getSelectedPedido; false when no such draft exists.
	 */
	public boolean getPedidoEnviar(){
		
		boolean ok = false;		
		
		if (bda == null)
			getBDA();		
		
		String consulta = "SELECT p.*, pl.* " +
						  "FROM pedidoTemp p LEFT JOIN pedidoTempLinea pl ON p._id = pl.idPedido " +
						  "WHERE p._id = " + InfoApp.pedido.getIdPedido();

		Cursor c = bda.rawQuery(consulta, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			
			ok = getSelectedPedido(c, 0);
		}
		else {
			if (c != null) c.close();
		}
		
		return ok;
	}		
	
	/**
	 * Sent orders, newest id first; positioned, or null.
	 */
	public Cursor getPedidos() {
		
		if (bda == null)
			getBDA();		
		Cursor c;
		
		try {
			String consulta = "SELECT p.* " +
							"FROM pedido p " +
							"ORDER BY _id DESC";
			
			c = bda.rawQuery(consulta, null);
		
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else {
				if (c != null) c.close();

				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();		
			c = null;
		}
		
		return c;
	}	
	
	/**
	 * One sent order by id, positioned, or null.
	 */
	public Cursor getPedido(int idPedido) {
		
		if (bda == null)
			getBDA();
		Cursor c;
		
		try {
			String consulta = "SELECT p.* " +
							  "FROM pedido p " +
							  "WHERE _id = " + idPedido;
			
			c = bda.rawQuery(consulta, null);
		
			if (c != null && c.getCount() > 0)
				c.moveToFirst();
			else {
				if (c != null) c.close();
				
				c = null;
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);			
			e.printStackTrace();
			c = null;
		}
		
		return c;
	}
	
	/**
	 * Copies the draft and its lines into pedido and pedidoLinea under the server's id through
	 * insertarTablaPedido; false when the draft is missing or an exception is caught.
	 */
	public boolean setPedidoEnviar(int idPedidoServidor){
		
		boolean ok = false;

		if (bda == null)
			getBDA();
		
		try	{
			String consulta = "SELECT p.*, pl.* " +
					  		"FROM pedidoTemp p LEFT JOIN pedidoTempLinea pl ON p._id = pl.idPedido " +
					  		"WHERE p._id = " + InfoApp.pedido.getIdPedido();

			Cursor c = bda.rawQuery(consulta, null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
			
				ok = insertarTablaPedido(c, 0, idPedidoServidor);
			}
			else {
				if (c != null) c.close();
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);			
			e.printStackTrace();
		}
		
		return ok;
	}
	
	/**
	 * Inserts the draft row at position into pedido with _id set to idPedidoServidor, then walks
	 * the cursor from there and inserts each line into pedidoLinea under that same id. When the
	 * order insert fails, no lines are written and false comes back.
	 */
	public boolean insertarTablaPedido(Cursor cursorPedido, int position, int idPedidoServidor){
				
		boolean ok = true;
		
		if (bdaWritter == null)
			getBDAWritter();
		
		try	{
			ContentValues value = new ContentValues();			

			if(cursorPedido.moveToPosition(position)) {						
				value.put("_id", idPedidoServidor);
				value.put("idPerfilUsuario", cursorPedido.getInt(cursorPedido.getColumnIndex("idPerfilUsuario")));
				value.put("idDispositivo", cursorPedido.getString(cursorPedido.getColumnIndex("idDispositivo")));
				value.put("idPush", cursorPedido.getString(cursorPedido.getColumnIndex("idPush")));
				value.put("fechaCreacion", cursorPedido.getString(cursorPedido.getColumnIndex("fechaCreacion")));
				value.put("entregarRecoger", cursorPedido.getInt(cursorPedido.getColumnIndex("entregarRecoger")));
				value.put("pagado", cursorPedido.getInt(cursorPedido.getColumnIndex("pagado")));
				value.put("idEstado", cursorPedido.getInt(cursorPedido.getColumnIndex("idEstado")));
				// Charge, total and time as sent to the server (InfoApp.pedido); the draft row does not hold them.
				value.put("gastosEnvio", InfoApp.pedido.getGastosEnvio());
				value.put("totalPedido", InfoApp.pedido.getTotalPedido());
				value.put("fechaServicio", Utilidades.formateaFecha("dd/MM/yyyy H:mm", false, "yyyy-MM-dd HH:mm:ss", InfoApp.pedido.getFechaServicio()));
				value.put("idEstablecimiento", cursorPedido.getInt(cursorPedido.getColumnIndex("idEstablecimiento")));			
				value.put("direccion", cursorPedido.getString(cursorPedido.getColumnIndex("direccion")));

				int resp = (int) bdaWritter.insert("pedido", null, value);
				
				if (resp != -1) { // Insertamos lineas pedido
					
					resp = 0;
					// One ContentValues serves every line; all four keys are put on each pass, so
					// each insert carries only the current line's values.
					ContentValues valueLineas = new ContentValues();										
					
					while (!cursorPedido.isAfterLast()) {
					
						valueLineas.put("idPedido", idPedidoServidor);
						valueLineas.put("idServicio", cursorPedido.getInt(cursorPedido.getColumnIndex("idServicio")));
						valueLineas.put("cantidad", cursorPedido.getDouble(cursorPedido.getColumnIndex("cantidad")));
						valueLineas.put("totalLinea", cursorPedido.getDouble(cursorPedido.getColumnIndex("totalLinea")));

						resp = (int) bdaWritter.insert("pedidoLinea", null, valueLineas);
						cursorPedido.moveToNext();
					}
					
					if (resp != -1)
						return ok;
					else
						return false;
				}
				else {
					if (resp == -1)
						ok = false;
					
					return ok;
				}
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();			
		}	
		return false;
	}
	
    /**
     * textoenPedidos of the first establishment row returned, used as a shared text; empty when
     * there are no establishments and null on error.
     */
    public String getTextoenPedidosEmpresa() {
		
		if (bda == null)
			getBDA();
		String texto;
		
		try {
			String consulta = "SELECT textoenPedidos " +
					          "FROM establecimiento";
			
			Cursor c = bda.rawQuery(consulta, null);			
			
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				texto = c.getString(c.getColumnIndex("textoenPedidos"));
				c.close();
			}
			else {
				if (c != null) c.close();

				texto = "";				
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			texto = null;
		}
		
		return texto;
    }	
    
    /**
     * txtPedidosId of one establishment; empty when it is missing or on error.
     */
    public String getTextoenPedidosEstablecimiento(int idEstablecimiento) {
		
		if (bda == null)
			getBDA();
		String texto;
		
		try {
			String consulta = "SELECT txtPedidosId " +
					          "FROM establecimiento " +
					          "WHERE _id = " + idEstablecimiento;
			
			Cursor c = bda.rawQuery(consulta, null);			
			
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				texto = c.getString(c.getColumnIndex("txtPedidosId"));
				c.close();
			}
			else {
				if (c != null) c.close();

				texto = "";				
			}
		}
		catch(Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			
			texto = "";
		}
		
		return texto;
    }     
}
