/*
 * Shows the list of offers kept in the local database and refreshes it from the web service.
 * onCreate builds the UI and a cursor adapter over InfoApp.miBDA.getOfertas(), and registers a
 * receiver for the SINCRONIZAR_LISTA_OFERTAS broadcast. Each onResume redraws from the database,
 * then starts the getOfertas task, which stores the server's offers in the background and sends
 * that broadcast when any arrived, so the receiver re-queries through the static refrescaListView.
 * The cursor, adapter and empty-list message are static fields shared by the instance code, the
 * adapter and that static refresh; tapping a row selects it in the database and opens
 * OfertaDetalle.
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
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.akitubike.components.Home;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Oferta extends Home implements AdapterView.OnItemClickListener {

	private ListView lv;
	/**
	 * Static so that the static refrescaListView and listaVacia can reach it; it is only assigned
	 * in setupUI, so those methods need setupUI to have run first.
	 */
	private static TextView tvMensaje;
	private static SimpleCursorAdapter adapter;
	/**
	 * Replaced on every refresh; getView reads rows from this field, which matches the adapter's
	 * cursor after each changeCursor.
	 */
	private static Cursor cursorOfertas;
	private ActionBar ab;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales);
        setSupportProgressBarIndeterminateVisibility(true);
        
        // setupUI must precede creaAdaptador, because the latter calls listaVacia, which
        // dereferences tvMensaje and uses lv.
        setupUI();
		creaAdaptador();
		
		// Registramos el broadcast para la recepción del aviso de sincronización de las ofertas
		registerReceiver(sincroOfertas, new IntentFilter("SINCRONIZAR_LISTA_OFERTAS"));
	}
	

	@Override
    protected void onResume() {
    	
        super.onResume();
        		
        // Guardamos el contexto
		Utilidades.inicializaEntorno(this);
		
		// Finishes any other activity stored as the current menu screen, so only one such screen
		// stays open.
		if(InfoApp.actividadMenu != null && InfoApp.actividadMenu != this){
			InfoApp.actividadMenu.finish();
		}
		
		InfoApp.actividadMenu = this;
		
		// Refrescamos el listview por si han variado las ofertas leidas
		refrescaListView(this);
		
		// Solicitamos las ofertas al servidor
		new getOfertas(this).execute();
    }
    
 
    @Override
    protected void onPause() {
    	
        super.onPause();
    }
    
    
	@Override
	protected void onStop() {
	    
		super.onStop();
		
        // Paired with trackStart in onStart.
        InfoApp.andMediaTracker.trackStop(this);        
	}


	@Override
	protected void onStart() {
		
	    super.onStart();

        InfoApp.andMediaTracker.trackStart(this);
	}


    @Override
    protected void onDestroy() {
    	
    	// Any exception from unregistering is printed and swallowed, so super.onDestroy always
    	// runs.
    	try
    	{
    		unregisterReceiver(sincroOfertas);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
        super.onDestroy();
    }

    
    @Override
    protected void onNewIntent(Intent intent) {
    	
       super.onNewIntent(intent);
       // Keeps getIntent returning the latest intent.
       setIntent(intent);
    }


	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

		// Mostramos el detalle de la oferta seleccionada
		if(cursorOfertas == null || !InfoApp.miBDA.getSelectedOfertas(cursorOfertas, position))
		{
			// Oferta no encontrada
			Utilidades.mensajeToast(this, getString(R.string.errorOfertaSeleccionada), true);
			return;
		}
		
		// The intent carries no extras.
		Intent i = new Intent(this, OfertaDetalle.class);
    	startActivity(i);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId())
	    {
	        // The home icon calls toggle(); every item, handled or not, still reaches the
	        // superclass.
	        case android.R.id.home:
	            toggle();
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}    
	

	//*** CUSTOMIZACIÓN DE LA INTERFAZ ****************************************************
	
	// Inicialización de la interfaz
	private void setupUI(){
		
		Utilidades.configuraMenuLateral(this);
		ab = getSupportActionBar();
		
		// Configuramos el tipo de vista de la ActionBar
		ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | 
							 ActionBar.DISPLAY_SHOW_HOME |
						 	 ActionBar.DISPLAY_SHOW_TITLE);
		
		// Configuramos el titulo de la ActionBar
		ab.setTitle(Utilidades.getStringConf("menuOfertas"));
		
		// Configuración del icono de la ventana
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true); 
		
		// Creación del listview
		lv = (ListView)findViewById(android.R.id.list);
		// Rows are handled by onItemClick.
		lv.setOnItemClickListener(this);
		
		tvMensaje = (TextView)findViewById(R.id.tvMensaje);
		// Hidden at start; listaVacia decides its visibility from the cursor.
		tvMensaje.setVisibility(View.GONE);
	}
	

	//*** FUNCIONES DESTINADAS AL MANEJO DEL ADAPTADOR DE LA LISTA PARA HACERLA "NAVEGABLE" ****************************************************
	
	private void creaAdaptador(){
		
		if (cursorOfertas != null)
			cursorOfertas.close();
		cursorOfertas = InfoApp.miBDA.getOfertas();
				
		// Shows the empty message when the cursor is null or has no rows.
		listaVacia();
		
		// Creación del adaptador
		adapter = new OfertasAdapter (this, R.layout.saleline, cursorOfertas,
				
				// Columna que se desea 
                new String[] { "_id" , "nombre", "descripcion" , "fechaFin" }, 
                
                // Id de la vista donde se añade
                new int[] { R.id.tvIdOferta , R.id.tvNombre, R.id.tvDescripcion, R.id.tvFechaFin}
              );			
				
		// Asociación del adaptador al ListaView
		lv.setAdapter(adapter);
	}

	
	// Refrescamiento de la información de la vista
	public static Boolean refrescaListView(Context contexto){
		
		// Re-queries every time; changeCursor hands the new cursor to the adapter, which closes
		// the old one. If the query gives null, the adapter is emptied too.
		cursorOfertas = InfoApp.miBDA.getOfertas();
		
		if(adapter != null){
			adapter.changeCursor(cursorOfertas);
		}
	    listaVacia();
	    
	    // Always returns true.
	    return true;
	}


	private static void listaVacia() {
		
		if(cursorOfertas == null || cursorOfertas.getCount() <= 0){
			tvMensaje.setVisibility(View.VISIBLE);
		}
		else{
			tvMensaje.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Inner, not static, because getView calls getActividad on the enclosing activity.
	 */
	class OfertasAdapter extends SimpleCursorAdapter {

	    private LayoutInflater inflater=null;

        public OfertasAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
	    
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            ViewHolder holder;
            
            // A new row is inflated only when there is no recycled view; its sub-views are found
            // once and cached in a ViewHolder tag.
            if(convertView==null){

                vi=inflater.inflate(R.layout.saleline, parent, false); 
                
                holder=new ViewHolder();
                holder.llOfertaDetalle=(LinearLayout)vi.findViewById(R.id.llOfertaDetalle); 
                
                holder.tvIdOferta=(TextView)vi.findViewById(R.id.tvIdOferta);
                holder.tvNombre=(TextView)vi.findViewById(R.id.tvNombre);
                Utilidades.ajusteTextoDisp(getActividad(), (TextView)vi.findViewById(R.id.tvNombre), 151);
                holder.tvDescripcion=(TextView)vi.findViewById(R.id.tvDescripcion);
                Utilidades.ajusteTextoDisp(getActividad(), (TextView)vi.findViewById(R.id.tvDescripcion), 151);
                holder.tvFechaFin=(TextView)vi.findViewById(R.id.tvFechaFin);
                holder.tvTienda=(TextView)vi.findViewById(R.id.tvTienda);                
                
                holder.tvFechaFin.getWidth();
                
                holder.ivFotoOferta=(ImageView)vi.findViewById(R.id.ivFotoOferta);
                
                vi.setTag(holder);
            }
            else {
            	holder=(ViewHolder)vi.getTag();
            }
            
            // Positions come from the list, so moving the shared cursor selects the row to draw.
            if (cursorOfertas.moveToPosition(position)) {
            	
            	// A row whose codigoQR column is not null gets the bg_card_leido background; all
            	// others get bg_card.
            	if(cursorOfertas.getString(cursorOfertas.getColumnIndex("codigoQR")) != null)
        			holder.llOfertaDetalle.setBackgroundResource(R.drawable.bg_card_leido);
            	else
            		holder.llOfertaDetalle.setBackgroundResource(R.drawable.bg_card);
            	
            	holder.tvIdOferta.setText(cursorOfertas.getString(cursorOfertas.getColumnIndex("_id")));
            	holder.tvNombre.setText(cursorOfertas.getString(cursorOfertas.getColumnIndex("nombre")));
            	holder.tvDescripcion.setText(cursorOfertas.getString(cursorOfertas.getColumnIndex("descripcion")));
            	
            	String fecha = cursorOfertas.getString(cursorOfertas.getColumnIndex("fechaFin"));
            	// Passes the stored pattern yyyy-MM-dd HH:mm:ss and the display pattern dd/MM
            	// HH:mm.
            	String fechaFormat = Utilidades.formateaFecha("yyyy-MM-dd HH:mm:ss", false, "dd/MM HH:mm", fecha);
            	holder.tvFechaFin.setText(fechaFormat);
            	
            	Utilidades.ajusteTextoDisp(getActividad(), (TextView)vi.findViewById(R.id.tvTienda), 239);
            	
                holder.tvTienda.setText(cursorOfertas.getString(cursorOfertas.getColumnIndex("tienda")));

                // A null or empty foto column shows the avatar_ofertas placeholder; otherwise the
                // image is fetched from rutaFotos(InfoApp.OFERTA) plus the file name.
                String fotoOferta = cursorOfertas.getString(cursorOfertas.getColumnIndex("foto"));
                
	        	 // Carga y colocación de la foto de la oferta
            	 if(fotoOferta==null || fotoOferta.equals("")){
	        		 holder.ivFotoOferta.setImageResource(R.drawable.avatar_ofertas);	        		 
            	 }else{
                     // Hay imagen de la oferta
            		 InfoApp.imageDownloader.download(Utilidades.rutaFotos(InfoApp.OFERTA) + fotoOferta, holder.ivFotoOferta, null);
            	 }
            }
            
            return vi;
        }
	}
	
	/**
	 * Static holder for one row's views, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		
		private TextView tvIdOferta;
		private TextView tvNombre;
		private TextView tvDescripcion;
		private TextView tvFechaFin;
		private TextView tvTienda;
		private ImageView ivFotoOferta;
		private LinearLayout llOfertaDetalle;		
	}
	
	/**
	 * Returns an empty string on success or an error text, which onPostExecute shows as a toast.
	 */
	private class getOfertas extends AsyncTask<String, Void, String> {

		private SlidingFragmentActivity actividad;
		
 	    // Constructor
		public getOfertas(SlidingFragmentActivity actividad){
			
			// The constructor runs on the calling UI thread, so the spinner is shown before the
			// background work starts.
			this.actividad = actividad;
			
			// Mostramos la barra de progreso giratoria
			if(actividad!=null) actividad.setSupportProgressBarIndeterminateVisibility(true);
	    }

	    @Override
	    protected String doInBackground(String... param) {
		       
	        RespuestaWS respuesta;
	        String errorWS = "";
	        
	        // Runs off the UI thread, in doInBackground.
	        respuesta = GestionWS.getOfertas();
	        
	        if(respuesta!=null){
	        	
	        	if(respuesta.getExito()){
		        	
			        if(respuesta.getdatosRespuesta() != null){
			        	
			        	try{
			        		Boolean resp = true;
				        	// Without an "oferta" array nothing is stored, but fechaSinc is still
				        	// recorded and expired offers are still purged.
				        	if(respuesta.getdatosRespuesta().has("oferta")){
				            	JSONArray listaOfertas = respuesta.getdatosRespuesta().getJSONArray("oferta");
								
				            	for (int i=0; i < listaOfertas.length(); i++) {
	
						            // Obtenemos toda la información de cada oferta
						            JSONObject infoOferta = listaOfertas.getJSONObject(i);
						                               
						            resp = InfoApp.miBDA.setOferta(infoOferta, false);
						            
						            // Stops at the first offer that fails to store, leaving the
						            // earlier ones saved; for example, with three offers and the
						            // second failing, the text errorOfertas is returned with no
						            // broadcast and no fechaSinc recorded.
						            if(!resp){
						            	errorWS = InfoApp.miContexto.getResources().getString(R.string.errorOfertas);
						            	return errorWS;
						            }
				            	}
				            	
				            	// Broadcasts only when at least one offer came back; the receiver
				            	// then refreshes the list.
				            	if(resp && listaOfertas.length() > 0){
					            	// Si hay ofertas nuevas se informa a la aplicación mediante un broadcast del nuevo evento
					            	Intent i = new Intent("SINCRONIZAR_LISTA_OFERTAS");
					            	InfoApp.miContexto.sendBroadcast(i);				            		
				            	}
				        	}
				        	
				        	// getString throws JSONException when fechaSinc is missing; the catch
				        	// below then returns the exception message and skips the purge after
				        	// the try.
				        	if(resp){				        		
				        		
				        		// Anotamos la fecha de modificación del objetos actualizados
					        	InfoApp.miBDA.setUltModificacionWS("getOfertaProductos"
							  		  								, respuesta.getdatosRespuesta().getString("fechaSinc"));
					        	
					        	// Borramos de la BDA las ofertas que están caducadas
					        	InfoApp.miBDA.borradoOfertasCaducadas();				        		
				        	}
				        	
			        	}catch(JSONException e){
			           		e.printStackTrace();
			           		errorWS = e.getMessage();
			           		return errorWS;
			           	}
		        		
			        	InfoApp.miBDA.borradoOfertasCaducadas();
			    		
		        	}
			        else{
		        		// Respuesta no satisfactoria
		        		errorWS = respuesta.getSms();
		        	}
		        }
		        else{
	        		// Respuesta no satisfactoria
	        		errorWS = respuesta.getSms();
	        	}
	        }
	        else{
	        	// A null response yields errorRespuestaWS followed by " getOfertas".
	        	errorWS = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getOfertas";	
	        }
	        
	        return errorWS;
	    }


	    // Actualizamos la barra de progreso
	    @Override
	    protected void onPostExecute(String mensaje) {
	    	
	    	// An empty message means success, so no toast is shown.
	    	if(!mensaje.equals("")){
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje, true);
			}
	
	    	// Ocultamos la barra de progreso giratoria
			if(actividad!=null) actividad.setSupportProgressBarIndeterminateVisibility(false);			    			
	    }
	}
	
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; it ignores the intent and re-queries
	 * through the static refresh.
	 */
	public BroadcastReceiver sincroOfertas = new BroadcastReceiver() {
		
	    @Override
		public void onReceive(Context context, Intent intent) {		    
		    	refrescaListView(InfoApp.miContexto);
			}
	};


	@Override
	public Activity getActividad() {
		// Supplies this activity to the Home hooks and to text sizing in getView.
		return this;
	}


	@Override
	public DialogInterface.OnClickListener getListener() {
		// Returning this as a DialogInterface.OnClickListener compiles only because this class,
		// through Home, implements that interface.
		return this;
	}
}
