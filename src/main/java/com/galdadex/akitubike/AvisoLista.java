/*
 * List fragment of notices backed by a database cursor from the app's database helper. On resume
 * it re-queries the cursor and starts a web-service task that fetches notices. A
 * "SINCRONIZAR_AVISOS" broadcast, registered for the view's lifetime, swaps in a fresh cursor. The
 * cursor and adapter are static so refrescaListView can be called without an instance. Tapping a
 * row stores its id in the "idAviso" setting and opens AvisoDetalle, which reads it back.
 */
package com.galdadex.akitubike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galdadex.akitubike.db.HilosWS;

public class AvisoLista extends SherlockListFragment {
	
	private ListView lvAvisos;
	/**
	 * getView reads rows from this field, not from the adapter's own cursor, so it has to point to
	 * the cursor the adapter holds. refrescaListView assigns both together.
	 */
	private static Cursor cursorAvisos;
	
	private static AvisosAdapter adaptador;
	
	private final BroadcastReceiver sincroAvisos = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			refrescaListView(getActivity());
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.avisos, container, false);
		setHasOptionsMenu(false);
		// Registered on the activity here and unregistered in onDestroyView, matching the view's
		// lifetime.
		getActivity().registerReceiver(sincroAvisos, new IntentFilter("SINCRONIZAR_AVISOS"));
		setupUI(v);
		creaAdaptador();
		InfoApp.andMediaTracker.trackView("/Avisos");
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refrescaListView(getActivity());
		// The local refresh runs first, so stored notices show at once while the remote fetch
		// proceeds.
		new HilosWS.getAvisos(InfoApp.miContexto).execute();
	}
	
	@Override
	public void onDestroyView() {
		
		try {
			// Unregistering a receiver that is not registered throws, hence the catch.
			getActivity().unregisterReceiver(sincroAvisos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroyView();
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// The id is the row's "_id" column, which a cursor adapter returns from getItemId; it is
		// narrowed to int for the setting.
		Utilidades.setIntConf("idAviso", (int)id);
		Intent i = new Intent(InfoApp.miContexto, AvisoDetalle.class);
		startActivity(i);

		super.onListItemClick(l, v, position, id);
	}
	
	private void setupUI (View v) {
		
		lvAvisos = (ListView) v.findViewById(android.R.id.list);
		
	}
	
	private void creaAdaptador() {
		
		if (cursorAvisos != null)
			cursorAvisos.close();
		cursorAvisos = InfoApp.miBDA.getAvisos();
		
		adaptador = new AvisosAdapter(getActivity(), R.layout.aviso_linea, cursorAvisos,
			new String[] {"_id", "titulo", "mensaje"},
			new int[] {R.id.tvIdAviso, R.id.tvTitulo, R.id.tvMensaje});
		
		lvAvisos.setAdapter(adaptador);
	}
	
	/**
	 * Always returns true. Before an adapter exists, or when the query returns null, it only
	 * replaces the static field; otherwise changeCursor swaps the cursor in and closes the
	 * previous one.
	 */
	public static Boolean refrescaListView(Context contexto) {
		
		cursorAvisos = InfoApp.miBDA.getAvisos();
		
		if(cursorAvisos != null && adaptador != null) {
			adaptador.changeCursor(cursorAvisos);
		}
		
		return true;
		
	}
	
	
	
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		
		private LinearLayout llAvisoDetalle;
		private TextView tvIdAviso;
		private TextView tvTitulo;
		private TextView tvMensaje;
		private TextView tvTienda;
		private ImageView ivTodos;
    }
	
	
	/**
     * Adaptador de la lista de avisos
     */
    class AvisosAdapter extends SimpleCursorAdapter {
    	
		ArrayAdapter<CharSequence> adapter; 
		
    	private LayoutInflater inflater=null; 
    	
    	public AvisosAdapter(Context context, int layout, Cursor c,
    			String[] from, int[] to) {
    		super(context, layout, c, from, to);
    		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 	
		}
        


		/**
		 * Overrides SimpleCursorAdapter's column binding: it inflates or recycles a row, moves the
		 * shared cursor to the position and fills the views by hand. If the move fails, a recycled
		 * row keeps its previous content.
		 */
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView; 
            ViewHolder holder;
            if(convertView==null){
            	vi = inflater.inflate(R.layout.aviso_linea, parent, false); 
                holder=new ViewHolder();
                
                holder.llAvisoDetalle=(LinearLayout) vi.findViewById(R.id.llAvisoDetalle);
                holder.tvIdAviso=(TextView) vi.findViewById(R.id.tvIdAviso);
                holder.tvTitulo=(TextView) vi.findViewById(R.id.tvTitulo);
                holder.tvMensaje=(TextView) vi.findViewById(R.id.tvMensaje);
                holder.tvTienda=(TextView) vi.findViewById(R.id.tvTienda);
                holder.ivTodos=(ImageView) vi.findViewById(R.id.ivTodos);

                vi.setTag(holder); 
               
            } else {
                holder=(ViewHolder)vi.getTag(); 
            }
            
            
            if (cursorAvisos.moveToPosition(position)) {

    			String idAviso = Integer.toString(cursorAvisos.getInt(cursorAvisos.getColumnIndex("_id")));
    			holder.tvIdAviso.setText(idAviso);
    			
    			holder.tvTitulo.setText(cursorAvisos.getString(cursorAvisos.getColumnIndex("titulo")));
    			
    			holder.tvMensaje.setText(Html.fromHtml(cursorAvisos.getString(cursorAvisos.getColumnIndex("mensaje"))));
    			
    			holder.tvTienda.setText(cursorAvisos.getString(cursorAvisos.getColumnIndex("nombreTienda")));
    			Utilidades.ajusteTextoDisp(getActivity(), (TextView) vi.findViewById(R.id.tvTienda), 86);
    			
    			// A leido value of 1 gives the read card background and anything else the unread
    			// one. An empty codAviso shows ic_action_users, and a non-empty one shows
    			// ic_action_user.
    			if(cursorAvisos.getInt(cursorAvisos.getColumnIndex("leido")) == 1) {
    				holder.llAvisoDetalle.setBackgroundResource(R.drawable.bg_card_leido);
    			} else {
    				holder.llAvisoDetalle.setBackgroundResource(R.drawable.bg_card);
    			}
    			
    			if(cursorAvisos.getString(cursorAvisos.getColumnIndex("codAviso")).equals("")) {
    				holder.ivTodos.setImageResource(R.drawable.ic_action_users);
    			} else {
    				holder.ivTodos.setImageResource(R.drawable.ic_action_user);
    			}
            	
                
            }
           
            return vi;
        }
        
    }
	
} // Fin AvisoLista
