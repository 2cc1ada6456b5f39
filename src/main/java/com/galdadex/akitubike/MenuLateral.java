/*
 * List fragment that builds a side menu from database rows and starts the screen the user picks.
 * onActivityCreated reads the menu cursor and turns each row's icon name into a drawable resource
 * id. It turns each row's class name, prefixed with the app package, into a Class. The resulting
 * array feeds a row adapter, and a tap passes the stored class to Utilidades.lanzaOpcionMenu.
 */
package com.galdadex.akitubike;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

public class MenuLateral extends ListFragment {

	/**
	 * One entry per cursor row, in cursor order; list positions index straight into it.
	 */
	private LateralItem[] opcionesMenu;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list, null);
        return root;
    }
 
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The loop never calls moveToFirst, so the cursor must already be positioned on its first
        // row.
        Cursor cursorMenu= InfoApp.miBDA.getOpcionesMenu();
        int resID;
        
        if (cursorMenu != null){
        	opcionesMenu= new LateralItem[cursorMenu.getCount()];
        	for(int i= 0; !cursorMenu.isAfterLast(); i++){
        		// getIdentifier returns 0 when no drawable has the given name.
        		resID= getResources().getIdentifier(cursorMenu.getString(cursorMenu.getColumnIndex("icono")), "drawable", InfoApp.miContexto.getPackageName());
        		// A row whose class cannot be loaded shows an error toast and ends the loop, and
        		// the menu keeps the rows read before it.
        		try {
        			opcionesMenu[i]= new LateralItem(Class.forName(InfoApp.miContexto.getPackageName()+"."+cursorMenu.getString(cursorMenu.getColumnIndex("clase"))), cursorMenu.getString(cursorMenu.getColumnIndex("nombre")), resID);
			        cursorMenu.moveToNext();
        		} catch (Exception e) {
        			Utilidades.mensajeToast(InfoApp.miContexto, getString(R.string.errorMenu), true);
        			opcionesMenu= Arrays.copyOf(opcionesMenu, i);
        			break;
        		}
        	}
        	cursorMenu.close();
        }
 
        LateralAdapter adapter = new LateralAdapter(getActivity(), opcionesMenu);
        setListAdapter(adapter);
    }
 
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	// The position maps straight onto opcionesMenu, because the adapter's count is that
    	// array's length.
    	Utilidades.lanzaOpcionMenu(InfoApp.miContexto,opcionesMenu[position].clase,true,true);
        
    	
    }
 
    private class LateralItem {
    	public String texto;
    	public int icono;
    	public Class clase;
    	
    	public LateralItem(Class actividad, String texto, int icono) {
    		this.clase=actividad;
    		this.texto=texto;
    		this.icono=icono;
    	}
    }
    
    public class LateralAdapter extends ArrayAdapter<LateralItem> {
    	
    	private Context contexto;
    	private LateralItem opciones[];
    	
        /**
         * Passes 0 as the resource because getView inflates its own rows; items come from the
         * array, not the ArrayAdapter's list, which is why getCount is overridden.
         */
        public LateralAdapter(Context context, LateralItem[] opciones) {
            super(context, 0);

            this.contexto=context;
            this.opciones=opciones;
        }

        @Override
        public int getCount() {
            // A null array, which happens when there is no cursor, gives an empty menu.
            return opciones != null ? opciones.length : 0;
        }
 
        @SuppressLint("ResourceAsColor")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
 
            // Rows are inflated once and then recycled; the ViewHolder caches the child views so
            // later binds skip findViewById.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.menulateral, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.texto = (TextView) rowView.findViewById(R.id.row_title);
                viewHolder.icono = (ImageView) rowView.findViewById(R.id.row_icon);
                viewHolder.texto.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
                rowView.setTag(viewHolder);
            }
 
            ViewHolder holder = (ViewHolder) rowView.getTag();
            if (opciones.length > 0){
            	LateralItem opcion= opciones[position];
            	holder.icono.setImageResource(opcion.icono);
            	holder.texto.setText(opcion.texto);
            }
            return rowView;
        }
 
    }
 
    /**
     * Holds a row's title and icon views, stored as the row's tag.
     */
    static class ViewHolder {
        public TextView texto;
        public ImageView icono;
    }
}
