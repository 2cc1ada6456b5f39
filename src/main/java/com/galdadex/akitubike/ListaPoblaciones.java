/*
 * Shows the towns of the province in InfoApp.provinciaSel from the local database and returns the
 * tapped row's id to the caller as "idPoblacion" with RESULT_OK. Each resume requeries the local
 * data and starts HilosWS.getPoblaciones, and a SINCRONIZAR_POBLACIONES broadcast requeries again
 * through sincroPoblaciones. The cursor and adapter are static so the static refrescaListView can
 * reach them, which also means every instance of this screen shares them.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.galdadex.akitubike.db.HilosWS;

public class ListaPoblaciones extends SherlockActivity implements OnItemClickListener {
	
	// Instancia de la action bar
	private ActionBar ab;
	private ListView lv;
	private static Cursor cursorPoblaciones;
	private static SimpleCursorAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
				super.onCreate(savedInstanceState);
		setContentView(R.layout.provpobl);	
		
		// setupUI must run first, since creaAdaptador attaches the adapter to the ListView it
		// assigns.
		setupUI();
		creaAdaptador();
		// Unregistered in onDestroy.
		registerReceiver(sincroPoblaciones, new IntentFilter(InfoApp.SINCRONIZAR_POBLACIONES));
		
	}

	@Override
	protected void onResume() {
		Utilidades.inicializaEntorno(this);
		// Local data is shown first while the server request runs in the background.
		refrescaListView(this);
		new HilosWS.getPoblaciones(this).execute();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cerramos el cursor de la consulta
		if (cursorPoblaciones!=null)
			cursorPoblaciones.close();
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it lets super.onDestroy still run.
		try{
			unregisterReceiver(sincroPoblaciones);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// The id passed in is the row's _id column, which SimpleCursorAdapter reports as the item
		// id; the int cast keeps its low 32 bits.
		Bundle output = new Bundle();
		Intent result = new Intent();
		
		//tengo un id y quiero ir hacia atras con resultado
		output.putInt("idPoblacion", (int)id);
		result.putExtras(output);
		setResult(RESULT_OK, result);
		finish();
		
	}
	
	private void setupUI(){
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(getString(R.string.poblaciones));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		
		//Obtenemos la lista desplegable
		lv = (ListView) findViewById(R.id.lvProvPobl);
		lv.setOnItemClickListener(this);
	}
	
	private void creaAdaptador() {
		// With provinciaSel 0 no query is made and this instance attaches no adapter, so the list
		// stays empty.
		if (InfoApp.provinciaSel != 0) {
			cursorPoblaciones = InfoApp.miBDA.getPoblaciones(InfoApp.provinciaSel);
			
			adapter = new PoblacionesAdapter(this, 
					R.layout.listapoblaciones, 
					cursorPoblaciones, 
					new String[] {"_id","poblacion","postal"}, 
					new int[] { R.id.tvId, R.id.tvNombre, R.id.tvCp});
			lv.setAdapter(adapter);
		}
	}
	
	// Utilizo un adapter personalizado para el Listview
	class PoblacionesAdapter extends SimpleCursorAdapter {

		private Context context;
		private LayoutInflater inflater=null;

		public PoblacionesAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context=context;
		}

		// Realizamos la implementacion del viewHolder
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vi = convertView;
			
			// A null convertView means no row to recycle: inflate one and cache its TextViews in a
			// ViewHolder tag.
			if(convertView == null) {
				// Si es la primera vez que se crea la fila, ejecuta la siguiente instruccion        	
				vi = inflater.inflate(R.layout.listapoblaciones, parent, false);
				holder=new ViewHolder();
				holder.tvNombre=(TextView)vi.findViewById(R.id.tvNombre);
				holder.tvCp=(TextView)vi.findViewById(R.id.tvCp);
				vi.setTag(holder);
			} else {
				// Si la fila ya fue creada, coge la referencia recreada en una ocasion anterior
				holder = (ViewHolder) vi.getTag();
			}

			// Rows are filled from the static cursorPoblaciones by position rather than through
			// the from/to mapping, so only tvNombre and tvCp get set.
			if(cursorPoblaciones.moveToPosition(position)) {
				String nombre = cursorPoblaciones.getString(cursorPoblaciones.getColumnIndex("poblacion"));

				// Rellenamos la fila con los datos
				holder.tvNombre.setText(nombre);
				holder.tvCp.setText(cursorPoblaciones.getString(cursorPoblaciones.getColumnIndex("postal")));
			}
			return vi;
		} 
	}

	// Top de la actualización periódica
	// Rellenamos la actividad y volvemos a renderizar la lista desplegable con el cursor de datos
	public BroadcastReceiver sincroPoblaciones = new BroadcastReceiver ()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			refrescaListView(InfoApp.miContexto);
		}
	};

	// Variables que utilizo en el adapter personalizado
	static class ViewHolder {
		private TextView tvNombre;
		private TextView tvCp;
	}

	public static Boolean refrescaListView(Context contexto){
		// An existing cursor is requeried in place; otherwise a new query runs for the current
		// provinciaSel.
		if (cursorPoblaciones!=null)
			cursorPoblaciones.requery();
		else
			cursorPoblaciones = InfoApp.miBDA.getPoblaciones(InfoApp.provinciaSel);

		// changeCursor closes the cursor it replaces, but given the same cursor it already holds
		// it leaves it open.
		if (adapter != null && cursorPoblaciones!=null)
			adapter.changeCursor(cursorPoblaciones);

		return true;

	}
}
