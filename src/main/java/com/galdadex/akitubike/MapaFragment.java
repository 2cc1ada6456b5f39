/*
 * Map fragment that draws the shared list of map points as markers and keeps the user's own marker
 * current. setUpMap turns each entry of InfoApp.puntosMapa into a marker and stores the marker's
 * hashCode against the entry's index in InfoApp.markersMapa. The info-window adapter and the click
 * listener use that index to find the entry again. A broadcast receiver, registered for the
 * fragment's whole lifetime, replaces the own-position marker each time a sync intent arrives.
 * Destroying the fragment unregisters the receiver and empties the point list.
 */
package com.galdadex.akitubike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdadex.akitubike.components.SherlockMapFragment;
import com.galdadex.akitubike.db.DatosMapaDB;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapaFragment extends SherlockMapFragment implements
													GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter {

	private GoogleMap mMap;
	
	/**
	 * Kept from onCreateView only so that getInfoContents can get a layout inflater later.
	 */
	private Bundle savedInstanceState;
	
	/**
	 * Marker now showing the user's position; null until setUpMap finds an entry flagged as own
	 * position or a sync broadcast creates one.
	 */
	private Marker miPosicion;
	
	/**
	 * Copied from the own-position entry's centre flag; when true, each position update also moves
	 * the camera.
	 */
	private Boolean centrado= false;
	
	/**
	 * Index in InfoApp.puntosMapa of the own-position entry, reused as the index value when that
	 * marker is replaced; stays -1 if no entry is flagged, and the new marker is then not indexed.
	 */
	private int arrayMiPosition = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered here and unregistered in onDestroy, so position updates arrive for the
        // fragment's whole lifetime, not only while it is visible.
        getActivity().registerReceiver(sincroMapa, new IntentFilter(InfoApp.SINCRONIZAR_MAPA));       
    }
    
    @Override
    public void onDestroy() { 
    	
        getActivity().unregisterReceiver(sincroMapa);
        
        // Emptying the shared points means the next map screen starts with no points unless new
        // ones are queued.
        if (InfoApp.puntosMapa != null)
        	InfoApp.puntosMapa.clear();
       
        super.onDestroy();
    }
    
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        
         this.savedInstanceState = savedInstanceState;
        
        setupUI();      
        return root;
    }

    @Override
	public void onResume() {
    	
		super.onResume();
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
	    
	    // The snippet holds the phone number set in setUpMap; markers without a phone, such as the
	    // own-position marker, have no snippet, so tapping their window does nothing.
	    String telefono= marker.getSnippet();
	    
	    if (telefono!=null && !telefono.equals(""))
	    	Utilidades.llamarTelefono(getActivity(),telefono);
			 
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		
		int posicion;
		
		 View v= getLayoutInflater(savedInstanceState).inflate(R.layout.mapballoon,null);
		 ImageView ivFotoMini = (ImageView) v.findViewById(R.id.ivFotoMini);
		 TextView tvTitulo = (TextView) v.findViewById(R.id.tvTitulo);
		 TextView tvTelefono = (TextView) v.findViewById(R.id.tvTelefono);
		 
		 posicion= -1;
		 // Finds the point index by the marker's hashCode, the same key that setUpMap and the
		 // receiver store; -1 means the marker is not indexed, so no picture is shown.
		 if (InfoApp.markersMapa!=null && InfoApp.markersMapa.size() > 0 && InfoApp.markersMapa.get(marker.hashCode()) != null)
		    	posicion= InfoApp.markersMapa.get(marker.hashCode());
	    
    	if (posicion != -1) {
    		DatosMapaDB datos= InfoApp.puntosMapa.get(posicion);
    		// The picture area shows only when the point has an icon URL, and it keeps the
    		// layout's default image until the bitmap is loaded.
    		if (datos.geturlIcono()!=null && !datos.geturlIcono().equals("")){
    			ivFotoMini.setVisibility(View.VISIBLE);
        		if (datos.getIcono()!=null)
        			ivFotoMini.setImageBitmap(datos.getIcono());
    		} else
    			ivFotoMini.setVisibility(View.GONE);	    		
    	}else
    		ivFotoMini.setVisibility(View.GONE);	    		
	    
		tvTitulo.setText(marker.getTitle());
		tvTelefono.setText(marker.getSnippet());

		
		return v;
	}

		

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default window frame and makes the map call getInfoContents for
		// the body.
		return null;
	}

    private void setupUI(){
        // Runs once only; getMap may return null while the map is not ready, and then no listeners
        // or markers are set.
        if (mMap == null) {
        	mMap = getMap();
            if (mMap != null) {
                mMap.setOnInfoWindowClickListener(this);
                
                mMap.setInfoWindowAdapter(this);

                setUpMap();               
            }
        }        
    }
    
    private final BroadcastReceiver sincroMapa =
    		new BroadcastReceiver() {
    			@Override
    			public void onReceive(Context context, Intent intent) {
    			    
    				MarkerOptions opciones;
    				Marker markerNuevo;
    				LatLng punto;
    				
    				// Until the map is ready there is nothing to draw on.
    				if (mMap == null)
    					return;
    				
    				// The old marker and its index entry are removed before the new one is added,
    				// so markersMapa holds no key for a marker that is gone from the map.
    				if (miPosicion != null) {
    					miPosicion.remove();
    					InfoApp.markersMapa.delete(miPosicion.hashCode());
    					Log.i("ErrorEntorno","Borro mi posición:"+miPosicion.hashCode());
    				}
    				
    				opciones= new MarkerOptions();
    				// Unboxes the profile coordinates, so both must be set before the sync
    				// broadcast is sent.
    				punto= new LatLng(InfoApp.myProfile.getLatitud(), InfoApp.myProfile.getLongitud());
    				opciones.position(punto);
    				opciones.title(getString(R.string.miPosicion));
    				opciones.icon(BitmapDescriptorFactory.fromResource(R.drawable.miposicion));
    				
       				markerNuevo= mMap.addMarker(opciones);
    				Log.i("ErrorEntorno","Añadimos nueva posición:"+markerNuevo.hashCode());
   					
    				// The new marker reuses the original entry's index, so its info window still
    				// finds the own-position data; without such an entry it is left unindexed.
    				if (arrayMiPosition != -1)
    					InfoApp.markersMapa.put(markerNuevo.hashCode(), arrayMiPosition);
    				miPosicion= markerNuevo;
    				
    				if (centrado) {
    					CameraPosition cameraPosition = new CameraPosition.Builder()
			                 .target(punto)
			                 .zoom(14)
			                 .build();
						 mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    				}
    			}
    		};
  
    private void setUpMap(){
    	LatLng centro= null;
    	MarkerOptions opciones;
		LatLng punto;
		Marker markerNuevo, mAbrir= null;
		DatosMapaDB datos;
		
      	// Created here when it is missing, so setUpMap always has an index to fill.
      	if (InfoApp.markersMapa == null)
    		InfoApp.markersMapa= new SparseArray<Integer>();
      	
    	if (InfoApp.puntosMapa != null) {    		
     		// With three points the keys map marker hashCodes to 0, 1 and 2; if several points ask
     		// to be centred or to open their balloon, the last one in the list wins.
     		for (int i = 0; i < InfoApp.puntosMapa.size(); i++) {
     			
     			datos= InfoApp.puntosMapa.get(i);
     			opciones= new MarkerOptions();
     			
     			punto= new LatLng(datos.getPosicion().latitude, datos.getPosicion().longitude);
     			opciones.position(punto);
     			
     			opciones.title(datos.getNombre());
     			
     			if (datos.getTelefono()!= null && !datos.getTelefono().equals(""))
     				opciones.snippet(datos.getTelefono());
     			
     			// -1 means no custom icon, so the map's default marker is used.
     			if (datos.getMarker()!=-1)
     				opciones.icon(BitmapDescriptorFactory.fromResource(datos.getMarker()));

       			markerNuevo= mMap.addMarker(opciones);

    			InfoApp.markersMapa.put(markerNuevo.hashCode(), i);
    			
    			if (datos.getCentrar())
    	    		centro= new LatLng(datos.getPosicion().latitude, datos.getPosicion().longitude);
     			
    			if (datos.getAbrirGlobo())
    				mAbrir= markerNuevo;
    			
    			if (datos.getMiPosicion()) {
    				miPosicion= markerNuevo;
    				arrayMiPosition=i;
    				centrado= datos.getCentrar();
    				Log.i("ErrorEntorno","Marker mi posición:"+markerNuevo.hashCode());
    			}
     		}
     	} else
     		return;
    	
    	if (centro!=null) {
    		CameraPosition cameraPosition = new CameraPosition.Builder()
            .target(centro)
            .zoom(14)
            .build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    	}
    	
    	// Only the last marker flagged to open its balloon gets its info window shown.
    	if (mAbrir != null)
    		mAbrir.showInfoWindow();
   }    
}
