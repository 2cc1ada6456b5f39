/*
 * Shows service categories as an expandable list whose children are the services of each category,
 * lets the user tick services into an order selection, and syncs both from a web service. onCreate
 * builds the adapter over the category cursor, registers the SINCRONIZAR_CATEGORIAS receiver and
 * starts two tasks; each writes rows through InfoApp.miBDA, and the category task broadcasts so
 * that the receiver refreshes the list. The hilo counter, starting at 2, hides the progress
 * spinner only when both tasks have finished. Checkbox changes reach seleccionaProducto, which
 * maintains InfoApp.filtroProductos. The order menu item turns that map into a temporary order
 * through comprobarProductos and rellenarLineasPedido before opening Pedidos.
 */
package com.galdadex.akitubike;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.akitubike.components.Home;
import com.galdadex.akitubike.db.DatosProductoDB;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Clase Productos.java Pantalla para seleccionar productos
 */
public class Productos extends Home implements ExpandableListView.OnChildClickListener
{
	
	private ExpandableListView lv;
	private RelativeLayout rlPrecio;
	/**
	 * Static so that the static refrescaListView can swap its cursor from the receiver or from
	 * other screens.
	 */
	static SimpleCursorTreeAdapter mAdapter;
	/**
	 * Holds only the checkbox of the child bound last; each bindChildView call overwrites it.
	 */
	private CompoundButton chkSubcategoriaGen;
	/**
	 * Overwritten each time the adapter asks for the children of a group.
	 */
	private static Cursor cursorServ;
	private static Cursor cursorCat;
	/**
	 * Category id of the group whose children were requested last.
	 */
	private static int categoria;
	/**
	 * Number of sync tasks still running; each onPostExecute decrements it and the spinner hides
	 * at 0.
	 */
	private int hilo = 2;//Con esto controlo los hilos que se ejecutan a la vez
	/**
	 * Index of the last group expanded through a click, or -1 for none; creaAdaptador re-expands
	 * it when it is set.
	 */
	public int categoriaSel = -1;
	private ActionBar ab;

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	//Configuración de la ActionBar
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	// The progress feature requested just above has to be set before the content view, or the
    	// window rejects it.
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.products);
    	setSupportProgressBarIndeterminateVisibility(true);
		
        //Inicializo los componentes visuales que se van a utilizar.
		setupUI();
		
		//Creamos el adaptador de la listView.
		creaAdaptador();
		
		//Registramos receivers para la sincronización de los datos, para así refrescar las listas.  		
		registerReceiver(sincroCategorias, new IntentFilter("SINCRONIZAR_CATEGORIAS"));
		
		// The receiver is registered before these start, so the category task's broadcast is
		// always caught; the two tasks match the starting value 2 of hilo.
		new getCategoriasServicio().execute();
		new getServicios().execute();
		
	}

    
    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockActivity#onResume()
     */
    @Override
    protected void onResume() {
		Utilidades.inicializaEntorno(this);
		// Only one menu screen is kept alive: any other activity stored in InfoApp.actividadMenu
		// is finished before this one takes its place.
		if(InfoApp.actividadMenu != null && 
				  InfoApp.actividadMenu != this){
			InfoApp.actividadMenu.finish();//Ahora solo tendré una instancia		
		}//if
		InfoApp.actividadMenu = this;
		// Refreshes on every resume so that changes made on other screens show up.
		refrescaListView(this);
    	super.onResume();
    }
    
    @Override
	protected void onStop() {
		super.onStop();
		
		InfoApp.andMediaTracker.trackStop(this);
	}//onStop()
	
    @Override
	protected void onStart() {
		super.onStart();
		
		InfoApp.andMediaTracker.trackStart(this);
	}//onStart()
   
	@Override
	protected void onDestroy() {
		try{
			// Wrapped because unregistering a receiver that isn't registered throws.
			unregisterReceiver(sincroCategorias);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu holding the order item is inflated only when menuPedidos is visible; otherwise
		// the action bar shows no order action.
		if(InfoApp.miBDA.getMenuVisible("menuPedidos"))
			getSupportMenuInflater().inflate(R.menu.menuproductos, menu);
		return true;
	}//onCreateOptionsMenu()

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			toggle();
			break;
		case R.id.menuGenerarPedido:
			InfoApp.pedidoRealizado = false;//reseteo variable
			// Pedidos opens only when comprobarProductos finds ticked services or an earlier
			// temporary order; this screen then finishes at once.
			if(comprobarProductos()){
			     	Intent i = new Intent(this, Pedidos.class);
			     	startActivityForResult(i, InfoApp.PEDIDOS);
			     	
			     	finish();
				}
			break;
		}//switch(item.getItemId())
		return true;
	}//onOptionsItemSelected()

	/* onChildClick en caso de menuPedido=F
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView, android.view.View, int, int, long)
	 */
	@Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		//Construir detalles
		  //id = el id de la subcategoría, o sea, de la categoría hijo que es el producto
		InfoApp.servicioSel = (int)id;
		// The child id is the service's _id; it is stored in InfoApp and in the config before
		// ProductosDetalle opens, and false lets the list handle the click as usual.
		Utilidades.setServicioSelConf(InfoApp.servicioSel);
		
		Intent i = new Intent(this, ProductosDetalle.class);
		startActivity(i);
        return false;
    }
	
	private void setupUI(){
		
		//Personalizamos el menu lateral.
		Utilidades.configuraMenuLateral(this);
		
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE 
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
		// The title is read from the config under the key menuProductos.
		ab.setTitle(Utilidades.getStringConf("menuProductos"));
		ab.setIcon(R.drawable.ic_action_demogeo);//Icono de la aplicación. Por si se quiere utilizar.
		ab.setHomeButtonEnabled(true);
		
		ImageView ivAvatar 	= (ImageView)findViewById(R.id.ivAvatar);
		
		// Scales the avatar image to the device width using InfoApp.anchoImg and InfoApp.altoImg.
		Utilidades.ajusteFotoAnchoDisp(this, ivAvatar, InfoApp.anchoImg, InfoApp.altoImg);
	}
	
	/**
	 * Método creaAdaptador.java
	 * 
	 * Funcionalidad: - Creación del adaptador que liga el listview con el cursor.
	 */
	private void creaAdaptador(){
		
		lv = (ExpandableListView)findViewById(R.id.elvProducts);

		if (cursorCat != null)
			cursorCat.close();
		cursorCat = InfoApp.miBDA.getCategoriasServicios();
		
		/*We use our implemented Cursor Adapter here which binds our defined layouts with the columns of the database */
		mAdapter = new MySimpleCursorTreeAdapter(
								cursorCat, 
								this, 
								R.layout.productline, 
								R.layout.subproducts, 
								new String[] {
									"_id",
									"nombre" //De aquí voy a recibir la información a mostrar en las filas.
								}, 
								new int[] {
									R.id.tvId,
									R.id.tvProductName //La vista donde va colocando lo recibido.
								}, 
								//Valores y ubicaciones para cada subcategoría.
								new String[] {
										"_id",
										"nombre",
										"precio"
									},
								new int[]{
										R.id.tvId,
										R.id.tvSubProduct,
										R.id.tvPrice
										}
								);
		// Works together with setFocusable(false) on each child checkbox, so that rows still
		// receive clicks.
		lv.setItemsCanFocus(true);
		lv.setAdapter(mAdapter);
		lv.setOnChildClickListener(this);
		
		//Evitamos que se muestren todas las listas a la vez. 
		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
		     
		    @Override
		    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		        // Collapses every other group and toggles the clicked one, so at most one group
		        // stays open; returning true stops the default toggle. For example, with group 1
		        // open, clicking group 2 collapses 0, 1 and 3 and expands 2, and categoriaSel
		        // becomes 2; clicking 2 again collapses it while categoriaSel stays 2.
		        final int len = mAdapter.getGroupCount();
		        for (int i = 0; i < len; i++) {
		            if (i != groupPosition) {
		            	lv.collapseGroup(i);
		            } else {
		                if(lv.isGroupExpanded(groupPosition)) {
		                	lv.collapseGroup(i);
		                } else {
		                	lv.expandGroup(i);
		                    lv.setSelectedGroup(groupPosition);
		                    categoriaSel = groupPosition;//Me guardo la categoría abierta
		                }
		            }
		        }
		        return true;
		    }

		});
		
		//Mostramos la categoría que teníamos desplegada.
		if(categoriaSel != -1) {
			// Reopens and scrolls to the group that was open, when one was recorded.
			lv.expandGroup(categoriaSel);
			lv.setSelectedGroup(categoriaSel);
		}
	}//creaAdaptador()
	
	/** Método refrescaListView
	 * @return siempre TRUE.
	 */
	public static Boolean refrescaListView(Context contexto){
		
		// requery reloads the existing cursor in place; a new one is queried only when none exists
		// yet.
		if(cursorCat != null)
			cursorCat.requery();
		else
			cursorCat = InfoApp.miBDA.getCategoriasServicios();
		
		if(cursorCat!= null && mAdapter !=null)
			mAdapter.changeCursor(cursorCat);

		// Always returns true.
		return true;
	}
	
	@Override
	public Activity getActividad() {
		return this;
	}
	
	@Override
	public android.content.DialogInterface.OnClickListener getListener(){
		// Returning this compiles only because Home makes the activity a
		// DialogInterface.OnClickListener.
		return this;
	}//getListener()

	public class MySimpleCursorTreeAdapter extends SimpleCursorTreeAdapter implements CompoundButton.OnCheckedChangeListener{

		public MySimpleCursorTreeAdapter(
				Cursor cursor,
				Context context,
				int groupLayout,
				int childLayout,
				String[] groupFrom,
				int[] groupTo,
				String[] childrenFrom,
				int[] childrenTo) {
					//Mando el cursor, el padre, el child y sus cadenas.
					super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);
			}
			
			@Override
			protected Cursor getChildrenCursor(Cursor groupCursor) {
				//Petición de datos para cada subcategoría.
				categoria = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
				// For each group, the children are the services of the category id in the group
				// cursor's _id column.
				cursorServ = InfoApp.miBDA.getServicio(categoria);		
				return cursorServ;
			}
			
			@Override
			public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	            return super.getChildView(groupPosition,  childPosition,  isLastChild,  convertView, parent);
			}

			@Override
			protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
				//Añadimos contenido dinámico relativo al precio
				super.bindChildView(view, context, cursor, isLastChild);
				
				//Consultamos si de dan visibilidad al chk de producto
				chkSubcategoriaGen = (CompoundButton)view.findViewById(R.id.cBSubProducts);
		
				// When menuPedidos is hidden the checkbox is made invisible but still takes up its
				// space in the row.
				if(InfoApp.miBDA.getMenuVisible("menuPedidos")){
					chkSubcategoriaGen.setVisibility(View.VISIBLE);
					// The listener is detached while the row's checked state is set below and
					// attached again after it, so binding never runs onCheckedChanged.
					chkSubcategoriaGen.setOnCheckedChangeListener(null);
					
					//Se declara con esto que no permita acciones dentro de la vista
					chkSubcategoriaGen.setFocusable(false);
					//Vamos a marcar si ya esta seleccionado o no, si habia seleccionado ya ese producto
					//Guardamos el dato en el check que necesitamos para el productdetail
					String idCategoria = Integer.toString(cursor.getInt(cursor.getColumnIndex("idCategoria")));
					String posicion = Integer.toString(cursor.getPosition());
					// The tag pairs category id and row position, e.g. category 4, row 2 gives
					// "4-2"; onCheckedChanged splits it to find the same service again.
					chkSubcategoriaGen.setTag(idCategoria + "-" + posicion);
					
					DatosProductoDB productoSel;
					// A row is ticked when its service _id is a key in filtroProductos; with no
					// map yet, every row is unticked.
					if (InfoApp.filtroProductos != null){
						productoSel = InfoApp.filtroProductos.get(cursor.getInt(cursor.getColumnIndex("_id")));
						chkSubcategoriaGen.setChecked((productoSel!=null));
					}//if
					else
						chkSubcategoriaGen.setChecked(false);
					chkSubcategoriaGen.setOnCheckedChangeListener(this);
				}//if
				else
					chkSubcategoriaGen.setVisibility(View.INVISIBLE);
				
				//Vamos a ocultar si no se ve los productos
						
				Double precio = cursor.getDouble(cursor.getColumnIndex("precio"));
				TextView tvPrice= (TextView)view.findViewById(R.id.tvPrice);
				TextView tvEuro = (TextView)view.findViewById(R.id.tvEuro);
				//Sin menu pedidos y con precio 0 no se muestra el precio
				if(!InfoApp.miBDA.getMenuVisible("menuPedidos") && precio == 0){
					tvEuro.setVisibility(View.INVISIBLE);
					tvPrice.setVisibility(View.INVISIBLE);
				}//if
				else{
					tvEuro.setVisibility(View.VISIBLE);
					tvEuro.setText(InfoCliente.moneda);
					tvPrice.setVisibility(View.VISIBLE);
				}//else
			}//bindChildView() 
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// For a tag "4-2", cat[0] is "4" (the category) and cat[1] is "2" (the row
				// position).
				String[] cat = ((String) buttonView.getTag()).split("-");
				
				if(cat[0] != ""){
					int posicion =  Integer.parseInt(cat[1]);
					int categoria =  Integer.parseInt(cat[0]);
					
					// Queries that category's services again, moves to the stored row to read id,
					// name and price, and closes the cursor after use.
					Cursor cursor = InfoApp.miBDA.getServicio(categoria);
					if(cursor != null){
						
						cursor.moveToPosition(posicion);
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
						double precio = cursor.getDouble(cursor.getColumnIndex("precio"));
						seleccionaProducto(isChecked, id, nombre, precio);
						cursor.close();
					}//if
				}//if
			}//onCheckedChanged()
	}//MySimpleCursorTreeAdapter 
	
	//-------------------------------ViewHolder--------------------------------------------------
	static class ViewHolder{
		protected CheckBox cb;
	}//ViewHolder
	
	//--------------------------Métodos para la sincronización WS--------------------------------
	private class getCategoriasServicio extends AsyncTask<String, Void, String> {
		
		/**
		 * The constructor runs on the thread that creates the task, here the main thread, so the
		 * spinner can be shown there.
		 */
		public getCategoriasServicio(){
			setSupportProgressBarIndeterminateVisibility(true);
		}//getCategoriasServicio ()

	    
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... param) {
			
			// An empty string means success; onPostExecute toasts any non-empty text.
			String resp = "";
			RespuestaWS respuesta = GestionWS.getCategoriasServicio();
			if(respuesta != null){
				if(respuesta.getExito()){
					if(respuesta.getdatosRespuesta() != null){
						//Tratamos los datos recibidos como un JSONObject
						JSONObject infoCategoria;
						try {
							Boolean result = true;
							if(respuesta.getdatosRespuesta().has("categoria")){
								//Obtenemos toda la información de las categorías de los servicios
								JSONArray listaCategorias = respuesta.getdatosRespuesta().getJSONArray("categoria");
								
								for (int i=0;i<listaCategorias.length();i++){	
									infoCategoria = listaCategorias.getJSONObject(i);
									result = InfoApp.miBDA.setCategoriaServicio(infoCategoria);
									// Stops at the first category that fails to save: the error
									// text is returned and neither the broadcast nor the sync date
									// happens.
									if(result == false){
										resp = getString(R.string.errorCatServicios);
										//Terminamos y salimos
										return resp;
									}//if
								}//for
								
								//Notificamos que debemos actualizar la listView de categoría.
								if(result && listaCategorias.length()>0) {
									// Sent only when at least one category was saved;
									// sincroCategorias then refreshes the list on the main thread.
									Intent i = new Intent("SINCRONIZAR_CATEGORIAS");
									sendBroadcast(i);
								}//if
							}//if
							// Also true when the response has no categoria key, so the sync date
							// is stored even with nothing to save.
							if(result){
								//Guardamos la fecha que nos devuelve el WS.
								String modificadoEn = respuesta.getdatosRespuesta().getString("fechaSinc");
								InfoApp.miBDA.setUltModificacionWS("getCategoriasServicio", modificadoEn);
							}//if
						} catch (JSONException e) {
							e.printStackTrace();
							resp = e.getMessage();
						}//try-catch 					
					}//if
					else
						resp = respuesta.getSms();
				}//if
				else
					resp = respuesta.getSms();
			}//if
			else//La respuesta es null
				resp = getString(R.string.errorRespuestaWS)+" "+"getCategoriasServicios";		
			
			return resp;
		}//doInBackground ()

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String mensaje) {			
			if(!mensaje.equals(""))
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje, true);
			// With both tasks started, the counter goes 2 to 1 to 0 and the spinner hides only on
			// the second finish, whichever task that is.
			hilo--;
			if(hilo<=0)
				setSupportProgressBarIndeterminateVisibility(false);
		}//onPostExecute ()
	}//getCategoriasServicio()
	
	private class getServicios extends AsyncTask<String, Void, String> {
		
		public getServicios(){
			setSupportProgressBarIndeterminateVisibility(true);
		}//getServicios()

	    
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... param) {
			
			String resp = "";
			RespuestaWS respuesta = GestionWS.getServicios();
			
			if(respuesta != null){
				if(respuesta.getExito()){
					if(respuesta.getdatosRespuesta() != null){
						//Tratamos los datos recibidos como un JSONObject
						JSONObject infoServicio;
						try {
							Boolean result = true;
							// Unlike the category task, this one sends no broadcast; services
							// saved here appear the next time the list is refreshed.
							if(respuesta.getdatosRespuesta().has("subcategoria")){
								//Obtenemos toda la información de los servicios
								JSONArray listaProductos = respuesta.getdatosRespuesta().getJSONArray("subcategoria");
								
								for (int i=0;i<listaProductos.length();i++){	
									infoServicio = listaProductos.getJSONObject(i);
									result = InfoApp.miBDA.setServicio(infoServicio);
									// Stops at the first service that fails to save, with no sync
									// date stored.
									if(result == false){
										resp = getResources().getString(R.string.errorProductos);
										//Terminamos y salimos
										return resp;
									}//if
								}//for
							}//if
							if(result){
								//Guardamos la fecha que nos devuelve el WS. 
								String modificadoEn = respuesta.getdatosRespuesta().getString("fechaSinc");
								InfoApp.miBDA.setUltModificacionWS("getServicios", modificadoEn);
							}//if
						} catch (JSONException e) {
							e.printStackTrace();
							resp = e.getMessage();
						}//try-catch 					
					}//if
					else
						resp = respuesta.getSms();
				}//if
				else
					resp = respuesta.getSms();
			}//if
			else//La respuesta es null 
				resp = getString(R.string.errorRespuestaWS)+" "+"getServicios";		
			
			return resp;
		}//doInBackground ()

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String mensaje) {
			if(!mensaje.equals(""))
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje, true);
			// Shares the counter with getCategoriasServicio.
			hilo--;
			if (hilo<=0) 
				setSupportProgressBarIndeterminateVisibility(false);
		}//onPostExecute ()
	}//getServicios()
	
	//--------------BroadReceiver-------------------------------------------------
	public BroadcastReceiver sincroCategorias = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so the adapter can be changed directly.
			refrescaListView(InfoApp.miContexto);		
		}//onReceive
	};//sincroCategorias
	//--------------------------------------------------------------
	
	
	//----------------------------Métodos requeridos para los comprobar productos--------------------------------
	
	/** Método  seleccionaProducto en caso de menuPedido=T, viene de onCheckedChanged
	 * @param chequeado
	 * @param id
	 * @param nombre
	 * @param precio
	 */    
	private void seleccionaProducto(Boolean chequeado, int id, String nombre, double precio){
		DatosProductoDB producto = new DatosProductoDB(nombre, 0, precio,false);
		boolean quedanLineas=false;
		boolean heBorrado;
		// Each ticked service goes into the selection with a quantity of 1.
		producto.setCantidad(1);
		
		// The map is created on the first selection; its keys are service ids.
		if (InfoApp.filtroProductos == null) 
			InfoApp.filtroProductos = new SparseArray<DatosProductoDB>();
		
		// Unticking removes the service from the map and deletes its temporary order line; if that
		// was the last line, the temporary orders are emptied as well.
		if (!chequeado) {
			InfoApp.filtroProductos.remove(id);
			heBorrado = InfoApp.miBDA.deleteLineaPedido(id);
			if(heBorrado){
				quedanLineas = InfoApp.miBDA.quedanLineasPedido();
				if(!quedanLineas){
					InfoApp.miBDA.vaciarPedidosTemp();
				}//if
			}//if
		}else
			InfoApp.filtroProductos.put(id, producto);
	}//seleccionaProducto

	/** Método comprobarProductos, comprobamos si tenemos productos
	 * @return TRUE si hay productos seleccionados o un pedido temporal previo
	 */    
	private boolean comprobarProductos(){
		boolean productoAñadido = false;
		
		// With services ticked, setPedidoTemp builds the temporary order and its lines are filled
		// using InfoApp.pedido's id; with none ticked, an existing temporary order is enough, and
		// otherwise an alert is shown and false is returned.
		if(InfoApp.filtroProductos != null && InfoApp.filtroProductos.size()>0){
			//Construimos el pedido temporal de trabajo.
			if(InfoApp.miBDA.setPedidoTemp()){
				rellenarLineasPedido(InfoApp.pedido.getIdPedido());
				productoAñadido = true;
			}//if
		}	
		else{
			//¿No tenemos nada, pero existe uno de antes? 
			Cursor c= InfoApp.miBDA.getPedidoTemp();
			if(c!=null) {
				productoAñadido=true;
				c.close();
			}
			else
				Utilidades.mostrarAlert(this, this, 
						R.string.alertaProductos, R.string.comprobarProductos, R.string.positiveButton, 0, false);
		}//else
		return productoAñadido;
	}//comprobarProductos

	/** Método rellenarLineasPedido
	 * Se sube los productos seleccionados a la tabla lineaspedidotemp, relación con pedidotemp
	 */    
	private void rellenarLineasPedido(int idPedido){
		
		// A null map gives 0, so the loop runs no times.
		int tamIni =  (InfoApp.filtroProductos == null)? 0 : InfoApp.filtroProductos.size();
		int cantIni;
		int servicioIni;
		DatosProductoDB pr = new DatosProductoDB();

		for (int i = 0; i < tamIni; ++i) {
			// keyAt walks the SparseArray in ascending key order, and each key is a service id.
			servicioIni = InfoApp.filtroProductos.keyAt(i); // obtenemos clave
			pr = InfoApp.filtroProductos.get(servicioIni); // obtenemos producto
			if(pr!=null){
				cantIni = pr.getCantidad();
				pr.setCantidad(cantIni);
				// Each product is flagged as part of the order before being written as a line of
				// the given order, keyed by its service id.
				pr.setEsPedido(true);
				InfoApp.miBDA.setLineaPedidoTemp(servicioIni, pr, idPedido);
			}//if
		}//for
	}//rellenarLineasPedido
}//Productos
