/*
 * Shows the summary of one stored order: its lines in a list, plus the total, service time, pickup
 * or delivery mode, and store name or delivery address. onResume takes the order id from the
 * launching intent into a static field and loads the lines from the local database. When none come
 * back, it runs a background task that downloads the lines from the web service, saves them and
 * refreshes the list through the static refrescaListView. The static cursor and adapter are shared
 * by the activity, its row adapter and that task, so rows are always read from whichever cursor
 * was last loaded.
 */
package com.galdadex.akitubike;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedidoDetalle extends SherlockActivity {
	/**
	 * Static so that the static refrescaListView can swap its cursor after the download task
	 * finishes.
	 */
	private static ProductsAdapter adaptador;
	/**
	 * Static cursor over the current order's lines; null when the local database returned nothing,
	 * which is what triggers the download.
	 */
	private static Cursor cursorLineasPedido = null;
	/**
	 * Static, so it keeps the last order shown when an intent arrives without an idPedido extra.
	 */
	private static int idPedido=0;
	private ListView lvResumen;
	private ActionBar ab;
	private TextView tvPrecio;
	private TextView tvRecogida;
	private TextView tvDirTienda;
	private TextView tvHora;
	private TextView tvGastos;
	private TextView tvPrecioG;
	private TextView tvMonedaG;
	private TextView tvMoneda;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress feature has to be requested before setContentView, otherwise the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.pedido_resumen);
        
		// Views are looked up here once; every later method writes into these fields.
		setupUI();
		super.onCreate(savedInstanceState);
	}


    @Override
    protected void onResume() {
    	super.onResume();
    	
    	Utilidades.inicializaEntorno(this);
    	// Registers this activity in the shared InfoApp state each time it comes to the front, not
    	// just when it is created.
    	InfoApp.actividadMenu=this;
    	
    	// The extra is read on every resume; when it is missing, the previous static idPedido is
    	// used again.
    	if (getIntent().getExtras() != null) {
        	Bundle extras = getIntent().getExtras();
        	if (extras.containsKey("idPedido")) {
        		idPedido = extras.getInt("idPedido");
        	}
    	}

    	
    	// A null cursor is taken to mean the lines are not in the local database yet, so they are
    	// fetched remotely instead.
    	if (cursorLineasPedido != null)
    		cursorLineasPedido.close();
    	cursorLineasPedido = InfoApp.miBDA.getLineasPedido(idPedido);
    	
    	//Si no hay lineas de pedido comprobamos si es por no estar sincronizado
    	if (cursorLineasPedido == null) {
    		// The spinner stays visible until the task's onPostExecute hides it, whatever the
    		// outcome.
    		setSupportProgressBarIndeterminateVisibility(true);
    		new getLineasPedidoYec().execute();
    	}
    	else setSupportProgressBarIndeterminateVisibility(false);
    	
    	// The adapter is built even with a null cursor, giving an empty list until
    	// refrescaListView hands it the downloaded one; rellenarDatos does not depend on the
    	// lines.
    	creaAdaptador();
    	rellenarDatos();
    }
    
    //INICIO FUNCIONES AUXILIARES
    private void rellenarDatos(){
    	double totalPedido;
    	int entregarRecoger;
    	String direccion;
    	String fechaServicio;
    	double gastosEnvio;
    	Cursor c;
    	
    	// Header data comes from the order row, not from the lines, so it shows even while lines
    	// are still downloading; columns are read without moving the cursor, so it must already
    	// sit on the row.
    	Cursor cursorPedido = InfoApp.miBDA.getPedido(idPedido);
    	
    	if (cursorPedido != null) {
    		totalPedido = cursorPedido.getDouble(cursorPedido.getColumnIndex("totalPedido"));
    		entregarRecoger = cursorPedido.getInt(cursorPedido.getColumnIndex("entregarRecoger"));
    		gastosEnvio = cursorPedido.getDouble(cursorPedido.getColumnIndex("gastosEnvio"));
    		direccion = cursorPedido.getString(cursorPedido.getColumnIndex("direccion"));
    		
    		fechaServicio = cursorPedido.getString(cursorPedido.getColumnIndex("fechaServicio"));
    		// Reformats the stored timestamp from the "yyyy-MM-dd HH:mm:ss" pattern into
    		// "dd/MM/yyyy H:mm" for display.
    		fechaServicio = Utilidades.formateaFecha("yyyy-MM-dd HH:mm:ss", false, "dd/MM/yyyy H:mm", fechaServicio);
    		
    		// Mode text and address are set only when the establishment row is found; if it is
    		// null, both labels keep their previous text, while total and time are still filled
    		// below.
    		c = InfoApp.miBDA.getEstablecimiento(cursorPedido.getInt(cursorPedido.getColumnIndex("idEstablecimiento")));
    		if (c != null) {
    			// entregarRecoger 1 means pickup, and the store name goes in the address slot; any
    			// other value is handled as delivery.
    			if (entregarRecoger == 1) {    		
    				tvDirTienda.setText(c.getString(c.getColumnIndex("nombre")));
    				tvRecogida.setText(R.string.recogida);
    			}
    			else {
    				// The shipping cost labels are made visible only here, for a nonzero cost; a
    				// cost of 0 leaves them as the layout set them.
    				if (gastosEnvio!=0) {
    					tvMonedaG.setVisibility(View.VISIBLE);
    					tvPrecioG.setVisibility(View.VISIBLE);
    					tvGastos.setVisibility(View.VISIBLE);
    					tvPrecioG.setText(Double.toString(gastosEnvio));
    				}
    				// A null address leaves the label's previous text in place rather than
    				// clearing it.
    				if (direccion != null)
    					tvDirTienda.setText(direccion);
    				tvRecogida.setText(R.string.entrega);
    			}
    			c.close();
    		}
    		// Printed with plain double formatting and no rounding, so 12.5 shows as "12.5".
    		tvPrecio.setText(String.valueOf(totalPedido));
    		tvHora.setText(fechaServicio);
    		cursorPedido.close();
    	}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    // setupUI enables the home icon as "up"; here it simply closes the activity.
		    case android.R.id.home:
	        	finish();
	   	        break;        
	    }
	    return super.onOptionsItemSelected(item);
	}
 
	@Override
	protected void onStart() {
		// Visit tracking is paired: start here, stop in onStop.
		InfoApp.andMediaTracker.trackStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		InfoApp.andMediaTracker.trackStop(this);
		super.onStop();
	}

	
	private void setupUI(){
		lvResumen = (ListView)findViewById(R.id.listaResumen);
		tvPrecio = (TextView)findViewById(R.id.tvPrecio);
		tvDirTienda = (TextView)findViewById(R.id.tvDirTienda);
		tvHora = (TextView)findViewById(R.id.tvHora);
		tvRecogida = (TextView)findViewById(R.id.tvRecogida);
		tvMonedaG = (TextView)findViewById(R.id.tvMonedaG);
		// Both currency labels take the customer currency once, at setup.
		tvMonedaG.setText(InfoCliente.moneda);
		tvMoneda = (TextView)findViewById(R.id.tvMoneda);
		tvMoneda.setText(InfoCliente.moneda);
		tvPrecioG = (TextView)findViewById(R.id.tvPrecioG);
		tvGastos = (TextView) findViewById(R.id.tvGastos);
		
		ab = getSupportActionBar();
		// Shows home, up arrow and title together; setHomeButtonEnabled below makes the icon
		// clickable so it reaches onOptionsItemSelected.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        ab.setTitle(getString(R.string.resumenPedido));
        ab.setIcon(R.drawable.ic_action_demogeo);
        ab.setHomeButtonEnabled(true);
    
	}
	
	/**
	 * The from/to mapping lists order columns and row view ids, but ProductsAdapter overrides
	 * getView and fills only the name and quantity itself.
	 */
	private void creaAdaptador(){
		//creo el Adaptador para mostrar las lineas del pedido
    	adaptador = new ProductsAdapter(this,
    			R.layout.pedido_resumen_linea,
    				cursorLineasPedido,
    				new String[] {"idPedido","idServicio","cantidad","totalLinea"},
    				new int[] {R.id.tvIdPedido,R.id.tvIdServicio, R.id.tvCantidad, R.id.tvTotalLinea});
    		
    	lvResumen.setAdapter(adaptador);
    }

  //--------------------------------------------------------------
    //Rellena el ListView con el nuevo cursor creado a partir de la idPedido
    //--------------------------------------------------------------
    public static Boolean refrescaListView(Context contexto){

       	//Si el cursor está vacio lo rellena si no lo requerie
        if (cursorLineasPedido!=null){
        	// An existing cursor is re-run in place so it sees the new rows; otherwise a fresh
        	// query is made, which may still return null.
        	cursorLineasPedido.requery();
        }
        else {
        	cursorLineasPedido = InfoApp.miBDA.getLineasPedido(idPedido);
        }
        
        //Cambia el cursor obetenido al mapear los ID de la tabla con los view del layout (array)
        if (cursorLineasPedido!= null && adaptador != null)  {
        	// Skipped while the cursor is null or no adapter has been built yet; the method
        	// returns true in every case.
        	adaptador.changeCursor(cursorLineasPedido);
        }
        
        return true;
    }
    
    //---------------------------------------------------------------------
    //Adaptador asociado a la tabla de pedidos mostrando los datos especificados del pedido
    //---------------------------------------------------------------------
	class ProductsAdapter extends SimpleCursorAdapter {

        ArrayAdapter<CharSequence> adapter;
    	private LayoutInflater inflater = null;
    	
    	//----------------------------------------------------------------
    	//PRODUCTSADAPTER
    	//----------------------------------------------------------------
		public ProductsAdapter(Context context, int layout, Cursor cursor,
				String[] from, int[] to) {
			super(context, layout, cursor, from, to);
			
			//Creamos el servicio inflater para pintar contenido customizado
	    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}
		
		//----------------------------------------------------------------
		//GETVIEW
		//----------------------------------------------------------------
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Reuses the recycled row when the list passes one in; the holder saved in its tag
        	// avoids repeating findViewById.
        	View vi = convertView; //View a devolver
        	ViewHolder holder; //Patron de diseño que muestra sobre el layout validando los datos
        	
        	//Si la vista es vacía la rellenamos con el layout de la linea
        	if (convertView == null) {
        		//Hinchamos a la vista con el layout creado
        		vi = inflater.inflate(R.layout.pedido_resumen_linea, parent,false);
        		
        		//Creamos el Holder para poder asociar y completar los datos del layout
        		holder = new ViewHolder();
        		holder.tvServicio = (TextView) vi.findViewById(R.id.tvServicio);
        		holder.tvCantidad = (TextView) vi.findViewById(R.id.tvCantidad);
        		
        		//Asociamos el layout inflado al contenedor Holder
        		vi.setTag(holder);
        	}
        	else {
        		//Si la vista no es nula creamos el modelo del contenedor a partir de la vista que hay
        		holder = (ViewHolder) vi.getTag();
        	}
        	
        	//Rellenamos los datos de la linea
    		if (cursorLineasPedido.moveToPosition(position)) {
    			// Reads from the static cursor moved to this position, not from the adapter's own
    			// cursor; if moveToPosition fails, a recycled row keeps the text of the row it
    			// showed before.
    			String nombreServicio;
    			int idServicio;
    			int cantidad;
    			
    			idServicio = cursorLineasPedido.getInt(cursorLineasPedido.getColumnIndex("idServicio"));
				cantidad = cursorLineasPedido.getInt(cursorLineasPedido.getColumnIndex("cantidad"));
				
				// The line row holds only the service id, so the name costs one database lookup
				// per displayed row.
				nombreServicio = InfoApp.miBDA.getNombreServicio(idServicio);
				holder.tvServicio.setText(nombreServicio);
				holder.tvCantidad.setText(Integer.toString(cantidad));
				
			}
        	
        	//Devolvemos la vista completa con el holder asociado (nombre y cantidad)
    		return vi;
            
        }
	}

    //----------------------------------------------------------------
    //VIEWHOLDER
	//----------------------------------------------------------------
    //Esta clase interna es un patrón de diseño que muestra sobre el layout validando los datos
    static class ViewHolder{
    	/**
    	 * Row views found once when the row is inflated and reused through the view's tag.
    	 */
    	private TextView tvServicio;
    	private TextView tvCantidad;
        
    }
    

	//---------------------------------------------------------------------
  	//DESCARGA LAS LINEAS DEL PEDIDO DESDE EL SERVICIO WEB Y LAS GUARDA EN LA BBDD
  	//---------------------------------------------------------------------
  	private class getLineasPedidoYec extends AsyncTask <String, Void, RespuestaWS>{

  		public getLineasPedidoYec() {
  			
  		}
  		
  		@Override
  		protected  RespuestaWS doInBackground(String...param  ){

  			// Runs off the UI thread; idPedido is read from the static field at that moment.
  			return GestionWS.getLineasPedidoUsuario(idPedido);

  		}
  		
  		@Override
  		protected void onPostExecute(RespuestaWS respuesta) {

  			JSONObject infoLineaPedido;
  			JSONArray listaLineasPedido;
  			Boolean resp = true;

  			// onPostExecute runs on the UI thread, so it may touch views and the shared cursor;
  			// each failure level (no response, unsuccessful response, no data) ends in a toast.
  			if (respuesta!=null){
  				if (respuesta.getExito()){
  					if (respuesta.getdatosRespuesta()!=null){
  						try {
  							//Si el objeto JSON respuesta tiene lineas las recogemos, sino nos quedamos en resp=true;
  							if (respuesta.getdatosRespuesta().has("linea")){
  								listaLineasPedido = respuesta.getdatosRespuesta().getJSONArray("linea");
  								
  								for (int i = 0 ; i < listaLineasPedido.length(); i ++ ){
  									infoLineaPedido = listaLineasPedido.getJSONObject(i);
  									// Lines are saved one by one; the first line the database
  									// rejects stops the loop with a toast, lines saved before it
  									// stay saved, and the list is not refreshed.
  									resp = InfoApp.miBDA.setLineasPedido(infoLineaPedido);
  									if (!(resp) ){
  										Utilidades.mensajeToast(InfoApp.miContexto, getResources().getString(R.string.errorLineasR), true);
  										break;
  									}
  								}
  							}
  							if (resp){
  								//refresca la lista adaptada al cursor para mostrar las lineasPedido en la vista
  	        					cursorLineasPedido = InfoApp.miBDA.getLineasPedido(idPedido);
  	        					refrescaListView(InfoApp.miContexto);
  	        					// The shared push-order flag is cleared only after the lines were
  	        					// stored and shown.
  	        					InfoApp.vengoPushPedido = false;
  							}
  							
  						} catch (JSONException e) {

  							// A malformed array or element is reported with the parser's message,
  							// and the list is left as it was.
  							Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
  							e.printStackTrace();
  						}
  					}
  					else {
  						Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(), true);
  					}
  				}
  				else {
  					Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(), true);
  				}
  			}
  			else {
  				Utilidades.mensajeToast(InfoApp.miContexto, getString(R.string.errorRespuestaWS) + " " + "getLineasPedidosYec", true);
  			}
  			
  			// Runs on every path, so the spinner started in onResume is always turned off.
  			setSupportProgressBarIndeterminateVisibility(false);
  			
  		}

  	}

  
}
