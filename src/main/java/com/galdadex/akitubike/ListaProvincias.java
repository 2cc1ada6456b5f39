/*
 * Lists all provinces from the local database and returns the tapped row's id to the caller as
 * "idProvincia" with RESULT_OK. Each resume requeries the local cursor and starts server fetches
 * for both provinces and towns, and the sincroProvincias receiver requeries again on either
 * SINCRONIZAR_PROVINCIAS or SINCRONIZAR_POBLACIONES. The cursor and adapter are static so the
 * static refrescaListView can reach them, and all instances share them.
 */
package com.galdadex.akitubike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.galdadex.akitubike.db.HilosWS;

public class ListaProvincias extends SherlockActivity implements OnItemClickListener {
	
	// Instancia de la action bar
	private ActionBar ab;
	private ListView lv;
	private static Cursor cursorProvincias;
	private static SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which adds the window content.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.provpobl);	
		
		setupUI();
		creaAdaptador();
		
		// The same receiver is registered for both actions, and either one refreshes the province
		// list.
		registerReceiver(sincroProvincias, new IntentFilter(InfoApp.SINCRONIZAR_PROVINCIAS));
		registerReceiver(sincroProvincias, new IntentFilter(InfoApp.SINCRONIZAR_POBLACIONES));
	}

	@Override
	protected void onResume() {
		Utilidades.inicializaEntorno(this);
		refrescaListView(this);
		new HilosWS.getPoblaciones(this).execute();
		
		new HilosWS.getProvincias(this).execute();
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cerramos el cursor de la consulta
		if (cursorProvincias!=null)
			cursorProvincias.close();
		try{
			// The catch keeps onDestroy going if the receiver is not registered, so
			// super.onDestroy still runs.
			unregisterReceiver(sincroProvincias);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		Intent result=new Intent();
		Bundle output=new Bundle();
	   
		// The id is the tapped row's _id, cast to int.
		output.putInt("idProvincia", (int)id);
		result.putExtras(output);
		setResult(RESULT_OK,result);

		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setupUI(){
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(getString(R.string.provincias));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		
		//Obtenemos la lista desplegable
		lv = (ListView) findViewById(R.id.lvProvPobl);
		lv.setOnItemClickListener(this);
	}
	
	private void creaAdaptador() {
		// Unlike the towns screen, no province filter applies, so the adapter is always created.
		cursorProvincias = InfoApp.miBDA.getProvincias();
		adapter = new ProvinciasAdapter(this, 
								R.layout.listaprovincias, 
								cursorProvincias, 
								new String[] {"_id","provincia"}, 
								new int[] { R.id.tvId, R.id.tvNombre});
		lv.setAdapter(adapter);
	}

	// Utilizo un adapter personalizado para el Listview
	class ProvinciasAdapter extends SimpleCursorAdapter {

		private LayoutInflater inflater=null;

		/**
		 * No getView override: SimpleCursorAdapter binds _id to tvId and provincia to tvNombre in
		 * each listaprovincias row.
		 */
		public ProvinciasAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	// Top de la actualización periódica
	// Rellenamos la actividad y volvemos a renderizar la lista desplegable con el cursor de datos
	public BroadcastReceiver sincroProvincias = new BroadcastReceiver ()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			refrescaListView(InfoApp.miContexto);
		}
	};

	/**
	 * Requeries the existing cursor, or runs a new query when there is none.
	 */
	public static Boolean refrescaListView(Context contexto){
		if (cursorProvincias!=null)
			cursorProvincias.requery();
		else
			cursorProvincias = InfoApp.miBDA.getProvincias();

		// changeCursor leaves the cursor open when it is the one the adapter already holds.
		if (cursorProvincias!=null && adapter!=null)
			adapter.changeCursor(cursorProvincias);
		return true;
	}
}
