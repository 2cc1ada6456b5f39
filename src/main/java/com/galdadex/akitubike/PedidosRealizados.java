/*
 * Shows the orders stored in the local database and keeps them in step with a web service.
 * creaAdaptador binds a cursor from InfoApp.miBDA.getPedidos() to PedidosAdapter. When a profile
 * id is non-zero, onResume starts getPedidosEnviados, which stores each received order and then
 * calls the static refrescaListView to swap a fresh cursor into the shared adapter. The adapter
 * and cursor are static so that the static task can refresh the list without a fragment reference.
 * Tapping a row opens PedidoDetalle with that row's id.
 */
package com.galdadex.akitubike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.actionbarsherlock.app.SherlockListFragment;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedidosRealizados extends SherlockListFragment {

	private ListView lvPedidos;
	/**
	 * Static so that refrescaListView, called from the static getPedidosEnviados task, can reach
	 * it; it stays null until creaAdaptador has run, and a refresh before that only replaces the
	 * cursor.
	 */
	private static PedidosAdapter adaptador;
	/**
	 * Shared by refrescaListView and getView; getView reads its rows from this field, so it has to
	 * point at the cursor the adapter currently holds.
	 */
	private static Cursor cursorPedido;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pedido_realizados, container, false);
        setHasOptionsMenu(false);//No mostramos item Menu
        
        setupUI(v);
		creaAdaptador();
		
		InfoApp.andMediaTracker.trackView("/MisPedidos");
		
		return v;
    }

	@Override
	public void onResume() {
		super.onResume();
		// A profile id of 0 means no user is logged in, so only the stored orders are shown.
		if(InfoApp.myProfile.getIdPerfil()!=0)//Si hay usuario logeado, sincronizo pedidos enviados.
			new getPedidosEnviados().execute();
		// Runs at once, before the task ends, so stored orders show while the sync is pending; the
		// task refreshes again on success.
		refrescaListView(InfoApp.miContexto);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}//onStart()
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	private void setupUI(View v){
		lvPedidos = (ListView)v.findViewById(android.R.id.list);
	}
		
	private void creaAdaptador(){
		
		// Needs lvPedidos, so setupUI must run first.
		if (cursorPedido != null)
			cursorPedido.close();
		cursorPedido = InfoApp.miBDA.getPedidos();
		
		adaptador = new PedidosAdapter(getActivity(), R.layout.pedido_realizado_linea, cursorPedido,
																new String[] {"_id", "idEstado", "fechaCreacion"},
																new int[] {R.id.tvPedido, R.id.tvEstado, R.id.tvFecha});
		lvPedidos.setAdapter(adaptador);
	}
	
	public static Boolean refrescaListView(Context contexto){
		
		// Queries a new cursor on every call; changeCursor closes the one it replaces. Always
		// returns true.
		cursorPedido = InfoApp.miBDA.getPedidos();
		if(cursorPedido != null && adaptador != null)
			adaptador.changeCursor(cursorPedido);
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		// The row id is the cursor's _id column, which PedidoDetalle receives as idPedido.
		int idPedido = (int)id;
		
		Bundle extras = new Bundle();
		extras.putInt("idPedido", idPedido);
		Intent i = new Intent(InfoApp.miContexto, PedidoDetalle.class);
		
		i.putExtras(extras);
		startActivity(i);
		
		super.onListItemClick(l, v, position, id);
		
	}
	
	class PedidosAdapter extends SimpleCursorAdapter {
		ArrayAdapter<CharSequence> adapter;
	
		private LayoutInflater inflater=null;
		public PedidosAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater = (LayoutInflater)context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View vi=convertView;
			ViewHolder holder;
			
			// A row is inflated only when no recycled view is given; the holder stored as the
			// view's tag spares repeated findViewById calls.
			if(convertView==null){
				vi = inflater.inflate(R.layout.pedido_realizado_linea, parent, false);
				holder= new ViewHolder();
				
				holder.tvPedido 	= (TextView)vi.findViewById(R.id.tvIdPedido);
				holder.tvEstado	= (TextView)vi.findViewById(R.id.tvEstado);
				holder.tvFecha 	= (TextView)vi.findViewById(R.id.tvFecha);

				vi.setTag(holder);
			}
			else
				holder=(ViewHolder)vi.getTag();
			
			// If the position can't be reached, the recycled view is returned unchanged with the
			// text it last showed.
			if(cursorPedido.moveToPosition(position)){
				String idPedido 	= Integer.toString(cursorPedido.getInt(cursorPedido.getColumnIndex("_id")));
				String estado 		= InfoApp.miBDA.getEstado(cursorPedido.getInt(cursorPedido.getColumnIndex("idEstado")));		
				String fecha		= cursorPedido.getString(cursorPedido.getColumnIndex("fechaServicio"));
				// The shown date comes from fechaServicio and is converted from yyyy-MM-dd
				// HH:mm:ss to dd/MM/yyyy H:mm.
				fecha = Utilidades.formateaFecha("yyyy-MM-dd HH:mm:ss", false, "dd/MM/yyyy H:mm", fecha);
				
				holder.tvPedido.setText(idPedido);
				holder.tvEstado.setText(estado);
				holder.tvFecha.setText(fecha);
				
				//Dependiendo del estado, se mostrará un color u otro.
				switch(cursorPedido.getInt(cursorPedido.getColumnIndex("idEstado"))){
				// States 0 to 3 each set a background colour; any other state keeps the colour a
				// recycled view already had.
				case 0:
					holder.tvEstado.setBackgroundResource(R.color.title_gray);
					break;
				case 1:
					holder.tvEstado.setBackgroundResource(R.color.yecla_blue);
					break;
				case 2:
					holder.tvEstado.setBackgroundResource(R.color.verde_geopromo);
					break;
				case 3:
					holder.tvEstado.setBackgroundResource(R.color.yecla_red);
					break;
				}//switch
			}//if
			return vi;
		}//getView()
	}//PedidosAdapter
	
	static class ViewHolder{
		private TextView tvPedido;
		private TextView tvEstado;
		private TextView tvFecha;
	}//ViewHolder
	
	public static class getPedidosEnviados extends AsyncTask<String, Void, RespuestaWS>{
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected RespuestaWS doInBackground(String... param) {
			// Runs off the main thread; the result is handled in onPostExecute on the main thread.
			return GestionWS.getPedidosEnviados();
		}//doInBackground()

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			if(respuesta != null){
				if(respuesta.getExito()){
					if(respuesta.getdatosRespuesta() != null){
						//Tratamos los datos recibidos como un JSONObject
						JSONObject infoPedido;
						try {
							Boolean resp = true;
							// Without a pedido key, resp stays true, so the sync date is still
							// stored and the list refreshed.
							if(respuesta.getdatosRespuesta().has("pedido")){
								//Obtenemos toda la información de los pedidos.
								JSONArray listaPedidos = respuesta.getdatosRespuesta().getJSONArray("pedido");
								
								for (int i=0;i<listaPedidos.length();i++){	
									infoPedido = listaPedidos.getJSONObject(i);
									resp = InfoApp.miBDA.setPedido(infoPedido);
									// Stops at the first order that fails to save; orders saved
									// before it remain, and the sync date is not stored.
									if(resp == false){
										Utilidades.mensajeToast(InfoApp.miContexto, 
												InfoApp.miContexto.getResources().getString(R.string.errorPedidosR), true);
										break;
									}//if
								}//for
							}//if
							// Only after every order saves is fechaSinc recorded under the key
							// getPedidosEnviados and the list refreshed.
							if(resp){
								//Guardamos la fecha que nos devuelve el WS. 
								InfoApp.miBDA.setUltModificacionWS("getPedidosEnviados", respuesta.getdatosRespuesta().getString("fechaSinc"));
								
								//Refrescamos la lista en la actividad.
								refrescaListView(InfoApp.miContexto);
								InfoApp.vengoPushPedido = false;
							}//if
						} catch (JSONException e) {
							// A missing or malformed field is shown to the user as a toast with
							// the exception message.
							Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
							e.printStackTrace();
						}//try-catch 					
					}//if
					else
						Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(), true);
				}//if
				else
					Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(), true);
			}//if
			else//La respuesta es null 
				Utilidades.mensajeToast(InfoApp.miContexto, InfoApp.miContexto.getString(R.string.errorRespuestaWS)+" "+"getPedidosEnviados", true);
		}//onPostExecute
	}
}//PedidosRealizados
