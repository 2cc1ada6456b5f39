/*
 * Shows the detail of the service whose id is in InfoApp.servicioSel: HTML description with
 * clickable links, an optional price with the client's currency, a photo, and its name as the
 * action bar title. onCreate only builds the views, while onResume reloads the data each time the
 * screen returns and closes it when no service can be loaded. A view event naming the service is
 * tracked once per instance, and onDestroy clears the selection in memory and in configuration.
 */
package com.galdadex.akitubike;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.text.Normalizer;

public class ProductosDetalle extends SherlockActivity {

	private ActionBar ab;
	private ImageView ivFoto, ivAvatar;
	private TextView tvDescripcion, tvPrecioValor, tvMoneda;
	private RelativeLayout llPrecio;
	/**
	 * Lets cargarDatos track the view on the first onResume only, not on every return to the
	 * screen.
	 */
	private Boolean primera=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.productsdetail);
		setupUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		cargarDatos();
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
	
	
	@Override
	protected void onDestroy() {
		
		// A rotation keeps the selection for the instance created next.
		if (!isChangingConfigurations()) {
			InfoApp.servicioSel=0;
			Utilidades.setServicioSelConf(0);
		}
		finish();
		super.onDestroy();
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item; only the home button acts, closing the screen.
		return true;
	}
	
	
		
	private void setupUI() {
		
		//ACTIONBAR ***********************

		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME 
				| ActionBar.DISPLAY_HOME_AS_UP  
				| ActionBar.DISPLAY_SHOW_TITLE  );
		ab.setIcon(R.drawable.ic_action_demogeo); 
		ab.setHomeButtonEnabled(true); 
		

		tvDescripcion = (TextView) findViewById(R.id.tvDescripcion);
		tvPrecioValor = (TextView) findViewById(R.id.tvPrecioValor);
		
		tvMoneda = (TextView) findViewById(R.id.tvMoneda);
		tvMoneda.setText(InfoCliente.moneda);
		
		ivFoto = (ImageView) findViewById(R.id.ivFoto);
    	Utilidades.ajusteFotoAnchoDisp(this, ivFoto, InfoApp.anchoImg, InfoApp.altoImg);
    	
    	ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
    	Utilidades.ajusteFotoAnchoDisp(this, ivAvatar, InfoApp.anchoImg, InfoApp.altoImg);
    	
    	llPrecio = (RelativeLayout) findViewById(R.id.llPrecio); 
	}

	
	private void cargarDatos() {
		
		//recuperamos el servicio seleccionado de la configuración si se ha perdido
		if (InfoApp.servicioSel==0) {
			Log.i("ErrorEntorno","Servicio seleccionado borrado");
			InfoApp.servicioSel = Utilidades.getServicioSelConf();
		}
		
		
		// Fields of servicioSeleccionado are read below only after getServicioSel returns true for
		// the id; otherwise the screen closes.
		if (InfoApp.servicioSel!=0 && InfoApp.miBDA.getServicioSel(InfoApp.servicioSel) ) {

			//ESTADÍSTICAS *****************************
			
			try {
				
				if (primera) {
					// NFD splits accented letters into base letter plus mark, the non-ASCII filter
					// drops the marks, spaces go and the result is lowercased, e.g. name "Café
					// Solo" with id 12 gives the view "12-cafesolo".
					String nombreEtiqueta = Normalizer.normalize(InfoApp.servicioSeleccionado.getNombre(),Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replace(" ", "").toLowerCase();
					// Caps the label at 40 characters; shorter labels keep their length so
					// substring never runs past the end.
					int max = 40;
					if (nombreEtiqueta.length()<40) {
						max=nombreEtiqueta.length();
					}
					nombreEtiqueta = nombreEtiqueta.substring(0,max);
					
					InfoApp.andMediaTracker.trackView(Integer.toString(InfoApp.servicioSeleccionado.getIdServicio()) + "-" + nombreEtiqueta);
					primera=false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			
			
			//CARGAR DATOS ****************************************
			
			tvDescripcion.setText(Html.fromHtml(InfoApp.servicioSeleccionado.getDescripcion()));
			tvDescripcion.setMovementMethod(LinkMovementMethod.getInstance());
			
			// Shown when the orders menu is visible, even at price 0, or when the price is
			// non-zero; Double.toString prints 12.5 as "12.5" and 10 as "10.0".
			if (InfoApp.miBDA.getMenuVisible("menuPedidos") || InfoApp.servicioSeleccionado.getPrecio()!=0) {
				llPrecio.setVisibility(View.VISIBLE);
				tvPrecioValor.setText(Double.toString(InfoApp.servicioSeleccionado.getPrecio()));
			} else {
				llPrecio.setVisibility(View.GONE);
			}
			
			
			// The service's own photo is preferred, then its category photo; with both empty the
			// image view is left untouched.
			if (!InfoApp.servicioSeleccionado.getFoto().equals("")) {
				InfoApp.imageDownloader.download(Utilidades.rutaFotos(InfoApp.PRODUCTO)+InfoApp.servicioSeleccionado.getFoto(), ivFoto, null);
			} else if (!InfoApp.servicioSeleccionado.getFotoCategoria().equals("")) {
				InfoApp.imageDownloader.download(Utilidades.rutaFotos(InfoApp.CATEGORIA)+InfoApp.servicioSeleccionado.getFotoCategoria(), ivFoto, null);
			}
			
			
			ab.setTitle(InfoApp.servicioSeleccionado.getNombre());
	        
		} else {
			
			finish();
		}
	}
	
	
	
}
