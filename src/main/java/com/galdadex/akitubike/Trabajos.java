/*
 * Lists jobs grouped by category in an expandable list, both read from the local database, and
 * opens the job detail screen when a job is tapped. The list is first built from what is already
 * stored, then two background tasks fetch categories and jobs from the server and save them, and
 * the hilo counter hides the progress spinner once both have ended. After saving categories or
 * jobs, each task broadcasts SINCRONIZAR_TRABAJOS and the receiver registered in onCreate refreshes
 * the list through the static refrescaListView, which shares the static cursor and adapter. Only
 * one category is expanded at a time.
 */
package com.galdadex.akitubike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.akitubike.components.Home;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad que muestra la lista de Trabajos agrupados por categoría. Al seleccionar un Trabajo pasamos a la actividad de detalle del Trabajo.
 */
public class Trabajos extends Home
implements ExpandableListView.OnChildClickListener {

	private ExpandableListView lv;
	/**
	 * categoria and cursorTrabajos hold the last category id and job cursor built in
	 * getChildrenCursor; being static, they, the adapter and the category cursor are shared by all
	 * instances.
	 */
	private static int  categoria;
	static SimpleCursorTreeAdapter mAdapter;
	private static Cursor cursorCat, cursorTrabajos;
	/**
	 * Background tasks still running, starting at 2 for the two launched in onCreate: after one
	 * ends it is 1 and the spinner stays, after the other it is 0 and the spinner hides.
	 */
	private int hilo=2;
	
	private ActionBar ab;
	/**
	 * Position of the expanded category, or -1 when none has been chosen; set by the group click
	 * handler.
	 */
	public int categoriaSel=-1;

	
	/** Primera llamada **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView; this one enables the
		// indeterminate spinner in the action bar.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.trabajos);
	      setSupportProgressBarIndeterminateVisibility(true);
	     
	      setupUI();
	      
	      creaAdaptador();
	      
	      // Registered before the tasks start so it already listens when the category task
	      // broadcasts.
	      registerReceiver(sincroCategorias, new IntentFilter("SINCRONIZAR_TRABAJOS"));
		      
	      new getCategoriasTrabajo().execute();
	      new getTrabajos().execute();
	}

	
	/** Llamadas **/
	@Override
	protected void onResume() {
		super.onResume();
		
		Utilidades.inicializaEntorno(this); 
		
		//cerrar actividad anterior
		if (InfoApp.actividadMenu!=null && InfoApp.actividadMenu!=this ) {
			InfoApp.actividadMenu.finish();
		}
		
		InfoApp.actividadMenu=this;
		
		// Refreshing on every resume picks up data saved while the screen was hidden.
		refrescaListView(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		InfoApp.andMediaTracker.trackStop(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		InfoApp.andMediaTracker.trackStart(this);
	}
	
	
	public BroadcastReceiver sincroCategorias = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context contexto, Intent intent) {

        	// Receivers registered this way run on the main thread, so the cursor can be swapped
        	// into the adapter directly.
        	refrescaListView(InfoApp.miContexto);

        }  
	};
	
	
	@Override
	protected void onDestroy() {

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch lets onDestroy still finish.
		try { 
			unregisterReceiver(sincroCategorias);   
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		
	}


	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		// For child rows the id is the job's _id column, stored under trabajoSel before
		// TrabajosDetalle starts; returning false leaves default click handling in place.
		Utilidades.setIntConf("trabajoSel", (int) id);
		
		Intent i = new Intent(this, TrabajosDetalle.class);
		startActivity(i);
		
		return false;
	}


	private void setupUI() {
		
        Utilidades.configuraMenuLateral(this);
        
        ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME 
				| ActionBar.DISPLAY_HOME_AS_UP  
				| ActionBar.DISPLAY_SHOW_TITLE );

		ab.setTitle(Utilidades.getStringConf("menuTrabajos")); 
		ab.setIcon(R.drawable.ic_action_demogeo); 
		ab.setHomeButtonEnabled(true);
        
        ImageView ivAvatar = (ImageView)findViewById(R.id.ivAvatar);
        Utilidades.ajusteFotoAnchoDisp(this, ivAvatar, InfoApp.anchoImg, InfoApp.altoImg);
        
		lv = (ExpandableListView) findViewById(R.id.elvTrabajos);
        
	}


	private void creaAdaptador() {
		
		if (cursorCat != null)
			cursorCat.close();
		cursorCat = InfoApp.miBDA.getCategoriasTrabajos();
	    // Group rows map the category _id and nombre, child rows the job _id, nombre and precio;
	    // price visibility is then adjusted in bindChildView.
	    mAdapter = new MySimpleCursorTreeAdapter(
	      cursorCat,
	      this,
	      R.layout.trabajos_cat,
	      R.layout.trabajos_linea,
	      new String[] { "_id", "nombre"},  // Nombres de campos a mapear
	      new int[] { R.id.tvId, R.id.tvNombreCat}, // Parent layout (textView) Por cada nombre de campo, le mapeamos su textView correspondiente.
	      new String[] { "_id", "nombre","precio"},
	      new int[] { R.id.tvId, R.id.tvNombreTrabajo, R.id.tvPrice}
	    );
	    
	    lv.setItemsCanFocus(true);
	    lv.setAdapter(mAdapter);
		lv.setOnChildClickListener(this);
		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				// Accordion behaviour: every other group is collapsed and the tapped one toggles;
				// returning true stops the list's own handling from toggling it a second time.
				int len = mAdapter.getGroupCount(); 
				 
				 for (int i = 0; i < len; i++) {
					 
				   if (i != groupPosition) {
					   lv.collapseGroup(i); 
				   } else {
					 
					 if (lv.isGroupExpanded(groupPosition)) {
						 
						 lv.collapseGroup(i);
						 
					 } else {
						 
						 lv.expandGroup(i);
						 lv.setSelectedGroup(groupPosition);
						 categoriaSel = groupPosition;
					 }
				   }
				 }
				 
				 return true;

			}
		});
		
		
		// Reopens the last chosen category when the adapter is built while categoriaSel is set.
		if (categoriaSel != -1) {  
			lv.expandGroup(categoriaSel);
			lv.setSelectedGroup(categoriaSel);
		}
		
	}

	
	public static Boolean refrescaListView(Context contexto) {
		
		// An existing cursor is re-run in place; a null one, such as before creaAdaptador runs, is
		// loaded fresh.
		if (cursorCat != null ) {     
			 cursorCat.requery(); 
		 } else {
			 cursorCat = InfoApp.miBDA.getCategoriasTrabajos();
		 }
		 
		 // The adapter is touched only once creaAdaptador has built it; before that the call just
		 // loads the cursor. The method always returns true.
		 if (cursorCat!=null && mAdapter !=null ) {
			 mAdapter.changeCursor(cursorCat);
		 }
		 
		return true;
	}

		
	public class MySimpleCursorTreeAdapter extends SimpleCursorTreeAdapter {

		        public MySimpleCursorTreeAdapter(Cursor cursor, Context context, int groupLayout,
		                        int childLayout, String[] groupFrom, int[] groupTo,
		                        String[] childrenFrom, int[] childrenTo) {
		                super(context, cursor, groupLayout, groupFrom, groupTo, childLayout,
		                                childrenFrom, childrenTo);
		        }
		        
		        
	            @Override
	            protected Cursor getChildrenCursor(Cursor groupCursor) {
	            	    
	        		// Called by the tree adapter when a group's children are needed; the group
	        		// row's _id selects that category's jobs.
	        		categoria = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
	        		cursorTrabajos = InfoApp.miBDA.getTrabajos(categoria);
	        		
	                return cursorTrabajos;	
	        		
		        		
		        }
	            
		        
		        @Override
				public View getChildView(int groupPosition, int childPosition,
						boolean isLastChild, View convertView, ViewGroup parent) {


		            return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
				}
		        

		        @Override
		        protected void bindChildView(View view, Context context, Cursor cursor,
		                boolean isLastChild) {
		           
		        	// super fills the mapped text views first, including tvPrice from precio, so
		        	// this method only sets visibility.
		        	super.bindChildView(view, context, cursor, isLastChild);
		           	
		        	final TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		            final TextView tvEuro = (TextView) view.findViewById(R.id.tvEuro);
		            
		            
		            // Price and currency show only for a non-null, non-zero precio; INVISIBLE
		            // rather than GONE keeps their layout space.
		            if (!cursor.isNull(cursor.getColumnIndex("precio"))) {
		          	  Double precio = cursor.getDouble(cursor.getColumnIndex("precio"));
		  	        	if (precio !=0 ) {
		  	        		
		  	        		tvEuro.setVisibility(View.VISIBLE);
		  	        		tvEuro.setText(InfoCliente.moneda);
		  	        		tvPrice.setVisibility(View.VISIBLE);
		  	        		
		  	        	} else {
		  	        		tvEuro.setVisibility(View.INVISIBLE);
		  	        		tvPrice.setVisibility(View.INVISIBLE);
		  	        	}
		            } else {
		            	tvEuro.setVisibility(View.INVISIBLE);
  	        			tvPrice.setVisibility(View.INVISIBLE);
		            }
		        }

		} 
	
	
	
	static class ViewHolder{
        protected CheckBox cb;
    }
	
	

	
	
	/**
	 * Fetches all jobs from the server and saves each to the local database; the returned string
	 * is empty on success and otherwise holds the error to show.
	 */
	private class getTrabajos extends AsyncTask <String, Void, String> {  
		
		public getTrabajos() {
			// The constructor runs on the creating thread, here the UI thread in onCreate, so the
			// spinner can be shown from it.
			setSupportProgressBarIndeterminateVisibility(true);
		}
		
		@Override 
		protected String doInBackground(String... prm) {
			
			String mensaje="";  		
			String nombreWS="getTrabajos";
			
			Boolean resp = true;
			
			 //Petición al servidor
	        RespuestaWS respuesta = GestionWS.getTrabajos();
	        
	        if (respuesta != null) {
				
	        	if (respuesta.getExito()) {
	        		
	        		if (respuesta.getdatosRespuesta() != null) {
						
						try {
							
		        			if (respuesta.getdatosRespuesta().has("trabajo")) {
								JSONArray listaTrabajos = respuesta.getdatosRespuesta().getJSONArray("trabajo");
					        	for (int i=0; i < listaTrabajos.length(); i++) {
					        		
					        		JSONObject infoTrabajo = listaTrabajos.getJSONObject(i);
					        		resp =InfoApp.miBDA.setTrabajo(infoTrabajo);
					        		
					        		// Stops at the first job that fails to save, leaving earlier
					        		// ones stored.
					        		if (!resp) { 
					        			mensaje =  getString(R.string.errorRespuestaWS) + " " + nombreWS; 
					        			break;  
					        		} 
					        	}
							}
		        			
		        			// fechaSinc is recorded only if every save succeeded, which includes a
		        			// response with no trabajo key; a missing fechaSinc throws
		        			// JSONException and its message is returned.
		        			if (resp) { 
		        				InfoApp.miBDA.setUltModificacionWS(nombreWS,respuesta.getdatosRespuesta().getString("fechaSinc"));
		        				// The list is refreshed as after the categories, so an open group
		        				// shows the saved jobs.
		        				sendBroadcast(new Intent("SINCRONIZAR_TRABAJOS"));
			        		} 
			        		
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();   
						}
	        		} else {
	        			mensaje = respuesta.getSms();
	        		}
	        	} else {
	        		mensaje = respuesta.getSms();
	        	}
	        } else {
	        	mensaje =  getString(R.string.errorRespuestaWS) + " " + nombreWS;
	        }
	        
			return mensaje;
		}
	
		 /**
		  * Runs on the UI thread: a non-empty message is toasted, then the shared counter is
		  * decremented.
		  */
		 protected void onPostExecute(String mensaje) {   
			 
			 if (!mensaje.equals("")) {
			 	Utilidades.mensajeToast(InfoApp.miContexto, mensaje, true);
			 }
			 
			 hilo=hilo-1;
			 
			 if (hilo<=0) {
				 setSupportProgressBarIndeterminateVisibility(false);
			 }
		 
		 }
	 } 
	
	
	

	
	/**
	 * Same flow as getTrabajos for job categories, plus a broadcast once categories are saved.
	 */
	private class getCategoriasTrabajo extends AsyncTask <String, Void, String> {  
		
		public getCategoriasTrabajo() {
			setSupportProgressBarIndeterminateVisibility(true);
		}
		
		@Override 
		protected String doInBackground(String... prm) {
			
			String mensaje="";  		
			String nombreWS="getCategoriasTrabajo";
			
			Boolean resp = true;
			
			 //Petición al servidor
	        RespuestaWS respuesta = GestionWS.getCategoriasTrabajo();
	        
	        if (respuesta != null) {
				
	        	if (respuesta.getExito()) {
	        		
	        		if (respuesta.getdatosRespuesta() != null) {
						
						try {
							
		        			if (respuesta.getdatosRespuesta().has("categoria")) {
								JSONArray listaCategorias = respuesta.getdatosRespuesta().getJSONArray("categoria");
					        	for (int i=0; i < listaCategorias.length(); i++) {
					        		
					        		JSONObject infoCategoria = listaCategorias.getJSONObject(i);
					        		resp =InfoApp.miBDA.setCategoriaTrabajo(infoCategoria);
					        		
					        		if (!resp) { 
					        			mensaje =  getString(R.string.errorRespuestaWS) + " " + nombreWS; 
					        			break;  
					        		} 
					        	}
					        	
					        	
					        	// Sent only when at least one category arrived and all were saved,
					        	// so sincroCategorias refreshes the list with the new groups.
					        	if (resp && listaCategorias.length()>0) {			// Avisamos de que se han sincronizado categorías
								   Intent i = new Intent("SINCRONIZAR_TRABAJOS");
								   sendBroadcast(i);
					        	}

							}
		        			
		        			if (resp) { 
		        				InfoApp.miBDA.setUltModificacionWS(nombreWS,respuesta.getdatosRespuesta().getString("fechaSinc"));
			        		} 
			        		
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();   
						}
	        		} else {
	        			mensaje = respuesta.getSms();
	        		}
	        	} else {
	        		mensaje = respuesta.getSms();
	        	}
	        } else {
	        	mensaje =  getString(R.string.errorRespuestaWS) + " " + nombreWS;
	        }
	        
			return mensaje;
		}
	
		 /**
		  * Shares hilo with getTrabajos, so whichever task ends last hides the spinner.
		  */
		 protected void onPostExecute(String mensaje) {   
			 
			 if (!mensaje.equals("")) {
			 	Utilidades.mensajeToast(InfoApp.miContexto, mensaje, true);
			 }
			 
			 hilo=hilo-1;
			
			 if (hilo<=0) {
				 setSupportProgressBarIndeterminateVisibility(false);
			 }
		 
		 }
	 } 
	
}
